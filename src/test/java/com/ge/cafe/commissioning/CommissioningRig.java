package com.ge.cafe.commissioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.SharedUiStandIns;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;

import com.ge.cafe.commissioning.hood.CommissioningService;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone as commissioning sees it: which Wi-Fi it is joined to (the module's access point is
 * the gateway, 127.0.0.1 here), the running task, and the bound commissioning service.
 */
public final class CommissioningRig {
  private CommissioningRig() {
  }

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * The phone is on the Wi-Fi named ssid, with this machine as its gateway; the system tells it
   * with its sticky connectivity broadcast.
   */
  public static void joinWifi(String ssid) {
    WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID(ssid);
    shadowOf(wifi).setConnectionInfo(info);
    shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
    DhcpInfo dhcp = new DhcpInfo();
    dhcp.gateway = 0x0100007f; // 127.0.0.1, least significant byte first
    shadowOf(wifi).setDhcpInfo(dhcp);
    ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Opens the screen the app started last from the given one, with the intent it gave. */
  public static <T extends Activity> T follow(Activity from, Class<T> expected) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return open(expected, intent, true);
  }

  /**
   * Opens a screen that registers for connectivity broadcasts in onCreate and again later from a
   * worker thread. A device hands the sticky state to each registration on the main thread, after
   * onCreate; Robolectric would hand it over at once on the registering thread.
   */
  public static <T extends Activity> T openWatchingConnectivity(Class<T> screenClass, Intent intent) {
    return open(screenClass, intent, false);
  }

  /**
   * Opens the screen; the connectivity state the phone's Wi-Fi gave reaches the receivers it
   * registered in its lifecycle after that, on the main thread, as on a device. keepSticky: later
   * registrations get it too (at once, on their own thread, as Robolectric hands it over).
   */
  private static <T extends Activity> T open(Class<T> screenClass, Intent intent, boolean keepSticky) {
    // Robolectric keeps the sticky broadcasts by action
    Map<String, Intent> stickies = ReflectionHelpers.getField(
        Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
    Map<String, Intent> state = new HashMap<>(stickies);
    stickies.clear();
    T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
    if (keepSticky) {
      stickies.putAll(state);
    }
    for (Intent sticky : state.values()) {
      app().sendBroadcast(sticky);
    }
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }

  /** Add appliance on the dashboard, as the user opens commissioning. */
  public static CommissioningSelectApplianceActivity openFromDashboard() {
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
    DashboardActivity dashboard = controller.get();
    dashboard.findViewById(R.id.addCardAppliance).performClick();
    // covered by the chooser, as on a device
    controller.pause().stop();
    return follow(dashboard, CommissioningSelectApplianceActivity.class);
  }

  /** A tap: ButterKnife lets the next one through once the main looper has run. */
  public static void click(Activity screen, int id) {
    screen.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps the link in a text, as the user taps its icon. */
  public static void tapLink(View root, int textId) {
    TextView text = root.findViewById(textId);
    Spanned spanned = (Spanned) text.getText();
    spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The test's screens are gone, as with their process: they close, and the XMPP listeners they
   * and the application registered go with them (the application's would show a dialog from the
   * XMPP thread of a later test).
   */
  public static void leave() {
    SharedUiStandIns.forgetScreens();
  }

  /** What a device gives and Robolectric doesn't: a running task and the service's binder. */
  public static void device() {
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = new ComponentName(app(), CommissioningSelectApplianceActivity.class);
    shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    // a tap left pending by an earlier test would block ButterKnife's next one
    try {
      Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
      enabled.setAccessible(true);
      enabled.setBoolean(null, true);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    // a spinner tells its listener of a selection at layout, as on a device
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
    CommissioningService service = Robolectric.setupService(CommissioningService.class);
    shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), CommissioningService.class),
        service.onBind(new Intent(app(), CommissioningService.class)));
  }
}
