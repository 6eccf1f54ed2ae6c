/*
 * Tests the hot-water schedule editor on its own: the fridge screen opens slot 1, the editor is
 * driven through its switch, day boxes and save button, and the test reads only the result the
 * editor finishes with. No cloud is started here, and runCloudCalls is never called, so the cloud
 * calls the fridge screen queues stay in the fixture's queues and never go out. Each test opens
 * the schedule section in setUp.
 */
package com.ge.cafe.applianceUI.Fridge;

import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.FRIDGE;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Hot-water schedules: the schedule screen opens the editor for a slot and takes back what it
 * returns.
 */
@RunWith(RobolectricTestRunner.class)
public class FridgeHotWaterScheduleTest {
  private FridgeDishFixture fx;
  private FridgeMainActivity activity;

  @Before
  public void setUp() throws Exception {
    fx = new FridgeDishFixture();
    fx.online(FRIDGE, "03");
    activity = fx.open(FridgeMainActivity.class, FRIDGE);
    fx.cache(FRIDGE, "03", FridgeMainActivityTest.FRIDGE_ERDS);
    // Opening the schedule section puts the slot rows on screen; idle() lets that view change
    // finish before a test clicks a slot.
    activity.findViewById(R.id.layoutHotWaterSchedule).performClick();
    idle();
  }

  @After
  public void tearDown() {
    fx.close();
  }

  private FridgeHotWaterSchedulePopup editSchedule1() {
    activity.findViewById(R.id.layoutSchedule1).performClick();
    Intent edit = shadowOf(activity).getNextStartedActivity();
    // The slot's name travels in the start intent, and the editor returns it with the result.
    assertEquals("Schedule-1", edit.getStringExtra(FridgeHotWaterSchedulePopup.SCHEDULE_NAME_KEY));
    return fx.open(FridgeHotWaterSchedulePopup.class, edit);
  }

  @Test
  public void newScheduleIsReturnedWithItsDaysTimeAndTemperature() {
    FridgeHotWaterSchedulePopup editor = editSchedule1();
    ((Switch) editor.findViewById(R.id.switchOnOff)).setChecked(true);
    ((CheckBox) editor.findViewById(R.id.checkMon)).setChecked(true);
    editor.findViewById(R.id.saveButton).performClick();

    // Saving a schedule that is on and has a day finishes the editor with RESULT_OK.
    assertTrue(editor.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    Intent result = shadowOf(editor).getResultIntent();
    ScheduleEntry entry = result.getParcelableExtra(FridgeHotWaterSchedulePopup.SCHEDULE_INFO_KEY);
    assertEquals("Schedule-1", result.getStringExtra(FridgeHotWaterSchedulePopup.SCHEDULE_NAME_KEY));
    // These are the editor's starting temperature and time, because the test changes neither.
    assertEquals("b9", entry.value);
    assertEquals("7:0", entry.weeklyTime);
    assertTrue(entry.weeklyMonday);
    assertFalse(entry.weeklySunday);
  }

  @Test
  public void aScheduleWithoutDaysIsNotSaved() {
    FridgeHotWaterSchedulePopup editor = editSchedule1();
    ((Switch) editor.findViewById(R.id.switchOnOff)).setChecked(true);
    editor.findViewById(R.id.saveButton).performClick();
    idle();

    // With no day ticked, save does not finish the editor; it shows the "select at least one day"
    // dialog and disables the save button.
    assertFalse(editor.isFinishing());
    assertEquals(editor.getString(R.string.popup_please_select_at_least_one_day),
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    assertFalse(editor.findViewById(R.id.saveButton).isEnabled());
  }

  @Test
  public void switchingAScheduleOffReturnsNoSchedule() {
    FridgeHotWaterSchedulePopup editor = editSchedule1();
    ((Switch) editor.findViewById(R.id.switchOnOff)).setChecked(true);
    ((Switch) editor.findViewById(R.id.switchOnOff)).setChecked(false);
    editor.findViewById(R.id.saveButton).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    // A slot switched off before saving still returns RESULT_OK, but with no schedule entry, which
    // the fridge screen takes as deletion.
    assertNull(shadowOf(editor).getResultIntent().getParcelableExtra(FridgeHotWaterSchedulePopup.SCHEDULE_INFO_KEY));
  }
}
