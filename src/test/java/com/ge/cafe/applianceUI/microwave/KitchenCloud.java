package com.ge.cafe.applianceUI.microwave;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.ResponseData;
import com.ge.commonframework.https.jsonstructure.oauth.Token;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.function.BooleanSupplier;


import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * The cloud stand-in (stubs/servers) with the app's setting pointing at it and the account signed
 * in as the app signs in. Test classes using it run with Robolectric's Conscrypt off.
 */
public class KitchenCloud {
  private static final String REDIRECT = "cafetest://oauth/redirect";
  public static StandIns standIns;

  public static void start() throws Exception {
    Security.removeProvider("Conscrypt");
    standIns = new StandIns(0);
    System.setProperty(StandIns.SETTING, standIns.setting());
  }

  public static void stop() throws Exception {
    System.clearProperty(StandIns.SETTING);
    standIns.stop();
  }

  /** code, then token, mobile device token and account token, as the sign-in screens do. */
  public static void signIn() throws Exception {
    Field http = HttpManager.class.getDeclaredField("instance");
    http.setAccessible(true);
    http.set(null, null);
    EndpointConfig.setAppKeyUrls("app-key", "app-key");
    EndpointConfig.setSsoUrls("app-secret", "app-secret");
    EndpointConfig.setRedirectUrls("cafetest", "cafetest");
    EndpointConfig.setCallbackUrls("com.ge.cafe", "com.ge.cafe");
    Token token = HttpManager.getInstance().requestRefreshToken(signInCode()).toBlocking().first();
    ResponseData mdt = new HttpsOAuthConnect(RuntimeEnvironment.getApplication()).requestMobileDeviceToken(token.access_token);
    EndpointConfig.accountId = new JSONObject(mdt.getData()).getString("mdt");
    new HttpsOAuthConnect().requestGeToken();
  }

  /** The user's post of the sign-in page, as the WebView makes it; the code comes back in the redirect. */
  private static String signInCode() throws Exception {
    return StandIns.submitSignInPage("https://" + EndpointConfig.getAccountsHost() + EndpointConfig.getOauthAuthPath(),
        "app-key", "s1", REDIRECT, StandIns.EMAIL).replaceFirst(".*code=([^&]*).*", "$1");
  }

  /** Runs the main looper until the cloud's replies have brought the condition about (10 s at most). */
  public static void until(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    if (!condition.getAsBoolean()) {
      throw new AssertionError("the cloud's reply did not come");
    }
  }
}
