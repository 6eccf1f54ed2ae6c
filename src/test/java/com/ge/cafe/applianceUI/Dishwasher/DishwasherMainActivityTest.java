/*
 * Drives the dishwasher screen under Robolectric through FridgeDishFixture and checks both what it
 * shows and the ERD writes its controls send. Before each test the appliance is put on the roster,
 * the screen is opened, and the DISHWASHER_ERDS values are delivered to it. Writes are read back
 * from the fixture as "erd=value" strings, so each assert checks the ERD and its hex value
 * together. Page changes go through notifyPageSelected, and the fragment they show is checked only
 * after the main looper has run. fx.close in tearDown clears the registry, listeners and pending
 * writes so that no test sees another's state.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.DISHWASHER;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.DisconnectWiFiModule;
import com.ge.cafe.applianceUI.ReInstallConnectPlus;
import com.ge.cafe.applianceUI.Fridge.FridgeDishFixture;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.DeviceInfo;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dishwasher screen opened from the dashboard: its status and the ERD writes of its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class DishwasherMainActivityTest {
  /**
   * Main wash of the stand-in dishwasher's "Normal" cycle, 85 minutes left, 25 pods, rinse agent
   * good, all settings bits 0.
   */
  static final String[] DISHWASHER_ERDS = {"0x3001", "05", "0x300e", "03", "0xd004", "0055", "0x301f", "0019"};

  private FridgeDishFixture fx;
  private DishwasherMainActivity activity;

  @Before
  public void setUp() throws Exception {
    fx = new FridgeDishFixture();
    // The first cache answer carries only the type "06" and no ERD values, so the screen opens for
    // an appliance that is online but has no status yet.
    fx.online(DISHWASHER, "06");
    activity = fx.open(DishwasherMainActivity.class, DISHWASHER);
    // The ERD values come only after the screen is open, so they reach the screen that was just
    // built.
    fx.cache(DISHWASHER, "06", DISHWASHER_ERDS);
  }

  @After
  public void tearDown() {
    fx.close();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Fragment transactions are posted to the main looper, so idle() runs them before the content
   * frame is read; without it the previous fragment, or none, would be found.
   */
  private Fragment shown() {
    idle();
    return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  @Test
  public void statusShowsCyclePhaseTimeLeftRinseAgentAndPods() {
    assertTrue(shown() instanceof DishwasherFragment);
    assertEquals("Normal", text(R.id.text_normal));
    assertEquals(activity.getString(R.string.dishwasher_main_wash), text(R.id.text_main_wash));
    // 85 minutes left is shown as 1 hour and 25 minutes.
    assertEquals("1HR 25MIN", text(R.id.text_time_remaining));
    assertEquals(activity.getString(R.string.dishwasher_rinse_agent_good), text(R.id.statusRinseAgent));
    assertEquals("Approx. 25", text(R.id.statusPodsRemaining));
    // With status values cached, the progress area is hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.progressArea).getVisibility());
  }

  @Test
  public void childLockSwitchSetsItsBitInTheSettingsErd() {
    ((Switch) activity.findViewById(R.id.lockControlValue)).setChecked(true);

    // All settings bits start at 0, so turning on the child lock writes only its own bit into
    // 0x3007.
    assertEquals("0x3007=00020000", fx.lastWrite());
  }

  @Test
  public void podsRemainingUpdateWritesTheCountAndShowsIt() {
    activity.findViewById(R.id.statusPodsRemaining).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivity();
    // The picker is started with the cached count of 25, passed as a string extra.
    assertEquals("25", pick.getStringExtra("currentPodValue"));

    UpdatePodsRemainingActivity picker = fx.open(UpdatePodsRemainingActivity.class, pick);
    ((NumberPicker) picker.findViewById(R.id.podsPicker)).setValue(10);
    picker.findViewById(R.id.saveButton).performClick();
    // A value of 10 is written as four hex digits, 000a, to the same ERD that held 0019 (25).
    assertEquals("0x301f=000a", fx.lastWrite());
    assertTrue(picker.isFinishing());

    // Robolectric does not pass a finished activity's result back by itself, so the picker's
    // result code and intent are handed to the dishwasher screen here.
    shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    assertEquals("Approx. 10", text(R.id.statusPodsRemaining));
  }

  @Test
  public void podsRowBeforeTheCountIsKnownOpensThePickerAtZero() {
    // With the cached attributes cleared, the screen has no pod count to pass to the picker.
    ApplianceRegistry.getInstance().clearAttributes(DISHWASHER);
    activity.findViewById(R.id.statusPodsRemaining).performClick();

    UpdatePodsRemainingActivity picker = fx.open(UpdatePodsRemainingActivity.class, shadowOf(activity).getNextStartedActivity());
    assertEquals(0, ((NumberPicker) picker.findViewById(R.id.podsPicker)).getValue());
  }

  @Test
  public void settingsSwitchesSetSoundAndSabbathBits() {
    activity.notifyPageSelected(3);
    assertTrue(shown() instanceof DishwasherSettingsFragment);
    ((Switch) activity.findViewById(R.id.sabbathValue)).setChecked(true);
    // Sabbath on writes 00004000 on its own, because the other settings bits are still 0.
    assertEquals("0x3007=00004000", fx.lastWrite());

    ((Switch) activity.findViewById(R.id.soundValue)).setChecked(false);
    // The second write keeps the sabbath bit and adds 80000000, so turning sound off sets a bit
    // rather than clearing one.
    assertEquals("0x3007=80004000", fx.lastWrite());
  }

  @Test
  public void manualsOpenTheQrPage() {
    activity.notifyPageSelected(5);
    // The manuals page opens no fragment; it starts a VIEW intent at the QR URL built for this
    // appliance.
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(DeviceInfo.buildQrUrl(DISHWASHER), browser.getDataString());
  }

  @Test
  public void offlineApplianceShowsTroubleshootingWithModuleReinstall() {
    // Marking the roster entry as unavailable is enough to switch the content frame to
    // troubleshooting.
    ApplianceWire.showRoster(DISHWASHER, "unavailable");
    assertTrue(shown() instanceof DishwasherTroubleshootingFragment);

    activity.findViewById(R.id.button_remove_reinstall_connectplus1).performClick();
    Intent disconnect = shadowOf(activity).getNextStartedActivity();
    DisconnectWiFiModule steps = fx.open(DisconnectWiFiModule.class, disconnect);
    // The reinstall path runs through two screens: the disconnect steps first, and their next
    // button then starts ReInstallConnectPlus with the same JID.
    steps.findViewById(R.id.commissioning_button_next).performClick();
    Intent reinstall = shadowOf(steps).getNextStartedActivity();
    assertEquals(ReInstallConnectPlus.class.getName(), reinstall.getComponent().getClassName());
    assertEquals(DISHWASHER, reinstall.getStringExtra("SelectedJid"));
  }

  @Test
  public void cycleStatesOtherThanRunningShowTheirMessage() throws Exception {
    // Each pair is a 0x3001 value and the status text it should produce; "06" shows a two-line
    // completed message.
    String[][] modes = {{"06", "Cycle\nCompleted"}, {"04", activity.getString(R.string.status_paused)},
        {"03", activity.getString(R.string.cycle_delay)}, {"02", activity.getString(R.string.off)}};
    for (String[] mode : modes) {
      ApplianceWire.receive(DISHWASHER, ApplianceWire.publish("0x3001", mode[0]));
      assertEquals(mode[1], text(R.id.text_cycle_status));
      // In every state other than running, the time-remaining text is emptied.
      assertEquals("", text(R.id.text_time_remaining));
    }
  }

  @Test
  public void rinseAgentRowShowsLowAndHidesWithoutPods() throws Exception {
    ApplianceWire.receive(DISHWASHER, ApplianceWire.publish("0x3003", "02"));
    assertEquals(activity.getString(R.string.dishwasher_rinse_agent_low), text(R.id.statusRinseAgent));

    // A value of 00 on 0x304e hides the whole rinse-agent row, not just its text.
    ApplianceWire.receive(DISHWASHER, ApplianceWire.publish("0x304e", "00"));
    assertEquals(View.GONE, activity.findViewById(R.id.layoutRinseAgent).getVisibility());
  }

  @Test
  public void softwareUpdateOfferedFromProductInfoStartsTheModuleUpdate() throws Exception {
    ApplianceWire.receive(DISHWASHER, ApplianceWire.publish("0x0100", "00000214"));
    // The two version ERDs hold different values before the product-info page is opened, and the
    // update button is then pressed.
    ApplianceWire.receive(DISHWASHER, ApplianceWire.publish("0x0101", "00000215"));
    activity.notifyPageSelected(6);
    assertTrue(shown() instanceof DishwasherProductInfoFragment);
    activity.findViewById(R.id.btnSoftwareUpdate).performClick();
    // The confirmation dialog is shown through the main looper, so it exists only after idle().
    idle();
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

    // Confirming starts the update with a single write of 1 to 0x0102.
    assertEquals("0x0102=1", fx.lastWrite());
  }
}
