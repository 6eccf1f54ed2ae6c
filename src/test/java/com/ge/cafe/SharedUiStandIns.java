package com.ge.cafe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;
import standin.cloud.CloudStandIn;

/**
 * The stand-ins of stubs/servers for the start and sign-in tests, with the app's setting pointing
 * at them while they run. Started from @BeforeClass of a class run with
 * {@code @ConscryptMode(ConscryptMode.Mode.OFF)}, as StandInTest is: the JDK's TLS of the
 * stand-ins cannot start while Robolectric's Conscrypt is installed.
 */
public class SharedUiStandIns {
  public final StandIns standIns;

  public SharedUiStandIns() throws Exception {
    // Left installed by an earlier test class's sandbox until this class's own setup runs.
    Security.removeProvider("Conscrypt");
    standIns = new StandIns(0);
    System.setProperty(StandIns.SETTING, standIns.setting());
    forgetHttpManager();
  }

  /**
   * The screens a test left open close as Android closes them (paused, stopped, destroyed), so
   * that none refreshes, or takes a late cloud or XMPP reply, in the next test; XMPP callbacks
   * they left are dropped. Called before and after each test that opens screens.
   */
  public static void forgetScreens() {
    Instrumentation android = InstrumentationRegistry.getInstrumentation();
    ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
    for (Activity screen : new ArrayList<>(screens.getActivitiesInStage(Stage.RESUMED))) {
      android.callActivityOnPause(screen);
    }
    for (Stage stage : new Stage[] {Stage.STARTED, Stage.RESTARTED, Stage.PAUSED}) {
      for (Activity screen : new ArrayList<>(screens.getActivitiesInStage(stage))) {
        android.callActivityOnStop(screen);
      }
    }
    for (Stage stage : new Stage[] {Stage.CREATED, Stage.STOPPED}) {
      for (Activity screen : new ArrayList<>(screens.getActivitiesInStage(stage))) {
        android.callActivityOnDestroy(screen);
      }
    }
    ReflectionHelpers.setField(XmppManager.getInstance(), "callbacks", new HashMap<>());
  }

  public void stop() throws Exception {
    System.clearProperty(StandIns.SETTING);
    standIns.stop();
    forgetHttpManager();
    EndpointConfig.accountId = "";
    EndpointConfig.accountToken = "";
  }

  /** HttpManager fixes its addresses when first built: the next one is built for the setting now in force. */
  public static void forgetHttpManager() throws Exception {
    Field instance = HttpManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /**
   * From now until closed, the app no longer trusts the stand-ins' CA: the cloud's certificate
   * fails its check.
   */
  public static AutoCloseable refuseCertificate() throws Exception {
    String setting = System.getProperty(StandIns.SETTING);
    System.setProperty(StandIns.SETTING, setting.split(":")[0] + ":/no/such/ca.pem");
    forgetHttpManager();
    return () -> {
      System.setProperty(StandIns.SETTING, setting);
      forgetHttpManager();
    };
  }

  /**
   * The account as the sign-in leaves it on the device: its mobile device token under "mdt" and
   * its XMPP credentials under "xmppCredential". Nothing else is kept in memory.
   */
  public void signedIn(Context app) throws Exception {
    signedIn(app, standIns.account);
  }

  public void signedIn(Context app, CloudStandIn.Account account) throws Exception {
    String page = new Uri.Builder().scheme("https").encodedAuthority(EndpointConfig.getAccountsHost())
        .path(EndpointConfig.getOauthAuthPath())
        .appendQueryParameter("client_id", EndpointConfig.getAppKeyUrl())
        .appendQueryParameter("redirect_uri", EndpointConfig.getOauthRedirectUrl())
        .appendQueryParameter("state", "s").build().toString();
    String code = Uri.parse(signInOnPage(page, account.email)).getQueryParameter("code");
    HttpManager http = HttpManager.getInstance();
    Token token = http.requestRefreshToken(code).toBlocking().first();
    DataManager.StoreDataToLocal(app, "mdt", http.requestMobileDeviceToken(token.access_token).toBlocking().first().mdt);
    EndpointConfig.accountToken = token.token_type + " " + token.access_token;
    DataManager.StoreDataToLocal(app, "xmppCredential", http.getXmppCredential().toBlocking().first().toString());
    EndpointConfig.accountToken = "";
  }

  /** The app starts again over the account the sign-in stored, as CafeApplication starts on a phone. */
  public void restartSignedIn(CafeApplication app) throws Exception {
    restartSignedIn(app, standIns.account);
  }

  public void restartSignedIn(CafeApplication app, CloudStandIn.Account account) throws Exception {
    signedIn(app, account);
    EndpointConfig.accountId = "";
    app.onCreate();
  }

  /** Another account of the cloud, with no appliance yet. */
  public CloudStandIn.Account newAccount() {
    return standIns.cloud.addAccount("new" + System.nanoTime() + "@example.com", StandIns.PASSWORD);
  }

  /** Whether the account has accepted the connected terms, as the cloud keeps it. */
  public boolean termsAccepted() throws Exception {
    return (Boolean) accountField("termsAccepted").get(standIns.account);
  }

  public void setTermsAccepted(boolean accepted) throws Exception {
    setTermsAccepted(standIns.account, accepted);
  }

  public void setTermsAccepted(CloudStandIn.Account account, boolean accepted) throws Exception {
    accountField("termsAccepted").set(account, accepted);
  }

  private Field accountField(String name) throws Exception {
    Field field = standIns.account.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  /** The push token the cloud keeps for the account. */
  public String pushToken() throws Exception {
    return (String) accountField("pushToken").get(standIns.account);
  }

  /**
   * What the user does on the sign-in page the app loaded: posts the form with the account's
   * email and password. Returns the address the page then redirects to.
   */
  public String signInOnPage(String pageUrl) throws Exception {
    return signInOnPage(pageUrl, StandIns.EMAIL);
  }

  private String signInOnPage(String pageUrl, String email) throws Exception {
    Uri page = Uri.parse(pageUrl);
    return StandIns.submitSignInPage("https://" + page.getAuthority() + page.getPath(), page.getQueryParameter("client_id"),
        page.getQueryParameter("state"), page.getQueryParameter("redirect_uri"), email);
  }

  /** Runs the main looper while the app waits on the stand-ins, until the condition holds (20 s at most). */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }
}
