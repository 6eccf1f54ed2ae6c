/*
 * Hosts the microwave screens: on create it loads the account's appliance list over HTTP, then
 * adds section fragments into R.id.content_frame whenever the pager or an XMPP event calls
 * showSection. An XMPP listener and a network listener, attached in onResume and removed in
 * onPause, react to presence changes, cache replies and errors. They switch sections, set status,
 * and show or hide the waiting and connectivity dialogs. The waiting dialog appears while a
 * reconnect is pending or after the network comes back, and onModelInfoUpdated closes it. The
 * appliance-list request is held in one CompositeSubscription that onDestroy releases.
 */
package com.ge.cafe.applianceUI.microwave;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
import com.ge.cafe.applianceUI.NotificationHistoryFragment;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.connection.NetworkEvent;
import com.ge.commonframework.connection.NetworkListener;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.scantocook.RecipeExecutionId;
import com.ge.commonframework.systemUtility.DeviceInfo;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MicrowaveMainActivity extends ApplianceMainActivity
{

    public boolean isInitialized = false;
    /**
     * Rebuilt as a fresh list on every appliance-list reply, and handed to ApplianceRegistry only
     * when the registry holds no appliances yet.
     */
    private ArrayList<ApplianceInfo> appliances;

    private BroadcastReceiver connectivityReceiver = null;
    /**
     * Starts true so the first onNetworkAvailable does not pop the waiting dialog; only
     * onNetworkLost sets it false, after which the next available event shows the dialog.
     */
    private boolean isConnectionUp = true;
    /**
     * Created in onCreate. It is shown when a reconnect is pending or the network returns, and
     * closed by onModelInfoUpdated or by network loss.
     */
    private ActivityDialog waitingDialog = null;
    private LinkifyDialog connectivityDialog = null;
    private ArrayList<String> jidList = null;
    /**
     * Static, so one reference is shared by every instance of this activity; onDestroy dismisses
     * and clears it when set.
     */
    private static LinkifyDialog messageDialog = null;
    /**
     * Taken from the launching intent; when present, showSection passes its executionId to the
     * main fragment under the argument key "recipeExecutionId".
     */
    RecipeExecutionId recipeExecutionResult;

    /**
     * Acts only while the waiting dialog is up: it closes the dialog and calls
     * maybeStartMonitoring, so calls made after the dialog is gone do nothing.
     */
    @Override
    protected void onModelInfoUpdated() {
        if(waitingDialog!=null && waitingDialog.isShowing())
        {
            waitingDialog.dismiss();
            maybeStartMonitoring();
        }
    }

    /**
     * The ids match the section numbers handled in showSection. The list order (6 before 5)
     * is the drawer order, not id order.
     */
    public static List<NavigationMenu.SectionItem> buildNavigationItems()
    {
        List<NavigationMenu.SectionItem> menuList = new ArrayList<>();
        menuList.add(new NavigationMenu.SectionItem(0, monitorAndControlTitle, true));
        menuList.add(new NavigationMenu.SectionItem(1, notificationTitle, true));
        menuList.add(new NavigationMenu.SectionItem(2, notificationHistoryTitle, true));
        menuList.add(new NavigationMenu.SectionItem(3, productSettingsTitle, true));
        menuList.add(new NavigationMenu.SectionItem(6, productInfoTitle, true));
        menuList.add(new NavigationMenu.SectionItem(5, useAndCareManualsTitle, true));
        menuList.add(new NavigationMenu.SectionItem(9, troubleshootingTitle, false));
        return menuList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Null when the intent carries no such extra; showSection then creates the main fragment
        // with no arguments.
        recipeExecutionResult = intent.getParcelableExtra("recipeExexutionResult");
        // The pager position is used directly as the section id, so page order must match the ids
        // that showSection handles.
        setPageListener(new OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {

                MicrowaveMainActivity.this.showSection(position);
            }
        });


        // Drop the fragments restored from the saved back stack
        if(savedInstanceState!=null){
            FragmentManager fm = getSupportFragmentManager();
            int fcount = fm.getBackStackEntryCount();
            for (int ii = 0; ii < fcount; ii++) {
                fm.popBackStack();
            }
            // After a restore with XMPP down, this flag makes onResume show the waiting dialog,
            // which stays until model info arrives through onModelInfoUpdated.
            if(!XmppManager.getInstance().isConnected())
                CafeApplication.reconnectPending = true;
        }

        currentSection = 0;

        waitingDialog = new ActivityDialog(this, getString(R.string.popup_please_wait), getString(R.string.popup_waiting_content_communicate_with_appliance));
        // The positive callback is empty, so pressing OK starts no extra work here;
        // onNetworkAvailable also dismisses this dialog.
        connectivityDialog = new LinkifyDialog(this, R.string.popup_connectivity, R.string.popup_connectivity_contents, R.string.popup_connectivity_OK, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
            }
        });

        isInitialized = false;

        // The list request runs in the background; keeping its Subscription lets onDestroy cancel
        // it if the activity goes away first.
        subscriptions.add(loadApplianceList());
    }


    /**
     * Field initializers run when the object is constructed, before onCreate, so this is ready
     * even though it is declared after onCreate uses it.
     */
    private CompositeSubscription subscriptions =  new CompositeSubscription();

    /**
     * Gets a bearer token and fetches the appliance list with it. On an HTTP 401 it refreshes the
     * token and fetches once more; any other error, or a failure of that retry, goes to onError.
     * Network work runs on the io scheduler and results arrive on the main thread.
     */
    @Override
    protected Subscription loadApplianceList()
    {
        return ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(String bearerToken) {
                        return fetchApplianceList(bearerToken);
                    }

                    public Observable<ApplianceList> fetchApplianceList(String bearerToken)
                    {
                        return HttpManager.getInstance().getApplianceList(bearerToken);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(Throwable err) {
                        return handleFetchError(err);
                    }

                    public Observable<ApplianceList> handleFetchError(Throwable err)
                    {
                        // Only a 401 earns a retry, and errors from the retried chain are not
                        // caught again, so each load refreshes the token at most once.
                        if(HttpManager.getInstance().getStatusCode(err) == 401)
                        {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<ApplianceList>>() {
                                        @Override
                                        public Observable<ApplianceList> call(String bearerToken) {
                                            return fetchApplianceList(bearerToken);
                                        }

                                        public Observable<ApplianceList> fetchApplianceList(String bearerToken)
                                        {
                                            return HttpManager.getInstance().getApplianceList(bearerToken);
                                        }
                                    });
                        }
                        else
                        {
                            return Observable.error(err);
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApplianceList>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        // Status 1000 opens InvalidCertificateActivity and a 401 that survived the
                        // retry opens WelcomeActivity; any other error leaves the screen
                        // unchanged.
                        int errorCode = HttpManager.getInstance().getStatusCode(e);
                        if (errorCode == 1000){
                            Intent i = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(i);
                        }
                        else if (errorCode == 401){
                            Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(i);
                        }
                    }
                    @Override
                    public void onNext(ApplianceList applianceList) {
                        handleApplianceList(applianceList);
                    }

                    public void handleApplianceList(ApplianceList applianceList) {
                        appliances = new ArrayList<>();
                        if(jidList != null){
                            jidList = null;
                        }

                        for (ApplianceItem item : applianceList.getItems())
                        {
                            ApplianceInfo applianceInfo = ApplianceRegistry.getInstance().createApplianceInfo(item);
                            appliances.add(applianceInfo);

                            // The title changes only when the selected appliance is in the list,
                            // reports "available" presence (case-insensitive), and the monitor
                            // section is current.
                            if(applianceInfo.getApplianceId().equalsIgnoreCase(selectedJid)
                                    && applianceInfo.getPresence().equalsIgnoreCase("available")
                                    && currentSection == 0)
                            {
                                setTitle(ApplianceRegistry.getInstance().getApplianceType(selectedJid));
                            }
                        }
                        int applianceInRegistry = appliances.size();
                        // Seeding happens only into an empty registry, so a registry that already
                        // holds appliances keeps them and this list is not merged in.
                        if(ApplianceRegistry.getInstance().getApplianceCount() == 0)
                        {
                            ApplianceRegistry.getInstance().restoreAppliances(appliances);
                        }
                    }

                });
    }

    /**
     * The null check and reset let this run more than once; only the first call after a
     * registration reaches unregisterReceiver.
     */
    private void unregisterConnectivityReceiver()
    {
        if(connectivityReceiver != null)
        {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * Maps a section id to a fragment and tag, and adds the fragment only when none with that tag
     * is visible. Repeated calls for the same section therefore do nothing beyond
     * super.showSection. Fragments are added on top of R.id.content_frame, not replaced, and get
     * no back-stack entry.
     */
    @Override
    public void showSection(int section)
    {
        super.showSection(section);
        Fragment fragment = null;
        String tag = "";
        switch (section)
        {
            // -1 is handled as 0. The roster handler stores -1 when presence drops while product
            // info is current, so a later showSection(currentSection) opens monitor and control.
            case -1:
            case 0:
                currentSection = 0;
                tag = monitorAndControlTitle;
                if(!isFragmentVisible(tag))
                {
                    fragment = new MicrowaveMainFragment();
                    // Only the main fragment gets the recipe execution id, and only when the
                    // activity was launched with one.
                    if(recipeExecutionResult!=null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("recipeExecutionId", recipeExecutionResult.executionId);
                        fragment.setArguments(bundle);
                    }
                }
                break;
            case 1:
                currentSection = 1;
                tag = notificationTitle;
                if(!isFragmentVisible(tag))
                    fragment = new MicrowaveNotificationFragment();
                break;
            case 2:
                currentSection = 2;
                tag = notificationHistoryTitle;
                if(!isFragmentVisible(tag))
                    fragment = new NotificationHistoryFragment();
                break;
            case 3:
                currentSection = 3;
                tag = productSettingsTitle;
                if(!isFragmentVisible(tag))
                    fragment = new MicrowaveProductSettingsFragment();
                break;
            // Section 5 adds no fragment and leaves currentSection unchanged. It sends the QR URL
            // for selectedJid to an ACTION_VIEW handler, and skips that when the URL is null or
            // empty.
            case 5:
                String qrUrl = DeviceInfo.buildQrUrl(selectedJid);
                if (qrUrl != null && !qrUrl.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qrUrl)));
                }
                break;
            case 6:
                currentSection = 6;
                tag = productInfoTitle;
                if(!isFragmentVisible(tag))
                    fragment = new MicrowaveProductInfoFragment();
                break;
            // Troubleshooting leaves currentSection unchanged, so the roster handler's later
            // showSection(currentSection) returns to the section shown before, for example 3 for
            // product settings.
            case 9:
                tag = troubleshootingTitle;
                if(!isFragmentVisible(tag))
                    fragment = new MicrowaveTroubleshootingFragment();
                break;
        }
        // The fragment stays null when its tag is already visible, for section 5, and for unknown
        // ids, so no transaction is committed in those cases.
        if(fragment!=null)
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, tag)
                    .commit();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing the presence and setting isFirstLoad means that, after resume, the next roster
        // entry for the appliance counts as a change and the next cache reply reloads model
        // information.
        selectedPresence = "";
        isFirstLoad = true;
        // Listeners are removed here and added again in onResume, so no XMPP or network events
        // reach a paused activity.
        XmppManager.getInstance().removeListener(xmppListener);
        com.ge.commonframework.connection.ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    protected void onResume()
    {
        XmppManager.getInstance().addListener(xmppListener);
        com.ge.commonframework.connection.ConnectionManager.getInstance().addListener(connectionListener);

        // With a reconnect pending and no connectivity dialog up, the main fragment's popups are
        // cleared and the waiting dialog covers the screen until onModelInfoUpdated runs.
        if((CafeApplication.reconnectPending) && !connectivityDialog.isShowing())
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(fragment instanceof MicrowaveMainFragment){
                ((MicrowaveMainFragment) fragment).clearPopupDialogs();
            }
            waitingDialog.show();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onDestroy()
    {
        unregisterConnectivityReceiver();
        // Unsubscribing cancels an appliance-list request still in flight, so its onNext and
        // onError do not run after destruction.
        subscriptions.unsubscribe();
        if(messageDialog != null)
        {
            messageDialog.dismiss();
            messageDialog = null;
        }
        super.onDestroy();
    }

    private XmppListener xmppListener = new XmppListener()
    {
        @Override
        public void onError(XmppError err)
        {
            // Code 7 ends this activity and opens WelcomeActivity; every other code is handled
            // only when the error names the selected appliance.
            if(err.getCode() == 7)
            {
                finish();
                Intent intent = new Intent(MicrowaveMainActivity.this, WelcomeActivity.class);
                startActivity(intent);
            }
            else
            if(err.getJid().equalsIgnoreCase(selectedJid))
            {
                // The wait ends first for every matching error, whichever branch follows.
                MicrowaveMainActivity.this.onModelInfoUpdated();
                // While the main fragment reports an update in progress, only the cache timer is
                // cancelled. Otherwise code 1 shows troubleshooting unless section 6 is current,
                // and code 0 sets status 8 and shows the no-cache error unless troubleshooting is
                // already visible.
                if(MicrowaveMainFragment.updateInProgress)
                {
                    cancelCacheTimer();
                }
                else
                if(err.getCode() == 1) {
                    cancelCacheTimer();
                    if(currentSection!=6)
                        MicrowaveMainActivity.this.showSection(9);
                }
                else
                if(err.getCode() == 0)
                {
                    if(!isFragmentVisible(troubleshootingTitle))
                    {
                        setStatus(8);
                        showNoCacheError();
                    }
                }
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse response)
        {
            // Only replies whose URI contains "cache" and whose JID equals selectedJid are
            // handled; the cache timer is cancelled because the reply arrived.
            if (response.getUri().contains("cache"))
            {
                if(selectedJid.equals(response.getJid()))
                {
                    setStatus(4);
                    cancelCacheTimer();
                    selectedPresence = ApplianceRegistry.getInstance().getPresence(selectedJid);
                    // The first cache reply after create or onPause loads model information; later
                    // replies only end the wait through onModelInfoUpdated.
                    if(isFirstLoad)
                    {
                        loadModelInformation();
                        isFirstLoad = false;
                    }
                    else {
                        MicrowaveMainActivity.this.onModelInfoUpdated();
                    }

                }
            }
        }

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> presenceList)
        {
            // The appliance here is taken from the intent's "SelectedJid" extra on every roster
            // update.
            String jid = getIntent().getStringExtra("SelectedJid");

            for(XmppRosterResponse response : presenceList)
            {
                String status = response.getPresence();
                // Acts only when this appliance's presence differs from the last seen value, so
                // rosters repeating the same status are ignored.
                if(response.getJid().equals(jid) && !status.equals(selectedPresence))
                {
                    selectedPresence = status;
                    // When the appliance is available and no update is running, the current
                    // section is shown again, but not when fragments sit on the back stack or
                    // product info is visible. Under section 6, only the wait ends. A cache
                    // request is sent in every available case, and its reply is handled in
                    // onReceivedData.
                    if (response.getPresence().equals("available"))
                    {
                        if (!MicrowaveMainFragment.updateInProgress)
                        {
                            if(currentSection != 6) {
                                if (getSupportFragmentManager() != null) {
                                    if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !isFragmentVisible(productInfoTitle))
                                        MicrowaveMainActivity.this.showSection(currentSection);
                                }
                            }
                            else {
                                MicrowaveMainActivity.this.onModelInfoUpdated();
                            }
                        }
                        XmppManager.getInstance().requestCache(jid);
                    }
                    else
                    {
                        // For any other presence with no update running, the wait ends and
                        // troubleshooting is shown. Under product info, currentSection becomes -1
                        // instead, so a later redisplay opens monitor and control.
                        if (!MicrowaveMainFragment.updateInProgress) {
                            if(currentSection != 6) {
                                MicrowaveMainActivity.this.onModelInfoUpdated();
                                MicrowaveMainActivity.this.showSection(9);
                            }
                            else {
                                currentSection = -1;
                            }
                        }
                        else {
                            MicrowaveMainActivity.this.onModelInfoUpdated();
                        }
                    }
                    // The drawer is refreshed on every presence change of this appliance,
                    // whichever branch ran.
                    MicrowaveMainActivity.this.updateNavigationDrawer();
                }
            }
        }
    };

    private NetworkListener connectionListener = new NetworkListener() {
        @Override
        public void onNetworkAvailable(NetworkEvent event)
        {
            if(connectivityDialog.isShowing())
            {
                connectivityDialog.dismiss();
            }

            // The waiting dialog comes back only after a loss was seen, because isConnectionUp is
            // false only between onNetworkLost and the next available event.
            if(waitingDialog != null && !waitingDialog.isShowing() && !isConnectionUp)
            {
                waitingDialog.show();
            }

            isConnectionUp = true;
        }

        @Override
        public void onNetworkLost(NetworkEvent event)
        {
            // Network loss closes the waiting dialog and the main fragment's popups, shows the
            // connectivity dialog, disconnects XMPP, and marks the link down so the next
            // onNetworkAvailable shows the waiting dialog again.
            if(waitingDialog.isShowing())
            {
                waitingDialog.dismiss();
            }

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(fragment instanceof MicrowaveMainFragment)
            {
                MicrowaveMainFragment product = (MicrowaveMainFragment)fragment;
                product.dismissPopups();
            }

            if(!connectivityDialog.isShowing())
            {
                connectivityDialog.show();
            }

            XmppManager.getInstance().disconnect();
            isConnectionUp = false;
        }
    };

}
