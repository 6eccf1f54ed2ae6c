package com.ge.cafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.applianceUI.ShellAppliances;
import com.ge.cafe.applianceUI.ShellCloud;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Settings that talk to the cloud, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsCloudTest {
  private ShellAppliances appliances;
  /**
   * Left null unless a test replaces the IO scheduler; tearDown shuts it down only when it was
   * made.
   */
  private ExecutorService requests;

  @BeforeClass
  public static void startCloud() throws Exception {
    ShellCloud.start();
  }

  @AfterClass
  public static void stopCloud() throws Exception {
    ShellCloud.stop();
  }

  @Before
  public void setUp() throws Exception {
    ShellCloud.signIn();
    appliances = new ShellAppliances();
    // as the sign-in and the XMPP login leave them
    DataManager.StoreDataToLocal(RuntimeEnvironment.getApplication(), "xmppCredential",
        "{\"jid\":\"" + ShellCloud.standIns.account.xmppLocal() + "@127.0.0.1\",\"jidPassword\":\"x\","
            + "\"xmppAddress\":\"127.0.0.1\",\"xmppPort\":\"5222\"}");
    java.lang.reflect.Field host = Class.forName("com.ge.commonframework.xmpp.XmppConnect").getDeclaredField("host");
    host.setAccessible(true);
    host.set(null, "127.0.0.1");
  }

  @After
  public void tearDown() throws Exception {
    ShellAppliances.close();
    // Undoes the IO scheduler override, so it cannot reach another test.
    RxJavaHooks.reset();
    if (requests != null) {
      requests.shutdown();
    }
  }

  private static SettingsMainActivity openSettings() {
    SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return settings;
  }

  private static void tap(SettingsMainActivity settings, int id) {
    settings.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void clockSyncAndTimeZoneAreKeptAsTheAccountsPreferences() throws Exception {
    Map<String, String> preferences = ShellCloud.standIns.account.preferences;
    // The app's requests go out one at a time, in the order it makes them: the page posts sync on
    // twice (the stored value, then the switch showing it), and both land before the switch-off
    requests = Executors.newSingleThreadExecutor();
    // One thread runs every IO request in turn, so the two sync posts land before the switch-off.
    RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(requests));
    SettingsMainActivity settings = openSettings();
    tap(settings, R.id.main_settings_clock);
    View content = settings.findViewById(R.id.layout_content);
    // The clock page has finished loading once its content is visible and the timezone has been
    // posted.
    ShellCloud.await(() -> content.getVisibility() == View.VISIBLE && preferences.containsKey("home.timezone"));

    // none stored yet: sync on and the device's zone, posted
    Switch sync = settings.findViewById(R.id.switch_sync);
    assertTrue(sync.isChecked());
    ShellCloud.await(() -> "true".equals(preferences.get("home.clocksync")));
    assertEquals("true", preferences.get("home.clocksync"));

    sync.setChecked(false);
    ShellCloud.await(() -> "false".equals(preferences.get("home.clocksync")));
    assertEquals("false", preferences.get("home.clocksync"));

    tap(settings, R.id.text_time_zone);
    NumberPicker picker = settings.findViewById(R.id.pickerTimezone);
    picker.setValue(3);
    // Each picker entry has two lines; the second line is the zone value the app posts and shows.
    String zone = picker.getDisplayedValues()[3].split("\n")[1];
    tap(settings, R.id.saveButton);
    ShellCloud.await(() -> zone.equals(preferences.get("home.timezone")));

    assertEquals(zone, preferences.get("home.timezone"));
    // The label updates after the save, so the test waits for it before checking that it ends with
    // a newline and the zone.
    ShellCloud.await(() -> text(settings, R.id.text_time_zone).endsWith(zone));
    assertTrue(text(settings, R.id.text_time_zone).endsWith("\n" + zone));
  }

  private static String text(SettingsMainActivity settings, int id) {
    TextView view = settings.findViewById(id);
    // Returns an empty string while the view does not exist yet, so the polled check fails quietly
    // instead of throwing.
    return view == null ? "" : view.getText().toString();
  }

  @Test
  public void signOutEndsTheSessionAndOpensSignIn() throws Exception {
    // An available appliance gives sign-out something to clear from the registry.
    appliances.add("0f", "available");
    SettingsMainActivity settings = openSettings();
    tap(settings, R.id.main_settings_signout);

    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    ShellCloud.await(() -> shadowOf(settings).peekNextStartedActivity() != null);

    Intent next = shadowOf(settings).getNextStartedActivity();
    assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(0, ApplianceRegistry.getInstance().getApplianceCount());
    assertNull(WelcomeActivity.currentToken);
    // the cloud no longer takes the device token
    rx.observers.TestSubscriber<Object> token = new rx.observers.TestSubscriber<>();
    com.ge.commonframework.https.HttpManager.getInstance().requestGeToken().subscribe(token);
    assertEquals(401, com.ge.commonframework.https.HttpManager.getInstance().getStatusCode(token.getOnErrorEvents().get(0)));
  }
}
