/*
 * Wraps ConnectivityManager and WifiManager to report the active connection type and its
 * description, the Wi-Fi SSID and enabled state, and to bind the whole process to a Wi-Fi network.
 * getConnectionDescription builds on getConnectionType, while the other methods each query the
 * system services directly.
 */
package com.ge.commonframework.systemUtility;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkUtils {
    /**
     * These are this class's own numbers, not ConnectivityManager type codes; getConnectionType
     * translates between the two.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NONE = 0;

    public static int getConnectionType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // No active network, or an active network of any other type such as Ethernet, yields
        // TYPE_NONE.
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }
        return TYPE_NONE;
    }

    public static String getConnectionDescription(Context context) {
        int conn = NetworkUtils.getConnectionType(context);
        String status = null;
        if (conn == NetworkUtils.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == NetworkUtils.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NetworkUtils.TYPE_NONE) {
            status = "Not connected to Internet";
        }
        return status;
    }

    public static String getWifiSsid(Context context) {
        String ssid;
        WifiManager wifiManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wifiManager = context.getApplicationContext().getSystemService(WifiManager.class);
        } else {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ssid = wifiInfo.getSSID();

        // The reported SSID is usually wrapped in double quotes, which are stripped, so "Home"
        // becomes Home.
        return ssid != null ? ssid.replace("\"", "") : "";
    }

    public static void requestWifiNetwork(Context context) {
        // Does nothing below Lollipop, where NetworkRequest and network callbacks are not
        // available.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            // registerNetworkCallback only listens and does not ask the system to bring Wi-Fi up;
            // no handle is returned, so the callback stays registered until onLost unregisters it.
            connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
                        @Override
                        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
                        public void onAvailable(Network network) {
                            // Binding routes this process's network traffic through the Wi-Fi
                            // network; Marshmallow and later use bindProcessToNetwork, older
                            // releases the static setProcessDefaultNetwork.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                connectivityManager.bindProcessToNetwork(network);
                            } else {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }

                        }

                        @Override
                        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
                        public void onLost(Network network) {
                            // Passing null clears the binding so traffic follows the system
                            // default again, and unregistering makes the callback single-use: a
                            // later Wi-Fi network is not bound unless this method is called again.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                connectivityManager.bindProcessToNetwork(null);
                            } else {
                                ConnectivityManager.setProcessDefaultNetwork(null);
                            }
                            connectivityManager.unregisterNetworkCallback(this);
                        }
                    }
            );
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager counts as disabled, and transitional states such as enabling also
        // return false.
        int wifiState = wifiManager != null ? wifiManager.getWifiState() : WifiManager.WIFI_STATE_DISABLED;
        return wifiState == WifiManager.WIFI_STATE_ENABLED;
    }
}
