/*
 * Exercises the Firebase messaging and instance-ID services as Robolectric runs them, against the
 * SharedUiStandIns cloud. Incoming pushes are built by push from key/value pairs and passed to a
 * receiver set up fresh for each test. Results are read from the shadow NotificationManager, from
 * the application's broadcast intents and from the dialog the dashboard shows. One test follows a
 * tapped notification from the dashboard to the splash screen and back to a dashboard that shows
 * the message. Another checks that a refreshed token is stored locally and posted to the cloud.
 * tearDown clears the screens, the XMPP connection, the appliances, the account token and a
 * Robolectric system property, so no state carries into the next test.
 */
package com.ge.cafe.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;
import com.ge.cafe.SharedUiStandIns;
import com.ge.cafe.SplashActivity;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirebaseReceiverTest {
  /**
   * The Robolectric property that makes a receiver registered without an export flag throw; one
   * test sets it and tearDown clears it.
   */
  private static final String RECEIVER_CHECK = "robolectric.validateReceiverExportFlags";
  private static SharedUiStandIns cloud;
  private FirebaseReceiver receiver;
  private NotificationManager notifications;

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
    // A new receiver per test, so every test starts with no notifications from an earlier one.
    receiver = Robolectric.setupService(FirebaseReceiver.class);
    notifications = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @After
  public void tearDown() throws Exception {
    System.clearProperty(RECEIVER_CHECK);
    SharedUiStandIns.forgetScreens();
    // a connect under way ends first, so that no late roster or reply reaches the next test
    SharedUiStandIns.await(() -> !XmppManager.getInstance().isConnecting());
    // Disconnecting only after the connect has finished leaves nothing running that could still
    // deliver into the next test.
    XmppManager.getInstance().disconnect();
    ApplianceRegistry.getInstance().clearAppliances();
    // The account token is reset because restartSignedIn set one for some tests and it is static.
    EndpointConfig.accountToken = "";
  }

  /**
   * Arguments come in key, value pairs; an odd count reads past the end of the array and throws.
   */
  private static RemoteMessage push(String... keysAndValues) {
    Bundle data = new Bundle();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      data.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    return new RemoteMessage(data);
  }

  @Test
  public void aTappedPushNotificationShowsItsMessageOnTheDashboard() throws Exception {
    cloud.setTermsAccepted(true);
    // The dashboard and splash screens later need a signed-in account whose terms are accepted.
    cloud.restartSignedIn((CafeApplication) RuntimeEnvironment.getApplication());
    // as Android 14 does: a receiver registered without an export flag throws if the app targets 34+
    System.setProperty(RECEIVER_CHECK, "true");

    receiver.onMessageReceived(push("title", "Oven", "msg", "Preheat done", "url", "https://help.example/oven"));

    // The expected text is the "msg" value and the "url" value joined by a newline, as the
    // notification and dialog show it.
    String message = "Preheat done\nhttps://help.example/oven";
    List<Notification> shown = shadowOf(notifications).getAllNotifications();
    assertEquals(1, shown.size());
    assertEquals(message, shadowOf(shown.get(0)).getContentText().toString());
    // A dashboard on screen hears it at once
    Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals("NotificationData", broadcast.getAction());
    assertEquals(message, broadcast.getStringExtra("Message"));

    // Tapped with the app closed: the dashboard sends it through the splash, which loads the account
    Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
    DashboardActivity opened = Robolectric.buildActivity(DashboardActivity.class, tap).setup().get();
    Intent toSplash = shadowOf(opened).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
    SharedUiStandIns.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
    // Only this second dashboard, started by the splash screen after loading the account, shows
    // the message in a dialog.
    Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup();

    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(message, dialog.getContentView().getText().toString());
  }

  @Test
  public void aPushStartedAsAndroidStartsTheMessagingServiceShowsItsNotification() {
    Context app = RuntimeEnvironment.getApplication();
    Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
        .putExtra("from", "1234").putExtra("msg", "Dishes are done");
    // The manifest must route the messaging action to FirebaseReceiver, or Android would start
    // nothing.
    assertEquals(FirebaseReceiver.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);

    // The service gets the pushed fields as extras of the start intent, not through
    // onMessageReceived.
    Robolectric.buildService(FirebaseReceiver.class, event).create().startCommand(0, 1);

    List<Notification> shown = shadowOf(notifications).getAllNotifications();
    assertEquals(1, shown.size());
    assertEquals("Dishes are done", shadowOf(shown.get(0)).getContentText().toString());
  }

  @Test
  public void aTokenRefreshStartedAsAndroidStartsTheInstanceIdServiceKeepsTheTokenAndSendsItToTheCloud() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    cloud.restartSignedIn((CafeApplication) app);
    // Deleting the instance ID makes the next getToken return a new token, so the stored value
    // cannot be left over from before.
    FirebaseInstanceId.getInstance().deleteInstanceId();
    Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
    // The manifest must route the instance-ID action to FirebaseInstanceService.
    assertEquals(FirebaseInstanceService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);

    Robolectric.buildService(FirebaseInstanceService.class, event).create().startCommand(0, 1);

    String refreshed = FirebaseInstanceId.getInstance().getToken();
    assertEquals(refreshed, DataManager.LoadDataFromLocal(app, "pushToken"));
    // The cloud's pushToken call throws checked exceptions, which the lambda turns into an
    // AssertionError so the wait fails with the cause.
    SharedUiStandIns.await(() -> {
      try {
        return refreshed.equals(cloud.pushToken());
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
  }

  @Test
  public void aPushWithoutMessageShowsNothingAndTheNextReplacesTheLast() {
    receiver.onMessageReceived(push("title", "Oven"));
    // A push whose "msg" is missing or empty shows no notification.
    receiver.onMessageReceived(push("msg", ""));
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

    receiver.onMessageReceived(push("msg", "first"));
    receiver.onMessageReceived(push("msg", "second"));
    List<Notification> shown = shadowOf(notifications).getAllNotifications();
    // Two messages leave one notification, the second, so every message is shown in the same
    // notification slot.
    assertEquals(1, shown.size());
    assertEquals("second", shadowOf(shown.get(0)).getContentText().toString());
  }
}
