/*
 * Runs the oven's appliance screen: it adds section fragments to the content frame, builds the
 * oven's drawer tabs and reacts to XMPP roster, data and error events and to network changes. The
 * roster listener watches presence changes of the selected jid and moves between the current
 * section and troubleshooting (9), refreshing the drawer each time. Cache replies either load
 * model information or close the waiting dialog through onModelInfoUpdated. Listeners are added in
 * onResume and removed in onPause, and onCreate must have built waitingDialog and
 * connectivityDialog before the network listener fires, since it calls them directly.
 */
package com.ge.cafe.applianceUI.Oven;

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
import com.ge.cafe.applianceUI.NotificationHistoryFragment;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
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

public class OvenMainActivity extends ApplianceMainActivity {

    // static member, dismissed when the activity is destroyed
    private static LinkifyDialog progressDialog = null;
    /**
     * Reset to false in onCreate; nothing in this class sets it to true.
     */
    public boolean initialized = false;

    /**
     * Starts true so the first onNetworkAvailable does not show the waiting dialog; onNetworkLost
     * sets it false, so the next available event does show it.
     */
    private boolean connected = true;

    private ActivityDialog waitingDialog = null;
    private LinkifyDialog connectivityDialog = null;

    /**
     * Holds the subscription from loadApplianceList started in onCreate, so onDestroy can
     * unsubscribe it and no results arrive after the activity is gone.
     */
    private rx.subscriptions.CompositeSubscription applianceListLoad = new rx.subscriptions.CompositeSubscription();

    /**
     * Acts only while the waiting dialog is showing: it dismisses it and starts monitoring, so
     * later calls with the dialog already gone do nothing.
     */
    @Override
    protected void onModelInfoUpdated()
    {
        if(this.waitingDialog != null && this.waitingDialog.isShowing()) {
            this.waitingDialog.dismiss();
            this.maybeStartMonitoring();
        }
    }


    // Nav Drawer Section Information
    public static List<NavigationMenu.SectionItem> buildNavigationItems(String jid) {
        // The ids are the section numbers that showSection switches on. Troubleshooting (9)
        // is the only tab with enabled false, so it is the sole tab in the drawer while the oven
        // is not available. A fresh list is built on every call, so entries never share SectionItem
        // objects.
        List<NavigationMenu.SectionItem> menuItem2s = new ArrayList<>();
        menuItem2s.add(new NavigationMenu.SectionItem(0, monitorAndControlTitle, true));
        menuItem2s.add(new NavigationMenu.SectionItem(1, notificationTitle, true));
        menuItem2s.add(new NavigationMenu.SectionItem(2, notificationHistoryTitle, true));
        menuItem2s.add(new NavigationMenu.SectionItem(3, productSettingsTitle, true));
        menuItem2s.add(new NavigationMenu.SectionItem(6, productInfoTitle, true));
        // Nest (8) is offered only when the oven's model has the "nest" feature enabled.
        if ("enabled".equals(ApplianceRegistry.getInstance().getFeature(jid, "nest"))) {
            menuItem2s.add(new NavigationMenu.SectionItem(8, workingWithNestTitle, true));
        }
        menuItem2s.add(new NavigationMenu.SectionItem(9, troubleshootingTitle, false));
        return menuItem2s;
    }

    /*
     *
     *  Listener for Xmpp, Network Connection and Appliance information
     *
     */
    // XMPP Listener
    private XmppListener rosterListener = new XmppListener() {

        // Reacts only when the presence of the jid from the SelectedJid extra differs from
        // selectedPresence; for example, a roster that repeats "available" for the same jid
        // changes nothing and the drawer is not rebuilt.
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> roster) {

            // get the Jid from the intent
            String jid = getIntent().getStringExtra("SelectedJid");

            for (XmppRosterResponse item : roster) {
                String presence = item.getPresence();

                if (item.getJid().equals(jid) && !presence.equals(selectedPresence)) {
                    selectedPresence = presence;
                    if (item.getPresence().equals("available")) {
                        // Don't do it if Oven is on update mode
                        if (!OvenMainFragment.updatingFlag){
                            // Coming back online on product info (6) only closes the waiting
                            // dialog. Other sections are reopened only when the back stack is
                            // empty and product info is not visible.
                            if (currentSection != 6) {
                                if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() == 0 && !isFragmentVisible(productInfoTitle)) {
                                    showSection(currentSection);
                                }
                            }
                            else {
                                onModelInfoUpdated();
                            }
                        }
                        // Asks for the appliance cache again; the reply comes back through
                        // onReceivedData.
                        XmppManager.getInstance().requestCache(jid);
                    }
                    else
                    {
                        if(!OvenMainFragment.updatingFlag) {
                            // Offline outside product info goes to troubleshooting. On product
                            // info, -1 no longer equals 6 and opens monitor and control in
                            // showSection, so the return to available reopens that tab.
                            if(currentSection != 6) {
                                onModelInfoUpdated();
                                showSection(9);
                            } else {
                                currentSection = -1;
                            }
                        } else {
                            onModelInfoUpdated();
                        }


                    }
                    // Runs in every branch once the selected jid's presence has changed, so the
                    // drawer reflects the new presence.
                    updateNavigationDrawer();
                }
            }

        }

        // Only cache replies for the selected jid count. The timer is cancelled first; the first
        // reply after creation or onPause loads model information, and later ones close the
        // waiting dialog.
        @Override
        public void onReceivedData(XmppDataResponse data) {
            String jid = data.getUri();
            if ((jid.contains("cache")) && selectedJid.equals(data.getJid())) {
                cancelCacheTimer();
                selectedPresence = ApplianceRegistry.getInstance().getPresence(selectedJid);
                if(isFirstLoad) {
                    loadModelInformation();
                    isFirstLoad = false;
                }
                else {
                    onModelInfoUpdated();
                }
            }
        }

        @Override
        public void onError(XmppError commandError) {
            // Code 7 leaves this screen for WelcomeActivity whichever jid the error names.
            if (commandError.getCode() == 7) {
                OvenMainActivity.this.finish();
                Intent launchApp = new Intent(OvenMainActivity.this, WelcomeActivity.class);
                startActivity(launchApp);
            }
            else if (commandError.getJid().equalsIgnoreCase(selectedJid)) {

                // Any error for the selected jid closes the waiting dialog first. During an update
                // only the cache timer stops; code 1 also opens troubleshooting unless product
                // info is shown; code 0 sets status 8 and shows the no-cache error unless
                // troubleshooting is already visible.
                onModelInfoUpdated();

                if(OvenMainFragment.updatingFlag)
                {
                    cancelCacheTimer();
                }
                else if (commandError.getCode() == 1)
                {
                    cancelCacheTimer();
                    if(currentSection != 6)
                    {
                        showSection(9);
                    }
                }
                else if (commandError.getCode() == 0)
                {
                    if(!isFragmentVisible(troubleshootingTitle))
                    {
                        setStatus(8);
                        showNoCacheError();
                    }
                }
            }
        }

    };

    // Network Connection Listener
    private NetworkListener connectionListener = new NetworkListener() {

        // The waiting dialog appears only if an earlier onNetworkLost cleared connected and the
        // dialog is not already up.
        @Override
        public void onNetworkAvailable(NetworkEvent networkEvent) {



            // Dismiss the No Connectivity Dialog and Show Connecting Dialog
            if (connectivityDialog.isShowing())
                connectivityDialog.dismiss();


            if (!waitingDialog.isShowing() && !connected)
                waitingDialog.show();


            connected = true;
        }

        // Closes the waiting dialog and, if the content frame holds an OvenMainFragment, that
        // fragment's own dialogs, so only the connectivity dialog stays. XMPP is then disconnected
        // and connected cleared for onNetworkAvailable.
        @Override
        public void onNetworkLost(NetworkEvent networkEvent) {

            // update the notification history
            Fragment notificationHistoryFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }

            if(notificationHistoryFragment instanceof OvenMainFragment) {
                ((OvenMainFragment) notificationHistoryFragment).dismissDialogs();
            }

            // Show the No Connectivity Dialog
            if (!connectivityDialog.isShowing())
                connectivityDialog.show();


            XmppManager.getInstance().disconnect();

            connected = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On restore, the back stack is dropped so sections are rebuilt by showSection. A
        // missing XMPP connection is flagged for onResume to handle.
        if (savedInstanceState != null) {
            // prepare to pop all the fragments off the back stack
            FragmentManager fragmentManager = getSupportFragmentManager();

            // popBackStack is asynchronous, so the count read in the loop condition does not drop
            // while looping and one pop is queued per entry.
            for (int i=0; i< fragmentManager.getBackStackEntryCount(); i++) {

                // pop everything off the stack
                fragmentManager.popBackStack();
            }

            if(!XmppManager.getInstance().isConnected()) {
                CafeApplication.reconnectPending = true;
            }
        }

        //
        //  OnPageSelectedInterface access place (instance)
        //
        OnPageSelectedListener onPageSelectedListener = new OnPageSelectedListener() {

            // Passes the selected position unchanged to showSection, which treats it as a section
            // id.
            @Override
            public void onPageSelected(int position) {
                OvenMainActivity.this.showSection(position);
            }
        };

        setPageListener(onPageSelectedListener);

        //
        // Waiting Dialog
        //
        waitingDialog = new ActivityDialog(this,
                getString(R.string.popup_please_wait),
                getString(R.string.popup_waiting_content_communicate_with_appliance));

        //
        // Connectivity Dialog
        //
        connectivityDialog = new LinkifyDialog(this,
                R.string.popup_connectivity,
                R.string.popup_connectivity_contents,
                R.string.popup_connectivity_OK,
                new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {

                    // Confirming the connectivity dialog finishes this activity.
                    @Override
                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        // Close App
                        OvenMainActivity.this.finish();
                    }
                });

        // Initialize
        initialized = false;

        applianceListLoad.add(loadApplianceList());


    }

    public void selectNavigationItem(int itemId) {
        navigationDrawer.selectAppliance(itemId);
    }



    /**
     * Maps a section id to a fragment and adds it to the content frame tagged with the section
     * title, skipping it when that title is already visible so a section is not added twice. -1
     * falls through to 0 and unknown ids add nothing. Troubleshooting (9) leaves currentSection
     * unchanged, so the roster listener reopens the earlier section when the oven is available
     * again.
     */
    @Override
    public void showSection(int position) {
        String title = "";
        // update the fragment container
        ScreenTrackingFragment fragment = null;

        switch (position) {
            case -1:
            case 0:
                currentSection = 0;
                title = monitorAndControlTitle;
                if(!isFragmentVisible(title))
                {
                    fragment = new OvenMainFragment();
                }

                break;

            case 1:
                currentSection = 1;
                title = notificationTitle;
                if(!isFragmentVisible(title))
                {
                    fragment = new OvenNotificationFragment();
                }

                break;

            case 2:
                currentSection = 2;
                title = notificationHistoryTitle;
                if(!isFragmentVisible(title))
                {
                    fragment = new NotificationHistoryFragment();
                }


                break;

            case 3:
                currentSection = 3;
                title = productSettingsTitle;
                if(!isFragmentVisible(title))
                {
                    fragment = new OvenProductSettingsFragment();
                }


                break;

            case 6:
                currentSection = 6;
                title = productInfoTitle;
                if(!isFragmentVisible(title))
                {
                    fragment = new OvenProductInfoFragment();
                }

                break;

            case 8:
                currentSection = 8;
                title = workingWithNestTitle;
                if(!isFragmentVisible(title))
                {
                    fragment = new OvenNestFragment();
                }

                break;

            case 9:
                title = troubleshootingTitle;
                if(!isFragmentVisible(title))
                {
                        fragment = new OvenTroubleshootingFragment();
                }


                break;

            default:
                break;

        }

        // replace/add the proper fragment
        if (fragment != null) {
            // Uses add without addToBackStack, so fragments already in content_frame stay and the
            // back stack count checked in onRosterUpdated does not grow.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, title).commit();
        }
    }




    /**
     * Clearing selectedPresence makes the first roster update after onResume count as a change,
     * and isFirstLoad makes the next cache reply reload model information.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // reset this
        selectedPresence = "";
        isFirstLoad = true;

        // remove the xmpp listener
        XmppManager.getInstance().removeListener(rosterListener);
        ConnectionManager.getInstance().removeListener(connectionListener);
    }


    @Override
    protected void onResume() {

        XmppManager.getInstance().addListener(rosterListener);
        ConnectionManager.getInstance().addListener(connectionListener);

        // When a reconnect is pending, such as after onCreate restored without an XMPP connection,
        // the waiting dialog is shown unless the connectivity dialog already is, after closing the
        // main fragment's own dialogs.
        if (CafeApplication.reconnectPending)
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if(!connectivityDialog.isShowing()) {

                if(fragment instanceof OvenMainFragment) {
                    ((OvenMainFragment) fragment).dismissDialogs();
                }
                waitingDialog.show();
            }
        }

        // Call the superclass OnResume()
        super.onResume();

    }

    @Override
    protected void onDestroy() {

        // progressDialog is static, so it is dismissed and cleared here to keep it from outliving
        // this activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        this.applianceListLoad.unsubscribe();

        super.onDestroy();
    }
}
