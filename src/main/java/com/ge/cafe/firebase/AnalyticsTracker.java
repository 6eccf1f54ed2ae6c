/*
 * Logs commissioning progress to Firebase Analytics as SELECT_CONTENT events, each bundle tagged
 * with a phase in ITEM_CATEGORY. Ph.1 covers HTTP response errors, Ph.2 the roster check and XMPP
 * login, and Ph.3 steps named by the caller. Screen views go through setCurrentScreen instead. One
 * eagerly built instance is shared, and each call looks up FirebaseAnalytics for the activity it
 * is given, so nothing is kept between calls.
 */
package com.ge.cafe.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

  public static AnalyticsTracker getInstance() {
    return instance;
  }

  private static AnalyticsTracker instance = new AnalyticsTracker();

  private String tag = getClass().getSimpleName();

  /**
   * Passing null as the class override keeps the screen class that Firebase takes from the
   * activity itself.
   */
  public void trackScreen(Activity activity, String screen) {
    FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screen, null);
  }

  public void trackResponseError(Activity activity, HttpsResponse response) {

    FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
    Bundle bundle = new Bundle();

    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Commissioning Connecting_Ph.1");

    // Only "sendAPT" and "chooseNetwork" get an ITEM_NAME; any other, null or empty type logs the
    // event without one. LEVEL joins the status code to the prefix, so 500 gives
    // "ResponseError500".
    String type = response.getRequestType();
    if (type != null && !type.isEmpty()) {
      switch (type) {
        case "sendAPT":
          bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Connecting_SendApt");
          break;
        case "chooseNetwork":
          bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Connecting_SendApInformation");
          break;
      }
    }
    bundle.putString(FirebaseAnalytics.Param.LEVEL, "ResponseError" + response.getStatusCode());
    firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
  }

  public void trackRosterCheck(Activity activity, boolean macFound, boolean isPresenceAvailable) {
    FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
    Bundle bundle = new Bundle();

    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Commissioning Connecting_Ph.2");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Connecting_RosterCheck");

    // A missing MAC id takes precedence over presence. When both checks pass, the event is still
    // logged, just with no LEVEL.
    if (!macFound) {
      bundle.putString(FirebaseAnalytics.Param.LEVEL, "NotFoundMacId");
    } else if (!isPresenceAvailable) {
      bundle.putString(FirebaseAnalytics.Param.LEVEL, "PresenceUnavailable");
    }
    firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

  }

  public void trackXmppError(Activity activity, XmppError error) {
    FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
    Bundle bundle = new Bundle();

    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Commissioning Connecting_Ph.2");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Connecting_LogInToXmppServer");
    // The error code goes under VALUE here, not LEVEL as in the other methods, so reports that
    // query LEVEL will not see it. Only some errors carry a Smack error; the others report the
    // app's own error code.
    int code = (error.getError() != null) ? error.getError().getCode() : error.getCode();
    bundle.putString(FirebaseAnalytics.Param.VALUE, "ResponseError" + code);
    firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
  }

  /**
   * The three strings go into the bundle as given, with the screen name stored under CONTENT_TYPE.
   */
  public void trackCommissioningStep(Activity activity,
                                     String itemName, String level, String currentScreen) {
    FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
    Bundle bundle = new Bundle();

    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Commissioning Connecting_Ph.3");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
    bundle.putString(FirebaseAnalytics.Param.LEVEL, level);
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, currentScreen);
    firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
  }

}
