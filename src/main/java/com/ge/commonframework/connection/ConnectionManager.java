package com.ge.commonframework.connection;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A singleton to provide abstracted connection support to notify listeners
 * of network state changes
 *
 */
public class ConnectionManager extends BroadcastReceiver {

    // storage for all listeners
    private static HashMap<String, NetworkListener> listeners = new HashMap<String, NetworkListener>();

    // singleton instance
    private static ConnectionManager instance = new ConnectionManager();
    static private Application application = null;

    /**
     * method for clients to obtain the singleton instance
     */
    public static ConnectionManager getInstance() {
        return ConnectionManager.instance;
    }

    /**
     * Add a connection state listener
     */
    public void addListener(NetworkListener listener) {
        if (listener != null) {
            listeners.put(listener.toString(), listener);
        }
    }

    /**
     * Remove a connection state listener
     *
     * @param listener the listener to remove
     */
    public void removeListener(NetworkListener listener) {
        listeners.remove(listener.toString());
    }

    /**
     * notify all registered listeners of a state change
     */
    private void dispatchEvent(NetworkEvent event) {
        HashMap<String, NetworkListener> temp =
                (HashMap<String, NetworkListener>) listeners.clone();

        for (Map.Entry<String, NetworkListener> listenerEntry : temp.entrySet()) {
            NetworkListener listener = listenerEntry.getValue();
            if (event.getType() == NetworkEvent.NETWORK_ERROR) {
                listener.onNetworkLost(event);
            } else  {
                listener.onNetworkAvailable(event);
            }
        }
    }

    /**
     * There is no lifecycle to enable or disable this Broadcast receiver. Register, enable and
     * disable in the activity
     *
     * @param application the application whose package manager enables this receiver
     */
    public void enable(Application application)
    {
        this.application = application;
        this.application.getPackageManager().setComponentEnabledSetting
                (new ComponentName(this.application,
                        ConnectionManager.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);    }

    public void disable()
    {
        if (this.application != null) {
            this.application.getPackageManager().setComponentEnabledSetting
                    (new ComponentName(this.application,
                                    ConnectionManager.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
        }

    }


    /**
     * the onReceive() implementation receiving connection callbacks
     * and notifying the listeners of the current connection state.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkEvent event = new NetworkEvent();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {

                // if connection type is wifi the get the SSID, notify the listener
                if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager =
                            (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    event.setType(NetworkEvent.WIFI_SUCCESS);
                    event.setSsid(wifiInfo.getSSID());
                }
                // if connection type is mobile then notify the listener
                else if (cm.getActiveNetworkInfo().getType()
                        == ConnectivityManager.TYPE_MOBILE) {
                    event.setType(NetworkEvent.CELLULAR_SUCCESS);
                }
                // all other states got here so none is available
                else {
                    event.setType(NetworkEvent.NETWORK_ERROR);
                }


            } else {
                event.setType(NetworkEvent.NETWORK_ERROR);
            }

            dispatchEvent(event);

        } catch (Exception e) {
            Log.e("ConnectionManager", "Failed to process connectivity change", e);
        }
    }

    public static class AppCloseObserver extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            ConnectionManager.getInstance().disable();
            super.onTaskRemoved(rootIntent);
        }

    }

}
