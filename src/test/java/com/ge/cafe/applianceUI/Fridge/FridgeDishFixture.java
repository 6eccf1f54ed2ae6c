package com.ge.cafe.applianceUI.Fridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import com.ge.cafe.applianceUI.Dishwasher.DishwasherFragment;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.xmpp.XmppManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The fridge and dishwasher screens as the dashboard opens them: the appliance is on the roster
 * and answers cache requests through ApplianceWire; cloud calls (Rx io work and AsyncTasks) wait
 * in queues until a test runs them, so none goes out by itself.
 */
public class FridgeDishFixture {
  public static final String FRIDGE = "d828c9000001_1234@xmpp.test";
  public static final String DISHWASHER = "d828c9000006_1234@xmpp.test";

  public final ApplianceWire wire = new ApplianceWire().attach();
  public final TestScheduler io = new TestScheduler();
  public final List<Runnable> asyncTasks = new ArrayList<>();
  private final List<ActivityController<?>> started = new ArrayList<>();
  private int replyId = 100;

  public FridgeDishFixture() {
    ApplianceRegistry.getInstance().clearAppliances();
    RxJavaHooks.setOnIOScheduler(s -> io);
    ShadowPausedAsyncTask.overrideExecutor(asyncTasks::add);
  }

  /** Opens the screen as DashboardActivity does on a card tap. */
  public <T extends Activity> T open(Class<T> type, String jid) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
    intent.putExtra("SelectedJid", jid);
    intent.putExtra("SourceActivity", "DashboardActivity");
    return open(type, intent);
  }

  public <T extends Activity> T open(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    started.add(controller);
    idle();
    return controller.get();
  }

  /** The appliance comes online and answers a cache request with its type and these ERDs. */
  public void online(String jid, String type, String... erdValues) throws Exception {
    ApplianceWire.showRoster(jid, "available");
    cache(jid, type, erdValues);
  }

  public void cache(String jid, String type, String... erdValues) throws Exception {
    StringBuilder json = new StringBuilder("{\"0x0001\":\"0141\",\"0x0008\":\"" + type + "\"");
    for (int i = 0; i < erdValues.length; i += 2) {
      json.append(",\"").append(erdValues[i]).append("\":\"").append(erdValues[i + 1]).append("\"");
    }
    ApplianceWire.receive(jid, ApplianceWire.reply(String.valueOf(replyId++), "GET", "/UUID/cache", json + "}"));
  }

  /** The ERD writes sent so far, as "erd=value". */
  public List<String> writes() {
    List<String> result = new ArrayList<>();
    for (Packet packet : wire.sent) {
      String body = packet.toXML();
      int uri = body.indexOf("<method>POST</method><uri>/UUID/erd/");
      if (uri >= 0) {
        String erd = body.substring(body.indexOf("/UUID/erd/", uri) + 10, body.indexOf("</uri>", uri));
        int json = body.indexOf(":\"", uri) + 2;
        result.add(erd + "=" + body.substring(json, body.indexOf("\"", json)));
      }
    }
    return result;
  }

  public String lastWrite() {
    List<String> all = writes();
    return all.isEmpty() ? null : all.get(all.size() - 1);
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Writes no appliance acknowledged stay pending in XmppManager; the next test starts without them. */
  private static void forgetPendingWrites() {
    try {
      Field tracker = XmppManager.class.getDeclaredField("postReqTracker");
      tracker.setAccessible(true);
      Constructor<?> fresh = tracker.getType().getDeclaredConstructor();
      fresh.setAccessible(true);
      tracker.set(XmppManager.getInstance(), fresh.newInstance());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** An update begun by a test ends with it: the updater is idle and no screen waits for it. */
  private static void endUpdates() {
    OtaUpdater.getInstance().stopPolling();
    OtaUpdater.getInstance().unregisterListener();
    try {
      Field state = OtaUpdater.class.getDeclaredField("state");
      state.setAccessible(true);
      state.set(OtaUpdater.getInstance(), Enum.valueOf((Class) state.getType(), "IDLE"));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    FridgeMainFragment.isUpdating = false;
    DishwasherFragment.updateInProgress = false;
  }

  public void close() {
    idle();
    for (ActivityController<?> controller : started) {
      try {
        controller.pause().stop().destroy();
      } catch (RuntimeException ignored) {
        // already finished by the screen itself
      }
    }
    RxJavaHooks.reset();
    forgetPendingWrites();
    endUpdates();
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
  }
}
