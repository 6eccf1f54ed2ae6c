/*
 * Hosts the dishwasher screens for the appliance in the intent's "SelectedJid" extra and switches
 * content fragments by section number. An XMPP listener reacts to cache data, errors and presence
 * changes. A network listener swaps the connectivity and reconnecting dialogs. Both listeners are
 * added in onResume and removed in onPause. onModelLoaded chooses between DishwasherFragment and
 * the DRS setup web page from the DRS feature, a locally stored skip flag and a DRS status
 * request. onCreate builds the two dialogs before the listeners are added, since the listeners use
 * the dialogs directly.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
import com.ge.cafe.applianceUI.NotificationHistoryFragment;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.connection.NetworkEvent;
import com.ge.commonframework.connection.NetworkListener;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.GECloudFormat;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.DeviceInfo;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DishwasherMainActivity extends ApplianceMainActivity {

	/**
	 * Read once when the class loads, so the application instance must already exist by then.
	 */
	public static final String drsNavigationTitle = CafeApplication.getInstance().getString(R.string.build_navigation_drs);

	private ActivityDialog reconnectingDialog = null;
	private LinkifyDialog connectivityDialog = null;

	/**
	 * Static, so it is shared across instances. onDestroy dismisses it and sets it to null.
	 */
	private static LinkifyDialog sharedLoadingDialog = null;
	private ArrayList<String> pendingItems = null;

	/**
	 * Static and public, and rewritten by every onModelLoaded call, so it holds the DRS
	 * feature value of the appliance loaded last.
	 */
	public static String drsStatus = "";

	/**
	 * Holds the model-load and appliance-list subscriptions. onPause clears it, which unsubscribes
	 * pending work, and onResume adds a new appliance-list load.
	 */
	private CompositeSubscription loadSubscriptions = new CompositeSubscription();

	/**
	 * Set false when the network drops. The next network-available event uses it to decide whether
	 * to show the reconnecting dialog.
	 */
	private boolean connected = true;
	private XmppListener xmppListener = new XmppListener() {
		@Override
		public void onReceivedData(XmppDataResponse response) {
			// Only cache replies for the selected appliance count. The first reply after a resume
			// loads the model, unless an update is running; later replies only call
			// onModelInfoUpdated.
			if (response.getUri().contains("cache") && selectedJid.equals(response.getJid())) {
				cancelCacheTimer();
				selectedPresence = ApplianceRegistry.getInstance().getPresence(selectedJid);
				if (isFirstLoad && !DishwasherFragment.updateInProgress) {
					loadModelInformation();
					isFirstLoad = false;
				} else {
					onModelInfoUpdated();
				}
			}
		}

		@Override
		public void onError(XmppError error) {
			// Code 7 leaves for the welcome screen. For the selected appliance, code 1 opens
			// troubleshooting unless section 6 is current, and code 0 shows the no-cache error
			// unless troubleshooting is visible.
			if (error.getCode() == 7) {
				finish();
				Intent intent = new Intent(DishwasherMainActivity.this, WelcomeActivity.class);
				startActivity(intent);
			} else if (error.getJid().equalsIgnoreCase(selectedJid)) {
				onModelInfoUpdated();
				// While a fragment update is in progress, only the cache timer is cancelled and
				// the section stays the same.
				if (DishwasherFragment.updateInProgress) {
					cancelCacheTimer();
				} else if (error.getCode() == 1) {
					cancelCacheTimer();
					if (currentSection != 6) {
						showSection(9);
					}
				} else if (error.getCode() == 0) {
					if (!isFragmentVisible(troubleshootingTitle)) {
						setStatus(8);
						showNoCacheError();
					}
				}
			}
		}

		@Override
		public void onRosterUpdated(ArrayList<XmppRosterResponse> receivedData) {
			String jid = getIntent().getStringExtra("SelectedJid");

			for( XmppRosterResponse item : receivedData ) {
				String resource = item.getPresence();

				// target change
				if (item.getJid().equals(jid) && !resource.equals(selectedPresence)) {
					selectedPresence = resource;

					if (item.getPresence().equals("available")) {
						if (!DishwasherFragment.updateInProgress) {
							if (currentSection != 6) {
								// If there are back stack entries, one is popped. Otherwise the
								// current section is shown again, unless product info is visible.
								if (getSupportFragmentManager() == null || getSupportFragmentManager().getBackStackEntryCount() != 0) {
									getSupportFragmentManager().popBackStack();
								} else if (!isFragmentVisible(productInfoTitle)) {
									showSection(currentSection);
								}
							} else {
								onModelInfoUpdated();
							}
						}
						// Cache is requested on every change to available, even during an update,
						// so its reply reaches onReceivedData.
						XmppManager.getInstance().requestCache(jid);
					} else {
						if (!DishwasherFragment.updateInProgress) {
							if (currentSection != 6) {
								onModelInfoUpdated();
								showSection(9);
							} else {
								// With -1 stored, a later showSection(currentSection) falls
								// into the -1 case and opens monitor and control.
								currentSection = -1;
							}
						} else onModelInfoUpdated();
					}
					updateNavigationDrawer();
				}
			}
		}
	};

	private NetworkListener connectionListener = new NetworkListener() {
		@Override
		public void onNetworkAvailable(NetworkEvent event) {
			// Hides the connectivity dialog. The reconnecting dialog is shown only after an
			// earlier loss, and it stays up until onModelInfoUpdated dismisses it.
			if (connectivityDialog.isShowing()) {
				connectivityDialog.dismiss();
			}
			if (!reconnectingDialog.isShowing() && !connected) {
				reconnectingDialog.show();
			}
			connected = true;
		}

		@Override
		public void onNetworkLost(NetworkEvent event) {
			if (reconnectingDialog.isShowing()) {
				reconnectingDialog.dismiss();
			}

			Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

			if (currFragment instanceof DishwasherFragment) {
				((DishwasherFragment)currFragment).dismissAvailablePopups();
			}

			if (!connectivityDialog.isShowing()) {
				connectivityDialog.show();
			}
			// Losing the network also disconnects XMPP and marks the activity as disconnected.
			XmppManager.getInstance().disconnect();
			connected = false;
		}
	};

	////////////////////////// ApplianceMainActivity Override Methods //////////////////////////
	@Override
	protected void onModelInfoUpdated() {
		// Does work only while the reconnecting dialog is showing: it closes the dialog and then
		// calls maybeStartMonitoring.
		if (reconnectingDialog != null) {
			if( reconnectingDialog.isShowing() ) {
				reconnectingDialog.dismiss();
				maybeStartMonitoring();
			}
		}
	}

	/**
	 * Menu ids match the showSection cases; ids 4 and 8 are never listed.
	 */
	public static List<NavigationMenu.SectionItem> buildNavigationItems(String jid) {
		// Ids match the showSection cases: 0 to 3, then 5 and 6, then 7 if DRS applies, then 9.
		List<NavigationMenu.SectionItem> applianceConfig = new ArrayList<NavigationMenu.SectionItem>();
		applianceConfig.add(new NavigationMenu.SectionItem(0, monitorAndControlTitle, true));
		applianceConfig.add(new NavigationMenu.SectionItem(1, notificationTitle, true));
		applianceConfig.add(new NavigationMenu.SectionItem(2, notificationHistoryTitle, true));
		applianceConfig.add(new NavigationMenu.SectionItem(3, productSettingsTitle, true));
		applianceConfig.add(new NavigationMenu.SectionItem(5, useAndCareManualsTitle, true));
		applianceConfig.add(new NavigationMenu.SectionItem(6, productInfoTitle, true));



		// Section 7 is added only when the DRS feature is exactly "enabled". Troubleshooting is
		// added last, and it is the only item given false as the third argument.
		String drsSetting = ApplianceRegistry.getInstance().getFeature(jid, "DRS");
		if ("enabled".equals(drsSetting)) {
			applianceConfig.add(new NavigationMenu.SectionItem(7, drsTitle, true));
		}

		applianceConfig.add(new NavigationMenu.SectionItem(9, troubleshootingTitle, false));

		return applianceConfig;
	}

	////////////////////////// Base Activity Override Methods //////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// On recreation, every back stack entry is popped. If XMPP is disconnected, a reconnect is
		// flagged so onResume shows the reconnecting dialog.
		if (savedInstanceState != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
				fragmentManager.popBackStack();
			}

			if (!XmppManager.getInstance().isConnected()) {
				CafeApplication.reconnectPending = true;
			}
		}

		setPageListener(new OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position) {
				showSection(position);
			}
		});

		reconnectingDialog = new ActivityDialog(this, getString(R.string.popup_please_wait), getString(R.string.popup_reconnecting_contents));
		// The OK callback is empty. onNetworkAvailable dismisses this dialog.
		connectivityDialog = new LinkifyDialog(this, R.string.popup_connectivity, R.string.popup_connectivity_contents, R.string.popup_connectivity_OK, new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {

			}
		});
	}

	@Override
	protected void onModelLoaded() {

		// The key is the jid followed by "drsSetupSkip". The DRS web view activity writes "true"
		// there when its flow ends.
		String drsSetupSkip = DataManager.LoadDataFromLocal(getBaseContext(), selectedJid+"drsSetupSkip");
		drsStatus = ApplianceRegistry.getInstance().getFeature(selectedJid, "DRS");

		// Without an available presence, troubleshooting is shown and no DRS check runs.
		if ("available".equals(selectedPresence)) {
			loadSubscriptions.add(
				Observable.just( drsStatus )
					.flatMap(new Func1<String, Observable<String>>() {
						@Override
						public Observable<String> call(String status) {
							// If DRS is not enabled, or the skip flag is "true", the main fragment
							// opens with no request. Otherwise the DRS status response decides.
							if ("enabled".equals(status) ) {
								if ("true".equals(drsSetupSkip)) {
									return Observable.just("mainfragment");
								} else {
									String mac = selectedJid.substring(0, 12).toUpperCase();
									return HttpManager.getInstance().getDRSStatus(EndpointConfig.accountToken, mac)
											.flatMap(new Func1<GECloudFormat, Observable<String>>() {
												@Override
												public Observable<String> call(GECloudFormat response) {
													// Non-empty data stores the skip flag, so later
													// loads skip the request. Empty data opens setup.
													if (!response.data.isEmpty()) {
														DataManager.StoreDataToLocal(getBaseContext(), selectedJid + "drsSetupSkip", "true");
														return Observable.just("mainfragment");
													} else {
														return Observable.just("drssetup");
													}
												}
											});
								}
							} else {
								return Observable.just("mainfragment");
							}
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<String>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							// A 404 opens setup, as empty data does. Any other error leaves the
							// content frame unchanged.
							int statusCode = HttpManager.getInstance().getStatusCode(e);
							if (statusCode == 404) {
								Intent intent = getIntent();
								intent.putExtra("mode", "setup");
								intent.setClass(DishwasherMainActivity.this, DishwasherDRSWebViewActivity.class);
								startActivity(intent);
							}
						}

						@Override
						public void onNext(String status) {
							navigateTo(status);
						}

						// Setup reuses this activity's intent, so the SelectedJid extra reaches
						// the web view activity.
						public void navigateTo(String status) {
							if ("drssetup".equals(status)) {
								Intent intent = getIntent();
								intent.putExtra("mode", "setup");
								intent.setClass(DishwasherMainActivity.this, DishwasherDRSWebViewActivity.class);
								startActivity(intent);
							} else if ("mainfragment".equals(status)) {
								// Uses replace, unlike showSection's add, so the current content
								// of the frame is swapped out.
								getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new DishwasherFragment()).commit();
							}
						}
					})
			);
		} else {
			showSection(9);
		}
	}

	public void selectNavigationItem(int itemId) {
		navigationDrawer.selectAppliance(itemId);
	}

	////////////////////////// Section Navigation //////////////////////////
	@Override
	public void showSection(int thisPosition) {
		ScreenTrackingFragment fragmentToOpen = null;
		String moduleTitle = "";

		switch (thisPosition) {
			// Both -1 and 0 open monitor and control and store 0 as the current section.
			case -1: // GE MODULE INITIAL OR UPDATE
			case 0: // MONITOR AND CONTROL
				currentSection = 0;
				moduleTitle = monitorAndControlTitle;
				if (!isFragmentVisible(moduleTitle)) {
					fragmentToOpen = new DishwasherFragment();
				}
				break;
			case 1: // NOTIFICATION
				currentSection = 1;
				moduleTitle = notificationTitle;
				if (!isFragmentVisible(moduleTitle)) {
					fragmentToOpen = new DishwasherNotificationFragment();
				}
				break;
			case 2: // NOTIFICATION HISTORY
				currentSection = 2;
				moduleTitle = notificationHistoryTitle;
				if (!isFragmentVisible(moduleTitle)) {
					fragmentToOpen = new NotificationHistoryFragment();
				}
				break;
			case 3: // PRODUCT SETTINGS
				currentSection = 3;
				moduleTitle = productSettingsTitle;
				if (!isFragmentVisible(moduleTitle)) {
					fragmentToOpen = new DishwasherSettingsFragment();
				}
				break;
			case 5: // USE AND CARE MANUALS
				// Manuals open in an external viewer and leave currentSection unchanged. Nothing
				// happens when the URL is null or empty.
				String productQRUrl = DeviceInfo.buildQrUrl(selectedJid);
				if (productQRUrl != null && !productQRUrl.isEmpty()) {
					Uri webUrl = Uri.parse(productQRUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, webUrl);
					startActivity(intent);
				}
				break;
			case 6: // PRODUCT AND INFORMATION
				currentSection = 6;
				moduleTitle = productInfoTitle;
				if (!isFragmentVisible(moduleTitle)) {
					fragmentToOpen = new DishwasherProductInfoFragment();
				}
				break;
			case 7: // DRS Settings
				currentSection = 7;
				moduleTitle = drsNavigationTitle;
				if (!isFragmentVisible(moduleTitle)) {
					fragmentToOpen = new DishwasherDRSFragment();
				}
				break;
			case 9: // TROUBLESHOOT
				// Troubleshooting leaves currentSection unchanged, so showSection(currentSection)
				// restores the earlier section when presence returns.
				moduleTitle = troubleshootingTitle;
				if (!isFragmentVisible(moduleTitle)) {
					fragmentToOpen = new DishwasherTroubleshootingFragment();
				}
				break;
		}

		if(fragmentToOpen != null) {
			// The fragment is added on top of the frame, with its title as the tag.
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragmentToOpen, moduleTitle).commit();
		}
	}

	////////////////////////// Android Activity Override Methods //////////////////////////
	@Override
	protected void onPause() {

		super.onPause();

		// Clearing presence and setting isFirstLoad makes the first roster and cache events after
		// resume count as new and reload the model.
		selectedPresence = "";
		isFirstLoad = true;

		// Stop listening for XMPP and network events
		XmppManager.getInstance().removeListener( xmppListener );
		ConnectionManager.getInstance().removeListener( connectionListener );
		loadSubscriptions.clear();
	}

	@Override
	protected void onResume() {
		XmppManager.getInstance().addListener( xmppListener );
		ConnectionManager.getInstance().addListener( connectionListener );

		// Set when onCreate found XMPP disconnected. The main popups are dismissed before the
		// reconnecting dialog appears.
		if( CafeApplication.reconnectPending ) {
			if (!connectivityDialog.isShowing()) {
				Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (currFragment instanceof DishwasherFragment) {
					((DishwasherFragment)currFragment).dismissMainPopups();
				}
				reconnectingDialog.show();
			}
		}

		// Added to loadSubscriptions, so onPause cancels it if it is still running.
		loadSubscriptions.add(
				loadApplianceList()
		);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (reconnectingDialog != null && reconnectingDialog.isShowing()) {
			reconnectingDialog.dismiss();
		}
		if (connectivityDialog != null && connectivityDialog.isShowing()) {
			connectivityDialog.dismiss();
		}
		// The shared dialog is cleared here, so a later instance does not dismiss a dialog that no
		// longer has its activity.
		if (sharedLoadingDialog != null) {
			sharedLoadingDialog.dismiss();
			sharedLoadingDialog = null;
		}
		super.onDestroy();
	}
}
