package com.ge.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.ShellAppliances;
import com.ge.cafe.applianceUI.dashboard.ApplianceAdapter;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;
import standin.cloud.CloudStandIn;
import standin.devices.ApplianceStandIn;

/**
 * The app starts as the launcher starts it: CafeApplication (from the manifest) has run its
 * onCreate, then SplashActivity opens with the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SplashActivityTest {
  private static SharedUiStandIns cloud;
  /**
   * The Robolectric application, cast to CafeApplication; some tests call its onCreate again to
   * restart the app over stored data.
   */
  private CafeApplication app;

  @BeforeClass
  public static void startCloud() throws Exception {
    cloud = new SharedUiStandIns();
  }

  @AfterClass
  public static void stopCloud() throws Exception {
    cloud.stop();
  }

  @Before
  public void setUp() throws Exception {
    SharedUiStandIns.forgetScreens();
    app = (CafeApplication) RuntimeEnvironment.getApplication();
    // Static flags a previous test may have set; putting them back makes every launch begin with
    // no account id and with neither certificate flag raised.
    EndpointConfig.accountId = "";
    SplashActivity.badPaddingException = false;
    CafeApplication.certificateInvalid = false;
  }

  @After
  public void tearDown() throws Exception {
    SharedUiStandIns.forgetScreens();
    // a connect under way (an account with no appliance goes on without waiting for it) ends
    // first; the next test's connect is ignored while it runs
    SharedUiStandIns.await(() -> !XmppManager.getInstance().isConnecting());
    // Disconnecting and clearing the registry and token stops one test's appliances and session
    // from showing up in the next test's dashboard.
    XmppManager.getInstance().disconnect();
    ApplianceRegistry.getInstance().clearAppliances();
    EndpointConfig.accountToken = "";
  }

  /**
   * Uses peek while waiting because peek leaves the intent queued; the get that follows then pops
   * it, so a later call sees only starts made after this one.
   */
  private static Intent awaitNextScreen(SplashActivity splash) throws Exception {
    SharedUiStandIns.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
    return shadowOf(splash).getNextStartedActivity();
  }

  private SplashActivity launch() {
    return launch(true);
  }

  /**
   * With newTask false the splash is not the task root, as when the launcher brings back a task
   * that is already running.
   */
  private SplashActivity launch(boolean newTask) {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, SplashActivity.class);
    ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher);
    // Must be set before setup, because the root check can only see it if it is in place when
    // onCreate runs.
    shadowOf(splash.get()).setIsTaskRoot(newTask);
    // setup drives the activity through create, start and resume, so anything onCreate starts
    // synchronously is already recorded when this returns.
    return splash.setup().get();
  }

  @Test
  public void withNoAccountTheSplashOpensTheSignInScreenAndAfterSignInOneDashboardOpens() throws Exception {
    SplashActivity splash = launch();

    // Runs the main looper's tasks due within the next three seconds of virtual time, so delayed
    // posts from the splash have fired before the check.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
    // Signed in, the app starts over a new splash; at the roster update the dashboard opens once
    cloud.setTermsAccepted(true);
    cloud.restartSignedIn(app);
    assertEquals(DashboardActivity.class.getName(), awaitNextScreen(launch()).getComponent().getClassName());
    // After half a second the first splash must still have started nothing more, so the dashboard
    // is opened by the new splash only.
    Thread.sleep(500);
    assertNull(shadowOf(splash).getNextStartedActivity());
  }

  @Test
  public void launchedOverTheRunningAppTheSplashJustCloses() {
    SplashActivity splash = launch(false);

    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

    assertTrue(splash.isFinishing());
    assertNull(shadowOf(splash).getNextStartedActivity());
  }

  @Test
  public void aStoredAccountTheKeyCanNoLongerReadOpensTheCertificateScreen() {
    // Stores the device token while the key seed holds one value, then changes the seed, so the
    // stored token must be read back with a different key.
    SharedPreferences save = app.getSharedPreferences("save", Context.MODE_PRIVATE);
    save.edit().putString("SECURE_KEY_SEED", "0123456789abcdef").commit();
    DataManager.StoreDataToLocal(app, "mdt", "device-token");
    save.edit().putString("SECURE_KEY_SEED", "fedcba9876543210").commit();
    // The app starts again over the stored data
    app.onCreate();

    SplashActivity splash = launch();

    // Read at once with no wait: the certificate screen must already have been started during
    // setup.
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(InvalidCertificateActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("BadPaddingException", false));
    // The account id stays empty, so nothing read under the wrong key is taken as an account.
    assertEquals("", EndpointConfig.accountId);
    assertTrue(splash.isFinishing());
  }

  @Test
  public void signedInTheSplashOpensTheDashboardWithTheAccountsAppliances() throws Exception {
    cloud.setTermsAccepted(true);
    cloud.restartSignedIn(app);

    Intent next = awaitNextScreen(launch());

    assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    // Builds the dashboard from the very intent the splash sent, then reads the adapter behind its
    // card list.
    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
    ApplianceAdapter cards = (ApplianceAdapter) ((RecyclerView) dashboard.findViewById(R.id.listCardAppliance)).getAdapter();
    // A set, so card order does not matter and the check needs exactly these eight names.
    Set<String> shown = new HashSet<>();
    for (int i = 0; i < cards.getItemCount(); i++) {
      shown.add(cards.getItem(i).nickName);
    }
    // The cloud's nickname "Refrigerator" shows as "Fridge"
    assertEquals(new HashSet<>(Arrays.asList("Fridge", "Wall oven", "Range", "Induction range", "Microwave", "Dishwasher",
        "Cooktop", "Hood")), shown);

    // each card opens its screen straight (the cloud knows the model the appliance reports), and
    // its product info shows that model under Model and the appliance's serial under Serial
    for (int i = 0; i < cards.getItemCount(); i++) {
      // Taps card i and starts the screen that the tap opens; the jid it carries names the
      // appliance shown.
      ApplianceMainActivity screen = ShellAppliances.start(ShellAppliances.tapCard(dashboard, i));
      String jid = screen.getIntent().getStringExtra("SelectedJid");
      // The screen stores appliance data in the background, so the loop waits until the stored
      // data mentions this jid.
      SharedUiStandIns.await(() -> DataManager.LoadDataFromLocal(app, "applianceData").contains(jid));
      ApplianceStandIn appliance = StandIns.appliance(jid.substring(0, 12));
      assertTrue(DataManager.LoadDataFromLocal(app, "applianceData").contains(appliance.model));
      assertFalse(screen.isFinishing());

      // Page 6 holds product info; idling the looper lets its views fill before they are read.
      screen.notifyPageSelected(6);
      ShadowLooper.idleMainLooper();
      // Appliances with type code 0f lay product info out with other view ids, so the ids to read
      // are picked per appliance.
      boolean hood = appliance.typeCode.equals("0f");
      assertEquals(appliance.model, text(screen, hood ? R.id.model_number_text_view : R.id.textModelNumber));
      assertEquals(appliance.serial, text(screen, hood ? R.id.serial_number_text_view : R.id.textSerialNumber));
    }
  }

  /**
   * Reads the shown text of a TextView by id; it fails with a ClassCastException if the view is of
   * another type.
   */
  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void aCloudCertificateTheAppRefusesOpensTheCertificateScreen() throws Exception {
    cloud.restartSignedIn(app);
    // try-with-resources undoes the refusal even when the assertion fails, so later tests can
    // connect again.
    try (AutoCloseable refused = SharedUiStandIns.refuseCertificate()) {
      assertEquals(InvalidCertificateActivity.class.getName(), awaitNextScreen(launch()).getComponent().getClassName());
    }
  }

  @Test
  public void theConnectedTermsAreAcceptedOnTheSplashAndTheAppGoesOn() throws Exception {
    cloud.setTermsAccepted(false);
    cloud.restartSignedIn(app);
    SplashActivity splash = launch();

    // The terms dialog appears only after the connect, so the test waits for it before casting it
    // to MaterialDialog.
    SharedUiStandIns.await(() -> ShadowDialog.getLatestDialog() != null);
    MaterialDialog terms = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertTrue(terms.isShowing());
    Spanned text = (Spanned) terms.getContentView().getText();
    // The dialog text must hold exactly two clickable spans, the links the user can open before
    // agreeing.
    assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
    // Agreeing here is what lets the splash go on to the dashboard and marks the terms accepted in
    // the cloud.
    terms.getActionButton(DialogAction.POSITIVE).performClick();

    assertEquals(DashboardActivity.class.getName(), awaitNextScreen(splash).getComponent().getClassName());
    assertTrue(cloud.termsAccepted());
  }

  @Test
  public void anAccountTheCloudNoLongerKnowsIsSentToSignIn() throws Exception {
    DataManager.StoreDataToLocal(app, "mdt", "signed-out-elsewhere");
    app.onCreate();

    Intent next = awaitNextScreen(launch());

    assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void anAccountWithNoApplianceGoesOnToTheDashboardWhereOneIsAdded() throws Exception {
    CloudStandIn.Account empty = cloud.newAccount();
    cloud.setTermsAccepted(empty, true);
    cloud.restartSignedIn(app, empty);

    // No appliance, no roster update to wait for
    Intent next = awaitNextScreen(launch());

    assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
  }
}
