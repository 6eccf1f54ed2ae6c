package com.ge.cafe.applianceUI.microwave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.xmpp.ApplianceWire;
import com.ge.commonframework.xmpp.XmppConnect;
import com.ge.commonframework.xmpp.XmppManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * The microwave, cooktop and hood as the app reaches them: a roster entry and cache reply through
 * ApplianceWire, the screen opened as the dashboard opens it, and the ERD writes it sends.
 */
public class KitchenWire {
  private static final List<ActivityController<?>> OPEN = new ArrayList<>();
  private static final Field CONNECTION = field(XmppConnect.class, "connection");
  private final Object connectionBefore = get(CONNECTION);
  private final Set<String> listenersBefore = new HashSet<>(listeners().keySet());
  public final ApplianceWire wire = new ApplianceWire().attach();

  /** REST requests made on the io scheduler are dropped, so no test reaches a real host. */
  public KitchenWire() {
    RxJavaHooks.setOnIOScheduler(s -> Schedulers.from(task -> { }));
    signedIn("cook_1234@xmpp.test");
  }

  /** With KitchenCloud started and signed in: REST requests reach the cloud stand-in. */
  public KitchenWire(String accountJid) {
    signedIn(accountJid);
  }

  /** The account's own jid, as the XMPP login leaves it (its home id is what follows the "_"). */
  static void signedIn(String jid) {
    try {
      Field own = XmppConnect.class.getDeclaredField("jid");
      own.setAccessible(true);
      own.set(null, jid);
      Field host = XmppConnect.class.getDeclaredField("host");
      host.setAccessible(true);
      host.set(null, jid == null ? null : jid.substring(jid.indexOf('@') + 1));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Also forgets the writes XmppManager still tracks, which would hold back the next test's cache. */
  public void close() throws Exception {
    // screens left open would still take this test's XMPP events in the next test
    for (ActivityController<?> controller : OPEN) {
      controller.pause().stop().destroy();
    }
    OPEN.clear();
    // XmppManager goes back to the listeners and connection it had: listeners the closed screens
    // left (the application's own is added on a resume while unconnected) would take the next
    // class's XMPP events, and that one builds a dialog off the main thread on an error 7, which
    // ends the dispatch for the listeners after it.
    listeners().keySet().retainAll(listenersBefore);
    CONNECTION.set(XmppManager.getInstance(), connectionBefore);
    signedIn(null);
    // the HttpManager made meanwhile keeps the endpoints and trust of this test's setting
    Field http = HttpManager.class.getDeclaredField("instance");
    http.setAccessible(true);
    http.set(null, null);
    Field tracker = XmppManager.class.getDeclaredField("postReqTracker");
    tracker.setAccessible(true);
    Constructor<?> fresh = tracker.getType().getDeclaredConstructor();
    fresh.setAccessible(true);
    tracker.set(XmppManager.getInstance(), fresh.newInstance());
    RxJavaHooks.reset();
    ApplianceRegistry.getInstance().clearAppliances();
  }

  /**
   * Roster presence and the cache reply of the stand-ins' appliance of the given type, with these
   * ERDs changed (",\"0x..\":\"..\"").
   */
  public void appliance(String jid, String type, String erds) throws Exception {
    ApplianceWire.showRoster(jid, "available");
    cache(jid, type, erds);
  }

  public void cache(String jid, String type, String erds) throws Exception {
    ApplianceWire.receive(jid, ApplianceWire.cache("c", type, ApplianceWire.pairs(erds)));
  }

  /** Opens an appliance screen with the extras the dashboard card gives. */
  public static <T extends Activity> T open(Class<T> screen, String jid) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
    intent.putExtra("SelectedJid", jid);
    intent.putExtra("SourceActivity", "DashboardActivity");
    return open(screen, intent);
  }

  /** Opens a screen with the intent another screen started it with. */
  public static <T extends Activity> T open(Class<T> screen, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    OPEN.add(controller);
    idle();
    return controller.get();
  }

  @SuppressWarnings("unchecked")
  private static Map<String, ?> listeners() {
    return (Map<String, ?>) get(field(XmppManager.class, "callbacks"));
  }

  private static Field field(Class<?> owner, String name) {
    try {
      Field field = owner.getDeclaredField(name);
      field.setAccessible(true);
      return field;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static Object get(Field field) {
    try {
      return field.get(XmppManager.getInstance());
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The value of the last POST /UUID/erd/{erd} sent, or null. */
  public String written(String erd) {
    String value = null;
    Pattern p = Pattern.compile("<uri>/UUID/erd/" + erd + "</uri><json>\\{\"" + erd + "\":\"([^\"]*)\"\\}");
    for (Packet packet : wire.sent) {
      Matcher m = p.matcher(packet.toXML());
      if (m.find()) {
        value = m.group(1);
      }
    }
    return value;
  }

  /** A tap, then the main looper runs, which also lets ButterKnife take the next tap. */
  public static void click(android.view.View view) {
    view.performClick();
    idle();
  }

  public static MaterialDialog dialog() {
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  public static void press(DialogAction action) {
    dialog().getActionButton(action).performClick();
    idle();
  }
}
