package com.ge.cafe.applianceUI.Dishwasher;

import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.DISHWASHER;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.cloud;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.cloudPost;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.applianceUI.Fridge.FridgeDishFixture;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.GECloudFormat;
import com.ge.commonframework.systemUtility.DataManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.cloud.CloudStandIn;

/**
 * The dishwasher's cloud jobs against the stand-in cloud: the reorder service (DRS) set-up and
 * status, notification preferences, rename and remove.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DishwasherCloudTest {
  /**
   * The cloud path for this dishwasher's reorder data, with slotenabled or replenishlevels
   * appended.
   */
  private static final String DRS = "/v1/appliance/D828C9000006/db/public/drs/";

  private FridgeDishFixture fx;

  @BeforeClass
  public static void startCloud() throws Exception {
    FridgeDishFixture.startCloud();
  }

  @AfterClass
  public static void stopCloud() throws Exception {
    FridgeDishFixture.stopCloud();
  }

  @Before
  public void setUp() throws Exception {
    FridgeDishFixture.signIn();
    fx = new FridgeDishFixture();
    // The dishwasher goes online with the same 06 used when its ERD cache is filled below.
    fx.online(DISHWASHER, "06");
  }

  @After
  public void tearDown() throws Exception {
    fx.close();
    // Posting an empty slot list makes the next test find reorder not set up.
    cloudPost(DRS + "slotenabled", "{\"data\":[]}");
  }

  private DishwasherMainActivity openDishwasher() throws Exception {
    DishwasherMainActivity activity = fx.open(DishwasherMainActivity.class, DISHWASHER);
    fx.cache(DISHWASHER, "06", DishwasherMainActivityTest.DISHWASHER_ERDS);
    // Running the cloud calls before the second fill gives the screen opened by the model check
    // its own cache answer.
    fx.runCloudCalls();
    // the status screen the model check opens asks for the cache again
    fx.cache(DISHWASHER, "06", DishwasherMainActivityTest.DISHWASHER_ERDS);
    return activity;
  }

  /** Auto-reorder is set up at 10 pods; the dishwasher opens on its reorder section. */
  private DishwasherMainActivity openAutoReorderAtTen() throws Exception {
    cloudPost(DRS + "slotenabled", "{\"data\":[{\"key\":\"DishwasherPods\",\"value\":\"true\"}]}");
    cloudPost(DRS + "replenishlevels", "{\"data\":[{\"key\":\"DishwasherPods\",\"value\":\"10\"}]}");
    DishwasherMainActivity activity = openDishwasher();
    // Page 7 is the reorder section; its cloud calls must run before its views hold values.
    activity.notifyPageSelected(7);
    fx.runCloudCalls();
    return activity;
  }

  private static Fragment shown(DishwasherMainActivity activity) {
    // Fragment changes are committed on the main looper, so it is idled before the content frame
    // is read.
    idle();
    return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  @Test
  public void drsSetupPageSignsUpAndTheReorderSectionShowsTheLevel() throws Exception {
    DishwasherMainActivity activity = openDishwasher();
    // With reorder not set up, opening the dishwasher starts the DRS pages in setup mode.
    Intent setup = shadowOf(activity).getNextStartedActivity();
    assertEquals(DishwasherDRSWebViewActivity.class.getName(), setup.getComponent().getClassName());
    assertEquals("setup", setup.getStringExtra("mode"));

    DishwasherDRSWebViewActivity pages = fx.open(DishwasherDRSWebViewActivity.class, setup);
    WebView web = pages.findViewById(R.id.webview_drs);
    // The page loaded must name the dishwasher's model in its query.
    assertEquals(FridgeDishFixture.DISHWASHER_MODEL, Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("model"));

    // the user signs up on the page the web view loaded (order at 5 pods left), which sends them back to the app
    String redirect = StandIns.submitDrsPage(shadowOf(web).getLastLoadedUrl(), "5");
    // The page's sign-up redirect is handed to shouldOverrideUrlLoading, which starts the
    // dishwasher screen again.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
    Intent back = shadowOf(pages).getNextStartedActivity();
    assertEquals(DishwasherMainActivity.class.getName(), back.getComponent().getClassName());
    // in place of the dishwasher screen that opened the pages, not over it
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // set up once: the dishwasher screen opens on its status from now on
    DishwasherMainActivity again = fx.open(DishwasherMainActivity.class, back);
    fx.cache(DISHWASHER, "06", DishwasherMainActivityTest.DISHWASHER_ERDS);
    fx.runCloudCalls();
    // Now set up, the dishwasher starts no setup pages and shows its status fragment, with
    // drsSetupSkip stored for it.
    assertNull(shadowOf(again).getNextStartedActivity());
    assertTrue(shown(again) instanceof DishwasherFragment);
    assertEquals("true", DataManager.LoadDataFromLocal(again, DISHWASHER + "drsSetupSkip"));
    again.notifyPageSelected(7);
    fx.runCloudCalls();
    assertEquals(View.VISIBLE, again.findViewById(R.id.layoutDishwasherPods).getVisibility());
    assertEquals("5", ((TextView) again.findViewById(R.id.dishwasherPodsValue)).getText().toString());
  }

  @Test
  public void drsStatusShowsTheReplenishLevelAndOpensTheManagePages() throws Exception {
    DishwasherMainActivity activity = openAutoReorderAtTen();
    assertTrue(shown(activity) instanceof DishwasherDRSFragment);

    assertEquals("10", ((TextView) activity.findViewById(R.id.dishwasherPodsValue)).getText().toString());
    // Pods remaining reads as approximately 25 here, with the reorder level of 10 shown beside it.
    assertEquals("Approx. 25", ((TextView) activity.findViewById(R.id.dishwasherCurrentPodValue)).getText().toString());
    ViewGroup podsLeft = activity.findViewById(R.id.layoutCurrentPod);
    assertEquals("Pods Remaining", ((TextView) podsLeft.getChildAt(0)).getText().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDishwasherPods).getVisibility());

    activity.findViewById(R.id.button_manage_drs).performClick();
    Intent manage = shadowOf(activity).getNextStartedActivity();
    assertEquals("manage", manage.getStringExtra("mode"));
    DishwasherDRSWebViewActivity pages = fx.open(DishwasherDRSWebViewActivity.class, manage);
    String page = shadowOf((WebView) pages.findViewById(R.id.webview_drs)).getLastLoadedUrl();
    assertTrue(page.contains("/drs/manage?") && StandIns.submitDrsPage(page, "15").startsWith(EndpointConfig.getDrsBaseUrl()));
  }

  @Test
  public void replenishLevelChosenIsSavedInTheCloud() throws Exception {
    DishwasherMainActivity activity = openAutoReorderAtTen();
    assertEquals("Dishwasher detergent pods", ((TextView) activity.findViewById(R.id.dishwasherPodsTitle)).getText().toString());

    activity.findViewById(R.id.layoutDishwasherPods).performClick();
    assertTrue(shown(activity) instanceof DishwasherDRSPodValueFragment);
    NumberPicker levels = activity.findViewById(R.id.dishwasher_pod_picker);
    assertEquals("10", levels.getDisplayedValues()[levels.getValue()]);
    // the user scrolls to 15
    levels.setValue(2);
    shadowOf(levels).getOnValueChangeListener().onValueChange(levels, 1, 2);
    activity.findViewById(R.id.button_drs_pod_save).performClick();
    fx.runCloudCalls();

    assertEquals("15", ((TextView) activity.findViewById(R.id.dishwasherPodsValue)).getText().toString());
    // Reads the level back from the cloud, blocking on the first reply, so the value checked is
    // the saved one and not only what the screen shows.
    GECloudFormat saved = HttpManager.getInstance().getReplenishmentLevel(EndpointConfig.accountToken, "D828C9000006").toBlocking().first();
    assertEquals("15", saved.data.get(0).value);
  }

  @Test
  public void replenishLevelThatCannotBeSavedShowsTheError() throws Exception {
    DishwasherMainActivity activity = openAutoReorderAtTen();
    activity.findViewById(R.id.layoutDishwasherPods).performClick();
    idle();
    // the dishwasher has left the account meanwhile: the cloud refuses the level
    CloudStandIn.Appliance dishwasher = cloud.account.appliance("D828C9000006");
    // The index is kept so the finally block puts the dishwasher back where it was, for later
    // tests that look it up.
    int index = cloud.account.appliances.indexOf(dishwasher);
    cloud.account.appliances.remove(index);
    try {
      activity.findViewById(R.id.button_drs_pod_save).performClick();
      fx.runCloudCalls();

      assertEquals(activity.getString(R.string.popup_error_somethingwentwrong), dialog().getContentView().getText().toString());
    } finally {
      cloud.account.appliances.add(index, dishwasher);
    }
  }

  @Test
  public void drsStatusStaysAfterPodsAreUpdatedFromIt() throws Exception {
    DishwasherMainActivity activity = openAutoReorderAtTen();

    activity.findViewById(R.id.layoutCurrentPod).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivity();
    UpdatePodsRemainingActivity picker = fx.open(UpdatePodsRemainingActivity.class, pick);
    ((NumberPicker) picker.findViewById(R.id.podsPicker)).setValue(12);
    picker.findViewById(R.id.saveButton).performClick();
    // the dishwasher screen comes back to the front with the result
    fx.pauseAndResume(activity);
    shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    fx.runCloudCalls();

    // Pods remaining changes to 12 while the reorder level of 10 and its row stay as they were.
    assertEquals("Approx. 12", ((TextView) activity.findViewById(R.id.dishwasherCurrentPodValue)).getText().toString());
    assertEquals("10", ((TextView) activity.findViewById(R.id.dishwasherPodsValue)).getText().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDishwasherPods).getVisibility());
  }

  @Test
  public void notificationSwitchIsSavedAsThePreference() throws Exception {
    DishwasherMainActivity activity = openDishwasher();
    activity.notifyPageSelected(1);
    fx.runCloudCalls();
    ViewGroup rows = activity.findViewById(R.id.layoutGroup);
    // The second row of the notification group is the cycle switch.
    Switch cycle = rows.getChildAt(1).findViewById(R.id.notificationValue);
    assertEquals("06 cycle", cycle.getText().toString());

    cycle.performClick();
    fx.runCloudCalls();
    // The preference is stored in the cloud under the appliance's lower-case key, as the string
    // form of the switch's new state.
    assertEquals(String.valueOf(cycle.isChecked()), cloud.account.preferences.get("appliance.d828c9000006_1000.notification.cycle"));
  }

  /**
   * Idles the looper so a dialog just opened is shown, then returns the most recent one as a
   * MaterialDialog.
   */
  private static MaterialDialog dialog() {
    idle();
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void renameIsSentToTheCloud() throws Exception {
    DishwasherMainActivity activity = openDishwasher();
    activity.notifyPageSelected(6);
    idle();
    activity.findViewById(R.id.btnEditNickname).performClick();
    MaterialDialog rename = dialog();
    // The new nickname is typed into the dialog's input and confirmed with its positive button.
    rename.getInputEditText().setText("Scullery");
    rename.getActionButton(DialogAction.POSITIVE).performClick();
    fx.runCloudCalls();

    assertEquals("Scullery", cloud.account.appliance("D828C9000006").nickname);
    assertEquals("Scullery", ((TextView) activity.findViewById(R.id.textNickName)).getText().toString());
  }

  @Test
  public void removeDeletesTheApplianceAndReturnsToTheDashboard() throws Exception {
    // Kept before removal so the finally block can add the same appliance back to the account.
    CloudStandIn.Appliance dishwasher = cloud.account.appliance("D828C9000006");
    DishwasherMainActivity activity = openDishwasher();
    // Pops the setup-pages start that opening the dishwasher queues, so the next start read is the
    // dashboard.
    shadowOf(activity).getNextStartedActivity();
    activity.notifyPageSelected(6);
    idle();
    activity.findViewById(R.id.btnRemoveAppliance).performClick();
    dialog().getActionButton(DialogAction.POSITIVE).performClick();
    fx.runCloudCalls();

    try {
      assertNull(cloud.account.appliance("D828C9000006"));
      assertEquals(DashboardActivity.class.getName(),
          shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    } finally {
      cloud.cloud.addAppliance(cloud.account, dishwasher);
    }
  }
}
