package com.ge.cafe.commissioning;

/**
 * What the fridge cap-touch step fragments (screens/*) ask of the activity that hosts them,
 * CommissioningFridgeCapTouchMainActivity. Steps are numbered as in its createStepFragment.
 */
public interface CommissioningHost {

    // Navigation between steps
    public void goToNextStep();

    public void goToPreviousStep();

    public void showStep(int stepId, boolean forward);

    public void showStepDelayed(int stepId, boolean forward, int delay);

    // Setup progress (stage) shown by the connecting step
    public int getStage();

    public void resetSetup();

    // Welcome step: provisioning token
    public String getApt();

    public void watchNetworkType();

    public void stopNetworkTypeObserver();

    public void onWelcomeScreenPaused();

    // Joining the module's Wi-Fi and reading its networks and MAC
    public void setApplianceAddress(String newApplianceAddress);

    public void startSsidChecks();

    public void stopWifiSsidObserver();

    public void stopXmppSubscription();

    public void startScan();

    public void startNetworkListRequest();

    public void showNetworkList();

    // The home network chosen
    public void setSelectedSsid(String ssid);

    public void setPassphrase(String password);

    public String getSecurityMode();

    public void setSecurityMode(String mode);

    // Connecting: chooseNetwork, sendAPT, then the appliance over XMPP
    public void startNetworkChoiceSend();

    public void connectXmppAfterDelay();

    public void unregisterXmppListener();

    public void releaseConnectingScreen();
}
