/*
 * Drives the cooktop screen: a pager callback hands positions to showSection, which adds the
 * fragment for that section to content_frame unless a fragment with the same tag is already
 * visible. onResume registers an XMPP listener and a network listener and onPause removes them, so
 * events only reach the activity while it is in the foreground. The XMPP listener follows presence
 * changes of the appliance named by the "SelectedJid" intent extra, re-showing the current section
 * or switching to troubleshooting, and asks for a cache refresh when it becomes available.
 * progressDialog stays up while reconnecting until onModelInfoUpdated dismisses it, and
 * connectivityDialog stays up while the network is lost.
 */
package com.ge.cafe.applianceUI.cooktop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
import com.ge.cafe.applianceUI.NotificationHistoryFragment;
import com.ge.cafe.applianceUI.hood.NotificationFragment;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.connection.NetworkEvent;
import com.ge.commonframework.connection.NetworkListener;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class CooktopMainActivity extends ApplianceMainActivity {
	private ActivityDialog progressDialog = null;
	private LinkifyDialog connectivityDialog = null;
	/**
	 * Records whether a network loss was seen, so onNetworkAvailable shows the reconnecting dialog
	 * only after an actual loss, not on a first availability event.
	 */
	private boolean connected = true;
	private ArrayList<String> rosterList = null;
	/**
	 * Holds the subscription from loadApplianceList added in onResume; onPause clears it so
	 * loading stops while paused.
	 */
	private CompositeSubscription applianceListLoad = new CompositeSubscription();

	@Override
	protected void onModelInfoUpdated() {
		// Acts only while the reconnecting dialog is up, so monitoring restarts once per reconnect
		// and later calls with the dialog hidden do nothing.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			maybeStartMonitoring();
		}
	}

	/**
	 * The ids must match the cases in showSection.
	 */
	public static List<NavigationMenu.SectionItem> buildNavigationItems() {
		// Ids are section positions, not list indexes, so troubleshooting is 9 although it is the
		// fifth entry.
		List<NavigationMenu.SectionItem> tabs = new ArrayList<>();
		tabs.add(new NavigationMenu.SectionItem(0, CooktopMainActivity.monitorAndControlTitle, true));
		tabs.add(new NavigationMenu.SectionItem(1, CooktopMainActivity.notificationTitle, true));
		tabs.add(new NavigationMenu.SectionItem(2, CooktopMainActivity.notificationHistoryTitle, true));
		tabs.add(new NavigationMenu.SectionItem(6, CooktopMainActivity.productInfoTitle, true));
		tabs.add(new NavigationMenu.SectionItem(9, CooktopMainActivity.troubleshootingTitle, false));
		return tabs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation every restored back stack entry is popped; popBackStack is asynchronous,
		// so the count stays fixed during the loop and one pop is queued per entry. A missing XMPP
		// connection flags a reconnect so onResume shows the reconnecting dialog.
		if(savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			for (int index = 0; index < fm.getBackStackEntryCount(); index++) {
				fm.popBackStack();
			}

			if(XmppManager.getInstance().isConnected() == false) {
				CafeApplication.reconnectPending = true;
			}
		}

		setPageListener(new OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position) {
				showSection(position);
			}
		});

		progressDialog = new ActivityDialog(this, getString(R.string.popup_please_wait), getString(R.string.popup_reconnecting_contents));
		connectivityDialog = new LinkifyDialog(this, R.string.popup_connectivity, R.string.popup_connectivity_contents, R.string.popup_connectivity_OK,
				new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
					}
				});
	}

	@Override
	public void showSection(int position) {
		ScreenTrackingFragment fragment = null;
		String fragmentTag = "";
		// -1 falls through to section 0; the roster listener sets -1 to return to the first
		// section. Each case creates a fragment only when its tag is not visible, so calling
		// showSection(9) twice adds one fragment. Unknown positions change nothing.
		switch(position) {
			case -1:
			case 0:
				currentSection = 0;
				fragmentTag = monitorAndControlTitle;
				fragment = (isFragmentVisible(fragmentTag) == false) ? new CooktopMainFragment() : null;
				break;
			case 1:
				currentSection = 1;
				fragmentTag = notificationTitle;
				fragment = (isFragmentVisible(fragmentTag) == false) ? new NotificationFragment() : null;
				if(fragment != null) {
					Bundle args = new Bundle();
					// Arguments are set before the fragment is added so it can read the product
					// type when created.
					args.putString("productType", "11");
					fragment.setArguments(args);
				}
				break;
			case 2:
				currentSection = 2;
				fragmentTag = notificationHistoryTitle;
				fragment = (isFragmentVisible(fragmentTag) == false) ? new NotificationHistoryFragment() : null;
				break;
			case 6:
				currentSection = 6;
				fragmentTag = productInfoTitle;
				fragment = (isFragmentVisible(fragmentTag) == false) ? new CooktopProductInfoFragment() : null;
				break;
			case 9:
				currentSection = 9;
				fragmentTag = troubleshootingTitle;
				fragment = (isFragmentVisible(fragmentTag) == false) ? new OvenTroubleshootingFragment() : null;
				break;
			default:
				break;
		}

		if(fragment != null) {
			// Uses add, not replace, and no back stack entry, so earlier fragments stay in the
			// frame and the back stack count is unchanged.
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, fragmentTag).commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting selectedPresence makes the first roster update after resume count as a change,
		// and isFirstLoad makes the next cache response reload model information.
		selectedPresence = "";
		isFirstLoad = true;
		XmppManager.getInstance().removeListener(rosterListener);
		ConnectionManager.getInstance().removeListener(connectionListener);
		applianceListLoad.clear();
	}

	@Override
	protected void onResume() {
		XmppManager.getInstance().addListener(rosterListener);
		ConnectionManager.getInstance().addListener(connectionListener);
		applianceListLoad.add(loadApplianceList());

		// A pending reconnect closes the main fragment's popups and shows the reconnecting dialog
		// unless the connectivity dialog is already up.
		if(CafeApplication.reconnectPending == true && connectivityDialog.isShowing() == false) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if(fragment instanceof CooktopMainFragment) {
				CooktopMainFragment main = (CooktopMainFragment)fragment;
				main.dismissPopups();
			}
			progressDialog.show();
		}
		super.onResume();
	}

	private XmppListener rosterListener = new XmppListener() {
		@Override
		public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {
			// This local shadows the selectedJid used by the other callbacks.
			String selectedJid = getIntent().getStringExtra("SelectedJid");

			for (XmppRosterResponse response : rosterList) {
				String presence = response.getPresence();
				// Only the selected appliance is handled, and only when its presence differs from
				// the last one seen, so repeated identical presences are ignored.
				if (response.getJid().equals(selectedJid) && (!presence.equals(selectedPresence))) {
					selectedPresence = presence;

					if (response.getPresence().equals("available")) {
						// While the main fragment reports an update in progress the screen is left
						// alone, but the cache is still requested below.
						if(CooktopMainFragment.updateInProgress == false) {
							if(currentSection != 6) {
								// With an empty back stack the current section is re-shown unless
								// product info is visible; otherwise one back stack entry is
								// popped.
								if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
									if(isFragmentVisible(productInfoTitle) == false) {
										showSection(currentSection);
									}
								}
								else
									getSupportFragmentManager().popBackStack();
							} else {
								onModelInfoUpdated();
							}
						}
						XmppManager.getInstance().requestCache(selectedJid);
					} else {
						// When the appliance is not available and no update is running, any screen
						// but product info switches to troubleshooting; on product info only the
						// section is reset so the next showSection(currentSection) opens section
						// 0.
						if (CooktopMainFragment.updateInProgress == false) {
							if(currentSection != 6) {
								onModelInfoUpdated();
								showSection(9);
							} else {
								currentSection = -1;  //-1 selects the first section again
							}
						} else {
							onModelInfoUpdated();
						}
					}
					updateNavigationDrawer();
				}
			}
		}

		@Override
		public void onReceivedData(XmppDataResponse response) {
			// Only cache responses for the selected appliance count: the first after resume loads
			// model information, later ones just dismiss the reconnecting dialog.
			if(response.getUri().contains("cache") && selectedJid.equals(response.getJid())) {
				cancelCacheTimer();
				selectedPresence = ApplianceRegistry.getInstance().getPresence(selectedJid);

				if (isFirstLoad) {
					loadModelInformation();
					isFirstLoad = false;
				} else {
					onModelInfoUpdated();
				}
			}
		}

		@Override
		public void onError(XmppError error) {
			// Code 7 closes this screen and opens the welcome screen for any jid. Errors for the
			// selected appliance dismiss the reconnecting dialog; during an update only the cache
			// timer is cancelled, code 1 switches to troubleshooting unless on product info, code
			// 0 sets status 8 and shows the no-cache error, other codes do nothing more.
			if (error.getCode() == 7) {
				finish();
				Intent welcome = new Intent(CooktopMainActivity.this, WelcomeActivity.class);
				startActivity(welcome);
			} else if (error.getJid().equalsIgnoreCase(selectedJid)) {
				onModelInfoUpdated();
				if (CooktopMainFragment.updateInProgress) {
					cancelCacheTimer();
				} else if (error.getCode() == 1) {
					cancelCacheTimer();
					if(currentSection != 6) {
						showSection(9);
					}
				} else if (error.getCode() == 0) {
					setStatus(8);
					showNoCacheError();
				}
			}
		}
	};

	private NetworkListener connectionListener = new NetworkListener() {
		@Override
		public void onNetworkAvailable(NetworkEvent event) {
			if(connectivityDialog.isShowing()) {
				connectivityDialog.dismiss();
			}
			// The reconnecting dialog replaces the connectivity dialog only when a loss preceded
			// this event.
			if(progressDialog.isShowing() == false && connected == false) {
				progressDialog.show();
			}
			connected = true;
		}

		@Override
		public void onNetworkLost(NetworkEvent event) {
			// A loss swaps the reconnecting dialog for the connectivity dialog, closes the main
			// fragment's popups and disconnects XMPP, so the next availability event shows the
			// reconnecting dialog.
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if(fragment instanceof CooktopMainFragment) {
				CooktopMainFragment main = (CooktopMainFragment)fragment;
				main.dismissPopups();
			}

			if(connectivityDialog.isShowing() == false) {
				connectivityDialog.show();
			}
			XmppManager.getInstance().disconnect();
			connected = false;
		}
	};

}
