/*
 * Walks through sign-in the way a user does: the welcome screen's button starts
 * ExternalSignInActivity for a result, its web view loads the sign-in page, and the redirect the
 * page sends ends it. Its result is then handed back to the welcome screen. Before each test,
 * openSignInPage clicks the button, keeps the started intent and stops the welcome screen as if
 * the page covered it. returnToWelcome then restarts it, delivers the page's result code and
 * resumes it. The tests check a good sign-in, a refused certificate and a redirect with a state
 * that was never sent.
 */
package com.ge.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ge.cafe.account.ExternalSignInActivity;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.systemUtility.DataManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in as the user goes through it: the sign-in button, the sign-in page in
 * ExternalSignInActivity, its redirect back to the app, then the welcome screen again, against
 * the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WelcomeActivityTest {
  private static SharedUiStandIns cloud;
  /**
   * Kept so returnToWelcome can move the welcome screen on through restart and resume.
   */
  private ActivityController<WelcomeActivity> welcomeScreen;
  private WelcomeActivity welcome;
  /**
   * The request for the sign-in page, whose intent both builds the page and keys the result handed
   * back.
   */
  private ShadowActivity.IntentForResult signInPage;

  @BeforeClass
  public static void startCloud() throws Exception {
    cloud = new SharedUiStandIns();
  }

  @AfterClass
  public static void stopCloud() throws Exception {
    cloud.stop();
  }

  @Before
  public void openSignInPage() throws Exception {
    SharedUiStandIns.forgetScreens();
    welcomeScreen = Robolectric.buildActivity(WelcomeActivity.class).setup();
    welcome = welcomeScreen.get();
    // Clicking sign-in starts the page for a result; pause and stop then leave the welcome screen
    // as it would be behind the page.
    welcome.findViewById(R.id.buttonSignIn).performClick();
    signInPage = shadowOf(welcome).getNextStartedActivityForResult();
    welcomeScreen.pause().stop();
  }

  @After
  public void forgetScreens() throws Exception {
    SharedUiStandIns.forgetScreens();
  }

  /** The sign-in page closes and the welcome screen comes back with its result. */
  private void returnToWelcome(ExternalSignInActivity page) {
    welcomeScreen.restart();
    // Hands the page's result code back with no data intent, in the same step order Android uses
    // when a covered activity comes back.
    shadowOf(welcome).receiveResult(signInPage.intent, shadowOf(page).getResultCode(), null);
    welcomeScreen.resume();
  }

  /** The sign-in page as ExternalSignInActivity shows it; returns its web view. */
  private static WebView showPage(ExternalSignInActivity page) {
    return (WebView) page.findViewById(R.id.webview);
  }

  /** The page the OAuth server redirects to after the user signed in. */
  private static void redirect(WebView webView, String query) {
    // Builds the URL as the OAuth redirect URL plus the given query and reports it to the page's
    // WebViewClient as a page being started.
    shadowOf(webView).getWebViewClient().onPageStarted(webView,
        EndpointConfig.getOauthRedirectUrl() + "?" + query, null);
  }

  @Test
  public void signingInStoresTheAccountAndStartsTheAppOverIt() throws Exception {
    ExternalSignInActivity page = Robolectric.buildActivity(ExternalSignInActivity.class, signInPage.intent)
        .setup().get();
    WebView webView = showPage(page);
    String redirect = cloud.signInOnPage(shadowOf(webView).getLastLoadedUrl());
    shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
    assertTrue(page.isFinishing());
    returnToWelcome(page);

    // Finishing happens once the token exchange the result sets off is done, so the test waits for
    // it.
    SharedUiStandIns.await(() -> welcome.isFinishing());

    Intent next = shadowOf(welcome).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    Context app = RuntimeEnvironment.getApplication();
    // The stored device token is the account id now in use.
    assertEquals(EndpointConfig.accountId, DataManager.LoadDataFromLocal(app, "mdt"));
    JSONObject credential = new JSONObject(DataManager.LoadDataFromLocal(app, "xmppCredential"));
    assertEquals(cloud.standIns.account.xmppLocal() + "@127.0.0.1", credential.getString("jid"));
    assertEquals(cloud.standIns.account.xmppPassword, credential.getString("jidPassword"));
    assertEquals(String.valueOf(cloud.standIns.xmpp.port()), credential.getString("xmppPort"));
    // The cloud can now push to this device
    assertEquals(FirebaseInstanceId.getInstance().getToken(), cloud.pushToken());
  }

  @Test
  public void aCloudCertificateTheAppRefusesOpensTheCertificateScreen() throws Exception {
    ExternalSignInActivity page = Robolectric.buildActivity(ExternalSignInActivity.class, signInPage.intent)
        .setup().get();
    WebView webView = showPage(page);
    String redirect = cloud.signInOnPage(shadowOf(webView).getLastLoadedUrl());
    try (AutoCloseable refused = SharedUiStandIns.refuseCertificate()) {
      shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
      returnToWelcome(page);
      // The sign-in page start is still queued from the button click; popping it first means the
      // next start read is the certificate screen.
      shadowOf(welcome).getNextStartedActivity(); // the sign-in page
      SharedUiStandIns.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
      assertEquals(InvalidCertificateActivity.class.getName(),
          shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void aCodeForAnotherSignInIsRefusedAndTheUserToldSo() {
    ExternalSignInActivity page = Robolectric.buildActivity(ExternalSignInActivity.class, signInPage.intent)
        .setup().get();

    // The state in this query differs from the one the page sent, so the page must refuse the
    // code.
    redirect(showPage(page), "code=c0de&state=notTheOneSent");

    assertTrue(page.isFinishing());
    // No token is kept, the page returns 401 (unauthorized), and the welcome screen shows a dialog
    // once it gets that result.
    assertNull(WelcomeActivity.currentToken);
    assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, shadowOf(page).getResultCode());
    returnToWelcome(page);
    assertNotNull(ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

}
