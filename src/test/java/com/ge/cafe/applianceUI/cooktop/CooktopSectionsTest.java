/*
 * Opens the cooktop's product info and troubleshooting sections without a cloud, and checks the
 * ERD each one writes or the screen each one starts. The first test has the cooktop publish 0x0101
 * before the update is requested. The second marks the cooktop unavailable in the roster before
 * opening, so the activity starts on troubleshooting. tearDown unregisters the listener on the
 * OtaUpdater singleton, which is shared between tests.
 */
package com.ge.cafe.applianceUI.cooktop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ReInstallConnectPlus;
import com.ge.cafe.applianceUI.microwave.KitchenWire;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cooktop's product info and troubleshooting sections, opened as the drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class CooktopSectionsTest {
  static final String CT = CooktopMainFragmentTest.CT;

  private KitchenWire kitchen;
  private CooktopMainActivity activity;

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
  public void productInfoOffersTheModuleUpdateOnRequest() throws Exception {
    kitchen.appliance(CT, "11", "");
    activity = KitchenWire.open(CooktopMainActivity.class, CT);
    kitchen.cache(CT, "11", "");
    // Page 6 is the product info section, which holds the software update button.
    activity.notifyPageSelected(6);
    KitchenWire.idle();

    // The cooktop's 0x0101 report arrives before the button is clicked.
    ApplianceWire.receive(CT, ApplianceWire.publish("0x0101", "00000215"));
    KitchenWire.click(activity.findViewById(R.id.btnSoftwareUpdate));
    KitchenWire.press(DialogAction.POSITIVE);

    // Confirming the dialog writes 1 to 0x0102.
    assertEquals("1", kitchen.written("0x0102"));
  }

  @Test
  public void offlineCooktopOpensOnTroubleshootingWhichLeadsToReinstall() throws Exception {
    kitchen.appliance(CT, "11", "");
    // The unavailable presence must be set before open, since the screen picks its starting
    // section when it opens; no cache is answered in this test.
    ApplianceWire.showRoster(CT, "unavailable");
    activity = KitchenWire.open(CooktopMainActivity.class, CT);

    KitchenWire.click(activity.findViewById(R.id.button_remove_solid_cat));
    Intent reinstall = shadowOf(activity).getNextStartedActivity();
    assertEquals(ReInstallConnectPlus.class.getName(), reinstall.getComponent().getClassName());
    // The reinstall screen receives the same jid under SelectedJid.
    assertEquals(CT, reinstall.getStringExtra("SelectedJid"));
  }
}
