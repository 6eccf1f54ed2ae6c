/*
 * Hosts the fridge screens, switching between section fragments and reacting to appliance presence
 * and network changes. onCreate starts two background cloud requests, one for hot-water schedules
 * and one for the timezone list. Their results are stored in the shared fields primarySchedule,
 * secondarySchedule and timezones, a selected timezone index is then chosen, and the visible main
 * or schedule fragment is refreshed. Listeners registered in onResume and removed in onPause turn
 * roster presence, cache data, errors and network loss into section changes and into showing or
 * dismissing the reconnecting and connectivity dialogs.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.ModeValue;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
import com.ge.cafe.applianceUI.NotificationHistoryFragment;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.timezone.TimeZoneOffset;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.connection.NetworkEvent;
import com.ge.commonframework.connection.NetworkListener;
import com.ge.commonframework.https.HttpsCloudConnect;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.ResponseData;
import com.ge.commonframework.systemUtility.DeviceInfo;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * This activity represents the homepage for fridge appliance
 */

public class FridgeMainActivity extends ApplianceMainActivity {

    private static LinkifyDialog activeDialog = null;

    /**
     * Each flag becomes true only when a 200 response has been applied; onCreate resets both
     * before the requests start.
     */
    public boolean scheduleLoaded = false;
    public boolean timezonesLoaded = false;
    /**
     * Filled by applySchedule from entries whose names contain "1" and "2". When both are null,
     * timezone selection falls back to the device zone.
     */
    public ScheduleEntry primarySchedule = null;
    public ScheduleEntry secondarySchedule = null;
    
    /**
     * Entries from the timezone response, appended in response order; computeOffsetRange treats
     * the first and last entries as the offset bounds.
     */
    protected ArrayList<TimeZoneOffset> timezones = new ArrayList<TimeZoneOffset>();
    /**
     * Index into timezones. It stays -1 until chooseSelectedTimezone finds a match, and
     * getSelectedTimezone reads it directly.
     */
    protected int selectedTimezoneIndex = -1;

    /**
     * Whole-hour offsets taken from the first and last entries of timezones by computeOffsetRange.
     */
    private int lastOffset = 0;
    private int firstOffset = 0;
    /**
     * Upper bound, in hours, of the offset band that maps an unmatched device zone to the first
     * list entry; see computeOffsetRange.
     */
    private int wrapOffset = 0;
    /**
     * Starts true, so the first network-available event does not show the reconnecting dialog;
     * only a loss followed by a return does.
     */
    private boolean isConnected = true;
    private ActivityDialog reconnectingDialog = null;
    private LinkifyDialog connectivityDialog = null;
    /**
     * Holds the appliance list subscription so onDestroy can unsubscribe it.
     */
    private CompositeSubscription applianceListLoad = new CompositeSubscription();

    /**
     * Hides the reconnecting dialog if it is showing.
     */
    @Override
    protected void onModelInfoUpdated() {
        // Called when cache data or an error arrives for the selected appliance, ending the
        // reconnecting wait. Monitoring restarts only when the dialog was actually visible.
        if (reconnectingDialog != null) {
            if (reconnectingDialog.isShowing()) {
                reconnectingDialog.dismiss();
                maybeStartMonitoring();
            }
        }
    }

    /**
     * Item ids match the cases in showSection. Ids 7 and 8 are not used, and troubleshooting
     * (9) is added with its flag false.
     */
    public static List<NavigationMenu.SectionItem> buildNavigationItems() {
        List<NavigationMenu.SectionItem> menuItems = new ArrayList<>();

        menuItems.add(new NavigationMenu.SectionItem(0, ApplianceMainActivity.monitorAndControlTitle, true));
        menuItems.add(new NavigationMenu.SectionItem(1, ApplianceMainActivity.notificationTitle, true));
        menuItems.add(new NavigationMenu.SectionItem(2, ApplianceMainActivity.notificationHistoryTitle, true));
        menuItems.add(new NavigationMenu.SectionItem(3, ApplianceMainActivity.productSettingsTitle, true));
        menuItems.add(new NavigationMenu.SectionItem(4, ApplianceMainActivity.orderFilterTitle, true));
        menuItems.add(new NavigationMenu.SectionItem(5, ApplianceMainActivity.useAndCareManualsTitle, true));
        menuItems.add(new NavigationMenu.SectionItem(6, ApplianceMainActivity.productInfoTitle, true));
        menuItems.add(new NavigationMenu.SectionItem(9, ApplianceMainActivity.troubleshootingTitle, false));

        return menuItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // On recreation, one back-stack pop is queued per entry. popBackStack is asynchronous, so
        // the count checked by the loop stays the same while it runs. If XMPP is down, a reconnect
        // is flagged for onResume.
        if (savedInstanceState != null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }

            if (!XmppManager.getInstance().isConnected()) {
                CafeApplication.reconnectPending = true;
            }
        }

        super.setPageListener(new OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                showSection(position);
            }
        });

        // Starts on the main section; the page listener routes later selections to showSection.
        currentSection = 0;
        reconnectingDialog = new ActivityDialog(this,
                getString(R.string.popup_please_wait),
                getString(R.string.popup_reconnecting_contents));

        connectivityDialog = new LinkifyDialog(this,
                R.string.popup_connectivity,
                R.string.popup_connectivity_contents,
                R.string.popup_connectivity_OK,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }
                });

        // request schedule and timezone information
        scheduleLoaded = false;
        timezonesLoaded = false;

        applianceListLoad.add(loadApplianceList());

        fetchScheduleAndTimezones();
    }

    /**
     * Fetch schedule and timezone information from Cloud.
     */
    private void fetchScheduleAndTimezones()
    {
        /* request schedule information from the cloud */
        HttpsCloudConnect connect = new HttpsCloudConnect(getApplicationContext(), EndpointConfig.getApplianceUrl());
        // Both requests run as AsyncTasks started from the main thread. Their results are applied
        // in onPostExecute on the main thread, which is where the shared fields are written.
        FridgeMainActivity.GetScheduleTask getScheduleTask = new FridgeMainActivity.GetScheduleTask();

        getScheduleTask.execute(connect);

        /* request timezone information from the cloud */
        connect = new HttpsCloudConnect(getApplicationContext(), EndpointConfig.getTimezoneUrl());

        // The timezone task builds its own connection in onPreExecute and makes its request
        // through that one.
        GetTimezoneTask getTimezoneTask = new GetTimezoneTask();
        getTimezoneTask.execute(connect);
    }

    /**
     * Load different fragment views based on the selection
     * @param selection the menu item which user selects
     */
    @Override
    public void showSection(int selection) {
        ScreenTrackingFragment fragment = null;
        String title = "";
        switch (selection) {
            // Case -1 is set by the roster listener when presence is lost on the product info
            // section, so the next return of presence lands on the main section.
            case -1:
            case 0:
                currentSection = 0;
                title = ApplianceMainActivity.monitorAndControlTitle;
                // Fragments are added, not replaced, under the title as tag and without a
                // back-stack entry. A fragment is built only when isFragmentVisible(title) is
                // false.
                if (!isFragmentVisible(title))
                    fragment = new FridgeMainFragment();
                break;

            case 1:
                currentSection = 1;
                title = ApplianceMainActivity.notificationTitle;
                if (!isFragmentVisible(title))
                    fragment = new NotificationSettingsFragment();
                break;

            case 2:
                currentSection = 2;
                title = ApplianceMainActivity.notificationHistoryTitle;
                if (!isFragmentVisible(title))
                    fragment = new NotificationHistoryFragment();
                break;

            case 3:
                currentSection = 3;
                title = ApplianceMainActivity.productSettingsTitle;
                if (!isFragmentVisible(title))
                    fragment = new ProductSettingsFragment();
                break;

            case 4:
                // Cases 4 and 5 open an external view and leave currentSection and the shown
                // fragment unchanged.
                String url = getOrderFilterUrl();
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;

            case 5:
                title = ApplianceMainActivity.useAndCareManualsTitle;
                String modelId = DeviceInfo.buildQrUrl(selectedJid);
                // Nothing opens when no URL can be built for the selected appliance.
                if (modelId != null && !modelId.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(modelId)));
                }
                break;

            case 6:
                currentSection = 6;
                title = ApplianceMainActivity.productInfoTitle;
                if (!isFragmentVisible(title))
                    fragment = new ProductInfoFragment();
                break;
            // Troubleshooting keeps currentSection as it was, so a later return of presence shows
            // the section the user had before.
            case 9:
                title = ApplianceMainActivity.troubleshootingTitle;
                if (!isFragmentVisible(title))
                    fragment = new FridgeTroubleshootingFragment();
                break;
            default:
                break;
        }

        // Show the selected fragment
        if (fragment != null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, fragment, title);
            ft.commit();
        }
    }

    private String getOrderFilterUrl() {
        String url = "";
        Intent intent = getIntent();
        // The appliance id comes from the launching intent's SelectedJid extra, not from the
        // selectedJid field.
        String jid  = intent.getStringExtra("SelectedJid");

        // The decoded value picks the product page: 0 or 1 use the rpwfe link, and any other value
        // uses the mwfp link. Both links get the same query suffix.
        ModeValue modeValue = (ModeValue) StatusDecoder.decode(jid, "0x1019");

        switch (modeValue.value) {
            case 0:
            case 1:
                url = getResources().getString(R.string.url_order_filter_rpwfe) + "?&Omni_key=ConnectedAPP";
                break;
            default:
                url = getResources().getString(R.string.url_order_filter_mwfp) + "?&Omni_key=ConnectedAPP";
                break;
        }

        return url;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the remembered presence makes the next roster update for this appliance count
        // as a change. Resetting isFirstLoad makes the next cache response load model information
        // again.
        selectedPresence = "";
        isFirstLoad = true;
        XmppManager xmppManager = XmppManager.getInstance();
        // Listeners are removed here and re-added in onResume, so events are handled only while
        // the activity is in the foreground.
        xmppManager.removeListener(xmppListener);
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    protected void onResume() {
        XmppManager xmppManager = XmppManager.getInstance();
        xmppManager.addListener(xmppListener);
        ConnectionManager.getInstance().addListener(connectionListener);

        // A reconnect flagged during recreation shows the reconnecting dialog unless the
        // connectivity dialog is already up. Popups in the main fragment are closed first.
        if (CafeApplication.reconnectPending && !connectivityDialog.isShowing()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof FridgeMainFragment) {
                ((FridgeMainFragment) fragment).dismissAllPopups();
            }

            reconnectingDialog.show();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        // Ends the appliance list subscription started in onCreate.
        applianceListLoad.unsubscribe();

        super.onDestroy();
    }

    /**
     * Derives the offset bounds used for automatic timezone selection.
     */
    private void computeOffsetRange()
    {
        // Needs at least one entry. An empty list throws here, and applyTimezones catches that
        // before timezonesLoaded is set.
        firstOffset = timezones.get(0).offset;
        lastOffset = timezones.get(timezones.size()-1).offset;
        // The band's upper end is 12 hours past the last offset plus half the first-to-last span,
        // truncated. For first -10 and last -4: 12 + (-4) + (int)(6/2.0) = 11, which is not above
        // 12 and so stays 11.
        wrapOffset = 12 + lastOffset + (int)(Math.abs(lastOffset - firstOffset)/2.0);

        // Results above 12 are reduced by 24. For example, first 1 and last 4 give 12 + 4 + 1 =
        // 17, which becomes -7.
        if (wrapOffset > 12) {
            wrapOffset -= 24;
        }
    }

    /**
     * Select current time zone.
     */
    private void chooseSelectedTimezone()
    {
        /* select the primary or secondary schedule for the timezone to be displayed */
        if ((primarySchedule == null) && (secondarySchedule == null)) {
            /* neither schedule loaded - use the device's timezone */
            selectTimezoneFromDevice();
        }
        else {
            selectTimezoneFromSchedule();
        }
    }

    /**
     * Select from the default device display timezone.
     */
    private void selectTimezoneFromDevice()
    {
        TimeZone displayTimezone = TimeZone.getDefault();
        String identifier = displayTimezone.getID();
        // The raw offset excludes daylight saving and is truncated to whole hours; a +5:30 zone
        // (19,800,000 ms) gives 5.
        int deviceOffset = (int) TimeUnit.HOURS.convert(displayTimezone.getRawOffset(), TimeUnit.MILLISECONDS);
        int zoneIndex;
        boolean isTimezoneFound = false;

        /* match the device timezone id first, then its raw offset */
        for (zoneIndex = 0; zoneIndex < (timezones.size()); zoneIndex++) {
            // An exact id match wins even when another entry has the same offset.
            if (timezones.get(zoneIndex).timezone.equals(identifier)) {
                selectedTimezoneIndex = zoneIndex;
                isTimezoneFound = true;
                break;
            }
        }

        if (!isTimezoneFound) {
            // Otherwise the first entry whose whole-hour offset equals the device's is used.
            for (zoneIndex = 0; zoneIndex < (timezones.size()); zoneIndex += 1) {
                if (timezones.get(zoneIndex).offset == deviceOffset) {
                    selectedTimezoneIndex = zoneIndex;
                    isTimezoneFound = true;
                    break;
                }
            }
        }

        if (!isTimezoneFound) {
            // With no match, the device offset picks an end of the list. With firstOffset -10 and
            // wrapOffset 11, offset 2 lies strictly between them and selects index 0, while -11 or
            // 11 selects the last index.
            if ((firstOffset < deviceOffset) && (deviceOffset < wrapOffset)) {
                selectedTimezoneIndex = 0;
            }
            else {
                selectedTimezoneIndex = timezones.size() - 1;
            }
        }
    }

    /**
     * Select from the schedule timezone.
     */
    private void selectTimezoneFromSchedule()
    {
        /* select the primary or secondary schedule for the timezone to be displayed */
        ScheduleEntry selectedSchedule = (primarySchedule != null) ? primarySchedule : secondarySchedule;

        for (int zoneIndex = 0; zoneIndex < timezones.size(); zoneIndex++) {
            // If no entry carries the schedule's timezone, selectedTimezoneIndex keeps its prior
            // value, which is -1 before any selection.
            if (timezones.get(zoneIndex).timezone.equals(selectedSchedule.timezone)) {
                selectedTimezoneIndex = zoneIndex;
                break;
            }
        }
    }

    /**
     * Get currently selected timezone.
     */
    protected TimeZoneOffset getSelectedTimezone()
    {
        // Callers need a chosen index; with -1 this get throws.
        return timezones.get(selectedTimezoneIndex);
    }

    /****************************************************************************/
    /**
     *  AsyncTask class to get schedule information (make a https request on a backend thread)
     *
     */

    public class GetScheduleTask extends AsyncTask <HttpsCloudConnect, String, ResponseData> {

        final String logTag = "AsyncTaskGetSchedule: ";
        JSONObject response = null;
        @Override
        protected ResponseData doInBackground(HttpsCloudConnect... params) {
            // Runs on a worker thread; the result goes to applySchedule on the main thread.
            return fetchSchedule(params);
        }

        @Override
        protected void onPostExecute(ResponseData result) {
            applySchedule(result);
        }

        protected ResponseData fetchSchedule(HttpsCloudConnect... params)
        {
            Intent intent = getIntent();
            String jid  = intent.getStringExtra("SelectedJid");
            // The vendor id is the part of the id before the first underscore, upper-cased: for
            // "ab12_xyz" it is "AB12".
            String vendorId = jid.split("_")[0].toUpperCase();
            ResponseData responseData = params[0].getHotWaterSchedule(vendorId);
            int statusCode = responseData.getStatus();

            if (statusCode != 200) {
                // On 401 a new token is requested, and the schedule is fetched once more only if
                // that request returned 200. Otherwise the token response itself is returned, so
                // its status decides what applySchedule does.
                if (statusCode == 401) {
                    // request the token
                    HttpsOAuthConnect oAuthConnect = new HttpsOAuthConnect();
                    responseData = oAuthConnect.requestGeToken();
                    statusCode = responseData.getStatus();

                    if (statusCode == 200) { // retry after a successful token request
                        responseData = params[0].getHotWaterSchedule(vendorId);
                        statusCode = responseData.getStatus();

                        if (statusCode == 200) {
                        }
                    }
                }
            }

            return responseData;
        }

        protected void applySchedule(ResponseData responseData)
        {
            int status =  responseData.getStatus();

            // Status 1000 opens the certificate screen and 401 opens the welcome screen. Any other
            // non-200 status is ignored and leaves scheduleLoaded false.
            switch (status) {
                case 200:
                    try {
                        response = new JSONObject(responseData.getData());
                        JSONArray items = new JSONArray(response.get("items").toString());
                        JSONObject scheduleJSONObject = null;

                        /* select the first and second schedules from the set */
                        primarySchedule = null;
                        secondarySchedule = null;
                        for (int scheduleCount = 0; scheduleCount < items.length(); scheduleCount++) {
                            scheduleJSONObject = items.getJSONObject(scheduleCount);
                            ScheduleEntry schedule = new ScheduleEntry(scheduleJSONObject);

                            // Later entries overwrite earlier ones. A name containing both digits,
                            // such as "12", counts as primary.
                            if (schedule.name.contains("1")) {
                                primarySchedule = schedule;
                            }
                            else if (schedule.name.contains("2")) {
                                secondarySchedule = schedule;
                            }
                        }
                    }
                    catch (Exception e) {
                        /* received invalid schedule */
                    }

                    /* notify that schedule is loaded */
                    scheduleLoaded = true;

                    /* refresh the visible view with the loaded schedule */
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    // Only the main fridge fragment and the hot-water schedule fragment are told
                    // about the new data.
                    if (fragment instanceof FridgeMainFragment) {
                        FridgeMainFragment fridgeFragment = (FridgeMainFragment) fragment;
                        fridgeFragment.refresh(false);
                    }
                    else if (fragment instanceof FridgeHotWaterScheduleFragment) {
                        FridgeHotWaterScheduleFragment scheduleFragment = (FridgeHotWaterScheduleFragment) fragment;
                        scheduleFragment.updateView();
                    }
                    break;

                case 1000: // certificate check failed
                    Intent invalidIntent = new Intent(FridgeMainActivity.this, InvalidCertificateActivity.class);
                    startActivity(invalidIntent);
                    break;

                case 401:
                    // unauthorized, start launch activity
                    Intent launchIntent = new Intent(FridgeMainActivity.this, WelcomeActivity.class);
                    startActivity(launchIntent);
                    break;

                default:
                    break;
            }

        }

    } // endClass GetSchedule

    /****************************************************************************/
    /**
     *  AsyncTask class to get timezone information (make https request on a background thread)
     *
     */

    public class GetTimezoneTask extends AsyncTask <HttpsCloudConnect, String, ResponseData> {

        final String logTag = "AsyncTaskGetTimezone.";
        HttpsCloudConnect cloudConnect;
        JSONObject response = null;

        @Override
        protected ResponseData doInBackground(HttpsCloudConnect... params) {
            return fetchTimezones(params);
        }

        @Override
        protected void onPostExecute(ResponseData result) {
            applyTimezones(result);
        }

        @Override
        protected void onPreExecute() {
            // Creates the connection used by fetchTimezones; this runs on the main thread before
            // doInBackground.
            cloudConnect = new HttpsCloudConnect(CafeApplication.getAppContext(), EndpointConfig.getTimezoneUrl());
        }

        protected ResponseData fetchTimezones(HttpsCloudConnect... params)
        {
            ResponseData responseData = cloudConnect.getListTimeZones();
            int statusCode = responseData.getStatus();

            if (statusCode != 200) {
                // Same single-retry rule as fetchSchedule: a 401 triggers one token request, and
                // only a 200 from that request leads to a second listing call.
                if (statusCode == 401) {
                    // request the token
                    HttpsOAuthConnect oAuthConnect = new HttpsOAuthConnect(null);
                    responseData = oAuthConnect.requestGeToken();
                    statusCode = responseData.getStatus();

                    if (statusCode == 200) { // retry after a successful token request
                        responseData = cloudConnect.getListTimeZones();
                    }
                }
            }

            return responseData;
        }

        protected void applyTimezones(ResponseData responseData)
        {
            int status =  responseData.getStatus();

            switch (status) {
                case 200:
                    try {
                        response = new JSONObject(responseData.getData());
                        JSONArray items = new JSONArray(response.get("items").toString());
                        JSONObject json = null;

                        for (int timezoneCount = 0; timezoneCount < items.length(); timezoneCount++) {
                            json = items.getJSONObject(timezoneCount);
                            TimeZoneOffset timezone = new TimeZoneOffset(json);

                            // Entries are appended in response order after any entries already
                            // held.
                            timezones.add(timezone);
                        }

                        // The range is computed first because the fallback in
                        // selectTimezoneFromDevice reads firstOffset and wrapOffset. Selection
                        // then uses whichever schedules applySchedule has stored by now, or the
                        // device zone if there are none.
                        computeOffsetRange();
                        chooseSelectedTimezone();

                        /* notify that timezones are loaded */
                        timezonesLoaded = true;

                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        if (fragment instanceof FridgeMainFragment) {
                            FridgeMainFragment fridgeFragment = (FridgeMainFragment) fragment;
                            fridgeFragment.refresh(false);
                        }
                        else if (fragment instanceof FridgeHotWaterScheduleFragment) {
                            FridgeHotWaterScheduleFragment scheduleFragment = (FridgeHotWaterScheduleFragment) fragment;
                            scheduleFragment.updateView();
                        }
                    }
                    catch (Exception e) {
                    }
                    break;

                case 1000: // certificate check failed
                    Intent invalidIntent = new Intent(FridgeMainActivity.this, InvalidCertificateActivity.class);
                    startActivity(invalidIntent);
                    break;

                case 401:
                    // unauthorized, start launch activity
                    Intent launchIntent = new Intent(FridgeMainActivity.this, WelcomeActivity.class);
                    startActivity(launchIntent);
                    break;

                default:
                    break;
            }


        }

    } // endClass GetTimezone

    /**
     * Keeps a watch to verify if the refrigerator is connected or not
     */
     private XmppListener xmppListener = new XmppListener() {
     
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> xmssArrayList) {
            // Adding or changing a Appliance on the roster
    
            for (XmppRosterResponse response : xmssArrayList) {
                // Despite its name, this holds the entry's presence string.
                final String newJID = response.getPresence();
                // Only a presence change for the selected appliance is acted on; repeated updates
                // with the same presence are skipped.
                if (response.getJid().equals(selectedJid) && !newJID.equals(selectedPresence)) {
                               
                    selectedPresence = newJID;
    
                    String result = response.getPresence();
                    if (result.equals("available")) {
    
                        // While the main fragment reports an update in progress, no section change
                        // happens, but the cache request below still goes out.
                        if (!FridgeMainFragment.isUpdating) {
                            if (currentSection != 6) {
                                // With an empty back stack, an open troubleshooting dialog is
                                // closed and the remembered section is shown again unless product
                                // info is visible. With entries on the stack, one is popped
                                // instead.
                                if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                    if (isFragmentVisible(troubleshootingTitle)) {
                                        FridgeTroubleshootingFragment fragment = (FridgeTroubleshootingFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                                        fragment.dismissDialog();
                                    }

                                    if (!isFragmentVisible(productInfoTitle))
                                    	showSection(currentSection);
                                }
                                else {
                                    getSupportFragmentManager().popBackStack();
                                }
                            }
                            else {
                                // On the product info section, only the reconnecting dialog is
                                // dismissed.
                                onModelInfoUpdated();
                            }
                        }
    
                        XmppManager.getInstance().requestCache(selectedJid);
                    }
                    else {
                        if (!FridgeMainFragment.isUpdating) {
                            // Losing presence moves to troubleshooting, except on product info.
                            // There currentSection becomes -1, so the next available presence
                            // shows the main section through case -1.
                            if (currentSection != 6) {
                                onModelInfoUpdated();
                                showSection(9);
                            }
                            else {
                                currentSection = -1;
                            }
                        }
                        else
                            onModelInfoUpdated();
                    }
                
                    // Runs after every handled presence change, whichever branch was taken.
                    updateNavigationDrawer();

                }

            }
        } // onRosterUpdated

        @Override
        public void onReceivedData(XmppDataResponse response) {
            // Update data on screen
                if (response.getUri().contains("cache") && selectedJid.equals(response.getJid())) {
                
                    cancelCacheTimer();
                    selectedPresence = ApplianceRegistry.getInstance().getPresence(selectedJid);
            
                    // The first cache after onCreate or onPause loads model information; later
                    // ones only end the reconnecting wait.
                    if (isFirstLoad) {
                        loadModelInformation();
                        isFirstLoad = false;
                    }
                    else
                        onModelInfoUpdated();
                }
        }

        @Override
        public void onError(XmppError error) {

            // The id is compared without case, unlike the roster check. The reconnecting dialog is
            // closed for any error on this appliance, even during an update.
            if (error.getJid().equalsIgnoreCase(selectedJid)) {

                onModelInfoUpdated();

                if (!FridgeMainFragment.isUpdating) {

                    // Codes 1, 7 and 0 each get their own handling, and other codes do nothing
                    // more. Code 1 moves to troubleshooting, 7 returns to the welcome screen, and
                    // 0 shows the no-cache error unless troubleshooting is already visible.
                    if (error.getCode() == 1) {
                        cancelCacheTimer();
                        showSection(9);

                    }
                    else if (error.getCode() == 7) {
                        // close this screen and restart from the welcome screen
                        finish();
                        Intent launchIntent = new Intent(FridgeMainActivity.this, WelcomeActivity.class);
                        startActivity(launchIntent);

                    }
                    else if (error.getCode() == 0) {
                        if (!FridgeMainFragment.isUpdating && !isFragmentVisible(troubleshootingTitle)) {
                            setStatus(8);
                            showNoCacheError();
                        }
                    }
                }
            }
        }
        
    };
    
    /**
     * Keeps a watch to verify if the refrigerator is connected or not via Wifi
     */
    private NetworkListener connectionListener = new NetworkListener() {
        @Override
        public void onNetworkAvailable(NetworkEvent event) {
            // A returning network clears the connectivity dialog. It shows the reconnecting dialog
            // only after a recorded loss, and onModelInfoUpdated later dismisses that dialog.
            if (connectivityDialog.isShowing()) {
                connectivityDialog.dismiss();
            }

            if (!reconnectingDialog.isShowing() && !isConnected) {
                reconnectingDialog.show();
            }

            isConnected = true;
        }

        @Override
        public void onNetworkLost(NetworkEvent event) {
            if (reconnectingDialog.isShowing()) {
                reconnectingDialog.dismiss();
            }

            // Popups in the main fragment are closed before the connectivity dialog appears.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof FridgeMainFragment) {
                FridgeMainFragment mainFragment = (FridgeMainFragment) fragment;

                mainFragment.dismissPopups();
            }

            if (!connectivityDialog.isShowing()) {
                connectivityDialog.show();
            }

            // The XMPP link is dropped on loss. Setting isConnected to false makes the next
            // available event show the reconnecting dialog.
            XmppManager.getInstance().disconnect();
            isConnected = false;
        }
    };

}

// end FridgeMainActivity
