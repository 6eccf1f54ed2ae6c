/*
 * Hosts the screen for one appliance, identified by the JID passed in the "SelectedJid" extra. On
 * create it resolves presence and title from ApplianceRegistry, shows a wait dialog, asks
 * XmppManager for the appliance cache and starts a 15-second timer that ends in a no-cache error
 * and finish unless cancelCacheTimer runs first. Overriding classes drive the rest through the
 * protected hooks (showSection, setStatus, loadModelInformation, onModelLoaded,
 * onModelInfoUpdated). The RxJava subscriptions, the timer and the notification receiver are torn
 * down on timeout or in onDestroy. A null field marks each dialog as not shown, so repeated
 * triggers don't stack copies.
 */
package com.ge.cafe.applianceUI;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;
import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.applianceUI.Navigation.NavigationDrawerFragment;
import com.ge.cafe.callback.BooleanCallback;
import com.ge.cafe.commissioning.CommissioningCheckModelNumberActivity;
import com.ge.cafe.firebase.FirebaseReceiver;
import com.ge.cafe.utility.PrivacyPolicyManager;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ApplianceMainActivity extends AppCompatActivity implements BooleanCallback {
    /**
     * These titles are resolved once, when the class is loaded, from the CafeApplication instance,
     * so that instance must already exist; the strings stay in the language current at that
     * moment.
     */
    public final static String monitorAndControlTitle = CafeApplication.getInstance().getString(R.string.build_navigation_monitor_and_control);
    public static final String notificationTitle = CafeApplication.getInstance().getString(R.string.build_navigation_notification);
    public final static String notificationHistoryTitle = CafeApplication.getInstance().getString(R.string.notification_history);
    public final static String productSettingsTitle = CafeApplication.getInstance().getString(R.string.build_navigation_product_settings);
    public final static String orderFilterTitle = CafeApplication.getInstance().getString(R.string.build_navigation_order_filter);
    public final static String useAndCareManualsTitle = CafeApplication.getInstance().getString(R.string.build_navigation_use_and_care_manuals);
    public static final String productInfoTitle = CafeApplication.getInstance().getString(R.string.build_navigation_product_info);
    public final static String drsTitle = CafeApplication.getInstance().getString(R.string.build_navigation_drs);
    public final static String workingWithNestTitle = CafeApplication.getInstance().getString(R.string.build_navigation_working_with_nest);
    public final static String troubleshootingTitle = CafeApplication.getInstance().getString(R.string.build_navigation_troubleshooting);

    public interface OnPageSelectedListener {
        public void onPageSelected(int position);
    }

    /**
     * Holds the runtime class name, so an overriding class reports its own name rather than this
     * one.
     */
    protected final String simpleClassName = getClass().getSimpleName();

    @BindView(R.id.app_bar)
    public Toolbar toolbar;

    protected int currentSection = -1;
    private LinkifyDialog messageDialog;
    private OnPageSelectedListener pageListener;
    protected NavigationDrawerFragment navigationDrawer;
    private BroadcastReceiver notificationReceiver;
    private Timer cacheTimer;
    /**
     * Bit set built from the STATE_ constants: IDLE=1, LOADING=2, CACHED=4, READY=8. Bits 1 and 2
     * form the "level" and bits 4 and 8 the "phase".
     */
    private int statusFlags = 0;
    private final int STATE_IDLE = 1 << 0;
    private final int STATE_LOADING = 1 << 1;
    protected final int STATE_CACHED = 1 << 2;
    protected final int STATE_READY = 1 << 3;
    private LinkifyDialog notificationDialog = null;
    private ActivityDialog waitDialog = null;
    private LinkifyDialog noCacheDialog = null;

    /**
     * refreshAllowed and pendingRefresh gate maybeStartMonitoring: stopMonitoring sets both, a
     * started check clears both, and onResult sets refreshAllowed again.
     */
    protected boolean refreshAllowed = true;
    protected boolean pendingRefresh = false;

    protected boolean isFirstLoad = true;

    protected String selectedJid = "";
    protected String selectedName = "";
    protected String selectedPresence = "";
    private int selectedColor = R.color.colorKitchenPrimary;

    PrivacyPolicyManager connectionMonitor = new PrivacyPolicyManager();

    private CompositeSubscription subscriptions = new CompositeSubscription();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appliance_main);

        ButterKnife.bind(this);

        // A missing extra becomes "" so registry lookups and string comparisons below never get
        // null.
        selectedJid = getIntent().getStringExtra("SelectedJid");
        if (selectedJid == null) {
            selectedJid = "";
        }
        selectedPresence = ApplianceRegistry.getInstance().getPresence(selectedJid);
        if (selectedPresence == null)
            selectedPresence = "";

        toolbar.setNavigationIcon(R.drawable.dashboard_menu);

        if ("market".equals("field")) {
            toolbar.setLogo(R.drawable.ic_field_badge);
        }

        setSupportActionBar(toolbar);

        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        navigationDrawer.setupDrawer(R.id.fragment_navigation_drawer, (DrawerLayout) this.findViewById(R.id.drawer_layout), toolbar);

        // Uses the appliance type when the registry has one, otherwise falls back to its type
        // code.
        if (ApplianceRegistry.getInstance().getApplianceType(selectedJid).length() > 0) {
            setTitle(ApplianceRegistry.getInstance().getApplianceType(selectedJid));
        } else {
            setTitle(ApplianceRegistry.getInstance().getTypeCode(selectedJid));
        }

        // The cache wait starts before a section is shown, so the wait dialog is up while the
        // first section loads.
        startCacheWait();

        registerNotificationReceiver();

        // Only presence "available" opens section 0; any other value, including the "" default,
        // opens section 9.
        if (selectedPresence.equals("available")) {
            showSection(0);
        } else {
            showSection(9);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each key is written only if the bundle doesn't already hold it, so a value an overriding
        // class puts in first is kept.
        if (!outState.containsKey("SelectedJid")) {
            outState.putString("SelectedJid", selectedJid);
        }
        if (!outState.containsKey("SelectedPresence")) {
            outState.putString("SelectedPresence", selectedPresence);
        }
        if (!outState.containsKey("SelectedColor")) {
            outState.putInt("SelectedColor", selectedColor);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty in this class, so the section number from onCreate has an effect only where this is
     * overridden.
     */
    protected void showSection(int section) {

    }

    public String getSelectedJid() {
        return selectedJid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_appliance_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            ApplianceRegistry.getInstance().clearAttributes(selectedJid);
            XmppManager.getInstance().requestCache(selectedJid);

            finish();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView nickname = (TextView) findViewById(R.id.nick_name_label);
        nickname.setText(title);
    }

    public void setPageListener(OnPageSelectedListener listener) {
        pageListener = listener;
    }

    /**
     * Calls the listener without a null check, so setPageListener must have been called first.
     */
    public void notifyPageSelected(int position) {
        pageListener.onPageSelected(position);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return navigationDrawer.getDrawerToggle();
    }

    /**
     * Only refreshes the drawer header; it does not open or close the drawer.
     */
    public void toggleDrawer() {
        navigationDrawer.refreshHeader();
    }

    public void updateNavigationDrawer() {
        // Posted to the UI thread because it is also called from the model-info observer, which
        // may run on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navigationDrawer.refreshMenu();
            }
        });
    }

    /**
     * True only when the tagged fragment is the one currently in content_frame and is visible.
     */
    protected boolean isFragmentVisible(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            Fragment current = getSupportFragmentManager().findFragmentById(com.ge.cafe.R.id.content_frame);
            if (current == fragment) {
                return fragment.isVisible();
            }
        }
        return false;
    }

    public void showMessageDialog(String title, String message, String button, final View.OnClickListener listener) {
        // While a message dialog is showing, further calls are ignored, including their listener.
        if (messageDialog == null) {
            messageDialog = new LinkifyDialog(this, title, message, button, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    dismissMessageDialog();
                    if (listener != null) {
                        // The listener receives a null View, so it must not use its argument.
                        listener.onClick(null);
                    }
                }
            });
            messageDialog.show();
        }
    }

    public void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    protected void showNoCacheError() {
        if (noCacheDialog == null) {
            noCacheDialog = new LinkifyDialog(this,
                    getResources().getString(R.string.popup_oops),
                    getResources().getString(R.string.popup_error_no_cache),
                    getResources().getString(R.string.popup_button_OK),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissErrorDialog();
                            finish();
                        }
                    });
            noCacheDialog.show();
        }
    }

    protected void dismissErrorDialog() {
        if (noCacheDialog != null) {
            noCacheDialog.dismiss();
            noCacheDialog = null;
        }
    }

    /**
     * Runs the terms check once per pending refresh and only while the monitor tab's fragment is
     * visible. Clearing both flags stops a second check until onResult or stopMonitoring sets them
     * again.
     */
    protected void maybeStartMonitoring() {
        if (pendingRefresh && refreshAllowed) {
            if (isMonitorTabVisible()) {
                pendingRefresh = false;
                refreshAllowed = false;
                connectionMonitor.checkTermsAccepted(this, false);
            }
        }
    }

    private boolean isMonitorTabVisible() {
        // Finds the monitor fragment by its tag, which must equal the monitor-and-control title
        // string.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.build_navigation_monitor_and_control));

        return fragment != null && fragment.isVisible();
    }

    @Override
    public void onResult(boolean val) {
        refreshAllowed = true;
    }

    protected void stopMonitoring() {
        // Marks a refresh as pending, so the check runs again the next time maybeStartMonitoring
        // is called.
        connectionMonitor.dismissDialogs();

        refreshAllowed = true;
        pendingRefresh = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMonitoring();
        dismissWaitDialog();
        hideErrorDialog();
    }

    private void startCacheWait() {
        // Resetting the flags to 0 clears every phase and level bit before a new cache request.
        statusFlags = 0;

        if (waitDialog == null) {
            waitDialog = new ActivityDialog(this,
                    getString(R.string.popup_please_wait),
                    getString(R.string.popup_reconnecting_contents));
            waitDialog.show();
        }

        cacheTimer = new Timer();
        // The Timer thread can't touch views, so the timeout work is posted to the UI thread.
        cacheTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unsubscribing the CompositeSubscription also makes RxJava unsubscribe
                        // any subscription added to it later at once, so model or list loads
                        // started after a timeout do not deliver.
                        subscriptions.unsubscribe();
                        cancelCacheTimer();
                        // A no-cache dialog already shown by another path is left in place instead
                        // of being stacked.
                        if (noCacheDialog == null) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                                waitDialog = null;
                            }
                            noCacheDialog = new LinkifyDialog(ApplianceMainActivity.this,
                                    getString(R.string.popup_oops),
                                    getString(R.string.popup_error_no_cache),
                                    getString(R.string.popup_button_OK),
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            hideErrorDialog();
                                            finish();
                                        }
                                    });
                            noCacheDialog.show();
                        }
                    }
                });
            }

        }, 15000);

        // The request goes out after the timer is armed, so a reply that arrives at once can still
        // cancel it.
        XmppManager.getInstance().requestCache(selectedJid);
    }

    private void hideErrorDialog() {
        if (noCacheDialog != null) {
            noCacheDialog.dismiss();
            noCacheDialog = null;
        }
    }

    private void clearWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Looks up model data by the appliance's serial number. A valid model leads to onModelLoaded;
     * an invalid model or a non-1000 error opens commissioning, which finishes this activity.
     */
    protected void loadModelInformation() {
        final String serialNumber = ApplianceRegistry.getInstance().getSerialNumber(selectedJid);
        Subscription subscription = ModelInfoRepository.fetchModelInformation(serialNumber,
                new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        // Status 1000 sends the user to the certificate error screen, clearing
                        // activities above it if it is already in the stack.
                        if (statusCode == 1000) {
                            Intent newIntent = new Intent(ApplianceMainActivity.this, InvalidCertificateActivity.class);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(newIntent);
                        } else {
                            openCommissioning();  // assume invalid model number
                        }
                        // The wait dialog is cleared on both error paths, so a failed lookup
                        // doesn't leave a spinner up.
                        clearWaitDialog();
                    }

                    @Override
                    public void onNext(Object model) {
                        handleModelInformation((ModelInformation) model);
                    }

                    public void handleModelInformation(ModelInformation modelInfo) {
                        // Capabilities are stored before the validity check, so the registry gets
                        // them even when commissioning opens.
                        ApplianceRegistry.getInstance().setFeatures(selectedJid, modelInfo.capabilities);
                        ApplianceRegistry.getInstance().getFeature(selectedJid, "DRS");

                        if (modelInfo.valid) {
                            ModelInfoRepository.saveModelNumber(selectedJid, serialNumber);

                            onModelLoaded();
                        } else {
                            openCommissioning();  // assume invalid model number
                        }

                        // onModelInfoUpdated is posted to the UI thread, while onModelLoaded runs
                        // on whatever thread delivers onNext.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onModelInfoUpdated();
                            }
                        });

                        updateNavigationDrawer();
                    }
                }
        );
        // Kept so onDestroy or the cache timeout can cancel the lookup.
        subscriptions.add(subscription);
    }

    protected void onModelLoaded() {

    }

    protected void onModelInfoUpdated() {

    }

    /**
     * Phase READY shows the same no-cache dialog as the timeout, unless one is already up. Level 2
     * means that of the two low bits only LOADING is set.
     */
    private void checkStatusFlags() {
        int phase = getStatusPhase();
        int level = getStatusLevel();

        if (phase == STATE_READY) {
            if (noCacheDialog == null) {
                noCacheDialog = new LinkifyDialog(ApplianceMainActivity.this,
                        getString(R.string.popup_oops),
                        getString(R.string.popup_error_no_cache),
                        getString(R.string.popup_button_OK),
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                hideErrorDialog();
                                finish();
                            }
                        });
                noCacheDialog.show();
            }
        }

        if (level == 2) {
            openCommissioning();
        }
    }

    /**
     * Replaces only the phase bits and keeps the level bits. Example: flags 10 (LOADING|READY)
     * with setStatus(4) become 10 & ~12 = 2, then 2 | 4 = 6, giving phase 4 and level 2, so
     * commissioning opens.
     */
    protected void setStatus(int attributeState) {
        statusFlags &= ~(STATE_CACHED | STATE_READY);
        statusFlags |= attributeState;

        checkStatusFlags();
    }

    private int getStatusPhase() {
        return statusFlags & (STATE_CACHED | STATE_READY);
    }

    private int getStatusLevel() {
        return statusFlags & 3;
    }

    /**
     * Repeated calls are harmless: the timer reference is nulled and the wait dialog dismissal
     * checks for null.
     */
    protected void cancelCacheTimer() {
        if (cacheTimer != null) {
            cacheTimer.cancel();
            cacheTimer.purge();
            cacheTimer = null;
        }

        dismissWaitDialog();
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Fetches the appliance list with the current bearer token. On a 401 it refreshes the token
     * and retries once; a failure of the retry goes straight to onError. Network work runs on the
     * io scheduler and results arrive on the main thread.
     */
    protected Subscription loadApplianceList() {
        return ModelInfoRepository.getBearerToken().flatMap(new Func1<String, Observable<ApplianceList>>() {
                                       @Override
                                       public Observable<ApplianceList> call(String bearerToken) {
                                           return fetchApplianceList(bearerToken);
                                       }

                                       public Observable<ApplianceList> fetchApplianceList(String bearerToken) {
                                           return HttpManager.getInstance().getApplianceList(bearerToken);
                                       }
                                   }
        ).onErrorResumeNext(new Func1<Throwable, Observable<ApplianceList>>() {
            @Override
            public Observable<ApplianceList> call(Throwable throwable) {
                return handleLoadError(throwable);
            }

            public Observable<ApplianceList> handleLoadError(Throwable throwable) {
                Observable result;
                int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                if (statusCode == 401) {
                    result = ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<ApplianceList>>() {
                        @Override
                        public Observable<ApplianceList> call(String bearerToken) {
                            return fetchApplianceList(bearerToken);
                        }

                        public Observable<ApplianceList> fetchApplianceList(String bearerToken) {
                            return HttpManager.getInstance().getApplianceList(bearerToken);
                        }
                    });
                } else {
                    // Any status other than 401 is passed on unchanged to the subscriber's
                    // onError.
                    result = Observable.error(throwable);
                }
                return result;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        handleStatusError(statusCode);
                    }

                    @Override
                    public void onNext(Object list) {
                        handleApplianceList((ApplianceList) list);
                    }

                    public void handleApplianceList(ApplianceList list) {
                        ArrayList<ApplianceInfo> infoList = new ArrayList<>();
                        for (ApplianceItem item : list.getItems()) {
                            ApplianceInfo info = ApplianceRegistry.getInstance().createApplianceInfo(item);

                            infoList.add(info);
                        }

                        // The fetched list restores the registry only when it holds no appliances,
                        // so existing entries are never overwritten.
                        if (ApplianceRegistry.getInstance().getApplianceCount() == 0) {
                            ApplianceRegistry.getInstance().restoreAppliances(infoList);
                        }
                    }
                });
    }

    /**
     * Handles status 1000 (certificate screen) and 401 (welcome screen, for example after the
     * refreshed token is also rejected); any other code is ignored.
     */
    protected void handleStatusError(int statusCode) {
        if (statusCode == 1000) {
            Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (statusCode == 401) {
            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    private void unregisterNotificationReceiver() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    private void registerNotificationReceiver() {
        // A null receiver field means none is registered, which keeps registration single.
        if (notificationReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("NotificationData");

            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("NotificationData".equals(intent.getAction())) {  // should always be true
                        // While a notification dialog is showing, a new broadcast's message is
                        // dropped rather than replacing it.
                        if (notificationDialog == null || !notificationDialog.isShowing()) {
                            String message = intent.getStringExtra("Message");
                            showNotificationDialog(message);
                        }
                    }
                }
            };
            // Only senders that hold FirebaseReceiver's notification permission can reach this
            // receiver.
            registerReceiver(notificationReceiver, filter, FirebaseReceiver.NOTIFICATION_PERMISSION, null);
        }
    }

    private void showNotificationDialog(String message) {
        // The field is overwritten on each call. After OK it still refers to the dismissed dialog,
        // which the isShowing check in the receiver allows for.
        notificationDialog = new LinkifyDialog(this, getString(R.string.app_name), message, getString(R.string.popup_button_OK), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Confirming also clears all of this app's status-bar notifications.
                notificationManager.cancelAll();
                notificationDialog.dismiss();
            }
        });
        notificationDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cleans up the receiver, the timer and any pending loads, so no callbacks reach the
        // destroyed activity.
        super.onDestroy();
        unregisterNotificationReceiver();
        cancelCacheTimer();
        subscriptions.unsubscribe();
    }

    /**
     * The destination is the runtime class name, so commissioning can return to the overriding
     * screen. This activity finishes right away.
     */
    private void openCommissioning() {
        Intent intent = new Intent(ApplianceMainActivity.this, CommissioningCheckModelNumberActivity.class);
        intent.putExtra("SelectedJid", selectedJid);
        intent.putExtra("SourceActivity", "DashboardActivity");
        intent.putExtra("DestinationActivity", getClass().getName());
        startActivity(intent);
        finish();
    }
}
