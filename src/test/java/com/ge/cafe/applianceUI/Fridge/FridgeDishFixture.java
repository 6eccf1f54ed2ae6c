package com.ge.cafe.applianceUI.Fridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ge.cafe.SharedUiStandIns;
import com.ge.cafe.applianceUI.Dishwasher.DishwasherFragment;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.ResponseData;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.pinning.TrustStore;
import com.ge.commonframework.xmpp.ApplianceWire;
import com.ge.commonframework.xmpp.XmppManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import standin.StandIns;
import standin.tls.StandInCa;

/**
 * The fridge and dishwasher screens as the dashboard opens them: the appliance is on the roster
 * and answers cache requests through ApplianceWire; cloud calls (Rx io work and AsyncTasks) wait
 * in queues until a test runs them, so none goes out by itself.
 */
public class FridgeDishFixture {
  /** The stand-in account's fridge and dishwasher (its first account has user id 1000). */
  public static final String FRIDGE = "d828c9000003_1000@xmpp.test";
  public static final String DISHWASHER = "d828c9000006_1000@xmpp.test";
  /** The dishwasher's model, which the stand-in cloud knows in a family with DRS. */
  public static final String DISHWASHER_MODEL = "CDT875P2NS1";

  /** The stand-in cloud and its accounts service, while a test class runs them. */
  public static StandIns cloud;

  public final ApplianceWire wire = new ApplianceWire().attach();
  public final TestScheduler io = new TestScheduler();
  public final List<Runnable> asyncTasks = new ArrayList<>();
  private final List<ActivityController<?>> started = new ArrayList<>();
  private int replyId = 100;

  public FridgeDishFixture() {
    ApplianceRegistry.getInstance().clearAppliances();
    RxJavaHooks.setOnIOScheduler(s -> io);
    // signed in to XMPP at this server: the app strips "@xmpp.test" from roster JIDs for the cloud
    try {
      Field host = XmppManager.class.getSuperclass().getDeclaredField("host");
      host.setAccessible(true);
      host.set(null, "xmpp.test");
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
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

  /** Another screen covers this one and leaves again, as a started activity does. */
  public void pauseAndResume(Activity activity) {
    for (ActivityController<?> controller : started) {
      if (controller.get() == activity) {
        controller.pause().stop().restart().start().resume();
      }
    }
    idle();
  }

  /** The appliance comes online and answers a cache request with its type and these ERDs. */
  public void online(String jid, String type, String... erdValues) throws Exception {
    ApplianceWire.showRoster(jid, "available");
    cache(jid, type, erdValues);
  }

  public void cache(String jid, String type, String... erdValues) throws Exception {
    ApplianceWire.receive(jid, ApplianceWire.cache(String.valueOf(replyId++), type, erdValues));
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

  /** Runs the cloud calls the screens have queued, then those their replies start, a few rounds deep. */
  public void runCloudCalls() {
    for (int round = 0; round < 6; round++) {
      List<Runnable> tasks = new ArrayList<>(asyncTasks);
      asyncTasks.clear();
      for (Runnable task : tasks) {
        task.run();
      }
      io.triggerActions();
      idle();
    }
  }

  /** Starts the stand-ins with the app's setting pointing at them. Conscrypt must be off in the class. */
  public static void startCloud() throws Exception {
    Security.removeProvider("Conscrypt");
    forgetCloudClients();
    cloud = new StandIns(0);
    System.setProperty(StandIns.SETTING, cloud.setting());
  }

  public static void stopCloud() throws Exception {
    System.clearProperty(StandIns.SETTING);
    cloud.stop();
    forgetCloudClients();
  }

  /** The app's cloud clients keep the address and trust they were built with; the next ones are built anew. */
  private static void forgetCloudClients() throws ReflectiveOperationException {
    for (Class<?> type : new Class<?>[] {HttpManager.class, TrustStore.class}) {
      Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
  }

  /** What the cloud is told by others (the reorder service's web flow): a JSON POST with the account token. */
  public static void cloudPost(String path, String json) throws Exception {
    HttpsURLConnection post = (HttpsURLConnection) new URL("https://" + EndpointConfig.getApiHost() + path).openConnection();
    post.setSSLSocketFactory(StandInCa.get().clientContext().getSocketFactory());
    post.setRequestMethod("POST");
    post.setRequestProperty("Authorization", EndpointConfig.accountToken);
    post.setRequestProperty("Content-Type", "application/json");
    post.setDoOutput(true);
    post.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
    if (post.getResponseCode() >= 300) {
      throw new IllegalStateException(path + ": " + post.getResponseCode());
    }
  }

  /** Signs in as the app does: authorization code, mobile device token, account token. */
  public static void signIn() throws Exception {
    EndpointConfig.setAppKeyUrls("app-key", "app-key");
    EndpointConfig.setSsoUrls("app-secret", "app-secret");
    EndpointConfig.setRedirectUrls("cafetest", "cafetest");
    String code = StandIns.submitSignInPage("https://" + EndpointConfig.getAccountsHost() + EndpointConfig.getOauthAuthPath(),
        "app-key", "s1", "cafetest://oauth/redirect", StandIns.EMAIL).replaceFirst(".*code=([^&]*).*", "$1");
    Token token = HttpManager.getInstance().requestRefreshToken(code).toBlocking().first();
    ResponseData mdt = new HttpsOAuthConnect(RuntimeEnvironment.getApplication()).requestMobileDeviceToken(token.access_token);
    EndpointConfig.accountId = new JSONObject(mdt.getData()).getString("mdt");
    new HttpsOAuthConnect().requestGeToken();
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
    // the screens close, and the listeners they and the application left on XmppManager go
    SharedUiStandIns.forgetScreens();
    RxJavaHooks.reset();
    forgetPendingWrites();
    endUpdates();
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
  }
}
