/*
 * Robolectric tests of the mode and temperature popup, opened by tapping an oven circle on the
 * monitor after the oven is loaded with given ERD values. Pickers are set by index; TEMP_350 is
 * index 36 in 5-degree steps from 170, so 170 + 36 × 5 = 350. Each test saves and compares the
 * commands sent after the popup opened, showing how a turn-off timer, a stay-on timer, a probe or
 * a running timed mode changes which ERDs are written. Two tests check that an oven not enabled
 * for remote use, or one running a recipe, shows a dialog and starts no popup.
 */
package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Switch;

import com.ge.cafe.R;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mode, temperature, timer and probe, set from a tap on an oven circle of the monitor screen. */
@RunWith(RobolectricTestRunner.class)
public class OvenSetModeTempPopupTest {
  // 350 in the 170-550 range, in 5-degree steps
  private static final int TEMP_350 = 36;
  private ApplianceWire wire;

  @Before
  public void setUp() {
    wire = OvenWire.connect();
  }

  @After
  public void tearDown() {
    OvenWire.close();
  }

  @Test
  public void timerThatTurnsOffSendsModeTemperatureAndTimeInOneCommand() throws Exception {
    OvenSetModeTempPopup popup = openForLowerOven();
    // The monitor passes the tapped cavity to the popup as the SelectedOven extra, Lower here.
    assertEquals("Lower", popup.getIntent().getStringExtra("SelectedOven"));

    pick(popup, R.id.picker_mode, 1);   // conv bake, code 18
    pick(popup, R.id.picker_temp, TEMP_350);
    ((Switch) popup.findViewById(R.id.switch_timer_on)).setChecked(true);
    pick(popup, R.id.picker_hour, 1);
    pick(popup, R.id.picker_min, 30);
    popup.findViewById(R.id.btn_save).performClick();

    // With a turn-off timer one write to 0x5200 carries everything: 12 is 18 for conv bake, 015e
    // is 350, then the timer's digits; RESULT_OK reports the save back to the monitor.
    assertEquals(Arrays.asList("0x5200=12015e011e0000000000000000"), OvenWire.writes(wire));
    assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
  }

  @Test
  public void timerThatStaysOnSendsTheModeThenTheMinutes() throws Exception {
    OvenSetModeTempPopup popup = openForLowerOven();

    pick(popup, R.id.picker_mode, 0);   // bake, code 1
    pick(popup, R.id.picker_temp, TEMP_350);
    ((Switch) popup.findViewById(R.id.switch_timer_on)).setChecked(true);
    ((RadioButton) popup.findViewById(R.id.radio_stay_on)).setChecked(true);
    pick(popup, R.id.picker_hour, 1);
    pick(popup, R.id.picker_min, 30);
    popup.findViewById(R.id.btn_save).performClick();

    // With stay-on, the mode block carries no time and 0x5205 then takes the hold time: 005a is 90
    // minutes, the 1 h 30 picked.
    assertEquals(Arrays.asList("0x5200=01015e00000000000000000000", "0x5205=005a"),
        OvenWire.writes(wire));
  }

  @Test
  public void probeInSendsTheProbeVariantOfTheModeWithTheProbeTarget() throws Exception {
    // With 0x5207 at 01, the popup offers the probe meat type and doneness pickers used below.
    OvenSetModeTempPopup popup = openForLowerOven("0x5207", "01");

    pick(popup, R.id.picker_mode, 0);   // bake: probe variant 2
    pick(popup, R.id.picker_temp, TEMP_350);
    pick(popup, R.id.picker_probe_meattype, 1);
    pick(popup, R.id.picker_probe_doneness, 0);
    popup.findViewById(R.id.btn_save).performClick();

    String sent = OvenWire.writes(wire).get(0);
    // startsWith checks probe mode 02 and 350; the length, 7 for the "0x5200=" prefix plus 26 hex
    // digits, keeps the block at 13 bytes.
    assertTrue(sent, sent.startsWith("0x5200=02015e0000"));
    assertEquals(7 + 26, sent.length());
  }

  @Test
  public void probeTargetIsSentInFahrenheitWhenTheOvenShowsCelsius() throws Exception {
    // 0x0007 at 01 is the Celsius setting, the same code the settings page writes for °C.
    OvenSetModeTempPopup popup = openForLowerOven("0x5207", "01", "0x0007", "01");

    pick(popup, R.id.picker_mode, 0);
    pick(popup, R.id.picker_probe_meattype, 1);
    pick(popup, R.id.picker_probe_doneness, 0);   // shown as 71 °C
    // substring(17, 21) skips the 7-character prefix and the next 10 hex digits to reach the probe
    // target, where 00a0 is 160.
    popup.findViewById(R.id.btn_save).performClick();

    // 160 °F in the probe digits, as the temperature digits are Fahrenheit too
    assertEquals("00a0", OvenWire.writes(wire).get(0).substring(7 + 10, 7 + 14));
  }

  @Test
  public void runningTimerModeOnlyChangesTheHoldTime() throws Exception {
    // broil (13) runs in the upper oven: mode and temperature are not offered, only the timer
    OvenSetModeTempPopup popup = openFor(R.id.layoutUpper, "0x5100", "0d000000000000000000000000", "0x5101", "0d");

    ((Switch) popup.findViewById(R.id.switch_timer_on)).setChecked(true);
    pick(popup, R.id.picker_hour, 0);
    pick(popup, R.id.picker_min, 45);
    popup.findViewById(R.id.btn_save).performClick();

    // Only 0x5105 is written, 002d being 45 minutes; the running broil's mode block is not sent
    // again.
    assertEquals(Arrays.asList("0x5105=002d"), OvenWire.writes(wire));
  }

  @Test
  public void anOvenTheUserHasNotEnabledForRemoteUseOpensNoPopup() throws Exception {
    // With 0x520a at 00 the lower oven is not enabled for remote use, so the tap shows the enable
    // dialog instead.
    OvenMainActivity activity = OvenWire.openFromDashboard("0x520a", "00");

    activity.findViewById(R.id.layoutLower).findViewById(R.id.circle_root).performClick();

    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(activity.getString(R.string.popup_oven_remote_enable_content), OvenWire.dialogText());
  }

  @Test
  public void aRunningRecipeOpensNoPopup() throws Exception {
    // A recipe reported on 0x5300 makes the same tap show the can't-edit dialog and start nothing.
    OvenMainActivity activity = OvenWire.openFromDashboard("0x5300", "0102");

    activity.findViewById(R.id.layoutLower).findViewById(R.id.circle_root).performClick();

    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(activity.getString(R.string.dialog_oven_recipe_can_not_edit_remotely), OvenWire.dialogText());
  }

  /** Taps the lower oven's circle on the monitor screen and opens the popup it starts. */
  private OvenSetModeTempPopup openForLowerOven(String... erds) throws Exception {
    return openFor(R.id.layoutLower, erds);
  }

  /**
   * Opens the monitor with the ERD values, taps the chosen cavity's circle and takes the popup
   * activity it started; clearing wire.sent afterwards leaves only what the save writes.
   */
  private OvenSetModeTempPopup openFor(int cavity, String... erds) throws Exception {
    OvenMainActivity activity = OvenWire.openFromDashboard(erds);
    activity.findViewById(cavity).findViewById(R.id.circle_root).performClick();
    OvenSetModeTempPopup popup = OvenWire.openNext(activity, OvenSetModeTempPopup.class);
    wire.sent.clear();
    return popup;
  }

  /**
   * setValue takes the picker's index, which for list pickers is a position, not the value shown.
   */
  private static void pick(Activity activity, int picker, int index) {
    ((NumberPicker) activity.findViewById(picker)).setValue(index);
  }
}
