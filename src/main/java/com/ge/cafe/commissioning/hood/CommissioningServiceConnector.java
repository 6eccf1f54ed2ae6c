/*
 * Binds the UI to CommissioningService and tracks Wi-Fi state for it. The constructor binds the
 * service; once connected, the listener set earlier is handed to it. A broadcast receiver,
 * registered through resetReceiver, recomputes on each connectivity, Wi-Fi state or supplicant
 * change whether the phone is on a module network, tells the listener, and sets the service's
 * foreground flag so leaving that network stops a running commissioning. beginCommissioning starts
 * the service's flow with the pending password.
 */
package com.ge.cafe.commissioning.hood;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.ge.commonframework.systemUtility.NetworkUtils;

public class CommissioningServiceConnector {

    private CommissioningListener listener;

    private String pendingPassword = "";
    private NetworkStateReceiver networkReceiver;
    private final Context context;
    private CommissioningService service;

    public CommissioningServiceConnector(Context context)
    {
        this.context = context;
        Intent intent = new Intent(context, CommissioningService.class);
        // Binding is asynchronous; service stays null until onServiceConnected, so
        // beginCommissioning and stopCommissioningService must wait for it.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Created unregistered; resetReceiver is what starts broadcasts.
        networkReceiver = new NetworkStateReceiver();
    }

    public void setListener(CommissioningListener listener)
    {
        // Reaches the service only if set before the connection completes, since the listener is
        // copied to the service just once in onServiceConnected.
        this.listener = listener;
    }

    private ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceIn)
        {
            CommissioningService.LocalBinder binder = (CommissioningService.LocalBinder) serviceIn;
            service = binder.getService();
            service.setListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // This is called when the connection with the service has been  unexpectedly disconnected -- that is, its process crashed.
        }
    };

    public void refreshState() {
        updateConnectionState();
    }

    public void resetReceiver() {
        // Unregistering first is a no-op when not registered, so this both starts and restarts
        // monitoring without a double registration.
        networkReceiver.unregister(context);
        networkReceiver.register(context);
    }

    public void onPause() {
    }

    public void stopMonitoring() {
        networkReceiver.unregister(context);
        listener = null;
        // The service keeps its own reference to the listener; only this connector's copy is
        // cleared.
        context.unbindService(connection);
    }

    public void beginCommissioning()
    {
        boolean connectedToModule = false;
        String ssid = NetworkUtils.getWifiSsid(context);
        // Only the oven SSID prefix counts as already on the module here, which sends the version
        // request first; any other SSID starts with the network list.
        if (ssid.contains("GE_OVEN_")) {
            connectedToModule = true;
        }

        service.startCommissioning(pendingPassword, connectedToModule);
    }

    public void setPendingPassword(String password) {
        this.pendingPassword = password;
    }

    private class NetworkStateReceiver extends BroadcastReceiver
    {
        private boolean registered;

        public NetworkStateReceiver()
        {
            super();
        }

        public void register(Context context)
        {
            // The registered flag makes register and unregister idempotent, avoiding the exception
            // Android throws when unregistering a receiver that is not registered.
            if (!this.registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                context.registerReceiver(this, filter);
                this.registered = true;
            }
        }

        public void unregister(Context context)
        {
            if (registered) {
                context.unregisterReceiver(this);
                this.registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateConnectionState();
        }
    }

    private void updateConnectionState() {
        boolean connectedToModule = false;
        String ssid = "";

        boolean connected = NetworkUtils.isWifiEnabled(context);
        if (connected) {
            ssid = NetworkUtils.getWifiSsid(context);
            // Either the module or the oven SSID prefix counts here, unlike beginCommissioning,
            // which checks only the oven prefix.
            connectedToModule = ssid.startsWith("GE_MODULE_") || ssid.startsWith("GE_OVEN_");
            if (connectedToModule) {
                NetworkUtils.requestWifiNetwork(context);
            }

            if (listener != null) {
                listener.onConnectionChanged(ssid, connectedToModule);
            }

            if (service != null) {
                // Moving off a module network turns the flag false, which stops a started
                // commissioning run.
                service.setInForeground(connectedToModule);
            }
        } else {
            // With Wi-Fi off the listener is not notified; only the service is told to stop.
            if (service != null) {
                service.setInForeground(false);
            }
        }
    }


    public void stopCommissioningService() {
        service.stopCommissioning();
    }

    public boolean isOvenModule() {
        String ssid = NetworkUtils.getWifiSsid(context);
        return ssid.startsWith("GE_OVEN_");
    }
}
