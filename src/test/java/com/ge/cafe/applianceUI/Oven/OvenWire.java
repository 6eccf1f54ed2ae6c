package com.ge.cafe.applianceUI.Oven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.SharedUiStandIns;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An oven on the test wire: the cache of a stand-in oven (the double wall oven, or a range), and
 * the oven screens started as the dashboard starts them.
 */
final class OvenWire {
  /** The account's range with a warming drawer and the precision-cooking probe. */
  static final String RANGE = "D828C9000017";
  /** The account's induction range: a closed-loop cooktop with a Hestan Cue pan on it. */
  static final String INDUCTION_RANGE = "D828C9000027";
  private static int ovens;
  /** A new oven for each test: XmppManager keeps the writes it waits on per jid. */
  static String OVEN;
  /** Whose table the cache replies carry: the wall oven's, unless a test picks a range. */
  static String standIn;

  private static int replies;
  /** The cloud's side: REST calls wait here and run only when a test runs them. */
  static TestScheduler rest;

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
    standIn = "07";
    ApplianceWire wire = new ApplianceWire().attach();
    ApplianceWire.showRoster(OVEN, "available");
    return wire;
  }

  /** The stand-in oven's cache reply, with the given ERD/value pairs changed. */
  static void sendCache(String... erds) throws Exception {
    ApplianceWire.receive(OVEN, ApplianceWire.cache("c" + (++replies), standIn, erds));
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
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /**
   * Closes the screens the test opened, and drops the XMPP listeners they and the application
   * left, so that none answers a later test's events.
   */
  static void close() {
    SharedUiStandIns.forgetScreens();
    // set by product info while an update runs; the app keeps it for the process
    OvenMainFragment.updatingFlag = false;
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
    RxJavaHooks.reset();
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
