/*
 * Opens the microwave screen on one of its drawer sections with chosen ERDs. Tests check which
 * settings are shown, which ERDs a tap writes, and which screen an offline microwave's buttons
 * start. openSection presents and caches the appliance around opening the activity, then selects
 * the section. tearDown unregisters OtaUpdater's listener before KitchenWire closes.
 */
package com.ge.cafe.applianceUI.microwave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ReInstallConnectPlus;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The microwave's drawer sections other than the main one, opened as the drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class MicrowaveSectionsTest {
  /**
   * Same jid as MicrowaveMainFragmentTest, so both classes drive one appliance entry.
   */
  static final String MW = MicrowaveMainFragmentTest.MW;

  private KitchenWire kitchen;
  private MicrowaveMainActivity activity;

  @Before
  public void setUp() {
    kitchen = new KitchenWire();
  }

  @After
  public void tearDown() throws Exception {
    OtaUpdater.getInstance().unregisterListener();
    kitchen.close();
  }

  /**
   * Sends the same extra ERDs in both cache replies so the opened screen sees them, then selects
   * the drawer section by number; this file uses 3 and 6.
   */
  private void openSection(String erds, int section) throws Exception {
    kitchen.appliance(MW, "04", erds);
    activity = KitchenWire.open(MicrowaveMainActivity.class, MW);
    kitchen.cache(MW, "04", erds);
    activity.notifyPageSelected(section);
    KitchenWire.idle();
  }

  @Test
  public void productSettingsWriteSoundsLevelAndLock() throws Exception {
    // the stand-in microwave: sounds offered at level 2 (bit 4 of 0x0051), sounds off, unlocked
    openSection("", 3);

    KitchenWire.click(activity.findViewById(R.id.microwave_product_settings_sounds));
    KitchenWire.click(activity.findViewById(R.id.microwave_product_settings_lock_control));

    // Each tap writes one ERD: sounds go to 0x000a as "02", the level the cache offers, and the
    // lock goes to 0x0004 as "01".
    assertEquals("02", kitchen.written("0x000a"));
    assertEquals("01", kitchen.written("0x0004"));
  }

  @Test
  public void productSettingsHideWhatTheApplianceDoesNotOffer() throws Exception {
    // Overriding only these two ERDs is enough to hide both settings containers.
    openSection(",\"0x0051\":\"ff00\",\"0x0004\":\"ff\"", 3);

    assertEquals(View.GONE, activity.findViewById(R.id.microwave_setting_product_sounds_container).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.microwave_setting_product_lock_control_container).getVisibility());
  }

  @Test
  public void productInfoRenamesTheMicrowaveAndOffersTheModuleUpdate() throws Exception {
    // the Wi-Fi module has 2.1.5 on offer
    openSection(",\"0x0101\":\"00000215\"", 6);

    KitchenWire.click(activity.findViewById(R.id.btnEditNickname));
    KitchenWire.dialog().getInputEditText().setText("Upstairs");
    KitchenWire.press(DialogAction.POSITIVE);
    assertEquals("Upstairs", ((TextView) activity.findViewById(R.id.textNickName)).getText().toString());
    // The rename also reaches ApplianceRegistry, whose getApplianceType returns the new nickname
    // here.
    assertEquals("Upstairs", ApplianceRegistry.getInstance().getApplianceType(MW));

    // The update offer comes from the 0x0101 value in the cache; accepting it writes "1" to
    // 0x0102.
    KitchenWire.click(activity.findViewById(R.id.btnSoftwareUpdate));
    KitchenWire.press(DialogAction.POSITIVE);
    assertEquals("1", kitchen.written("0x0102"));
  }

  @Test
  public void offlineMicrowaveOpensOnTroubleshootingWhichLeadsToReinstallOrRemoval() throws Exception {
    kitchen.appliance(MW, "04", "");
    // The roster turns unavailable after the cache, so the screen opens on troubleshooting.
    ApplianceWire.showRoster(MW, "unavailable");
    activity = KitchenWire.open(MicrowaveMainActivity.class, MW);

    KitchenWire.click(activity.findViewById(R.id.button_remove_flash_cat));
    assertEquals(ReInstallConnectPlus.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    KitchenWire.click(activity.findViewById(R.id.button_remove_solid_cat));
    Intent removal = shadowOf(activity).getNextStartedActivity();
    assertEquals(MicrowaveRemoveApplianceActivity.class.getName(), removal.getComponent().getClassName());
    // The removal intent carries the microwave's jid as SelectedJid, so the remove screen knows
    // which appliance to delete.
    assertEquals(MW, removal.getStringExtra("SelectedJid"));
  }
}
