/*
 * Shows the DRS setup or manage web page for the selected appliance and returns to
 * DishwasherMainActivity when the flow ends. onCreate picks the page from the intent's "mode"
 * extra. Both loaders build an https URL on the DRS host from the upper-cased first twelve
 * characters of the "SelectedJid" extra and the registry serial number. DrsWebViewClient checks
 * each navigation: a redirect to the DRS base URL, or a 204 code on any page, stores the skip flag
 * and opens the main activity. Page start and finish switch the loading icon and isPageLoading,
 * and the touch handler reads that flag.
 */
package com.ge.cafe.applianceUI.Dishwasher;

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

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.DataManager;

public class DishwasherDRSWebViewActivity extends Activity {

	@BindView(R.id.webview_drs) WebView webView;
	@BindView(R.id.loading_icon) View loadingIcon;

	/**
	 * True between onPageStarted and onPageFinished. While it is true, the touch handler returns
	 * true and consumes the touch, so the web view does not get it.
	 */
	private boolean isPageLoading = false;
	/**
	 * onPageStarted sets this to false for the sign-in URL and to true for any other page.
	 * onBackPressed steps back through web history only while it is true.
	 */
	private boolean canNavigateBack = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dishwasher_drs_webview);
		ButterKnife.bind(this);

		// Webview handle url
		webView.setWebViewClient( new DrsWebViewClient() );
		webView.getSettings().setJavaScriptEnabled(true);

		// switch url by mode
		String mode = getIntent().getStringExtra("mode");
		// Any other mode, including a missing extra, opens the main activity without loading a
		// page.
		if ("setup".equals(mode)) {
			loadSetupPage();
		} else if ("manage".equals(mode)) {
			loadManagePage();
		} else {
			openMainActivity();
		}
	}

	@OnTouch(R.id.webview_drs)
	public boolean onTouchWebView() {
		// ignore touch events while a page is loading
		return isPageLoading;
	}

	@OnClick(R.id.button_exit)
	public void onClickButtonExit() {
		String jid = getIntent().getStringExtra("SelectedJid");
		// Exit always stores the skip flag as true, so onModelLoaded in the main activity will
		// open the main fragment instead of setup for this appliance.
		skipDrsSetup(true);
	}

	@Override
	public void onBackPressed() {

		// Back only steps through web history. With no history, or on the sign-in page, the method
		// returns without any further action.
		if (canNavigateBack) {
			if (webView.canGoBack()) {
				webView.goBack();
				return;
			}
		}
	}

	private void loadSetupPage() {
		String jid = getIntent().getStringExtra("SelectedJid");
		// Example: a jid beginning "a1b2c3d4e5f6" gives the mac "A1B2C3D4E5F6". A jid shorter than
		// twelve characters throws here.
		String mac = jid.substring(0, 12).toUpperCase();
		String model = ApplianceRegistry.getInstance().getSerialNumber(jid);

		// Uri.Builder encodes each query value. encodedAuthority takes the host exactly as
		// configured.
		Uri uri = new Uri.Builder()
				.scheme("https")
				.encodedAuthority(EndpointConfig.getDrsHost())
				.path("/drs/teaser")
				.appendQueryParameter("mac", mac)
				.appendQueryParameter("model", model)
				.appendQueryParameter("mobile", EndpointConfig.getDrsBaseUrl())
				.appendQueryParameter("id_token", EndpointConfig.accountRegion)
				.build();

		webView.loadUrl(uri.toString());
	}

	private void loadManagePage() {

		String jid = getIntent().getStringExtra("SelectedJid");
		String mac = jid.substring(0, 12).toUpperCase();
		String model = ApplianceRegistry.getInstance().getSerialNumber(jid);

		Uri uri = new Uri.Builder()
				.scheme("https")
				.encodedAuthority(EndpointConfig.getDrsHost())
				.path("/drs/manage")
				.appendQueryParameter("mac", mac)
				.appendQueryParameter("model", model)
				.appendQueryParameter("mobile", EndpointConfig.getDrsBaseUrl())
				.appendQueryParameter("id_token", EndpointConfig.accountRegion)
				.build();

		webView.loadUrl(uri.toString());		
	}

	private void skipDrsSetup(boolean skip) {
		String jid = getIntent().getStringExtra("SelectedJid");
		// Stores "true" or "false" under jid + "drsSetupSkip".
		// DishwasherMainActivity.onModelLoaded reads the same key and skips the DRS status
		// call when it holds "true".
		DataManager.StoreDataToLocal(getBaseContext(), jid+"drsSetupSkip", String.valueOf(skip));

		openMainActivity();
	}

	public void openMainActivity() {
		webView.stopLoading();
		isPageLoading = false;

		Intent intent = getIntent();
		// The intent is this activity's own, so the SelectedJid and mode extras travel on.
		// CLEAR_TOP closes the activities above an existing main activity in the task.
		intent.setClass(this, DishwasherMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	class DrsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// Only the scheme and authority are kept, so the path and query never affect the match
			// with the DRS base URL.
			String currentDomain = uri.getScheme() + "://" + uri.getAuthority();

			// redirected back to the app's base url
			if (currentDomain.equals(EndpointConfig.getDrsBaseUrl())) {
				// Codes 200 and 204 both end the flow. Any other code, or none, shows an error
				// dialog whose OK also ends it.
				String  responseCode = uri.getQueryParameter("responseCode");

				// A missing code is mapped to an empty string, which falls to the error dialog.
				switch(responseCode != null ? responseCode : "") {
					case "204":
						skipDrsSetup(true);
						break;
					case "200":
						skipDrsSetup(true);
						break;
					default:
						new LinkifyDialog(DishwasherDRSWebViewActivity.this, R.string.popup_oops, R.string.popup_error_somethingwentwrong, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								skipDrsSetup(true);
							}
						}).show();
				}
			// still inside the web flow
			} else {
				String  responseCode = uri.getQueryParameter("responseCode");
				if(responseCode != null) {
					// Off the base URL, only 204 ends the flow. Any other code, or no code, keeps
					// browsing.
					switch(responseCode) {
						case "204":
							skipDrsSetup(true);
							break;
						default:
							view.loadUrl(url);
					}
				} else {
					view.loadUrl(url);
				}
			}

			// Returning true stops the web view from loading the URL by itself. Each branch above
			// either loads the URL explicitly or ends the flow.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// block back navigation on the Amazon sign-in page
			if (url.startsWith("https://www.amazon.com/ap/signin")) {
				canNavigateBack = false;
			} else {
				canNavigateBack = true;
			}

			loadingIcon.setVisibility(View.VISIBLE);
			isPageLoading = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			loadingIcon.setVisibility(View.GONE);
			isPageLoading = false;
		}
	}

}
