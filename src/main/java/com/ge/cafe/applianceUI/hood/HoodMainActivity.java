/*
 * Runs the screen for one appliance, identified by the inherited selectedJid: it swaps content
 * fragments by section number, passes appliance data and presence from XMPP to the current
 * fragment, and drives an over-the-air update popup flow. XMPP roster, data and error callbacks
 * arrive through xmppListener, which is registered in onResume and removed in onPause, and each
 * handler moves its work to the UI thread. Presence picks between the current section and
 * troubleshooting, while cache and publish data go to whichever fragment implements ParamCallback
 * and can start an OTA check. OtaUpdater reports progress through the OtaCallback methods, which
 * show UpdatePopupManager popups named by state strings; the user's choice comes back through
 * onApply or onLater, and finishOtaAction ends the flow. Removal and renaming call HTTP endpoints
 * with a bearer token, refreshing it and retrying once on a 401.
 */
package com.ge.cafe.applianceUI.hood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.mode.ModeCode;
import com.ge.cafe.applianceUI.ActionListener;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
import com.ge.cafe.applianceUI.NotificationHistoryFragment;
import com.ge.cafe.applianceUI.ParamCallback;
import com.ge.cafe.applianceUI.UpdatePopupManager;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.connection.NetworkEvent;
import com.ge.commonframework.connection.NetworkListener;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.ota.OtaCallback;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.systemUtility.AppForegroundMonitor;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HoodMainActivity extends ApplianceMainActivity implements UpdatePopupManager.PopupActionListener, OtaCallback, NetworkListener {

    /**
     * Created in onCreate, set to null in onDestroy and recreated by startOtaCheck. Its current
     * state string drives isOtaFlowActive and the popup restore in onResume.
     */
    private UpdatePopupManager otaManager = null;
    /**
     * Listener handed to startOtaCheck; finishOtaAction calls its onStart once and then clears it,
     * so each listener fires at most once.
     */
    private ActionListener pendingOtaCallback = null;
    private ArrayList<String> jidList = null;
    /**
     * Holds the loadApplianceList subscription from onCreate; onDestroy unsubscribes it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private LinkifyDialog connectivityDialog = null;
    /**
     * Built lazily by showWaitDialog and reused; it stays up until a data response, an error for
     * the selected appliance, a lost network or onDestroy dismisses it.
     */
    private ActivityDialog waitDialog = null;
    private ActivityDialog removingDialog = null;
    private LinkifyDialog timerExpiredDialog = null;
    private LinkifyDialog spareDialog = null;
    /**
     * Registered in onResume and removed in onPause, so it only reacts while the activity is in
     * the foreground.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> responses) {
            // Roster entries for other appliances are ignored; presence is read here so the posted
            // Runnable sees the value from this response.
            for (XmppRosterResponse response : responses) {
                if (response.getJid().equals(selectedJid)) {
                    final String presence = response.getPresence();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // While an update popup flow is active, no section switching happens,
                            // so the popup is not covered; only the drawer refresh at the end
                            // still runs.
                            if (!isOtaFlowActive()) {
                                if (presence.equals("available")) {
                                    if (currentSection != 6) {
                                        // With an empty back stack the current section is shown
                                        // again (skipped while product info is visible); otherwise
                                        // the top back-stack entry is popped.
                                        if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                            if (!isFragmentVisible(ApplianceMainActivity.productInfoTitle))
                                                showSection(currentSection);
                                        } else {
                                            getSupportFragmentManager().popBackStack();
                                        }
                                    } else {
                                        // On the product info section the model info is reloaded
                                        // in place instead of switching fragments.
                                        onModelInfoUpdated();
                                    }

                                    // Asks for fresh appliance data; the reply reaches
                                    // onReceivedData.
                                    XmppManager.getInstance().requestCache(selectedJid);

                                    // Update checks from presence changes only start from the main
                                    // section, number 0.
                                    if (currentSection == 0) {
                                        startOtaCheck();
                                    }
                                } else {
                                    if (waitDialog != null && waitDialog.isShowing()) {
                                        waitDialog.dismiss();
                                    }
                                    // An offline appliance switches to troubleshooting (section
                                    // 9), except on product info, which stays visible.
                                    if (currentSection != 6)
                                        showSection(9);
                                    else {
                                        // Product info stays on screen when the appliance goes
                                        // offline. Setting -1 makes a later
                                        // showSection(currentSection) fall through to the
                                        // main section.
                                        currentSection = -1;
                                    }
                                }
                            }

                            // Runs for every roster change of the selected appliance, including
                            // during an update flow.
                            updateNavigationDrawer();
                        }
                    });
                }
            }
        }

        @Override
        public void onReceivedData(final XmppDataResponse xmppDataResponse) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ParamCallback paramCallback;


                    // Only cache replies or publish messages for the selected appliance are
                    // handled here; responses for other appliances still dismiss the wait dialog
                    // below.
                    if (xmppDataResponse.getJid().equals(selectedJid) && (xmppDataResponse.getUri().contains("cache") || xmppDataResponse.getMethod().toLowerCase().equals("publish"))) {
                        cancelCacheTimer();
                        selectedPresence = ApplianceRegistry.getInstance().getPresence(selectedJid);
                        // isFirstLoad is reset to true in onPause, so model information loads once
                        // on the first matching response after each resume.
                        if (isFirstLoad) {
                            loadModelInformation();
                            isFirstLoad = false;
                        }
                        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        // Only a fragment implementing ParamCallback receives the ERD key and
                        // value; each such delivery starts a new update check unless a popup is
                        // already showing.
                        if (f instanceof ParamCallback) {
                            paramCallback = (ParamCallback) f;
                            paramCallback.apply(selectedJid, xmppDataResponse.getErdKey(), xmppDataResponse.getErdValue());

                            if (!otaManager.isPopupShowing()) {
                                startOtaCheck();
                            }

                        }
                    }

                    // Any data response ends the wait, whichever appliance it came from.
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }

                    if (!isOtaFlowActive()) {
                        maybeStartMonitoring();
                    }

                }
            });
        }

        @Override
        public void onError(final XmppError xmppError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Errors for other appliances are ignored; this match is case-insensitive,
                    // unlike the equals checks in the other handlers.
                    if (xmppError.getJid().equalsIgnoreCase(selectedJid)) {

                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }

                        if (!isOtaFlowActive()) {
                            maybeStartMonitoring();
                        }


                        // Code 1 switches to troubleshooting, code 7 closes this screen and opens
                        // WelcomeActivity, and code 0 marks the status and shows the no-cache
                        // error only when no update is running, troubleshooting is not visible and
                        // the current fragment is neither a ParamCallback nor an ActionListener.
                        if (xmppError.getCode() == 1) {
                            cancelCacheTimer();
                            showSection(9);
                        } else if (xmppError.getCode() == 7) {
                            finish();
                            Intent intent = new Intent(HoodMainActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                        } else if (xmppError.getCode() == 0 && !OtaUpdater.getInstance().isUpdating()
                                && !isFragmentVisible(ApplianceMainActivity.troubleshootingTitle)) {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                            if (!(fragment instanceof ParamCallback || fragment instanceof ActionListener)) {
                                setStatus(8);
                                showNoCacheError();
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so restored back-stack
        // fragments are cleared before sections are shown again.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack is asynchronous, so the entry count stays fixed during the loop and one
            // pop is queued for each entry.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            // The flag is read later by finishOtaAction, which then asks XmppManager to update the
            // roster.
            if (!XmppManager.getInstance().isConnected()) {
                CafeApplication.reconnectPending = true;
            }
        }
        // Pager positions go straight to showSection, so a position must equal the section number
        // it stands for.
        setPageListener(new ApplianceMainActivity.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                showSection(position);
            }
        });
        // This activity acts both as the popup's context and as its PopupActionListener, receiving
        // onApply and onLater.
        otaManager = new UpdatePopupManager(this, this);
        subscriptions.add(loadApplianceList());
    }

    @Override
    protected void onResume() {
        // Listeners are attached before super.onResume so that events raised while the base class
        // resumes reach this activity.
        XmppManager.getInstance().addListener(xmppListener);
        ConnectionManager.getInstance().addListener(this);
        OtaUpdater.getInstance().setCallback(this);
        // An unfinished update flow takes priority: its popup is shown again in its saved state
        // instead of requesting data.
        if (otaManager != null && !otaManager.getCurrentState().equals("none")) {
            otaManager.showPopup(otaManager.getCurrentState());
        } else if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ParamCallback) {
            XmppManager.getInstance().requestCache(selectedJid);

            showWaitDialog();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing presence and isFirstLoad makes the next resume start again from a first load.
        selectedPresence = "";
        isFirstLoad = true;

        XmppManager.getInstance().removeListener(xmppListener);
        ConnectionManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }

        if (connectivityDialog != null && connectivityDialog.isShowing()) {
            connectivityDialog.dismiss();
        }
        if (removingDialog != null && removingDialog.isShowing()) {
            removingDialog.dismiss();
        }

        // The popup is dismissed and its listener cleared before the reference is dropped, so it
        // cannot call back into a destroyed activity.
        if (otaManager != null) {
            otaManager.dismissPopup();
            otaManager.clearListener();
            // otaManager is null after this. startOtaCheck creates it again if needed.
            otaManager = null;
        }
        OtaUpdater.getInstance().unregisterListener();
        setPageListener(null);
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presence saved with the instance depends only on the visible fragment: "unavailable"
        // while troubleshooting is on screen, "available" otherwise.
        outState.putString("SelectedJid", selectedJid);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof TroubleShootingFragment) {
            outState.putString("SelectedPresence", "unavailable");

        } else {
            outState.putString("SelectedPresence", "available");
        }
        super.onSaveInstanceState(outState);

    }

    /**
     * Builds the drawer entries. Each id is the section number that showSection switches on.
     */
    public static java.util.List<NavigationMenu.SectionItem> buildNavigationItems() {
        // The ids must match the cases in showSection; any other id would select no fragment
        // there.
        List<NavigationMenu.SectionItem> navItems = new ArrayList<>();

        navItems.add(new NavigationMenu.SectionItem(0, monitorAndControlTitle, true));
        navItems.add(new NavigationMenu.SectionItem(1, notificationTitle, true));
        navItems.add(new NavigationMenu.SectionItem(2, notificationHistoryTitle, true));
        navItems.add(new NavigationMenu.SectionItem(6, productInfoTitle, true));
        navItems.add(new NavigationMenu.SectionItem(9, troubleshootingTitle, false));

        return navItems;
    }

    public void removeAppliance() {
        // The removing dialog stays up until onCompleted or onError dismisses it.
        showRemovingDialog();
        // The server-side id is the part before the first underscore; for example "abc_def"
        // becomes "abc".
        String jidMinusDomain = selectedJid.split("_")[0];

        // A token is fetched, then the delete request is sent; both run on the io scheduler and
        // the result is handled on the main thread.
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final String bearerToken) {
                        return deleteWithToken(bearerToken);
                    }

                    public Observable<Void> deleteWithToken(String token){
                        return HttpManager.getInstance().deleteAppliance(token, jidMinusDomain);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        return retryOnUnauthorized(throwable);
                    }

                    public Observable<Void> retryOnUnauthorized(Throwable throwable){
                        // Only a 401 leads to a token refresh and one retry; an error from that
                        // retry passes downstream to onError instead of being caught again.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(final String bearerToken) {
                                    return deleteWithToken(bearerToken);
                                }
                                public Observable<Void> deleteWithToken(String token){
                                    return HttpManager.getInstance().deleteAppliance(token, jidMinusDomain);
                                }
                            });
                        }
                        // Every other failure is passed on unchanged to onError.
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        if (removingDialog != null)
                            removingDialog.dismiss();
                        // The appliance is removed from the local registry only after the server
                        // delete has succeeded, and the dashboard then replaces this screen.
                        ApplianceRegistry.getInstance().removeAppliance(selectedJid);
                        openDashboard();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        if (removingDialog != null)
                            removingDialog.dismiss();
                        // Status 1000 opens InvalidCertificateActivity, a 401 that is still there
                        // after the retry opens WelcomeActivity, and any other status shows an
                        // error dialog whose OK button goes to the dashboard.
                        int error = HttpManager.getInstance().getStatusCode(throwable);

                        if ( error == 1000 ) {
                            Intent intent = new Intent(HoodMainActivity.this, InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if ( error == 401) {
                            Intent intent = new Intent(HoodMainActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                                LinkifyDialog spareDialog = new LinkifyDialog(HoodMainActivity.this, getString(R.string.popup_modelNumberOops),
                                        getString(R.string.popup_error_somethingwentwrong), getString(R.string.popup_button_OK), new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                        openDashboard();
                                    }
                                });
                                spareDialog.show();
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    public void showTimerExpiredDialog() {
        // Built once and reused on later calls; the isShowing check below keeps a second call from
        // showing it twice.
        if (timerExpiredDialog == null)
            timerExpiredDialog = new LinkifyDialog(this, R.string.timer_expired, R.string.popup_button_OK, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                    // OK sends two writes in order, the fixed zero value to key 0x5020 and then
                    // the mode code key with the status formatted from 0; each call also shows the
                    // wait dialog.
                    sendCommand("0x5020", "000000000000");
                    ModeCode mc = ModeCode.forAppliance(selectedJid);
                    String statusInput = String.format(getString(R.string.hex_format_2byte), 0);
                    sendCommand(mc.getCode(mc.value), statusInput);
                    timerExpiredDialog.dismiss();
                }
            });

        if (!timerExpiredDialog.isShowing()) {
            timerExpiredDialog.show();
        }
    }

    @Override
    protected void showSection(int section) {
        // Cases -1 and 0 both lead to the main section, so -1 works as a reset value for
        // currentSection.
        Fragment f = null;
        String tag = "";

        // Section 9 leaves currentSection unchanged, so after troubleshooting a later
        // showSection(currentSection) returns to the section shown before.
        switch (section) {
            case -1:
            case 0: {
                currentSection = 0;
                tag = ApplianceMainActivity.monitorAndControlTitle;
                if (!isFragmentVisible(tag))
                    f = new HoodMainFragment();
                break;
            }
            case 1: {
                currentSection = 1;
                tag = ApplianceMainActivity.notificationTitle;
                if (!isFragmentVisible(tag)){
                    f = new NotificationFragment();
                    Bundle args = new Bundle();
                    args.putString("productType","0f");
                    f.setArguments(args);
                }

                break;
            }
            case 2: {
                currentSection = 2;
                tag = ApplianceMainActivity.notificationHistoryTitle;
                if (!isFragmentVisible(tag))
                    f = new NotificationHistoryFragment();
                break;
            }
            case 6: {
                currentSection = 6;
                tag = ApplianceMainActivity.productInfoTitle;
                if (!isFragmentVisible(tag))
                    f = new ProductInfoFragment();
                break;
            }
            // Troubleshooting is shown for an offline appliance or error code 1, and on page
            // selection.
            case 9: {
                tag = ApplianceMainActivity.troubleshootingTitle;
                if (!isFragmentVisible(tag))
                    f = new TroubleShootingFragment();
                break;
            }

        }

        // A new fragment is only created when no fragment with its tag is visible. It is added,
        // not replaced, and kept off the back stack, so it sits above earlier fragments in
        // content_frame, and findFragmentById then returns it.
        if (f != null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, f, tag)
                    .commit();
    }

    /**
     * Writes the value through the registry for the selected appliance; the wait dialog this shows
     * is dismissed by the next data response or error.
     */
    protected void sendCommand(String key, String command) {
        ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid, key, command);
        showWaitDialog();
    }

    /**
     * One dialog instance is reused, so repeated calls show the same dialog.
     */
    private void showWaitDialog() {
        if (waitDialog == null)
            waitDialog = new ActivityDialog(HoodMainActivity.this, getString(R.string.popup_please_wait), getString(R.string.popup_waiting_content_communicate_with_appliance));
        waitDialog.show();
    }

    /**
     * Reused in the same way; removeAppliance dismisses it on either outcome.
     */
    private void showRemovingDialog() {
        if (removingDialog == null)
            removingDialog = new ActivityDialog(this, null, getString(R.string.removing));
        removingDialog.show();
    }

    /**
     * The button text is R.string.blank and no callback is set, and onNetworkAvailable or
     * onDestroy dismisses the dialog.
     */
    private void showConnectivityDialog() {
        if (connectivityDialog == null)
            connectivityDialog = new LinkifyDialog(HoodMainActivity.this, R.string.popup_connectivity,
                    R.string.popup_connectivity_contents, R.string.blank, null);
        connectivityDialog.show();
    }

    // True while an OTA update popup flow is in progress
    private boolean isOtaFlowActive() {
        // For example, a state of "acmDoing" counts as active, while "none" or "done" does not.
        return otaManager != null && !otaManager.getCurrentState().equals("none") && !otaManager.getCurrentState().equals("done");
    }

    private void openDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the whole task, so Back cannot return to this
        // appliance's screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onNetworkAvailable(NetworkEvent networkEvent) {
        // The connectivity notice gives way to a wait dialog, which stays up until XMPP data or an
        // error arrives.
        if (connectivityDialog != null && connectivityDialog.isShowing()) {
            connectivityDialog.dismiss();
        }
        if (waitDialog == null || (!waitDialog.isShowing())) {
            showWaitDialog();
        }
    }

    @Override
    public void onNetworkLost(NetworkEvent networkEvent) {
        // Losing the network closes any update popup and the wait dialog, shows the connectivity
        // notice and drops the XMPP connection.
        if (isOtaFlowActive()) {
            otaManager.dismissPopup();
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        if (connectivityDialog == null || !connectivityDialog.isShowing()) {
            showConnectivityDialog();
        }
        XmppManager.getInstance().disconnect();
    }

    public void startOtaCheck() {
        startOtaCheck(null);
    }

    public void startOtaCheck(ActionListener actionListener) {
        // A later call replaces any earlier listener; the no-argument overload passes null, which
        // clears it.
        pendingOtaCallback = actionListener;
        // Needed because onDestroy sets otaManager to null.
        if (otaManager == null) {
            otaManager = new UpdatePopupManager(this, this);
        }
        // Results come back asynchronously through the OtaCallback methods below.
        OtaUpdater.getInstance().start(selectedJid);
    }

    @Override
    public void onAcmUpdateAvailable() {
        // Each update callback moves to the UI thread and shows the popup for its state; onApply,
        // onLater and isOtaFlowActive read the same state strings.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaManager.showPopup("startOta");
            }
        });
    }

    @Override
    public void onAppUpdateAvailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaManager.showPopup("startApp");
            }
        });
    }

    @Override
    public void onAcmUpdating() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaManager.showPopup("acmDoing");
            }
        });
    }

    @Override
    public void onAppUpdating() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaManager.showPopup("appDoing");
            }
        });
    }

    @Override
    public void onAcmSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaManager.showPopup("done");
            }
        });
    }

    @Override
    public void onAcmFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An ACM failure popup is shown only while the app is in the foreground.
                if (AppForegroundMonitor.getInstance().isForeground()) {
                    otaManager.showPopup("acmError");
                }
            }
        });
    }

    @Override
    public void onAppSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaManager.showPopup("done");
            }
        });
    }

    @Override
    public void onAppImageFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaManager.showPopup("imageError");
            }
        });
    }

    @Override
    public void onAppWritingFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otaManager.showPopup("writingError");
            }
        });
    }

    @Override
    public void onAppNoUpdate() {
        // The no-update popup appears only on the product info section, so checks started from the
        // main section or from incoming data say nothing when there is no update.
        if(currentSection == 6) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    otaManager.showPopup("noNeedUpdate");
                }
            });
        }
    }

    /**
     * Forced ACM updates get no handling here.
     */
    @Override
    public void onAcmForcedUpdate() {
    }

    @Override
    public void onApply(String type) {
        OtaUpdater otaUpdater = OtaUpdater.getInstance();
        // The "start" states begin the matching update, and error or "done" states end the flow;
        // any other state, such as "noNeedUpdate", does nothing here.
        switch (type) {
            case "startOta":
                otaUpdater.beginAcmUpdate();
                break;
            case "startApp":
                otaUpdater.beginAppUpdate();
                break;
            case "acmError":
            case "imageError":
            case "writingError":
            case "done":
                finishOtaAction(type);
                break;
        }
    }

    @Override
    public void onLater(String type) {
        // Only the two "start" prompts snooze the update, but the popup is closed for every state.
        OtaUpdater otaUpdater = OtaUpdater.getInstance();
        switch (type) {
            case "startOta":
            case "startApp":
                otaUpdater.snoozeUpdate();
                break;
        }
        otaManager.dismissPopup();
    }

    private void finishOtaAction(String type) {
        // The updater listener is removed first, so no further callbacks reach this activity.
        OtaUpdater.getInstance().unregisterListener();
        // For example, "done" clears both the ACM and the app status, "acmError" clears only the
        // ACM status, and "imageError" clears only the app status and snoozes.
        if (type.equals("acmError") || type.equals("done")) {
            ApplianceRegistry.getInstance().setAcmStatus(selectedJid, "");
        }

        if (type.equals("imageError") || type.equals("writingError") || type.equals("done")) {
            ApplianceRegistry.getInstance().setAppStatus(selectedJid, "");
        }

        if (type.equals("imageError") || type.equals("writingError")) {
            OtaUpdater.getInstance().snoozeUpdate();
        }
        // reconnectPending is set in onCreate when the activity is recreated without an XMPP
        // connection.
        if (CafeApplication.reconnectPending) {
            XmppManager.getInstance().updateRoster();
        }
        // The caller of startOtaCheck(ActionListener) resumes here once, whatever the outcome.
        if (pendingOtaCallback != null) {
            pendingOtaCallback.onStart();
            pendingOtaCallback = null;
        }
        otaManager.dismissPopup();
    }

    public void changeNickname(final String nickname, final ActionListener callback) {
        // The wait dialog stays up until either outcome of the request below dismisses it.
        showWaitDialog();
        String xmppServerAddressWithPrefixAt = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        final String removeXMPPDomain = selectedJid.replace(xmppServerAddressWithPrefixAt, "");
        // The server address and the "/wildcat" suffix are removed; for example, if the address is
        // "@host", "abc@host/wildcat" becomes "abc".
        final String jid = removeXMPPDomain.replace("/wildcat", "");

        // Same token flow as removeAppliance: fetch a token, call the endpoint on io, handle the
        // result on the main thread.
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final String bearerToken) {
                        return changeNicknameWithToken(bearerToken);
                    }

                    public Observable<Void> changeNicknameWithToken(String token){
                        return HttpManager.getInstance().changeNickname(token, jid, nickname);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        return retryChangeNickname(throwable);
                    }

                    public Observable<Void> retryChangeNickname(Throwable throwable){
                        // Like in removeAppliance, a 401 gets a single token refresh and one retry.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(final String bearerToken) {
                                            return changeNicknameWithToken(bearerToken);
                                        }

                                        public Observable<Void> changeNicknameWithToken(String token){
                                            return HttpManager.getInstance().changeNickname(token, jid, nickname);
                                        }
                                    });
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        // The screen title shows the nickname only on the main section; the drawer
                        // entry and the registry are updated in every case.
                        if (currentSection == 0) {
                            setTitle(nickname);
                        }
                        NavigationMenu.getInstance().setNameByJid(selectedJid, nickname);
                        toggleDrawer();
                        ApplianceRegistry.getInstance().setApplianceType(selectedJid, nickname);
                        callback.onStart();

                        if (waitDialog != null)
                            waitDialog.dismiss();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        // The callback gets onFinish on every failure; only status 1000 and 401
                        // lead to another screen, and other statuses just close the wait dialog.
                        int error = HttpManager.getInstance().getStatusCode(throwable);
                        callback.onFinish();
                        if (waitDialog != null)
                            waitDialog.dismiss();

                        if ( error == 1000 ) {
                            Intent intent = new Intent(HoodMainActivity.this, InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if ( error == 401) {
                            Intent intent = new Intent(HoodMainActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }
}
