/*
 * Drives the hood screen in Robolectric through KitchenWire. Each test posts a roster entry and a
 * cache reply for the hood, opens HoodMainActivity as the dashboard does, then taps views and
 * checks either the ERD values sent or the next activity started. A fresh KitchenWire is built for
 * each test and closed afterwards. OtaUpdater's listener is unregistered before that close so it
 * does not carry into the next test.
 */
package com.ge.cafe.applianceUI.hood;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.DisconnectWiFiModule;
import com.ge.cafe.applianceUI.microwave.KitchenWire;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hood's product info and troubleshooting sections, opened as the drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class HoodSectionsTest {
  /**
   * Shares the hood jid with HoodMainFragmentTest so both classes address the same appliance
   * entry.
   */
  static final String HD = HoodMainFragmentTest.HD;

  private KitchenWire kitchen;
  private HoodMainActivity activity;

  @Before
  public void setUp() {
    kitchen = new KitchenWire();
  }

  @After
  public void tearDown() throws Exception {
    OtaUpdater.getInstance().unregisterListener();
    kitchen.close();
  }

  @Test
  public void productInfoShowsVersionsAndOffersTheModuleUpdateOnRequest() throws Exception {
    kitchen.appliance(HD, "0f", "");
    activity = KitchenWire.open(HoodMainActivity.class, HD);
    // A second cache reply after opening answers the screen's own cache request, so the values
    // reach the listeners the open screen registered.
    kitchen.cache(HD, "0f", "");
    // Selects drawer section 6 and runs the main looper so the version view is filled before it is
    // read.
    activity.notifyPageSelected(6);
    KitchenWire.idle();
    assertEquals("0.0.2.20", ((TextView) activity.findViewById(R.id.wifi_version_text_view)).getText().toString());

    // the cloud now offers a newer module version
    ApplianceWire.receive(HD, ApplianceWire.publish("0x0101", "00000215"));
    KitchenWire.click(activity.findViewById(R.id.btn_software_update));
    KitchenWire.press(DialogAction.POSITIVE);

    // Accepting the dialog is seen only as the last POST to 0x0102 carrying "1"; written returns
    // null if no such write went out.
    assertEquals("1", kitchen.written("0x0102"));
  }

  @Test
  public void offlineHoodOpensOnTroubleshootingWhichLeadsToTheModuleScreenOrCommissioning() throws Exception {
    kitchen.appliance(HD, "0f", "");
    // Marking the hood unavailable after its cache makes the screen open on troubleshooting rather
    // than on the main section.
    ApplianceWire.showRoster(HD, "unavailable");
    activity = KitchenWire.open(HoodMainActivity.class, HD);

    KitchenWire.click(activity.findViewById(R.id.disconnect_reconnect_module_button));
    // getNextStartedActivity takes the oldest unread started intent off the queue, so each click
    // is checked against the intent it started.
    Intent module = shadowOf(activity).getNextStartedActivity();
    assertEquals(DisconnectWiFiModule.class.getName(), module.getComponent().getClassName());
    assertEquals(HD, module.getStringExtra("SelectedJid"));

    KitchenWire.click(activity.findViewById(R.id.reconnect_wifi_button));
    assertEquals(CommissioningSelectApplianceActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
