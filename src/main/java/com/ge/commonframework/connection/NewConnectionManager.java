/*
 * Keeps the device's connection state in static BehaviorSubjects, which replay their latest value
 * to each new subscriber. init registers the NetworkTracker receiver for connectivity-change and
 * wifi scan-result broadcasts, enables its component and starts AppCloseObserver. NetworkTracker
 * turns each broadcast into new values on those subjects. When the app's task is removed,
 * AppCloseObserver calls disable, which disables the component and unregisters the receiver. The
 * subjects are static, so their last values survive a disable followed by another init.
 */
package com.ge.commonframework.connection;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.BehaviorSubject;

/**
 *
 * Universal Connection Manager
 *
 * A singleton that provides connection state information. The chief
 * design principle is to use subject observer patterns to maintain the current state of the
 * connection.
 *
 */
public class NewConnectionManager {

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static NewConnectionManager instance = null;
    /**
     * Overwritten on each connectivity broadcast, and may become null when no network is active.
     */
    private static NetworkInfo activeNetworkInfo = null;

    // 0 is not connected, 1 means connected via wifi, 2 means connected via mobile
    private static BehaviorSubject<Integer> connectionType = BehaviorSubject.create(0);

    // the SSID of the current wifi connection, empty when not connected via wifi
    private static BehaviorSubject<String> ssid = BehaviorSubject.create("");
    private static String lastSsid = "";

    // the most recent wifi scan results, null when they could not be read
    private static BehaviorSubject<List<ScanResult>> scanResults = BehaviorSubject.create();
    /**
     * Holds the SSIDs in the same order as scanResults, duplicates included, and is set to null
     * together with it when the scan cannot be read.
     */
    private static BehaviorSubject<ArrayList<String>> scannedSsids = BehaviorSubject.create();

    /**
     * packageManager and trackerComponent stay null until init, so disable before init skips the
     * component change.
     */
    private PackageManager packageManager = null;
    private NetworkTracker networkTracker = new NetworkTracker();
    private ComponentName trackerComponent = null;
    /**
     * Remembers the context the receiver was registered on, because unregisterReceiver must be
     * called on that same context.
     */
    private Context receiverContext = null;

    public static NewConnectionManager getInstance() {

        if (instance == null) {
            instance = new NewConnectionManager();
        }

        return instance;
    }

    /**
     * There is no lifecycle to enable or disable this Broadcast receiver. Register, enable and
     * disable in the activity
     * @param context the context used to register the receiver
     */
    public void init(Context context)
    {
        this.packageManager = context.getPackageManager();
        this.trackerComponent = new ComponentName(context,NetworkTracker.class);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        // This runtime registration delivers broadcasts while the context lives and is separate
        // from the component enabled-state set below.
        context.registerReceiver(networkTracker, filter);
        this.receiverContext = context;
        this.packageManager.setComponentEnabledSetting
                (trackerComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);

        // Started here so that its onTaskRemoved can run disable when the user removes the task.
        Intent intent  = new Intent(context, AppCloseObserver.class);
        context.startService(intent);

    }

    public void disable()
    {
        if ((this.trackerComponent != null) && (this.packageManager != null)) {
            this.packageManager.setComponentEnabledSetting
                    (trackerComponent,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
        }
        if (this.receiverContext != null) {
            try {
                this.receiverContext.unregisterReceiver(networkTracker);
            } catch (IllegalArgumentException e) {
                // receiver was already unregistered
            }
            // Cleared so that later disable calls skip unregistering until init registers again.
            this.receiverContext = null;
        }
    }


    /**
     * Static nested class, so it can be named by trackerComponent and holds no reference to a
     * manager instance; it writes only to the outer static subjects.
     */
    public static class NetworkTracker extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                activeNetworkInfo = cm.getActiveNetworkInfo();

                if (activeNetworkInfo != null) {
                    // Maps the network type to a code: TYPE_WIFI gives 1 plus the SSID,
                    // TYPE_MOBILE gives 2 with an empty SSID, and any other type, such as
                    // ethernet, gives 0.
                    switch (activeNetworkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:

                            // The type is emitted before the SSID, so a connectionType subscriber
                            // that reads ssid right away still sees the previous SSID.
                            connectionType.onNext(1);
                            try {
                                WifiManager wifiManager =
                                        (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                ssid.onNext(wifiInfo.getSSID());
                            } catch (Exception e) {
                                // If the wifi lookup fails, the type stays 1 but the SSID becomes
                                // empty.
                                ssid.onNext("");
                            }
                            break;

                        case ConnectivityManager.TYPE_MOBILE:
                           connectionType.onNext(2);
                            ssid.onNext("");
                           break;

                   default:
                       connectionType.onNext(0);
                       ssid.onNext("");
                        break;
                   }

                } else {
                    // No active network is reported the same way as an unsupported type: 0 and an
                    // empty SSID.
                    connectionType.onNext(0);
                    ssid.onNext("");
                }

            } else if ("android.net.wifi.SCAN_RESULTS".equals(action)) {

                WifiManager wifiManager =
                        (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                try {
                    // If getScanResults returns null, scanResults first receives null, then
                    // results.size() throws, and the catch below emits null on both subjects.
                    List<ScanResult> results = wifiManager.getScanResults();
                    scanResults.onNext(results);
                    ArrayList<String> ssids = new ArrayList<>();

                    for (int i = 0; i < results.size(); i++) {
                        ssids.add(results.get(i).SSID);
                    }
                    scannedSsids.onNext(ssids);

                } catch (Exception e) {
                    scanResults.onNext(null);
                    scannedSsids.onNext(null);
                }
            }

        }
    }

    public static class AppCloseObserver extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind to this service; it only runs through
            // startService in init.
            return null;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            NewConnectionManager.getInstance().disable();
            super.onTaskRemoved(rootIntent);
            // Stops the service after the cleanup, since it has no other work once the task is
            // gone.
            stopSelf();
        }

    }

}
