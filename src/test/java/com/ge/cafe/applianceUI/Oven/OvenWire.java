package com.ge.cafe.applianceUI.Oven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * An oven on the test wire: a double-oven cache as the appliance sends it, and the oven screens
 * started as the dashboard starts them.
 */
final class OvenWire {
  private static int ovens;
  /** A new oven for each test: XmppManager keeps the writes it waits on per jid. */
  static String OVEN;

  /** Mode list of a cavity: bake (byte 9), conv bake (7), conv multi (6), conv roast (5). */
  private static final String FUNCTIONS = "00000000001008040002";

  private static final String[] CACHE = {
      "0x0001", "0141", "0x0008", "07", "0x0007", "00", "0x0006", "00", "0x0009", "00",
      "0x000a", "00", "0x0100", "00020304", "0x0103", "00010203",
      "0x5000", "00", "0x5001", "00", "0x5002", "00", "0x5003", "00",
      // flag4: upper and lower ovens
      "0x5007", "08", "0x5008", "00aa0226", "0x5009", "00",
      "0x5100", "00000000000000000000000000", "0x5101", "00", "0x5102", "0000", "0x5103", "0000",
      "0x5104", "0000", "0x5105", "0000", "0x5106", "00", "0x5107", "00", "0x5108", "0000",
      "0x510a", "01", "0x510b", FUNCTIONS,
      "0x5200", "00000000000000000000000000", "0x5201", "00", "0x5202", "0000", "0x5203", "0000",
      "0x5204", "0000", "0x5205", "0000", "0x5206", "00", "0x5207", "00", "0x5208", "0000",
      "0x520a", "01", "0x520b", FUNCTIONS,
      "0x5300", "0000", "0x551c", "0000", "0x5520", "", "0x5670", "00", "0x5671", "", "0x5675", "00",
      "0x5770", "00"};

  private static int replies;
  /** The cloud's side: REST calls wait here and run only when a test runs them. */
  static TestScheduler rest;
  private static final List<ActivityController<?>> opened = new ArrayList<>();

  private OvenWire() {}

  /** The app's registry with the oven online on the test connection. */
  static ApplianceWire connect() {
    return connect(String.format("d828c91%05x_1234@xmpp.test", ++ovens));
  }

  /** The same with the oven under the given jid. */
  static ApplianceWire connect(String jid) {
    ApplianceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
    ApplianceRegistry.getInstance().clearAppliances();
    ApplianceRegistry.getInstance().registerKeys("03", "07", "04", "06", "11", "0f");
    rest = new TestScheduler();
    RxJavaHooks.setOnIOScheduler(scheduler -> rest);
    OVEN = jid;
    ApplianceWire wire = new ApplianceWire().attach();
    ApplianceWire.showRoster(OVEN, "available");
    return wire;
  }

  /** The oven's cache reply, the given ERD/value pairs over the base values. */
  static void sendCache(String... erds) throws Exception {
    Map<String, String> values = new LinkedHashMap<>();
    for (int i = 0; i < CACHE.length; i += 2) {
      values.put(CACHE[i], CACHE[i + 1]);
    }
    for (int i = 0; i < erds.length; i += 2) {
      values.put(erds[i], erds[i + 1]);
    }
    StringBuilder json = new StringBuilder("{");
    for (Map.Entry<String, String> e : values.entrySet()) {
      json.append(json.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"")
          .append(e.getValue()).append('"');
    }
    ApplianceWire.receive(OVEN, ApplianceWire.reply("c" + (++replies), "GET", "/UUID/cache", json + "}"));
  }

  /**
   * OvenMainActivity as the dashboard card opens it: the dashboard has had the oven's cache; the
   * screen's own cache request is answered with the given values.
   */
  static OvenMainActivity openFromDashboard(String... erds) throws Exception {
    sendCache();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), OvenMainActivity.class);
    intent.putExtra("SelectedJid", OVEN);
    intent.putExtra("SourceActivity", "DashboardActivity");
    OvenMainActivity activity = open(OvenMainActivity.class, intent);
    sendCache(erds);
    return activity;
  }

  /** Starts the activity the given one asked for, with that intent. */
  static <T extends Activity> T openNext(Activity from, Class<T> type) {
    Intent next = shadowOf(from).getNextStartedActivity();
    if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
      throw new AssertionError("not started: " + type.getSimpleName() + " (" + next + ")");
    }
    return open(type, next);
  }

  static <T extends Activity> T open(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    opened.add(controller);
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  /** Closes the screens the test opened, so that their listeners leave XmppManager. */
  @SuppressWarnings("unchecked")
  static void close() {
    for (int i = opened.size() - 1; i >= 0; i--) {
      ActivityController<?> c = opened.get(i);
      if (!c.get().isDestroyed()) {
        c.pause().stop().destroy();
      }
    }
    opened.clear();
    // set by product info while an update runs; the app keeps it for the process
    OvenMainFragment.updatingFlag = false;
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
    RxJavaHooks.reset();
    // The test's application and screens end here. XMPP listeners they left behind (the
    // application's own, and those of screens other tests opened) would answer later tests'
    // events on screens long gone.
    try {
      Field callbacks = XmppManager.class.getDeclaredField("callbacks");
      callbacks.setAccessible(true);
      ((Map<String, XmppListener>) callbacks.get(XmppManager.getInstance())).clear();
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The message of the dialog shown last. */
  static String dialogText() {
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    return dialog.isShowing() ? dialog.getContentView().getText().toString() : "";
  }

  static void clickDialog(DialogAction action) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((MaterialDialog) dialog).getActionButton(action).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** ERD writes sent on the wire, each as "key=value". */
  static List<String> writes(ApplianceWire wire) {
    List<String> out = new ArrayList<>();
    for (Packet p : wire.sent) {
      String xml = p.toXML();
      if (xml.contains("<method>POST</method>")) {
        int j = xml.indexOf("<json>{\"") + 8;
        String pair = xml.substring(j, xml.indexOf("}</json>", j));
        out.add(pair.replace("\":\"", "=").replace("\"", ""));
      }
    }
    return out;
  }
}
