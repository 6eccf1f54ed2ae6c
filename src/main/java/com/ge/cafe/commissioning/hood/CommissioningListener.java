/*
 * Callbacks through which the commissioning service and its connector report progress to the UI:
 * start, network list, stored MAC id, errors and Wi-Fi changes.
 */
package com.ge.cafe.commissioning.hood;

import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

public interface CommissioningListener {

    public void onRequestStarted();

    public void onMacIdStored();

    public void onError(String message);

    public void onNetworksReceived(ArrayList<WifiNetworkInfo> networks);

    public void onConnectionChanged(String ssid, boolean connectedToModule);
}
