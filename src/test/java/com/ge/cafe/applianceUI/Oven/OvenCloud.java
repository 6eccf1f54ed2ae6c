package com.ge.cafe.applianceUI.Oven;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.ResponseData;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.xmpp.XmppManager;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.Map;


import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import standin.StandIns;
import standin.cloud.CloudStandIn;

/**
 * The cloud stand-in (stubs/servers) with the app's setting pointing at it, signed in as the app
 * signs in. Test classes using it run with Robolectric's Conscrypt off.
 */
final class OvenCloud {
  private static final String REDIRECT = "cafetest://oauth/redirect";
  static StandIns standIns;

  private OvenCloud() {}

  static void start() throws Exception {
    Security.removeProvider("Conscrypt");
    standIns = new StandIns(0);
    System.setProperty(StandIns.SETTING, standIns.setting());
  }

  static void stop() throws Exception {
    System.clearProperty(StandIns.SETTING);
    standIns.stop();
    // the clients it built point at this run's ports
    resetHttpManager();
  }

  private static void resetHttpManager() throws Exception {
    Field http = HttpManager.class.getDeclaredField("instance");
    http.setAccessible(true);
    http.set(null, null);
  }

  /** The stand-in oven's jid as the cloud's XMPP server names it, for the signed-in user. */
  static String ovenJid() {
    return "d828c9000007_" + standIns.account.userId + "@127.0.0.1";
  }

  /** Code, token, mobile device token and account token, as the sign-in screens get them. */
  static void signIn() throws Exception {
    resetHttpManager();
    EndpointConfig.setAppKeyUrls("app-key", "app-key");
    EndpointConfig.setSsoUrls("app-secret", "app-secret");
    EndpointConfig.setRedirectUrls("cafetest", "cafetest");
    EndpointConfig.setCallbackUrls("com.ge.cafe", "com.ge.cafe");
    Token token = HttpManager.getInstance().requestRefreshToken(signInCode()).toBlocking().first();
    ResponseData mdt = new HttpsOAuthConnect(RuntimeEnvironment.getApplication()).requestMobileDeviceToken(token.access_token);
    EndpointConfig.accountId = new JSONObject(mdt.getData()).getString("mdt");
    new HttpsOAuthConnect().requestGeToken();
    // the XMPP login's server, as the app's connect stores it
    Field host = XmppManager.class.getSuperclass().getDeclaredField("host");
    host.setAccessible(true);
    host.set(null, "127.0.0.1");
  }

  /** A record in the account's cloud database, as the Nest link leaves it: name, then key/value pairs. */
  static void putDb(String collection, String name, String... pairs) {
    standIns.cloud.putDb(standIns.account, collection, name, pairs);
  }

  static JsonObject db(String collection, String name) throws Exception {
    return accountDb().get(collection).get(name);
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Map<String, JsonObject>> accountDb() throws Exception {
    Field db = CloudStandIn.Account.class.getDeclaredField("db");
    db.setAccessible(true);
    return (Map<String, Map<String, JsonObject>>) db.get(standIns.account);
  }

  /** Runs the cloud calls the screens have made so far, then what they post back. */
  static void answer() {
    for (int i = 0; i < 5; i++) {
      OvenWire.rest.triggerActions();
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static String signInCode() throws Exception {
    return StandIns.submitSignInPage("https://" + EndpointConfig.getAccountsHost() + EndpointConfig.getOauthAuthPath(),
        "app-key", "s1", REDIRECT, StandIns.EMAIL).replaceFirst(".*code=([^&]*).*", "$1");
  }
}
