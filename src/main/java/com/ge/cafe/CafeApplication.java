/*
 * Tracks the foreground activity and the last lifecycle callback through
 * ActivityLifecycleCallbacks, and uses them to drop and rebuild the XMPP session around trips to
 * the background. A screen-off broadcast, or a UI_HIDDEN trim while paused or stopped, sets
 * wasScreenOff. The trim path also clears cached appliance attributes and queues a DisconnectTask.
 * The next onActivityStarted sees the flag, registers appliance state again and, while the network
 * is up, reconnects from stored credentials through reconnectIfNeeded, which acts only for
 * dashboard, appliance and settings screens. onCreate also sets endpoint configuration and loads
 * the stored account id before any activity starts.
 */
package com.ge.cafe;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.applianceUI.TimeZoneManager;
import com.ge.cafe.applianceUI.Dishwasher.DishwasherMainActivity;
import com.ge.cafe.applianceUI.Dishwasher.UpdatePodsRemainingActivity;
import com.ge.cafe.applianceUI.Fridge.FridgeMainActivity;
import com.ge.cafe.applianceUI.Oven.OvenMainActivity;
import com.ge.cafe.applianceUI.Oven.OvenSetModeTempPopup;
import com.ge.cafe.applianceUI.cooktop.CooktopMainActivity;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.applianceUI.hood.HoodMainActivity;
import com.ge.cafe.applianceUI.microwave.MicrowaveMainActivity;
import com.ge.cafe.firebase.AnalyticsTracker;
import com.ge.cafe.settings.SettingsMainActivity;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.connection.NetworkEvent;
import com.ge.commonframework.connection.NetworkListener;
import com.ge.commonframework.systemUtility.AppForegroundMonitor;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CafeApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Set in onCreate; getAppContext returns null if read before that.
     */
    private static Context appContext;
    private static CafeApplication instance;
    private final static Class APP_CLASS = CafeApplication.class;

    /**
     * Set by ScreenOffReceiver and onTrimMemory; cleared by onActivityCreated, by
     * onActivityStarted when it consumes the flag, and by onActivityDestroyed. DisconnectTask
     * reads it to decide whether to disconnect, and SplashActivity.navigateToDashboard reads it to
     * hold navigation while it is set.
     */
    public static boolean wasScreenOff = false;
    /**
     * Set true just before a foreground reconnect; the first roster update afterwards clears it.
     */
    public static boolean reconnectPending = false;
    /**
     * Set when the TimeZoneManager callback from initApplianceState reports error code 1000;
     * SplashActivity's no-account path reads it after its three-second delay.
     */
    public static boolean certificateInvalid = false;

    /**
     * Simple class names compared against currentActivity's simple name to pick which screens
     * clear attributes and which may trigger a reconnect.
     */
    private final String dashboardName = DashboardActivity.class.getSimpleName();
    private final String fridgeName = FridgeMainActivity.class.getSimpleName();
    private final String settingsName = SettingsMainActivity.class.getSimpleName();
    private final String dishwasherName = DishwasherMainActivity.class.getSimpleName();
    private final String updatePodsName = UpdatePodsRemainingActivity.class.getSimpleName();
    private final String ovenName = OvenMainActivity.class.getSimpleName();
    private final String microwaveName = MicrowaveMainActivity.class.getSimpleName();
    private final String ovenPopupName = OvenSetModeTempPopup.class.getSimpleName();
    private final String cooktopName = CooktopMainActivity.class.getSimpleName();
    private final String hoodName = HoodMainActivity.class.getSimpleName();

    /**
     * Guards the background disconnect against a session rebuilt by the foreground path.
     */
    private final Object xmppLock = new Object();

    /**
     * Holds the last callback from any activity, not per activity; onTrimMemory only acts when it
     * is PAUSED or STOPPED.
     */
    private ActivityState lifecycleState = ActivityState.UNKNOWN;

    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this.getApplicationContext();
        // The registry gets a context before any activity runs. initApplianceState sets it again
        // on every return to the foreground.
        ApplianceRegistry.getInstance().setContext(appContext);

        // Both registrations come before any activity can be created, so the first activity's
        // callbacks and screen-off events are already seen.
        registerActivityLifecycleCallbacks(this);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Environment flags depend on the build flavour
        int environment;
        // With the strings as written the first test is false and the nested test matches its
        // second branch, so environment becomes 6 and initFabric is not called here.
        if ("field".equals("market")) {
            initFabric();
            environment = 1;
        } else {
            environment = "prod".equals("market") ? 2 :
                    "market".equals("market") ? 6 :
                    0;
        }

        EndpointConfig.setEnvironmentFlags(environment);
        EndpointConfig.setCallbackUrls("YOUR_PROD_APP_ID", "YOUR_DEV_APP_ID");
        EndpointConfig.setAppKeyUrls("YOUR_PROD_CLIENT_ID", "YOUR_DEV_CLIENT_ID");
        EndpointConfig.setSsoUrls("YOUR_PROD_CLIENT_SECRET", "YOUR_DEV_CLIENT_SECRET");
        EndpointConfig.setRedirectUrls("YOUR_PROD_REDIRECT_SCHEME", "YOUR_DEV_REDIRECT_SCHEME");

        // Loads the account id only when none is set. A stored value equal to the text
        // "BadPaddingException" leaves the id empty and sets SplashActivity.badPaddingException,
        // which sends SplashActivity to InvalidCertificateActivity. The flag is reset to false
        // first so a value from earlier in the process does not carry over.
        if (EndpointConfig.accountId.isEmpty()) {
            final String mdt = DataManager.LoadDataFromLocal(getBaseContext(), "mdt");
            SplashActivity.badPaddingException = false;
            if (mdt.equals("BadPaddingException")) {
                EndpointConfig.accountId = "";
                SplashActivity.badPaddingException = true;
            } else {
                EndpointConfig.accountId = mdt;
            }
        }

        // Same key list as in initApplianceState; the two calls must stay in step.
        ApplianceRegistry.getInstance().registerKeys("03", "07", "04", "06", "11", "0f");

        AppForegroundMonitor.getInstance();
        AppForegroundMonitor.register(this);
    }

    @Override
    public void onTrimMemory(int level) {
        // Example: UI_HIDDEN with lifecycleState STOPPED sets wasScreenOff and prepares the
        // background; the same level with RESUMED, or any other level, changes nothing here.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (lifecycleState == ActivityState.STOPPED || lifecycleState == ActivityState.PAUSED) {
                wasScreenOff = true;
                prepareBackgroundState();
            }
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Clearing the flag on every new activity also makes a DisconnectTask that has not run yet
        // skip its disconnect.
        wasScreenOff = false;
        lifecycleState = ActivityState.CREATED;
        currentActivity = activity;

        // The Firebase token is requested only when the splash or welcome screen is created.
        if ((activity instanceof SplashActivity)
                || (activity instanceof WelcomeActivity)) {

            initFirebase();
        }

        // Listeners are added on every create and again on resume while disconnected.
        XmppManager.getInstance().addListener(rosterListener);
        ConnectionManager.getInstance().addListener(connectionListener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        lifecycleState = ActivityState.STARTED;

        // Only a start that follows a screen-off or a UI_HIDDEN trim counts as a return to the
        // foreground. The flag is cleared first, so a queued DisconnectTask sees false and leaves
        // the new session alone.
        if (wasScreenOff) {
            wasScreenOff = false;
            onActivityForeground(activity);
        }
    }

    /**
     * On the dashboard, attributes of every registered appliance are cleared. On an appliance
     * screen, only the JID from the "SelectedJid" extra is cleared, and only when getAcmStatus
     * returns an empty string for it. Other screens keep their data.
     */
    private void prepareBackgroundState() {
        if (currentActivity != null) {
            final String activityName = currentActivity.getClass().getSimpleName();

            if (activityName.equals(dashboardName)) {
                for (ApplianceInfo info : ApplianceRegistry.getInstance().getAppliances()) {
                    info.clearAttributes();
                }
            } else if (activityName.equals(fridgeName) ||
                    activityName.equals(dishwasherName) ||
                    activityName.equals(microwaveName) ||
                    activityName.equals(ovenName) ||
                    activityName.equals(cooktopName) ||
                    activityName.equals(hoodName)) {
                final String selectedJID = currentActivity.getIntent().getStringExtra("SelectedJid");

                if (ApplianceRegistry.getInstance().getAcmStatus(selectedJID).equals("")) {
                    ApplianceRegistry.getInstance().clearAttributes(selectedJID);
                }
            }
        }

        if (XmppManager.getInstance().isConnected()) {
            // The disconnect runs on an AsyncTask. It is skipped if the UI has returned by the time
            // it runs.
            new DisconnectTask().execute(null, null, null);
        }
    }

    /**
     * Holds xmppLock and reads wasScreenOff inside it, so it waits for a disconnect-and-connect in
     * reconnectIfNeeded to finish and then skips, because the foreground path cleared the flag
     * before reconnecting.
     */
    private class DisconnectTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            synchronized (xmppLock) {
                if (wasScreenOff) {
                    XmppManager.getInstance().disconnect();
                }
            }
            return null;
        }
    }

    /**
     * Appliance state is set up again on every foreground return, but the reconnect runs only
     * while xmppConnected is true. That field starts true, so a return before any network event
     * also reconnects.
     */
    private void onActivityForeground(Activity activity) {
        if (activity != null) {
            initApplianceState();
            if (xmppConnected) {
                // Set before reconnecting so the roster update that follows the new connection
                // clears it.
                reconnectPending = true;

                final String activityName = activity.getClass().getSimpleName();

                reconnectIfNeeded(activityName);
            }
        }
    }

    /**
     * When the network returns, reconnects for the current screen unless the screen-off state is
     * set; in that case the foreground path reconnects when an activity starts again.
     */
    NetworkListener connectionListener = new NetworkListener() {
        @Override
        public void onNetworkAvailable(NetworkEvent event) {
            xmppConnected = true;
            if (!wasScreenOff) {
                if (currentActivity != null) {
                    reconnectIfNeeded(currentActivity.getClass().getSimpleName());
                }
            }
        }

        @Override
        public void onNetworkLost(NetworkEvent event) {
            xmppConnected = false;
        }
    };

    /**
     * Holds network availability as last reported to connectionListener, not the XMPP session
     * state.
     */
    private boolean xmppConnected = true;

    private XmppListener rosterListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> roster) {
            if (reconnectPending) {
                reconnectPending = false;
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse dataResponse) {
        }

        @Override
        public void onError(XmppError xmppError) {
            xmppError.getCode();
            // Code 7 shows a dialog whose button opens WelcomeActivity and finishes the current
            // activity. Both activity references are read when the button is tapped, not when the
            // error arrived. The error comes on the connect thread; the dialog is built on the UI
            // thread.
            if (xmppError.getCode() == 7) {
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                new LinkifyDialog(getCurrentActivity(), R.string.commissioning_error_title,
                        R.string.popup_login_error_something_went_wrong, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onAny(MaterialDialog dialog) {
                        dialog.dismiss();
                        getCurrentActivity().startActivity(new Intent(getCurrentActivity(), WelcomeActivity.class));
                        currentActivity.finish();
                    }
                }).show();
                    }
                });
            }
        }
    };

    /**
     * Records the screen for analytics under its local class name. While the session is down,
     * listeners are added again and a reconnect is tried for this screen; reconnectIfNeeded
     * ignores it while a connect is in progress.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != null) {
            AnalyticsTracker.getInstance().trackScreen(activity, activity.getLocalClassName());

            currentActivity = activity;

            if (!XmppManager.getInstance().isConnected()) {
                XmppManager.getInstance().addListener(rosterListener);
                ConnectionManager.getInstance().addListener(connectionListener);

                reconnectIfNeeded(activity.getClass().getSimpleName());
            }
        }

        // Set even when the activity is null.
        lifecycleState = ActivityState.RESUMED;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleState = ActivityState.PAUSED;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lifecycleState = ActivityState.STOPPED;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroy after screen-off cancels both the pending foreground reconnect and a queued
        // disconnect that has not run yet.
        wasScreenOff = false;
        lifecycleState = ActivityState.DESTROYED;
    }

    /**
     * Gives the registry the application context. onActivityForeground calls this after
     * onActivityStarted has set currentActivity.
     */
    private void initApplianceState() {
        ApplianceRegistry.getInstance().registerKeys("03", "07", "04", "06", "11", "0f");
        ApplianceRegistry.getInstance().setContext(getApplicationContext());

        TimeZoneManager.getInstance().setCallback(new TimeZoneManager.TimeZoneCallback() {
            @Override
            public void onStepCompleted(String callId) {

            }

            @Override
            public void onHttpError(int errorCode) {
                // Only code 1000 sets the flag; other codes are ignored.
                if (errorCode == 1000) {
                    certificateInvalid = true;
                }
            }
        });
    }

    /**
     * A null name, a connect already in progress, or a screen not in the list, such as the splash
     * or welcome screen, leaves the session as it is. Example: "FridgeMainActivity" matches
     * fridgeName, so the session is torn down and rebuilt.
     */
    private void reconnectIfNeeded(final String activityName) {
        if (activityName != null) {
            if (!XmppManager.getInstance().isConnecting()) {
                if (activityName.equals(dashboardName) ||
                        activityName.equals(fridgeName) ||
                        activityName.equals(dishwasherName) ||
                        activityName.equals(microwaveName) ||
                        activityName.equals(ovenName) ||
                        activityName.equals(cooktopName) ||
                        activityName.equals(hoodName) ||
                        activityName.equals(settingsName) ||
                        activityName.equals(updatePodsName) ||
                        activityName.equals(ovenPopupName)) {
                    // The disconnect and connect share xmppLock so a DisconnectTask cannot run
                    // between them and drop the fresh session.
                    synchronized (xmppLock) {
                        XmppManager.getInstance().disconnect();
                        connectFromCredentials();
                    }
                }
            }
        }
    }

    /**
     * Reads the stored "xmppCredential" JSON object with keys jid, jidPassword, xmppAddress and
     * xmppPort, where the port is a string parsed to an int, for example "5222" becomes 5222. Bad
     * JSON, a non-object value, a missing key or a non-numeric port throws, and the catch ends the
     * attempt with no connect.
     */
    private void connectFromCredentials() {
        try {
            final String jsonCredentialStr = DataManager.LoadDataFromLocal(getBaseContext(), "xmppCredential");
            final JSONObject credential = (JSONObject) new JSONTokener(jsonCredentialStr).nextValue();

            String jid = credential.getString("jid");
            String password = credential.getString("jidPassword");
            String xmppServer = credential.getString("xmppAddress");
            Integer xmppPort = Integer.parseInt(credential.getString("xmppPort"));

            XmppManager.getInstance().connect(jid, password, xmppServer, xmppPort);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns an empty string before any activity has been seen.
     */
    public static String getCurrentActivityName() {
        return (currentActivity != null) ? currentActivity.getClass().getSimpleName() : "";
    }

    /**
     * Returns false when no activity has been seen.
     */
    public static boolean isActivityFinishing() {
        return (currentActivity != null) ? currentActivity.isFinishing() : false;
    }

    private void initFabric() {
        Fabric.with(this, new Crashlytics());
    }

    private void initFirebase() {
        FirebaseInstanceId.getInstance().getToken();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Set on create, start and resume and not cleared on destroy, so it can refer to an activity
     * that has finished; isActivityFinishing lets callers check that.
     */
    private static Activity currentActivity = null;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean appInForeground = false;

    public static CafeApplication getInstance() {
        return instance;
    }

    /**
     * Only sets the flag. The disconnect comes from onTrimMemory, and the reconnect from the next
     * onActivityStarted.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            wasScreenOff = true;
        }
    }

    /**
     * Values are compared only by equality; their order has no meaning.
     */
    enum ActivityState {
        UNKNOWN, PAUSED, RESUMED, STARTED, STOPPED, CREATED, DESTROYED
    }
}
