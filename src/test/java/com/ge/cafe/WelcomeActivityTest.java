package com.ge.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.ge.cafe.account.ExternalSignInActivity;
import com.ge.commonframework.EndpointConfig;

import java.net.HttpURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in as the user goes through it: the sign-in button, the sign-in page in
 * ExternalSignInActivity, its redirect back to the app, then the welcome screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
  private ActivityController<WelcomeActivity> welcomeScreen;
  private WelcomeActivity welcome;
  private ShadowActivity.IntentForResult signInPage;

  @Before
  public void openSignInPage() {
    welcomeScreen = Robolectric.buildActivity(WelcomeActivity.class).setup();
    welcome = welcomeScreen.get();
    welcome.findViewById(R.id.buttonSignIn).performClick();
    signInPage = shadowOf(welcome).getNextStartedActivityForResult();
    welcomeScreen.pause().stop();
  }

  /** The sign-in page closes and the welcome screen comes back with its result. */
  private void returnToWelcome(ExternalSignInActivity page) {
    welcomeScreen.restart();
    shadowOf(welcome).receiveResult(signInPage.intent, shadowOf(page).getResultCode(), null);
    welcomeScreen.resume();
  }

  /** The sign-in page as ExternalSignInActivity shows it; returns its web view. */
  private static WebView showPage(ExternalSignInActivity page) {
    return (WebView) page.findViewById(R.id.webview);
  }

  /** The page the OAuth server redirects to after the user signed in. */
  private static void redirect(WebView webView, String query) {
    shadowOf(webView).getWebViewClient().onPageStarted(webView,
        EndpointConfig.getOauthRedirectUrl() + "?" + query, null);
  }

  @Test
  public void theSignInPageHandsItsCodeBack() {
    assertEquals(ExternalSignInActivity.class.getName(), signInPage.intent.getComponent().getClassName());
    ExternalSignInActivity page = Robolectric.buildActivity(ExternalSignInActivity.class, signInPage.intent)
        .setup().get();
    WebView webView = showPage(page);
    Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
    assertEquals(EndpointConfig.getAccountsHost(), loaded.getAuthority());
    assertEquals("code", loaded.getQueryParameter("response_type"));
    assertEquals(EndpointConfig.getAppKeyUrl(), loaded.getQueryParameter("client_id"));
    assertEquals(EndpointConfig.getOauthRedirectUrl(), loaded.getQueryParameter("redirect_uri"));

    redirect(webView, "code=c0de&state=" + loaded.getQueryParameter("state"));

    assertTrue(page.isFinishing());
    assertEquals("c0de", WelcomeActivity.currentToken);
  }

  @Test
  public void aCodeForAnotherSignInIsRefusedAndTheUserToldSo() {
    ExternalSignInActivity page = Robolectric.buildActivity(ExternalSignInActivity.class, signInPage.intent)
        .setup().get();

    redirect(showPage(page), "code=c0de&state=notTheOneSent");

    assertTrue(page.isFinishing());
    assertNull(WelcomeActivity.currentToken);
    assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, shadowOf(page).getResultCode());
    returnToWelcome(page);
    assertNotNull(ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
