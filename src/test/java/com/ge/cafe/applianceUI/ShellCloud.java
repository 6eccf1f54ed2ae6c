package com.ge.cafe.applianceUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.ResponseData;

import java.security.Security;
import java.util.function.BooleanSupplier;


import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * The cloud stand-in (stubs/servers) with the app pointed at it and signed in as its account.
 * Test classes using it run with @ConscryptMode(OFF), as the stand-ins' TLS needs the JDK's.
 */
public class ShellCloud {
  private static final String REDIRECT = "cafetest://oauth/redirect";
  public static StandIns standIns;

  /** From @BeforeClass. */
  public static void start() throws Exception {
    Security.removeProvider("Conscrypt");
    standIns = new StandIns(0);
    System.setProperty(StandIns.SETTING, standIns.setting());
  }

  /** From @AfterClass. */
  public static void stop() throws Exception {
    System.clearProperty(StandIns.SETTING);
    forgetHttpManager();
    EndpointConfig.accountId = "";
    EndpointConfig.accountToken = "";
    standIns.stop();
  }

  /** The HTTP facade is built once with the cloud's address: drop it so it is built again. */
  public static void forgetHttpManager() throws Exception {
    java.lang.reflect.Field instance = HttpManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** From @Before: the sign-in as the app ends it (mobile device token, then account token). */
  public static void signIn() throws Exception {
    forgetHttpManager();
    EndpointConfig.setAppKeyUrls("app-key", "app-key");
    EndpointConfig.setSsoUrls("app-secret", "app-secret");
    EndpointConfig.setRedirectUrls("cafetest", "cafetest");
    EndpointConfig.setCallbackUrls("com.ge.cafe", "com.ge.cafe");
    String access = HttpManager.getInstance().requestRefreshToken(signInCode()).toBlocking().first().access_token;
    ResponseData mdt = new HttpsOAuthConnect(RuntimeEnvironment.getApplication()).requestMobileDeviceToken(access);
    EndpointConfig.accountId = new JSONObject(mdt.getData()).getString("mdt");
    assertEquals(200, new HttpsOAuthConnect().requestGeToken().getStatus());
  }

  /** The sign-in page's form post, as the web view sends it; the code its redirect carries. */
  private static String signInCode() throws Exception {
    return StandIns.submitSignInPage("https://" + EndpointConfig.getAccountsHost() + EndpointConfig.getOauthAuthPath(),
        "app-key", "s1", REDIRECT, StandIns.EMAIL).replaceFirst(".*code=([^&]*).*", "$1");
  }

  /** Runs the main looper until the condition holds (replies come from the cloud's thread). */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
