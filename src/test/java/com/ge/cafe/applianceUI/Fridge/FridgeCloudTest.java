package com.ge.cafe.applianceUI.Fridge;

import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.FRIDGE;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.cloud;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpsCloudConnect;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudStandIn;

/**
 * The fridge's cloud jobs against the stand-in cloud: hot-water schedules and the home time zone,
 * notification preferences, rename and remove.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FridgeCloudTest {
  private FridgeDishFixture fx;
  private FridgeMainActivity activity;

  @BeforeClass
  public static void startCloud() throws Exception {
    // One cloud for the whole class; startCloud also clears the app's cached HTTP and trust
    // clients so that new ones are built against this cloud.
    FridgeDishFixture.startCloud();
  }

  @AfterClass
  public static void stopCloud() throws Exception {
    FridgeDishFixture.stopCloud();
  }

  @Before
  public void setUp() throws Exception {
    // Signing in before the fixture is built sets the account token that the screen's cloud calls
    // use.
    FridgeDishFixture.signIn();
    fx = new FridgeDishFixture();
    fx.online(FRIDGE, "03");
    activity = fx.open(FridgeMainActivity.class, FRIDGE);
    fx.cache(FRIDGE, "03", FridgeMainActivityTest.FRIDGE_ERDS);
    // Runs the cloud reads the screen queued when it opened, such as schedules and time zones,
    // before any test acts.
    fx.runCloudCalls();
  }

  @After
  public void tearDown() throws Exception {
    // Schedules are deleted after close, straight through a new HttpsCloudConnect, so that the
    // next test's screen starts with "Off" whatever this test stored.
    fx.close();
    JSONArray left = cloudSchedules();
    for (int i = 0; i < left.length(); i++) {
      new HttpsCloudConnect(RuntimeEnvironment.getApplication(), EndpointConfig.getApplianceUrl())
          .deleteHotWaterSchedule("D828C9000003", left.getJSONObject(i).getString("name"));
    }
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static JSONArray cloudSchedules() throws Exception {
    HttpsCloudConnect connect = new HttpsCloudConnect(RuntimeEnvironment.getApplication(), EndpointConfig.getApplianceUrl());
    // The cloud answers with JSON whose "items" array holds one object per stored schedule; an
    // empty array means none.
    return new JSONObject(connect.getHotWaterSchedule("D828C9000003").getData()).getJSONArray("items");
  }

  /** Opens schedule 1 in the editor, lets the user act on it and hands its result back. */
  private void editSchedule1(boolean on) {
    // Clicking the slot starts the editor activity, which Robolectric only records; the recorded
    // intent is then opened as a real activity.
    activity.findViewById(R.id.layoutSchedule1).performClick();
    Intent edit = shadowOf(activity).getNextStartedActivity();
    FridgeHotWaterSchedulePopup editor = fx.open(FridgeHotWaterSchedulePopup.class, edit);
    ((Switch) editor.findViewById(R.id.switchOnOff)).setChecked(on);
    // Monday is ticked only when turning the schedule on, because the editor refuses to save an on
    // schedule with no days.
    if (on) {
      ((CheckBox) editor.findViewById(R.id.checkMon)).setChecked(true);
    }
    editor.findViewById(R.id.saveButton).performClick();
    shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    // Applying the result queues the cloud add or delete, and this runs it so the test can read
    // the cloud right after.
    fx.runCloudCalls();
  }

  @Test
  public void hotWaterScheduleIsAddedToTheCloudAndDeleted() throws Exception {
    // With no schedule in the cloud the row reads "Off".
    assertEquals("Off", text(R.id.statusHotWaterSchedule));
    activity.findViewById(R.id.layoutHotWaterSchedule).performClick();
    idle();

    editSchedule1(true);
    JSONObject stored = cloudSchedules().getJSONObject(0);
    assertEquals("Schedule-1", stored.getString("name"));
    assertEquals("b9", stored.getString("value"));
    // The editor's time is never changed, so its starting 7:00 is stored as "7:0" and shown as
    // "7:00 AM".
    assertEquals("7:0", stored.getString("weeklyTime"));
    assertTrue(stored.getBoolean("weeklyMonday"));
    // The schedule is stored with the time zone the activity currently has selected.
    assertEquals(activity.getSelectedTimezone().timezone, stored.getString("timezone"));
    assertEquals("7:00 AM " + activity.getString(R.string.hotwater_schedule_repeat), text(R.id.textSchedule1TempTime));

    editSchedule1(false);
    // Saving the slot switched off deletes it from the cloud, so none is left.
    assertEquals(0, cloudSchedules().length());
    assertEquals(activity.getString(R.string.off), text(R.id.textSchedule1TempTime));
  }

  @Test
  public void homeTimeZoneChangeIsSentWithTheSchedules() throws Exception {
    activity.findViewById(R.id.layoutHotWaterSchedule).performClick();
    idle();
    editSchedule1(true);

    activity.findViewById(R.id.layoutTimezone).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivity();
    FridgeHotWaterTimezonePopup picker = fx.open(FridgeHotWaterTimezonePopup.class, pick);
    NumberPicker zones = picker.findViewById(R.id.pickerTimezone);
    // Picks index 1 when the picker stands at 0 and index 0 otherwise, so the saved zone always
    // differs from the current one.
    int other = zones.getValue() == 0 ? 1 : 0;
    zones.setValue(other);
    picker.findViewById(R.id.saveButton).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    // The picker's result code was just checked to be RESULT_OK, so RESULT_OK is passed back
    // directly with its intent.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    fx.runCloudCalls();

    // The picker's index and the activity's timezones list share the same order, so index other
    // names the chosen zone.
    String zone = activity.timezones.get(other).timezone;
    assertEquals(zone, cloudSchedules().getJSONObject(0).getString("timezone"));
    // The label's text is also the failure message, so a mismatch shows what was displayed.
    assertTrue(text(R.id.textTimeZone), text(R.id.textTimeZone).endsWith(zone));
  }

  @Test
  public void schedulesInTheCloudShowOnTheFridgeScreen() throws Exception {
    activity.findViewById(R.id.layoutHotWaterSchedule).performClick();
    idle();
    editSchedule1(true);

    // the fridge screen opened again reads them back
    FridgeMainActivity again = fx.open(FridgeMainActivity.class, FRIDGE);
    fx.cache(FRIDGE, "03", FridgeMainActivityTest.FRIDGE_ERDS);
    fx.runCloudCalls();
    // scheduleLoaded is set only once the cloud reply has been handled, so it confirms that the
    // queued calls ran.
    assertTrue(again.scheduleLoaded);
    assertEquals("On", ((TextView) again.findViewById(R.id.statusHotWaterSchedule)).getText().toString());
    assertFalse(again.timezones.isEmpty());
  }

  private static MaterialDialog dialog() {
    idle();
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  private static CloudStandIn.Appliance cloudFridge() {
    return cloud.account.appliance("D828C9000003");
  }

  @Test
  public void notificationSwitchTurnedOffIsSavedAndShowsOffWhenTheSectionIsReopened() {
    activity.notifyPageSelected(1);
    fx.runCloudCalls();
    ViewGroup rows = activity.findViewById(R.id.layoutGroup);
    // The first notification row is the door alert, and it is on before the test changes it.
    Switch door = rows.getChildAt(0).findViewById(R.id.notificationValue);
    assertEquals("03 door", door.getText().toString());
    assertTrue(door.isChecked());

    door.setChecked(false);
    fx.runCloudCalls();
    // The preference is saved under a key built from the lowercased appliance id and user id, with
    // the value "false" as a string.
    assertEquals("false", cloud.account.preferences.get("appliance.d828c9000003_1000.notification.door"));

    // Leaving the section and coming back rebuilds its rows from the cloud, so what is then shown
    // is what was saved.
    activity.notifyPageSelected(0);
    idle();
    activity.notifyPageSelected(1);
    fx.runCloudCalls();
    ViewGroup reopened = activity.findViewById(R.id.layoutGroup);
    assertFalse(((Switch) reopened.getChildAt(0).findViewById(R.id.notificationValue)).isChecked());
    // The second row is still on, which shows that only the changed preference was written.
    assertTrue(((Switch) reopened.getChildAt(1).findViewById(R.id.notificationValue)).isChecked());
  }

  @Test
  public void renameIsSentToTheCloud() {
    activity.notifyPageSelected(6);
    idle();
    activity.findViewById(R.id.btnEditNickname).performClick();
    MaterialDialog rename = dialog();
    rename.getInputEditText().setText("Pantry");
    rename.getActionButton(DialogAction.POSITIVE).performClick();
    fx.runCloudCalls();

    assertEquals("Pantry", cloudFridge().nickname);
    assertEquals("Pantry", ((TextView) activity.findViewById(R.id.textNickName)).getText().toString());
  }

  @Test
  public void renameWithAnExpiredTokenIsSentAgainWithANewOne() {
    EndpointConfig.accountToken = "Bearer expired";
    activity.notifyPageSelected(6);
    idle();
    activity.findViewById(R.id.btnEditNickname).performClick();
    MaterialDialog rename = dialog();
    rename.getInputEditText().setText("Garage");
    rename.getActionButton(DialogAction.POSITIVE).performClick();
    fx.runCloudCalls();

    assertEquals("Garage", cloudFridge().nickname);
    // The retry signs in again, so the token in EndpointConfig no longer holds the expired value.
    assertFalse(EndpointConfig.accountToken.equals("Bearer expired"));
  }

  @Test
  public void removeDeletesTheApplianceAndReturnsToTheDashboard() {
    CloudStandIn.Appliance fridge = cloudFridge();
    activity.notifyPageSelected(6);
    idle();
    activity.findViewById(R.id.btnRemoveAppliance).performClick();
    dialog().getActionButton(DialogAction.POSITIVE).performClick();
    fx.runCloudCalls();

    try {
      assertNull(cloudFridge());
      assertFalse(ApplianceRegistry.getInstance().containsAppliance(FRIDGE));
      assertEquals(DashboardActivity.class.getName(),
          shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    } finally {
      // The removed appliance is added back to the shared account even when an assert fails, so
      // later tests in the class still find the fridge.
      cloud.cloud.addAppliance(cloud.account, fridge);
    }
  }
}
