/*
 * Robolectric tests of the oven's product settings page, reached by opening the oven screen with
 * given ERD values and selecting drawer section 3. Each setting row, switch or offset dialog is
 * worked as a user would, and OvenWire.writes is compared in order with the ERD codes the page
 * sends. A final test shows that while a cavity runs, the page refuses changes and its OK leads
 * back to the monitor.
 */
package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Product settings, opened from the oven screen's drawer (section 3) while the oven is off. */
@RunWith(RobolectricTestRunner.class)
public class OvenProductSettingsFragmentTest {
  private ApplianceWire wire;
  private OvenMainActivity activity;

  @Before
  public void setUp() {
    wire = OvenWire.connect();
  }

  @After
  public void tearDown() {
    OvenWire.close();
  }

  @Test
  public void listSettingsWriteTheChosenCode() throws Exception {
    // 0x000a starts at 03, so choosing index 1 must send 02, a real change.
    open("0x000a", "03");

    // Each choose writes its row's ERD in turn: the temperature unit 0x0007, clock 0x0006 and
    // timer tone 0x5001 all take 01 at index 1.
    choose(R.id.layoutTemperature, 1);
    choose(R.id.layoutClock, 1);
    choose(R.id.layoutTimerTone, 1);
    // the volume list runs loudest first: index 1 is level 2 of 0-3
    choose(R.id.layoutToneVolume, 1);

    assertEquals(Arrays.asList("0x0007=01", "0x0006=01", "0x5001=01", "0x000a=02"),
        OvenWire.writes(wire));
    // Once 0x0007 is 01 the unit label reads °C.
    assertEquals(" \u00B0C", ((TextView) activity.findViewById(R.id.temperatureUnit)).getText().toString());
  }

  @Test
  public void switchesWriteOnOrOff() throws Exception {
    // flag3: the light bar row is offered
    open("0x5007", "0c");

    ((Switch) activity.findViewById(R.id.shoutoffValue)).setChecked(true);
    ((Switch) activity.findViewById(R.id.sabbathValue)).setChecked(true);
    ((Switch) activity.findViewById(R.id.lightBarValue)).setChecked(true);
    ((Switch) activity.findViewById(R.id.autoConversionValue)).setChecked(true);

    // The writes follow the order of setChecked: shutoff 0x5000, sabbath 0x0009, light bar 0x5002,
    // auto conversion 0x5003, each 01 when switched on.
    assertEquals(Arrays.asList("0x5000=01", "0x0009=01", "0x5002=01", "0x5003=01"),
        OvenWire.writes(wire));
  }

  @Test
  public void temperatureOffsetOfEachOvenIsSentAsASignedByte() throws Exception {
    open("0x5106", "05", "0x5206", "00");
    activity.findViewById(R.id.layoutAdjust).performClick();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    NumberPicker upper = (NumberPicker) dialog.getCustomView().findViewById(R.id.picker_adjust1);
    NumberPicker lower = (NumberPicker) dialog.getCustomView().findViewById(R.id.picker_adjust2);
    // index 35 - offset: the stored +5 is preselected
    assertEquals(30, upper.getValue());

    // A picker value is 35 minus the offset: 45 gives -10 and 25 gives +10, just as the stored +5
    // preselected 30.
    upper.setValue(45);   // -10
    lower.setValue(25);   // +10
    OvenWire.clickDialog(DialogAction.POSITIVE);

    // -10 as a two's-complement byte is f6 and +10 is 0a, upper oven first and lower second.
    assertEquals(Arrays.asList("0x5106=f6", "0x5206=0a"), OvenWire.writes(wire));
  }

  @Test
  public void settingsWaitUntilEveryCavityIsOffAndOkReturnsToMonitor() throws Exception {
    // The upper oven is baking, so the settings page opens with the no-change dialog rather than
    // the settings rows.
    activity = OvenWire.openFromDashboard("0x5101", "05", "0x5100", "05015e00000000000000000000");
    activity.notifyPageSelected(3);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(activity.getString(R.string.popup_product_setting_nochange_content), OvenWire.dialogText());
    OvenWire.clickDialog(DialogAction.POSITIVE);

    // After OK the content frame holds OvenMainFragment again.
    assertEquals(OvenMainFragment.class, activity.getSupportFragmentManager()
        .findFragmentById(R.id.content_frame).getClass());
  }

  private void open(String... erds) throws Exception {
    activity = OvenWire.openFromDashboard(erds);
    activity.notifyPageSelected(3);
    shadowOf(Looper.getMainLooper()).idle();
    wire.sent.clear();
  }

  /**
   * Opens the row's list dialog, selects the index, then confirms; the row's write follows the
   * confirm.
   */
  private void choose(int row, int index) {
    activity.findViewById(row).performClick();
    ((MaterialDialog) ShadowDialog.getLatestDialog()).setSelectedIndex(index);
    OvenWire.clickDialog(DialogAction.POSITIVE);
  }
}
