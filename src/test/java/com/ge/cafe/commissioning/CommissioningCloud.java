package com.ge.cafe.commissioning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.oauth.MDTFormat;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;

import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;
import java.util.function.BooleanSupplier;


import standin.StandIns;

/**
 * The stand-ins of stubs/servers for commissioning: the cloud with a signed-up user, its XMPP
 * server and appliances, and a Wi-Fi module waiting on the HTTPS port of this machine, which the
 * phone's Wi-Fi names as its gateway (CommissioningRig.joinWifi). Test classes that use it run
 * with @ConscryptMode(OFF), as the stand-ins' TLS server needs the JDK's.
 */
public final class CommissioningCloud {
  private static final String REDIRECT = "cafetest://oauth/redirect";
  public static StandIns standIns;

  private CommissioningCloud() {
  }

  public static void start() throws Exception {
    // left installed by an earlier test class's sandbox, it keeps the JDK's TLS server from starting
    Security.removeProvider("Conscrypt");
    standIns = new StandIns(443);
    System.setProperty(StandIns.SETTING, standIns.setting());
    freshCloudClient();
  }

  public static void stop() throws Exception {
    System.clearProperty(StandIns.SETTING);
    standIns.stop();
    standIns = null;
    freshCloudClient();
  }

  /**
   * The app builds its cloud client once per process, for the addresses of that moment; each test
   * class's stand-ins listen on ports of their own, as a fresh process would see them.
   */
  private static void freshCloudClient() throws ReflectiveOperationException {
    Field instance = HttpManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** The user signs in as WelcomeActivity does it, and the app keeps what it keeps. */
  public static void signIn() throws Exception {
    EndpointConfig.setAppKeyUrls("app-key", "app-key");
    EndpointConfig.setSsoUrls("app-secret", "app-secret");
    EndpointConfig.setRedirectUrls("cafetest", "cafetest");
    EndpointConfig.setCallbackUrls("com.ge.cafe", "com.ge.cafe");
    HttpManager http = HttpManager.getInstance();
    Token token = http.requestRefreshToken(signInCode()).toBlocking().first();
    EndpointConfig.accountToken = token.token_type + " " + token.access_token;
    EndpointConfig.accountRegion = token.id_token;
    MDTFormat mdt = http.requestMobileDeviceToken(token.access_token).toBlocking().first();
    EndpointConfig.accountId = mdt.mdt;
    DataManager.StoreDataToLocal(CommissioningRig.app(), "mdt", mdt.mdt);
    DataManager.StoreDataToLocal(CommissioningRig.app(), "xmppCredential", http.getXmppCredential().toBlocking().first().toString());
  }

  /**
   * Off the XMPP server, and what the test's screens left behind gone with them, as with a new
   * process: the appliances the server brought and the XMPP listeners (CommissioningRig.leave).
   */
  public static void signOut() throws Exception {
    // a connect under way (the app's own, on a network change) ends first
    await("the XMPP connect under way", () -> !XmppManager.getInstance().isConnecting());
    XmppManager.getInstance().disconnect();
    CommissioningRig.leave();
    ApplianceRegistry.getInstance().clearAppliances();
    EndpointConfig.accountToken = "";
  }

  /** Runs the main looper until the condition holds, as replies come from the stand-ins' threads. */
  public static void await(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /**
   * Runs the main looper, half a second of its clock at a time, until the condition holds: for
   * steps the app schedules later on the main thread (the XMPP connect, the next screen).
   */
  public static void awaitAsTimePasses(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      Thread.sleep(10);
    }
  }

  /** A provisioning token, as the welcome screen asks the cloud for one. */
  public static String provisioningToken() {
    return HttpManager.getInstance().requestApplianceProvisioningToken(EndpointConfig.accountToken).toBlocking().first().apt;
  }

  /** The sign-in page, as the WebView posts the user's form and follows the redirect. */
  private static String signInCode() throws Exception {
    return StandIns.submitSignInPage("https://" + EndpointConfig.getAccountsHost() + EndpointConfig.getOauthAuthPath(),
        "app-key", "s1", REDIRECT, StandIns.EMAIL).replaceFirst(".*code=([^&]*).*", "$1");
  }
}
