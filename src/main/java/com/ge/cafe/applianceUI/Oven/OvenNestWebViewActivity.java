/*
 * Loads a sign-in page built from EndpointConfig values into a WebView. When the WebView tries to
 * open an address whose scheme and authority equal EndpointConfig.getNestBaseUrl(), it reads that
 * address's responseCode query parameter and moves on to OvenMainActivity; codes other than 200 or
 * 204 first show an error dialog. NestWebViewClient sets the shared pageLoading flag in
 * onPageStarted and clears it in onPageFinished, and onTouchWebView reads it to swallow touches
 * while a page loads. The exit button, the back key and each redirect outcome all end in
 * openMainActivity, which reuses the launching intent so its extras reach the next screen.
 */
package com.ge.cafe.applianceUI.Oven;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.commonframework.EndpointConfig;

/**
 * Hosts a web sign-in page in a WebView and hands control to OvenMainActivity once the page
 * redirects to the Nest base URL. The back button leaves the same way as the exit button.
 */
public class OvenNestWebViewActivity extends Activity {


    /**
     * Set by ButterKnife.bind in onCreate, so these views can be used only after that call.
     */
    @BindView(R.id.webview_nest)
    WebView webView;
    @BindView(R.id.loading_icon)
    View loadingIcon;

    /**
     * True between onPageStarted and onPageFinished. onTouchWebView returns it so the WebView
     * consumes touches during a load, and the exit handler resets it.
     */
    private boolean pageLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oven_nest_webview);
        // Must follow setContentView so the bound views exist, and must precede any use of webView
        // below.
        ButterKnife.bind(this);

        // The client is installed before the first load so that navigations go through
        // shouldOverrideUrlLoading rather than to another app.
        webView.setWebViewClient(new NestWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        loadNestPage();
    }

    @OnTouch(R.id.webview_nest)
    public boolean onTouchWebView() {
        // Returning true consumes the touch, so taps do nothing while the loading icon is shown.
        if (pageLoading) return true;
        return false;
    }

    @OnClick(R.id.button_exit)
    public void onClickButtonExit() {
        // Halts any page still loading before leaving for the main screen.
        webView.stopLoading();
        pageLoading = false;

        openMainActivity();
    }

    /**
     * Back leaves as the exit button does.
     */
    @Override
    public void onBackPressed() {
        onClickButtonExit();
    }

    private void loadNestPage() {
        // The scheme is https, the authority comes from getNestHost and the path from
        // getWcaLoginPath. The mobile parameter carries the base URL that shouldOverrideUrlLoading
        // later watches for. encodedAuthority takes the host string as is, without escaping.
        Uri webPage = new Uri.Builder().scheme("https")
                .encodedAuthority(EndpointConfig.getNestHost())
                .path(EndpointConfig.getWcaLoginPath())
                .appendQueryParameter("mobile", EndpointConfig.getNestBaseUrl())
                .appendQueryParameter("id_token", EndpointConfig.accountRegion)
                .build();
        webView.loadUrl(webPage.toString());
    }


    class NestWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri webPage = Uri.parse(url);
            // Only the scheme and authority are compared, so the path and query of the redirect do
            // not affect the match.
            String pageAddress = webPage.getScheme() + "://" + webPage.getAuthority();
            if (pageAddress.equals(EndpointConfig.getNestBaseUrl())) {
                String responseCode = webPage.getQueryParameter("responseCode");
                // A missing responseCode becomes the empty string and falls to the error dialog; a
                // switch on a null String would throw NullPointerException.
                switch (responseCode == null ? "" : responseCode) {
                    case "200":
                        openMainActivity();
                        break;
                    case "204":
                        openMainActivity();
                        break;
                    // For any other code, the user sees an error dialog whose OK button still goes
                    // to the main activity.
                    default:
                        (new LinkifyDialog(OvenNestWebViewActivity.this, R.string.popup_oops, R.string.popup_error_somethingwentwrong, R.string.popup_button_OK,
                                new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                        openMainActivity();
                                    }
                                })).show();
                        break;
                }
            } else {
                // Any other address is loaded in this same WebView. Returning true below tells the
                // WebView that this method has handled the navigation.
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            loadingIcon.setVisibility(View.VISIBLE);
            pageLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingIcon.setVisibility(View.GONE);
            pageLoading = false;
        }

    }

    /**
     * Retargets the launching intent at OvenMainActivity so its extras carry over.
     * FLAG_ACTIVITY_CLEAR_TOP returns to an OvenMainActivity already in the task instead of
     * stacking a new one, and finish removes this screen.
     */
    public void openMainActivity() {
        Intent intent = getIntent();
        intent.setClass(this, OvenMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
