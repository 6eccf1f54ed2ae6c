/*
 * Shows an OAuth authorization page in a WebView and watches page starts for a redirect that
 * carries a "code" or "error" query parameter. onCreate clears cookies, builds the authorize URL
 * with a fresh random state and loads it, and RedirectClient then handles each navigation. When a
 * code arrives with a matching state, the code is stored in WelcomeActivity.currentToken and the
 * activity finishes. If the state does not match, the activity sets result code 401 before
 * finishing. mSignIn stops later page starts from being examined once a code has been accepted.
 */
package com.ge.cafe.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.commonframework.EndpointConfig;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Runs the OAuth sign-in page in a web view and picks up the returned authorization code.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ExternalSignInActivity extends Activity {

    private WebView webView;
    /**
     * Becomes true only after a code with a matching state is accepted; while it is false, every
     * page start is inspected.
     */
    private boolean mSignIn;
    /**
     * Holds the state sent in the authorize request, which is compared with the state that comes
     * back with the code.
     */
    private String mState = "";

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the sign-in window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        mSignIn = false;
        setContentView(R.layout.activity_webview);

        // Removing all cookies makes the sign-in page start without a session left from an earlier
        // visit.
        CookieManager.getInstance().removeAllCookie();

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new RedirectClient());
        // The state must exist before the URL is built, because the URL embeds it and the redirect
        // check compares against it.
        mState = generateState();
        Uri loginUri = new Uri.Builder().scheme("https").encodedAuthority(EndpointConfig.getAccountsHost()).path
                (EndpointConfig.getOauthAuthPath()).appendQueryParameter("client_id", EndpointConfig.getAppKeyUrl()).appendQueryParameter("redirect_uri", EndpointConfig.getOauthRedirectUrl()).appendQueryParameter("response_type", "code").appendQueryParameter("access_type", "offline").appendQueryParameter("state", mState).build();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);


        String urlString = loginUri.toString();

        webView.loadUrl(urlString);
    }

    /**
     * Builds a 10-letter string from the 52-letter range using SecureRandom; nextFloat lies in
     * [0,1), so multiplying by 52 and truncating gives an index from 0 to 51, and 0.5f gives index
     * 26, which is 'a'.
     */
    public String generateState() {
        StringBuilder sb = new StringBuilder();
        String range = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        Random m_ran = new SecureRandom();
        while (sb.length() < 10) {
            int index = (int) (m_ran.nextFloat() * range.length());
            sb.append(range.charAt(index));
        }
        return sb.toString();
    }


    private class RedirectClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(
                WebView view, String url) {
            // Hands mailto links to a mail app with ACTION_SENDTO and loads every other URL in
            // this same view; returning true tells the WebView the load has been handled here.
            if (url.startsWith("mailto:")) {
                Intent mailer = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(mailer);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(
                WebView view,
                String url,
                Bitmap favicon) {
            // Once a code has been accepted, later redirects are passed through without being
            // examined.
            if (!mSignIn) {
                Uri uri = Uri.parse(url);

                // The provider's redirect puts the authorization code, any error and the echoed
                // state in the query string.
                String authToken = uri.getQueryParameter("code");
                String error = uri.getQueryParameter("error");
                String state = uri.getQueryParameter("state");
                if (authToken != null && !authToken.isEmpty()) {

                    // the code is only accepted when the returned state matches the one sent
                    if (!mState.equalsIgnoreCase(state)) {
                        mSignIn = false;
                        // The result code 401 tells the caller that the state did not match, and
                        // the code is not stored; a missing returned state (null) never matches,
                        // and letter case is ignored in the comparison.
                        setResult(HttpURLConnection.HTTP_UNAUTHORIZED, null);
                    } else {
                        // Stores the accepted code in the static field
                        // WelcomeActivity.currentToken, where it can be read after this activity
                        // finishes.
                        WelcomeActivity.currentToken = authToken;
                        mSignIn = true;
                    }

                    // Returning after finish skips super.onPageStarted for the redirect page.
                    finish();
                    return;
                } else if (error != null && !error.isEmpty()) {
                    // An error redirect closes the activity without setting any result code.
                    finish();
                    mSignIn = false;
                }
            }

            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(
                WebView view,
                String url) {
            super.onPageFinished(view, url);
        }
    }
}
