/*
 * Runs the appliance dashboard screen, which shows one card per registered appliance and keeps the
 * cards current from XMPP messages, network events and an appliance list fetched over HTTP. Cards
 * are rebuilt from ApplianceRegistry by loadAppliances, and a needsRefresh flag marks them stale.
 * A one-second handler loop calls refreshCards, which redraws only while that flag is set.
 * Listeners, the notification receiver and the list request are attached in onResume and detached
 * in onPause or before another activity is opened. The terms check in PrivacyPolicyManager only
 * runs when hideProgress dismisses a dialog and onPause has armed both pending flags.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;
import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.MainThreadUtil;
import com.ge.cafe.R;
import com.ge.cafe.SplashActivity;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.applianceUI.dashboard.model.ApplianceModel;
import com.ge.cafe.applianceUI.dashboard.model.MicrowaveStatus;
import com.ge.cafe.applianceUI.scanToCook.ScanToCookMainActivity;
import com.ge.cafe.callback.BooleanCallback;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.firebase.FirebaseReceiver;
import com.ge.cafe.settings.SettingsMainActivity;
import com.ge.cafe.status.time.TextRecord;
import com.ge.cafe.utility.PrivacyPolicyManager;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.connection.NetworkEvent;
import com.ge.commonframework.connection.NetworkListener;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements BooleanCallback so that onResult can re-arm pendingCacheSync for the next terms check
 * in hideProgress.
 */
public class DashboardActivity extends AppCompatActivity implements BooleanCallback {

    @BindView(R.id.listCardAppliance)
    RecyclerView listCardAppl;
    @BindView(R.id.app_bar)
    Toolbar toolbar;
    @BindView(R.id.scanToCook)
    FloatingActionButton scanToCook;

    @BindColor(R.color.transparent)
    int transparent;

    private ApplianceAdapter cardAdapter;
    private Handler handler;
    private Runnable updateRunnable;
    private Runnable reloadRunnable;
    private boolean started = false;
    private LinkifyDialog notificationDialog = null;
    private BroadcastReceiver notificationReceiver = null;
    /**
     * Dirty flag shared by the listeners and callbacks. Setting it only marks the cards as stale,
     * and the next refreshCards run redraws them and clears it.
     */
    private boolean needsRefresh = false;
    /**
     * Interval of the updateRunnable polling loop, so a change marked by needsRefresh appears
     * within about one second.
     */
    private final long refreshDelayMs = 1000;
    /**
     * Reconnect progress dialog. hideProgress dismisses it and sets it back to null, so code that
     * wants to show it again first recreates it when the field is null.
     */
    private ActivityDialog progressDialog = null;
    /**
     * Dialog shown when the network is lost. While it is showing, onResume does not open the
     * reconnect progress dialog over it.
     */
    private LinkifyDialog connectivityDialog = null;
    /**
     * Set from the launching intent and cleared by the first roster update. While it is set,
     * onResume connects from stored credentials instead of asking for caches.
     */
    private boolean fromCommissioning = false;
    /**
     * Set once a cache message arrives and cleared in onPause. Its value is passed into every
     * ApplianceModel.update call in refreshCards.
     */
    private boolean cacheReceived = false;
    /**
     * Network state as last reported by connectionListener. When the network comes back, the
     * reconnect dialog is shown only if this was false.
     */
    private boolean connected = true;
    /**
     * One-shot flag from the launching intent. It makes the first onResume show the reconnect
     * dialog and is then cleared.
     */
    private boolean fromCommissioningOops = false;
    /**
     * Text of the notification now shown. The receiver drops a broadcast that repeats it, and it
     * is reset to "" when the dialog is dismissed or a card is opened.
     */
    private String lastMessage = "";
    /**
     * Ids whose registry entry was added, removed or retyped during the latest list fetch. A
     * non-empty list makes onCompleted reload the cards.
     */
    private ArrayList<String> missingJids = null;
    private ArrayList<ApplianceInfo> applianceList;
    /**
     * Holds the list request so that onPause can unsubscribe it with clear(), which leaves the
     * composite usable for the next onResume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * ERD keys whose publish messages mark the cards stale. Publishes for any other key are
     * ignored by the dashboard.
     */
    private HashSet<String> watchedErdKeys = new HashSet<>();
    /**
     * The terms check in hideProgress needs this flag and resumePending both true. stopUtility and
     * onResult set it, and the check itself clears it.
     */
    private boolean pendingCacheSync = true;
    private boolean resumePending = false;
    private static final Class activityClass = DashboardActivity.class;

    private PrivacyPolicyManager utility = new PrivacyPolicyManager();

    /**
     * Reacts to XMPP data, roster and error events.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse message) {
            // A cache message marks the cards stale and also schedules a reload of the card list
            // from the registry.
            if (message.getUri().contains("cache")) {
                cacheReceived = true;
                needsRefresh = true;
                // Cancelling before posting debounces the reload. For example, cache replies from
                // three appliances 200 ms apart cause a single reload about one second after the
                // last one.
                MainThreadUtil.cancel(reloadRunnable);
                MainThreadUtil.postDelayed(reloadRunnable, 1000);
            } else if (message.getMethod().toLowerCase().equals("publish")) {
                // The method match is case-insensitive. Only publishes for a key in watchedErdKeys
                // set the dirty flag, and the polling loop then redraws within refreshDelayMs.
                if (watchedErdKeys.contains(message.getErdKey())) {
                    needsRefresh = true;
                }
            }
            // Any incoming data ends the reconnect wait.
            hideProgress();
        }

        @Override
        public void onRosterUpdated(final ArrayList<XmppRosterResponse> rosterList) {
            // A new roster can hold appliances whose state is not yet known, so a cache is
            // requested from all of them before the cards are redrawn.
            XmppManager.getInstance().requestCacheToAll();
            needsRefresh = true;

            // Card and presence updates touch the adapter, so they run through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePresence(rosterList);
                    refreshCards();
                }
            });

            // After commissioning, the first roster triggers one more cache request if the
            // connection is up. The flag is then cleared, so later rosters skip this step.
            if (fromCommissioning) {
                if (XmppManager.getInstance().isConnected()) {
                    XmppManager.getInstance().requestCacheToAll();
                }
                fromCommissioning = false;
            }

            // With no appliances in the roster no cache reply will come, so the progress dialog is
            // closed here.
            if (rosterList == null || rosterList.size() == 0) {
                hideProgress();
            }
        }

        @Override
        public void onError(XmppError error) {
            // Error code 7 closes the dashboard and opens WelcomeActivity. Code 2 opens
            // InvalidCertificateActivity on top of it, and other codes only refresh the cards and
            // hide the dialog.
            if (error.getCode() == 7) {
                finish();
                Intent intent = new Intent(DashboardActivity.this, WelcomeActivity.class);
                startActivity(intent);
            } else if (error.getCode() == 2) {
                Intent intent = new Intent(DashboardActivity.this, InvalidCertificateActivity.class);
                startActivity(intent);
            }
            needsRefresh = true;
            hideProgress();
        }
    };

    final NetworkListener connectionListener = new NetworkListener() {
        @Override
        public void onNetworkAvailable(NetworkEvent event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reconnect dialog is created if absent but shown only when the network
                    // was down before. A repeated "available" event while already connected
                    // therefore shows nothing.
                    if (null != connectivityDialog && connectivityDialog.isShowing()) {
                        connectivityDialog.dismiss();
                    }

                    if (null == progressDialog) {
                        progressDialog = new ActivityDialog(DashboardActivity.this, getString(R.string.popup_please_wait),
                                getString(R.string.popup_reconnecting_contents));
                    }

                    if (!connected) {
                        progressDialog.show();
                    }
                }
            });

            // connected is set after the UI runnable is posted, and that runnable reads the field
            // when it runs.
            connected = true;
        }

        @Override
        public void onNetworkLost(NetworkEvent event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();

                    // A new connectivity dialog is built only when none is showing, so repeated
                    // loss events do not stack dialogs. Its OK button only closes the dialog.
                    if (connectivityDialog == null || !connectivityDialog.isShowing()) {
                        connectivityDialog = new LinkifyDialog(
                                DashboardActivity.this, R.string.popup_connectivity,
                                R.string.popup_connectivity_contents, R.string.popup_connectivity_OK,
                                new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                    }
                                });

                        connectivityDialog.show();
                    }
                }
            });

            // The XMPP session is dropped on network loss. onResume, or a later connect, has to
            // restore it.
            XmppManager.getInstance().disconnect();
            connected = false;
        }
    };

    /**
     * Before leaving, the receiver and both listeners are detached so this screen stops reacting
     * while another activity is in front. onResume attaches them again.
     */
    @OnClick(R.id.scanToCook)
    void scanToCook() {
        unregisterNotificationReceiver();
        XmppManager.getInstance().removeListener(xmppListener);
        startActivity(new Intent(this, ScanToCookMainActivity.class));
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @OnClick(R.id.addCardAppliance)
    void addAppliance() {
        // On API level 27 (O_MR1) and above, fine location must be granted before commissioning.
        // On older levels commissioning starts right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            checkLocationPermission();
        } else {
            startCommissioning();
        }
    }

    /**
     * When fine location is already granted, commissioning starts at once. Otherwise a rationale
     * dialog is shown, and its OK button starts the system request.
     */
    private void checkLocationPermission() {
        final int locationPermission =
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            MaterialDialog permissionRationaleDialog = createLocationRationaleDialog();
            permissionRationaleDialog.show();
            return;
        }

        startCommissioning();
    }

    private MaterialDialog createLocationRationaleDialog() {
        // Request code 5000 ties this request to the matching case in onRequestPermissionsResult.
        return new LinkifyDialog(DashboardActivity.this, R.string.request_permission_title,
                R.string.permission_location_reason, R.string.popup_button_OK,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ActivityCompat.requestPermissions(DashboardActivity.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                5000);
                    }
                });
    }

    /**
     * Detaches the same receiver and listeners as scanToCook before it opens the appliance
     * selection screen.
     */
    private void startCommissioning() {
        unregisterNotificationReceiver();
        XmppManager.getInstance().removeListener(xmppListener);
        startActivity(new Intent(this, CommissioningSelectApplianceActivity.class));
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 5000: {
                // An empty result array, for example from a cancelled request, does nothing.
                if (grantResults.length > 0) {
                    boolean permissionsAccepted = true;
                    // Each location entry overwrites the flag, so the last coarse or fine entry
                    // decides. For example, [FINE] with [GRANTED] starts commissioning, and [FINE]
                    // with [DENIED] shows the denied dialog. With no location entry at all, the
                    // flag stays true.
                    for (int index = 0; index < permissions.length; index++) {
                        if (permissions[index].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                || permissions[index].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            permissionsAccepted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    if (permissionsAccepted) {
                        startCommissioning();
                    } else {
                        MaterialDialog permissionRationaleDialog = createPermissionDeniedDialog();
                        permissionRationaleDialog.show();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private MaterialDialog createPermissionDeniedDialog() {
        return new LinkifyDialog(DashboardActivity.this, R.string.request_permission_title,
                R.string.permission_location_denied, R.string.popup_button_OK,
                null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity with no XMPP connection flags a pending reconnect, so onResume
        // shows the reconnect dialog.
        if (savedInstanceState != null && !XmppManager.getInstance().isConnected()) {
            CafeApplication.reconnectPending = true;
        }

        Bundle extras = getIntent().getExtras();
        // A launch that carries a notification message is sent to SplashActivity in a fresh task
        // with the message attached.
        if (extras != null && extras.getString("notificationMessage") != null) {
            final String message = extras.getString("notificationMessage");
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("notificationMessage", message);

            startActivity(intent);
            // finish() does not return early, so the rest of onCreate still runs for this
            // instance.
            finish();
        }

        setContentView(R.layout.activity_dashboard);
        ButterKnife.bind(this);

        // Builds that are not production show a badge logo in the toolbar.
        if (!EndpointConfig.isProduction()) {
            this.toolbar.setLogo(R.drawable.ic_field_badge);
        }

        setSupportActionBar(toolbar);

        cardAdapter = new ApplianceAdapter(this);
        cardAdapter.setClickListener(new CardClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opening a card clears lastMessage, so the same notification can be shown again
                // later. The card's activity gets the appliance id and this screen's name as
                // extras.
                lastMessage = "";
                unregisterNotificationReceiver();
                ApplianceModel appliance = cardAdapter.getItem(position);
                ApplianceRegistry.getInstance().getSerialNumber(appliance.applianceId);
                Intent activityIntent = new Intent(DashboardActivity.this, appliance.activityClass);
                activityIntent.putExtra("SelectedJid", appliance.applianceId);
                activityIntent.putExtra("SourceActivity", "DashboardActivity");
                startActivity(activityIntent);
            }

            @Override
            public void onItemAction(View view, String jid, int position) {
                // Sends a value to ERD 0x5c10 of the given appliance. An empty jid sends nothing.
                if (!jid.isEmpty()) {
                    // pick a new value that differs from the previous request
                    int timerValue = TextRecord.createdCount;
                    // Draws from 0 to 255 until the result differs from the value sent last, so
                    // two taps in a row always send different values. For example, if createdCount
                    // is 42 and the draw is 42, it draws again.
                    while (timerValue == TextRecord.createdCount) {
                        timerValue = new Random().nextInt(256);
                    }

                    TextRecord.createdCount = timerValue;
                    String message = String.format(getString(R.string.microwave_cook_timer_modification_post_format), timerValue);
                    ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x5c10", message);
                }
            }
        });

        // With no item animator, the change notifications sent every second redraw cards directly
        // and do not animate.
        listCardAppl.setItemAnimator(null);
        listCardAppl.setAdapter(cardAdapter);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(DashboardActivity.this);
        listCardAppl.setLayoutManager(manager);
        needsRefresh = true;

        handler = new Handler();

        // Polling loop: each run redraws if needed and posts itself again. onResume starts it, and
        // onPause stops it with removeCallbacksAndMessages.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                refreshCards();
                handler.postDelayed(updateRunnable, refreshDelayMs);
            }
        };

        // Replaces the adapter items only when hasNewAppliances reports a different set of ids.
        // This keeps the existing card models, and their statuses, when the set is unchanged.
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                if (cardAdapter != null) {
                    ArrayList<ApplianceModel> items = loadAppliances();
                    if (hasNewAppliances(items) == true) {
                        cardAdapter.setItems(items);
                    }
                }
            }
        };

        // First fill from the registry, drawn at once because needsRefresh was set above.
        cardAdapter.setItems(loadAppliances());
        refreshCards();

        // These flags are read only here, so onResume sees the values from the launching intent,
        // not from one delivered to onNewIntent.
        fromCommissioning = getIntent().getBooleanExtra("fromCommissioning", false);
        fromCommissioningOops = getIntent().getBooleanExtra("fromCommissioningOops", false);
        String message = getIntent().getStringExtra("notification");
        if (message != null) {
            showNotificationDialog(message);
        }
        populateErdKeys();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The screen-off flag is only reset here. Nothing else in this class reads it.
        if (CafeApplication.wasScreenOff) {
            CafeApplication.wasScreenOff = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume marks the cards stale, fetches the server list, restarts polling and
        // attaches the XMPP listener.
        needsRefresh = true;
        fetchApplianceList();
        handler.postDelayed(updateRunnable, refreshDelayMs);
        XmppManager.getInstance().addListener(xmppListener);

        // The reconnect dialog is shown for a pending reconnect or a return from commissioning,
        // unless the connectivity dialog is already up.
        if ((CafeApplication.reconnectPending || fromCommissioning || fromCommissioningOops)) {
            fromCommissioningOops = false;
            if (connectivityDialog == null || !connectivityDialog.isShowing()) {
                if (progressDialog == null) {
                    progressDialog = new ActivityDialog(this, getString(R.string.popup_please_wait),
                            getString(R.string.popup_reconnecting_contents));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        // After commissioning, the session is opened from stored credentials. Otherwise an
        // existing connection is asked for fresh caches.
        if (fromCommissioning) {
            connectFromCredentials();
        } else {
            if (XmppManager.getInstance().isConnected()) {
                XmppManager.getInstance().requestCacheToAll();
            }
        }

        // Attached here and removed in onPause, so network events only reach a resumed dashboard.
        ConnectionManager.getInstance().addListener(connectionListener);
        CommissioningSelectApplianceActivity.storeSelectedAppliance(this, null);
        registerNotificationReceiver();
    }

    @Override
    protected void onPause() {
        // cacheReceived is cleared so card updates after resume again wait for a new cache
        // message.
        cacheReceived = false;
        // Removes every pending updateRunnable post, which stops the polling loop. The debounced
        // reloadRunnable goes through MainThreadUtil, not this handler.
        handler.removeCallbacksAndMessages(null);

        XmppManager.getInstance().removeListener(xmppListener);
        ConnectionManager.getInstance().removeListener(connectionListener);
        unregisterNotificationReceiver();
        // Cancels an in-flight list request so its callbacks do not run while paused.
        subscriptions.clear();
        // stopUtility arms both terms-check flags, so the next dismissal of a progress dialog
        // after resume runs the check.
        stopUtility();

        super.onPause();
    }

    // Goes to the home screen instead of closing the dashboard
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * The set is filled only when empty, so calling this again adds nothing.
     */
    private void populateErdKeys() {
        if (watchedErdKeys.isEmpty()) {
            watchedErdKeys.add("0x0007");
            watchedErdKeys.add("0x0008");
            watchedErdKeys.add("0x1010");
            watchedErdKeys.add("0x1009");
            watchedErdKeys.add("0x1016");
            watchedErdKeys.add("0x1007");
            watchedErdKeys.add("0x5007");
            watchedErdKeys.add("0x5101");
            watchedErdKeys.add("0x5201");
            watchedErdKeys.add("0x5109");
            watchedErdKeys.add("0x5209");
            watchedErdKeys.add("0x5104");
            watchedErdKeys.add("0x5204");
            watchedErdKeys.add("0x5009");
            watchedErdKeys.add("0x5103");
            watchedErdKeys.add("0x5203");
            watchedErdKeys.add("0x5520");
            watchedErdKeys.add("0x551c");
            watchedErdKeys.add("0x5672");
            watchedErdKeys.add("0x5671");
            watchedErdKeys.add("0x300e");
            watchedErdKeys.add("0xd004");
            watchedErdKeys.add("0x3001");
            watchedErdKeys.add("0x5020");
            watchedErdKeys.add("0x5b00");
            watchedErdKeys.add("0x5b02");
            watchedErdKeys.add("0x500f");
            watchedErdKeys.add("0x5105");
            watchedErdKeys.add("0x5205");
            watchedErdKeys.add("0x5c10");
            watchedErdKeys.add("0x5c11");
            watchedErdKeys.add("0x5c14");
            watchedErdKeys.add("0x5c15");
            watchedErdKeys.add("0x5c19");
            watchedErdKeys.add("0x5c1a");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it. Unlike onCreate, a
        // notification message here is shown in a dialog directly instead of going through
        // SplashActivity.
        setIntent(intent);
        if (intent.getExtras() != null) {
            String message = intent.getExtras().getString("notificationMessage");
            if (message != null && !message.isEmpty()) {
                showNotificationDialog(message);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsMainActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares the ids in a fresh list with the adapter's. For example, adapter [A,B] and items
     * [A,C] give true because C is new, and items [B,A] give false because order does not matter.
     * A different count returns true at once.
     */
    private boolean hasNewAppliances(ArrayList<ApplianceModel> items) {
        boolean hasNewAppliance = false;

        if (cardAdapter.getItemCount() != items.size()) {
            return true;
        } else {
            HashSet<String> ids = new HashSet<String>();
            int count = cardAdapter.getItemCount();
            for (int index = 0; index < count; index++) {
                ApplianceModel appliance = cardAdapter.getItem(index);
                ids.add(appliance.applianceId);
            }

            for (ApplianceModel appliance : items) {
                if (! ids.contains(appliance.applianceId)) {
                    return true;
                }
            }
        }
        return hasNewAppliance;
    }

    /**
     * For each roster entry, finds the card with the same jid and copies the presence only when it
     * changed. An appliance that becomes "available" is asked for its cache, and a changed card
     * marks the cards stale.
     */
    private void updatePresence(final ArrayList<XmppRosterResponse> rosterList) {
        int count = cardAdapter.getItemCount();
        if (null != rosterList) {
            for (XmppRosterResponse item : rosterList) {
                String jid = item.getJid();
                for (int index = 0; index < count; index++) {
                    ApplianceModel card = cardAdapter.getItem(index);
                    if (card.applianceId.equals(jid)) {
                        if (!card.status.equals(item.getPresence())) {
                            card.status = item.getPresence();
                            String status = item.getPresence();

                            if (status.equals("available")) {
                                XmppManager.getInstance().requestCache(jid);
                            }
                            needsRefresh = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only while needsRefresh is set. Each card updates itself from the registry's type and
     * presence, and a changed card is redrawn. The scan-to-cook button is shown only if at least
     * one microwave card is "available".
     */
    private void refreshCards() {
        if (needsRefresh) {
            int count = cardAdapter.getItemCount();
            boolean showScanToCook = false;
            for (int index = 0; index < count; index++) {
                ApplianceModel appliance = cardAdapter.getItem(index);
                String type = ApplianceRegistry.getInstance().getApplianceType(appliance.applianceId);
                String presence = ApplianceRegistry.getInstance().getPresence(appliance.applianceId);
                // update reports whether the model changed, which decides the per-item change
                // notification below.
                boolean updated = appliance.update(cacheReceived, type, presence);

                if ((appliance instanceof MicrowaveStatus) && "available".equals(appliance.status)) {
                    showScanToCook = true;
                }
                if (updated) {
                    listCardAppl.getAdapter().notifyItemChanged(index);
                }
            }

            // The whole list is notified as well, so every card rebinds on each refresh that runs.
            listCardAppl.getAdapter().notifyDataSetChanged();

            if (showScanToCook) {
                scanToCook.setVisibility(View.VISIBLE);
            } else {
                scanToCook.setVisibility(View.GONE);
            }

            // Cleared only after drawing, so a change marked while drawing runs on the UI thread
            // cannot be lost.
            needsRefresh = false;
        }
    }

    /**
     * Builds one model per registry index from its id, type and presence values and its type code.
     */
    private ArrayList<ApplianceModel> loadAppliances() {
        ArrayList<ApplianceModel> applianceCardList = new ArrayList<>();
        ApplianceRegistry registry = ApplianceRegistry.getInstance();
        int count = registry.getApplianceCount();

        for (int index = 0; index < count; index++) {
            String id = registry.getApplianceIdAt(index);
            String nickname = registry.getApplianceTypeAt(index);
            String presence = registry.getPresenceAt(index);
            String typeCode = registry.getTypeCodeAt(index);

            ApplianceModel model = ApplianceModel.createModel(typeCode, id, nickname, presence);
            // createModel can return null, and such entries get no card.
            if (null != model) {
                applianceCardList.add(model);
            }
        }

        return applianceCardList;
    }

    /**
     * Reads the stored credential JSON, which holds string fields jid, jidPassword, xmppAddress
     * and xmppPort, and connects with them. The port string is parsed to an int.
     */
    private void connectFromCredentials() {
        try {
            String jsonString = DataManager.LoadDataFromLocal(getBaseContext(),
                    "xmppCredential");
            JSONObject jsonOject = (JSONObject) new JSONTokener(jsonString).nextValue();
            String jid = jsonOject.getString("jid");
            String jidPassword = jsonOject.getString("jidPassword");
            String serverAddress = jsonOject.getString("xmppAddress");
            // Missing data, a missing key, a non-numeric port or a top-level value that is not an
            // object throws, and the catch below ends the method with no connection attempt.
            Integer port = Integer.parseInt(jsonOject.getString("xmppPort"));

            XmppManager.getInstance().connect(jid, jidPassword, serverAddress, port);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * The null check keeps the receiver from being registered twice.
     * unregisterNotificationReceiver sets the field back to null so it can be registered again.
     */
    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("NotificationData");
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("NotificationData")) {
                        final String message = intent.getStringExtra("Message");
                        // A broadcast that repeats the message now shown is dropped, so duplicate
                        // deliveries show only one dialog.
                        if (! lastMessage.equals(message)) {
                            lastMessage = message;
                            handleNotification(lastMessage);
                        }
                    }
                }
            };

            // Only senders holding FirebaseReceiver.NOTIFICATION_PERMISSION can deliver this
            // broadcast.
            registerReceiver(notificationReceiver, filter, FirebaseReceiver.NOTIFICATION_PERMISSION, null);
        }
    }

    private void handleNotification(final String message) {
        showNotificationDialog(message);
    }

    /**
     * Only one notification dialog exists at a time. While one is open, later messages are not
     * shown.
     */
    public void showNotificationDialog(final String message) {
        if (null == notificationDialog) {
            notificationDialog = new LinkifyDialog(DashboardActivity.this,
                    getString(R.string.app_name), message, getString(R.string.popup_button_OK),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissNotification();
                        }
                    });

            notificationDialog.showDialog();
        }
    }

    /**
     * OK on the dialog removes this app's posted notifications, closes the dialog and resets
     * lastMessage and the field, so the next message can open a new dialog.
     */
    private void dismissNotification() {
        if (null != notificationDialog) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            notificationDialog.dismiss();
            lastMessage = "";
            notificationDialog = null;
        }
    }

    /**
     * Calling it again is harmless because the null check skips the unregister once the field is
     * cleared.
     */
    private void unregisterNotificationReceiver() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    /**
     * Does nothing when no progress dialog exists. After a dismissal, the terms check runs once if
     * onPause armed resumePending and pendingCacheSync is still set.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            if (resumePending && pendingCacheSync) {
                resumePending = false;
                pendingCacheSync = false;
                showUtility();
            }
        }
    }

    /**
     * Gets a bearer token and then fetches the appliance list on the io scheduler, with results
     * delivered on the main thread. onNext syncs the registry, and onCompleted reloads the cards
     * when ids changed.
     */
    private void fetchApplianceList() {
        Subscription subscribe = ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(String bearerToken) {
                        return HttpManager.getInstance().getApplianceList(bearerToken);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(Throwable throwable) {
                        // A 401 refreshes the token and retries the fetch once. Any other error,
                        // or a failed retry, reaches onError.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<ApplianceList>>() {
                                        @Override
                                        public Observable<ApplianceList> call(String bearerToken) {
                                            return HttpManager.getInstance().getApplianceList(bearerToken);
                                        }
                                    });
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApplianceList>() {
                    @Override
                    public void onCompleted() {
                        // Ids changed by onNext trigger a full reload from the registry and a
                        // redraw. With no changes and no cards, nothing else will close the
                        // reconnect dialog, so it is hidden here.
                        if (null != missingJids && missingJids.size() > 0) {
                            for (String jid : missingJids) {
                            }
                            needsRefresh = true;

                            if (null != cardAdapter) {
                                ArrayList<ApplianceModel> items = loadAppliances();
                                cardAdapter.setItems(items);
                                refreshCards();
                            }
                        } else if (cardAdapter.getItemCount() == 0) {
                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Status code 1000 opens InvalidCertificateActivity, and 401 (after the
                        // retry failed) opens WelcomeActivity. Other errors are ignored.
                        int errorCode = HttpManager.getInstance().getStatusCode(e);

                        if (errorCode == 1000) {
                            Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (errorCode == 401) {
                            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onNext(ApplianceList list) {
                        // Each fetch starts a new list and clears missingJids, so only changes
                        // from this fetch count in onCompleted.
                        applianceList = new ArrayList<>();
                        if (null != missingJids) {
                            missingJids = null;
                        }
                        // The appliance held by SplashActivity, if any, is placed first, before
                        // the server items.
                        ApplianceInfo selectedAppliance = SplashActivity.getSelectedAppliance();
                        if (null != selectedAppliance) {
                            applianceList.add(selectedAppliance);
                        }

                        for (ApplianceItem item : list.getItems()) {
                            ApplianceInfo applianceInfo = ApplianceRegistry.getInstance().createApplianceInfo(item);
                            applianceList.add(applianceInfo);
                        }

                        int apiApplianceCount = applianceList.size();
                        int registeredApplianceCount = ApplianceRegistry.getInstance().getApplianceCount();

                        for (ApplianceInfo info : ApplianceRegistry.getInstance().getApplianceList()) {
                        }

                        // With equal counts, only appliance types are compared. With different
                        // counts, the registry is rebuilt to match the server list.
                        if (apiApplianceCount == registeredApplianceCount) {
                            updateExistingAppliances(applianceList);
                        } else {
                            syncWithCache(applianceList);
                        }
                    }
                });

        // Added so onPause can cancel it.
        subscriptions.add(subscribe);
    }

    /**
     * Keys the server list by id, so a repeated id keeps the last entry. Local entries whose id is
     * absent on the server are removed through the list iterator, and server entries with no local
     * match are restored. Both kinds are added to missingJids. Example: local [A,B] and server
     * [A,C,D] remove B, restore C and D, and give missingJids [B,C,D].
     */
    private void syncWithCache(ArrayList<ApplianceInfo> applianceList) {
        HashMap<String, ApplianceInfo> apiAppliances = new HashMap<>();

        for (ApplianceInfo info : applianceList) {
            apiAppliances.put(info.getApplianceId(), info);
        }

        // A local id found on the server is taken out of the map, so afterwards the map holds only
        // appliances the registry does not have.
        Iterator itLocalAppliance = ApplianceRegistry.getInstance().getApplianceList().iterator();
        while (itLocalAppliance.hasNext()) {
            ApplianceInfo info = (ApplianceInfo) itLocalAppliance.next();
            String id = info.getApplianceId();

            ApplianceInfo matchedInfo = apiAppliances.get(id);
            if (null != matchedInfo) {
                //Already exists
                apiAppliances.remove(id);
            } else {
                //Doesn't exist anymore. remove it
                itLocalAppliance.remove();

                if (null == missingJids) {
                    missingJids = new ArrayList<>();
                }
                missingJids.add(id);
            }
        }

        //Map will contain only non existing appliances
        if (apiAppliances.size() > 0) {
            Iterator it = apiAppliances.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                ApplianceInfo info = (ApplianceInfo) pair.getValue();
                // Each remaining server entry is restored into the registry and taken out of the
                // map.
                ApplianceRegistry.getInstance().restoreAppliance(info);

                if (null == missingJids) {
                    missingJids = new ArrayList<>();
                }
                missingJids.add(info.getApplianceId());

                it.remove();
            }
        }

        if (ApplianceRegistry.getInstance().getApplianceList().size() > 0) {
            for (ApplianceInfo info : ApplianceRegistry.getInstance().getApplianceList()) {
            }
        }
    }

    /**
     * Copies the server type onto each local appliance whose non-null type differs and records its
     * id. For example, local "X" with server "Y" becomes "Y", and an id missing from the server
     * gets a null type. Local appliances with a null type are skipped.
     */
    private void updateExistingAppliances(ArrayList<ApplianceInfo> applianceList) {
        HashMap<String, String> apiAppliances = new HashMap<>();

        for (ApplianceInfo info : applianceList) {
            apiAppliances.put(info.getApplianceId(), info.getApplianceType());
        }

        ArrayList<ApplianceInfo> localAppliances = ApplianceRegistry.getInstance().getApplianceList();

        // Created empty so the adds below can proceed. onCompleted reloads only if something was
        // added.
        if (missingJids == null) {
            missingJids = new ArrayList<>();
        }

        for (ApplianceInfo localInfo : localAppliances) {
            String localId = localInfo.getApplianceId();
            String localType = localInfo.getApplianceType();
            String apiType = apiAppliances.get(localId);

            if (localType != null && !localType.equals(apiType)) {
                localInfo.setApplianceType(apiType);
                missingJids.add(localId);
            } else {
                // When both types are empty, the id is still recorded, so those cards are reloaded
                // too.
                if (localType != null && localType.isEmpty() && apiType.isEmpty()) {
                    localInfo.setApplianceType(apiType);
                    missingJids.add(localId);
                }
            }
        }
    }

    /**
     * Starts the terms check of PrivacyPolicyManager for this activity, with false as the second
     * argument.
     */
    private void showUtility() {
        utility.checkTermsAccepted(this, false);
    }

    /**
     * Closes the manager's dialogs and arms both flags, so the check runs again once hideProgress
     * next dismisses a progress dialog.
     */
    private void stopUtility() {
        utility.dismissDialogs();
        pendingCacheSync = true;
        resumePending = true;
    }

    /**
     * Only re-arms pendingCacheSync. The result value itself is not used.
     */
    @Override
    public void onResult(boolean result) {
        pendingCacheSync = true;
    }
}
