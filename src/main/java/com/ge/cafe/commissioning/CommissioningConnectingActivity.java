/*
 * Runs the screen that hands the router's Wi-Fi details to the appliance module over HTTPS and
 * then waits, over XMPP, for the appliance to come online and send its cache. NetworkChooseTask
 * posts the network choice, and httpsListener starts AptSendTask after a 200 reply. A 200 to the
 * token marks aptSent and re-arms ConnectivityReceiver, and the first connectivity broadcast
 * schedules the XMPP login. xmppListener then moves currentStep through roster, cache request and
 * cache data, and Timer tasks enforce time limits. Every outcome ends by setting nextIntent and
 * either launching it after a delay or, while paused, leaving it for onResume.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.cafe.MainThreadUtil;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.hood.CommissioningActivity;
import com.ge.cafe.firebase.AnalyticsTracker;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.NetworkUtils;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppErrorCode;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommissioningConnectingActivity extends Activity {
    private String simpleName = CommissioningConnectingActivity.class.getSimpleName();
    /**
     * Guards ConnectivityReceiver so that only the first broadcast after onCreate schedules the
     * delayed XMPP login; later connectivity and Wi-Fi broadcasts are ignored.
     */
    private boolean connectScheduled = false;

    private ConnectivityReceiver connectivityReceiver;
    public Thread connectThread;
    public Thread chooseNetworkThread;
    public Thread aptThread;

    /**
     * Static, so one cache timer is shared by every instance of this activity; cancelTimers
     * cancels it and sets it back to null.
     */
    private static Timer cacheTimer = null;
    private Timer connectTimer;

    /**
     * Set in onPause and cleared in onResume. Navigation code checks it so that a screen change
     * found while paused is stored in nextIntent and started by onResume instead.
     */
    private boolean paused = false;
    /**
     * Holds the next screen chosen by any error, timeout or success path. onResume starts it
     * whenever it is non-null.
     */
    private Intent nextIntent = null;

    private String ssid = "";
    private String securityType = "";
    private String routerPassword = "";
    /**
     * Roster JID of the appliance found available. Incoming data counts as cache only from this
     * JID, and cache retries are requested from it.
     */
    private String cacheJid = "";

    /**
     * Becomes true only after a 200 reply to the access point token. From then on onResume
     * re-registers the connectivity receiver that onPause removed.
     */
    private boolean aptSent = false;
    /**
     * Shared by the error code 0 and code 4 retry paths in xmppListener.onError, so retries under
     * one code reduce the budget left for the other.
     */
    private int retryCount = 0;

    @BindView(R.id.comissionconnectcontent)
    TextView commissioningContentView;

    @BindView(R.id.comissionconnecting)
    TextView title;

    @BindView(R.id.text_step2)
    TextView secondStepView;

    @BindView(R.id.layout_threestep)
    View stepLayout;

    @BindView(R.id.comissionconnect_anim)
    View animationView;
    @BindView(R.id.commissioning_button_next)
    Button okButton;


    private CacheTimeoutTask cacheTimeoutTask = null;

    /**
     * Recomputed on every roster update and read only by CacheTimeoutTask for analytics.
     */
    boolean rosterJidMatched;
    boolean presenceAvailable;

    /**
     * Progress state written only by setProgressStep. It starts at -1, becomes 0 after the token
     * is accepted, and then 1 to 3 on success or 4 to 6 on a failure mark. Timeout and error
     * handlers branch on it.
     */
    private int currentStep = -1;

    /**
     * Hides the OK button and applies the non-step text, which changes the title and content only
     * for the oven status message.
     */
    @OnClick(R.id.commissioning_button_next)
    void onClickOk() {
        okButton.setVisibility(View.GONE);
        updateStepViews(false);
    }

    private ApplianceType applianceType = null;

    /**
     * Builds the view, shows the per-appliance step layout, and registers the receiver for
     * connectivity and Wi-Fi state changes. It then reads the ssid, security type and router
     * password extras and starts the network-choice thread, which begins the whole sequence.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_connecting);
        ButterKnife.bind(this);
        ActivityHelper.applyForwardTransition(this);
        // The appliance type must be loaded before updateStepViews, which switches on it.
        applianceType = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());

        okButton.setText(getString(R.string.popup_button_OK));
        updateStepViews(true);

        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        connectScheduled = false;

        ssid = getIntent().getStringExtra("ssid");
        securityType = getIntent().getStringExtra("securityType");
        routerPassword = getIntent().getStringExtra("routerPassword");

        chooseNetworkThread = new Thread(new NetworkChooseTask());
        chooseNetworkThread.start();
    }

    /**
     * With true, shows the three-step layout and chooses the content text and the step 2 label by
     * appliance type; types not listed leave the layout as inflated. With false, it changes the
     * title and content only when CommissioningStep3of5Activity.statusMessage equals the oven
     * marker string.
     */
    private void updateStepViews(boolean isStepView) {

        if (isStepView) {
            switch (applianceType) {

                case FridgeConnectPlus:
                case FridgeLCD:
                    stepLayout.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.GONE);
                    commissioningContentView.setText(R.string.connecting_refer_contents);
                    break;
                case Knob:
                case Touch:
                case Range:
                case OvenLCD:
                case Hood:
                case CookTop:
                case Microwave:
                    stepLayout.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.GONE);
                    secondStepView.setText(getResources().getString(R.string.CommissioningCE10_Step2_oven));
                    commissioningContentView.setText(R.string.connecting_appliance_contents);
                    break;
                case Dishwasher:
                    stepLayout.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.GONE);
                    commissioningContentView.setText(R.string.connecting_dishwasher_contents);
                    secondStepView.setText(getResources().getString(R.string.CommissioningCE10_Step2_oven));
                    break;
            }
        } else if ("GE_OVEN_".equals(CommissioningStep3of5Activity.statusMessage)) {
            title.setText(getString(R.string.popup_content_communicating));
            commissioningContentView.setText(R.string.ConnectingOvenContentsE);
        }
    }

    /**
     * Receives the HTTPS replies for the chooseNetwork and sendAPT posts. It turns a 200 for the
     * network choice into the token send, and a 200 for the token into the start of XMPP
     * monitoring.
     */
    private HttpsListener httpsListener = new HttpsListener() {
        @Override
        public void onSendNetworkInformation(HttpsResponse response) {
            try {
                if (response.getStatusCode().equals("200")) {
                    // Waits 1 s on the listener's thread before sending the APT. Another 2xx status
                    // only removes the listener (a failed reply comes to onError, which removes it
                    // too), and any exception goes to the error screen.
                    Thread.sleep(1000);
                    startAptThread();
                } else {
                    HttpsAsyncSocket.getInstance().removeListener();
                }
            } catch (Exception ex) {
                abortToErrorActivity();
            }
        }

        @Override
        public void onSendApt(HttpsResponse response) {
            try {
                if (response.getStatusCode().equals("200")) {

                    aptSent = true;
                    registerReceiver(connectivityReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    registerReceiver(connectivityReceiver,
                            new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressStep(0);
                        }
                    });
                    HttpsAsyncSocket.getInstance().removeListener();
                } else {
                    HttpsAsyncSocket.getInstance().removeListener();
                }
            } catch (Exception ex) {
                abortToErrorActivity();
            }
        }

        // Any HTTPS failure removes the listener and is reported to analytics; no screen change
        // happens here.
        @Override
        public void onError(HttpsResponse response) {
            HttpsAsyncSocket.getInstance().removeListener();
            AnalyticsTracker.getInstance().trackResponseError(CommissioningConnectingActivity.this, response);
        }
    };


    /**
     * Sends the token on a new thread, because AptSendTask sleeps between attempts and
     * onSendNetworkInformation is already off the UI thread.
     */
    public void startAptThread() {
        aptThread = new Thread(
                new AptSendTask());
        aptThread.start();
    }

    /**
     * Interrupts and forgets all three worker threads and removes the HTTPS listener so that no
     * late reply restarts the flow. It then opens the step 4 error screen, or stores it in
     * nextIntent for onResume if the activity is paused.
     */
    public void abortToErrorActivity() {
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }

        if (chooseNetworkThread != null) {
            chooseNetworkThread.interrupt();
            chooseNetworkThread = null;
        }

        if (aptThread != null) {
            aptThread.interrupt();
            aptThread = null;
        }

        HttpsAsyncSocket.getInstance().removeListener();

        nextIntent = new Intent(this, CommissioningStep4of5ErrorActivity.class);
        if (!paused) {
            startActivity(nextIntent);
        }
    }

    /**
     * Unregistering throws if the receiver is not registered, for example after an earlier pause
     * with no token sent, so that exception is swallowed.
     */
    @Override
    public void onPause() {
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            // if we're not registered, ignore the exception
        }
        paused = true;
        super.onPause();
    }

    /**
     * Re-registers the receiver only once the token was accepted, then replays any screen change
     * that was stored while paused. The replay calls startActivity directly, without the delay or
     * result request used by launchNextActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (aptSent) {
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registerReceiver(connectivityReceiver,
                    new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
        if (nextIntent != null) {
            startActivity(nextIntent);
        }
    }

    /**
     * Detaches the XMPP listener so that callbacks after destruction do not touch this activity's
     * views or start screens.
     */
    @Override
    protected void onDestroy() {
        XmppManager.getInstance().removeListener(xmppListener);
        super.onDestroy();
    }

    private static final int DELAY_BACK = 1018;

    /**
     * A child screen started by launchNextActivity with DELAY_BACK that returns result code 24
     * makes this screen finish with the same code, passing it further back. Any other result goes
     * to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DELAY_BACK && resultCode == 24) {

            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Left empty on purpose, so back presses cannot leave the screen mid-connection.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled while connecting
    }

    /**
     * Starts XMPP monitoring after the appliance has had time to join the router. Its
     * registrations in onCreate, in onSendApt and in onResume all lead here.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before posting, so broadcasts arriving within the 80 s wait cannot
            // schedule a second login.
            if (!connectScheduled) {
                connectScheduled = true;
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Credentials are a JSON object stored locally under xmppCredential,
                            // with the port held as a string. A missing key, non-JSON data or a
                            // non-numeric port throws, the catch ignores it, and then neither the
                            // connection nor the connect timer starts.
                            String xmppCredential = DataManager.LoadDataFromLocal(getApplicationContext(), "xmppCredential");
                            JSONObject appObject = (JSONObject) new JSONTokener(xmppCredential).nextValue();
                            String jid = appObject.getString("jid");
                            String jidPassword = appObject.getString("jidPassword");
                            String xmppAddress = appObject.getString("xmppAddress");
                            String xmppPortString = appObject.getString("xmppPort");
                            Integer xmppPort = Integer.parseInt(xmppPortString);

                            XmppManager.getInstance().addListener(xmppListener);
                            XmppManager.getInstance().connect(jid, jidPassword, xmppAddress, xmppPort);

                            // Starts the 3 minute watchdog only after connect is called, so the
                            // timeout counts from the login attempt.
                            startConnectTimer(3);
                        } catch (Exception ex) {
                        }
                    }
                };
                // Runs 80 * 1000 = 80000 ms after the first broadcast. The Handler binds to the
                // receiving thread's looper, the main thread for a registered receiver.
                handler.postDelayed(runnable, 80 * 1000);
            }
        }
    }


    private XmppConnectTask connectTask;

    /**
     * Schedules a single XmppConnectTask run after 60000 * minutes ms; for example, 3 gives 180000
     * ms. Each call replaces the connectTimer and connectTask references.
     */
    private void startConnectTimer(int minutes) {
        connectTimer = new Timer();
        connectTask = new XmppConnectTask();
        connectTimer.schedule(connectTask, 60000 * minutes);
    }

    /**
     * Stops both watchdog stages, the reconnect after 3 minutes and the final cache timeout. It is
     * called once the available appliance is found or a step 0 error ends the flow, so no timeout
     * screen can follow.
     */
    private void cancelTimers() {
        if (cacheTimer != null) {
            cacheTimer.cancel();
            cacheTimer = null;
        }

        if (cacheTimeoutTask != null) {
            cacheTimeoutTask.cancel();
            cacheTimeoutTask = null;
        }

        if (connectTask != null) {
            connectTask.cancel();
            connectTask = null;
        }

        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }


    /**
     * Runs when no available roster entry was found within the connect timer. It reconnects XMPP
     * with the stored credentials and starts the final 60 s CacheTimeoutTask.
     */
    private class XmppConnectTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    switch (applianceType) {
                        case FridgeLCD:
                            break;
                        case FridgeConnectPlus:
                            break;
                        case Knob:
                            break;
                        case Touch:
                            break;
                        case Range:
                            break;
                        case OvenLCD:
                        case Hood:
                        case CookTop:
                        case Microwave:
                            break;

                    }

                    // reconnect to xmpp and wait for the cache once more
                    XmppManager.getInstance().disconnect();
                    try {
                        String xmppCredential = DataManager.LoadDataFromLocal(getApplicationContext(), "xmppCredential");
                        JSONObject appObject = (JSONObject) new JSONTokener(xmppCredential).nextValue();
                        String jid = appObject.getString("jid");
                        String jidPassword = appObject.getString("jidPassword");
                        String xmppAddress = appObject.getString("xmppAddress");
                        String xmppPortString = appObject.getString("xmppPort");
                        Integer xmppPort = Integer.parseInt(xmppPortString);

                        XmppManager.getInstance().connect(jid, jidPassword, xmppAddress, xmppPort);
                    } catch (Exception ex) {
                    }

                    // The final deadline is armed even if the reconnect above threw, so the flow
                    // still reaches the failure screen. With the 80 s delay and 3 minutes, failure
                    // comes about 80 + 180 + 60 = 320 s after the first broadcast.
                    cacheTimer = new Timer();
                    cacheTimeoutTask = new CacheTimeoutTask();
                    cacheTimer.schedule(cacheTimeoutTask, 60 * 1000);
                }
            });
        }
    }

    /**
     * Final failure when the appliance never became available. It reports roster details if a
     * roster arrived (step 1), or a request-timeout XMPP error if none did (step 0), then marks
     * step 2 as failed and goes to the failure screen.
     */
    private class CacheTimeoutTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentStep == 1) {
                        // roster received, but no available appliance found
                        AnalyticsTracker.getInstance().trackRosterCheck(
                                CommissioningConnectingActivity.this,
                                rosterJidMatched,
                                presenceAvailable);
                    } else if (currentStep == 0) {
                        // no roster received
                        AnalyticsTracker.getInstance().trackXmppError(
                                CommissioningConnectingActivity.this,
                                new XmppError("", XmppErrorCode.XMPP_CONNECTION_ERROR, new XMPPError(XMPPError.Condition.request_timeout)));
                    }
                    // setProgressStep(5) shows the error mark on the second step and also sets
                    // currentStep to 5.
                    setProgressStep(5);
                    nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningOopsFailedActivity.class);
                    if (!paused) {
                        launchNextActivity(nextIntent);
                    }
                }
            });
        }
    }


    /**
     * Drives the XMPP part of the progress. A roster update finds the appliance and requests its
     * cache, cache data ends in success, and error codes either retry the cache request or end on
     * a failure screen.
     */
    private XmppListener xmppListener = new XmppListener() {

        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            String jid = xmppDataResponse.getJid();
            String uri = xmppDataResponse.getUri();

            // Data counts only after a roster match has filled cacheJid and only from that exact
            // JID; while cacheJid is still empty, everything is ignored.
            if (jid != null && cacheJid != null && !cacheJid.isEmpty() && cacheJid.equals(jid)) {
                if (uri.contains("cache")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressStep(3);
                        }
                    });

                    // The new-task and clear-task flags start the connected screen as a fresh
                    // task, removing this screen and the ones before it.
                    nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningConnectedActivity.class);
                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (!paused) {
                        launchNextActivity(nextIntent);
                    }

                    // A successful cache clears the retry budget so that a later error starts
                    // counting from zero.
                    resetRetryCount();
                }
            }
        }

        @Override
        public void onError(XmppError xmppError) {
            // Code 0 retries the cache request while retryCount is 0 to 5. Trace: six errors raise
            // it to 6, and the seventh finds 6 > 5, resets it and shows the step 3 failure.
            if (xmppError.getCode() == 0) {
                AnalyticsTracker.getInstance().trackCommissioningStep(CommissioningConnectingActivity.this, "Connecting_RequestCache", "", applianceType.toString());
                if (retryCount > 5) {
                    retryCount = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressStep(6);
                        }
                    });

                    nextIntent = new Intent(
                            CommissioningConnectingActivity.this,
                            CommissioningOopsFailedActivity.class);
                    if (!paused) {
                        launchNextActivity(nextIntent);
                    }
                } else {
                    XmppManager.getInstance().requestCache(cacheJid);
                    retryCount++;
                }
            } else if (xmppError.getCode() == 3) {
                resetRetryCount();
                if (applianceType != null) {
                    switch (applianceType) {

                        case FridgeLCD:
                        case Dishwasher:
                        case Knob:
                        case Touch:
                        case Range:
                        case OvenLCD:
                        case Hood:
                        case CookTop:
                        case Microwave:
                            nextIntent = new Intent(
                                    CommissioningConnectingActivity.this,
                                    CommissioningOopsFailedActivity.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setProgressStep(6);
                                }
                            });
                            break;

                        case FridgeConnectPlus:
                            nextIntent = new Intent(
                                    CommissioningConnectingActivity.this,
                                    CommissioningFailedActivity.class);
                            break;
                    }
                }

                if (!paused) {

                    launchNextActivity(nextIntent);
                }

            } else if (xmppError.getCode() == 4) {
                AnalyticsTracker.getInstance().trackCommissioningStep(CommissioningConnectingActivity.this, "Connecting_ApplianceType", "", "Unknown_Appliance");
                // the appliance type could not be determined, so retry requesting the cache

                if (retryCount > 2) {
                    retryCount = 0;

                    if (applianceType != null) {
                        switch (applianceType) {

                            case FridgeLCD:
                            case Dishwasher:
                            case Knob:
                            case Touch:
                            case Range:
                            case OvenLCD:
                            case Hood:
                            case CookTop:
                            case Microwave: {

                                // the step error mark is not shown for ovens (GE_OVEN_)
                                nextIntent = new Intent(CommissioningConnectingActivity.this,
                                        CommissioningOopsFailedActivity.class);
                                // Skips the step 3 error mark when the status message equals the
                                // oven marker; the failure screen is chosen either way.
                                if (!"GE_OVEN_".equals(CommissioningStep3of5Activity.statusMessage)) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setProgressStep(6);
                                        }
                                    });
                                    break;
                                }
                                break;
                            }

                            case FridgeConnectPlus:
                                nextIntent = new Intent(
                                        CommissioningConnectingActivity.this,
                                        CommissioningFailedActivity.class);
                                break;

                        }
                    }

                    if (!paused) {
                        launchNextActivity(nextIntent);
                    }
                } else {
                    XmppManager.getInstance().requestCache(cacheJid);
                    retryCount++;
                }
            } else if (currentStep == 2) {
                AnalyticsTracker.getInstance().trackCommissioningStep(CommissioningConnectingActivity.this, "Connecting_RequestCache", "ResponseError", applianceType.toString());
            } else if (currentStep == 0) {
                if (xmppError.getCode() == 6) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressStep(4);
                        }
                    });

                    cancelTimers();
                    nextIntent = new Intent(
                            CommissioningConnectingActivity.this,
                            CommissioningOopsFailedActivity.class);
                    if (!paused) {
                        launchNextActivity(nextIntent);
                    }
                    AnalyticsTracker.getInstance().trackXmppError(CommissioningConnectingActivity.this, xmppError);
                }
            }

        }

        // Leaves the counter alone when it is already zero.
        private void resetRetryCount() {
            if (retryCount > 0) {
                retryCount = 0;
            }
        }

        // Marks the roster as received, then scans it on the UI thread for the appliance. It
        // stores the available entry's JID as cacheJid and cancels the timers.
        @Override
        public void onRosterUpdated(final ArrayList<XmppRosterResponse> rosterList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // progress to step 2, if necessary
                    if (currentStep == 0) {
                        // Only advances from step 0, so a later roster update cannot move the
                        // display back from steps 2 or 3.
                        setProgressStep(1);
                    }

                    // An entry matches when its JID contains the locally stored MAC id in lower
                    // case, so the stored value must be present and a JID is expected to hold it
                    // in lower case.
                    String macid = DataManager.LoadDataFromLocal(getApplicationContext(), "macid");

                    // Reset once per roster, so after the loop the flags record whether any entry
                    // matched and was available; CacheTimeoutTask reports these values.
                    rosterJidMatched = false;
                    presenceAvailable = false;

                    Iterator<XmppRosterResponse> iter = rosterList.iterator();
                    while (iter.hasNext()) {
                        XmppRosterResponse rosterResponse = iter.next();
                        String jid = rosterResponse.getJid();
                        String presence = rosterResponse.getPresence();


                        // If several entries match and are available, each one triggers a cache
                        // request, and the last one found stays in cacheJid.
                        if (jid.contains(macid.toLowerCase())) {
                            rosterJidMatched = true;
                            if (presence.equalsIgnoreCase("available")) {
                                presenceAvailable = true;
                                // The cache is requested before cacheJid is set, but both steps
                                // run in this same UI-thread block.
                                XmppManager.getInstance().requestCache(jid);

                                setProgressStep(2);
                                cacheJid = jid;
                                cancelTimers();
                            }
                        }
                    }
                }
            });

        }
    };


    /**
     * Posts the stored access point token to the module, trying up to 3 times. Its reply arrives
     * in httpsListener.onSendApt.
     */
    private class AptSendTask implements Runnable {
        @Override
        public void run() {
            try {

                // send the Access Point Token
                String acmPassword = "";
                // The module password is loaded only when the phone is joined to an SSID with the
                // module prefix checked here; otherwise the request carries an empty password.
                if (NetworkUtils.getWifiSsid(getApplicationContext()).startsWith("GE_MODULE_")) {
                    acmPassword = DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD");
                }

                String aptValue = DataManager.LoadDataFromLocal(getApplicationContext(), "apt");
                String body = "<" + "aptUriType" + "><" + "apt" + ">" + aptValue + "</" + "apt" + "></" + "aptUriType" + ">";
                boolean sendSuccess = false;
                // Attempt counter: after a failed send it sleeps 1 s and counts down, so there are
                // at most 3 sends and 2 waits before giving up.
                int i = 3;

                while (i > 0) {
                    sendSuccess = HttpsAsyncSocket.getInstance().sendHttpsRequest("POST", "sendAPT", acmPassword, body);
                    if (sendSuccess) {
                        break;
                    }
                    i--;
                    Thread.sleep(1000);
                }

                // Only a failure to send leads to the error screen; a sent request whose status is
                // not 200 is handled by the listener instead.
                if (!sendSuccess) {
                    abortToErrorActivity();
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * First network step, run on its own thread from onCreate. It registers the HTTPS listener and
     * posts the chosen ssid, security mode and passphrase to the module, trying up to 3 times.
     */
    private class NetworkChooseTask implements Runnable {
        @Override
        public void run() {
            try {

                String acmPassword = "";
                if (NetworkUtils.getWifiSsid(getApplicationContext()).startsWith("GE_MODULE_")) {
                    acmPassword = DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD");
                }

                // The listener is added before sending so that the chooseNetwork reply cannot be
                // missed.
                HttpsAsyncSocket.getInstance().addListener(httpsListener);

                boolean sendSuccess = false;
                int i = 3;

                // Example: an ssid of a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, which an XML
                // parser reads back as a]]>b. A missing extra is sent as the text null through
                // String.valueOf.
                while (i > 0 && !sendSuccess) {
                    // a "]]>" inside the values would end the CDATA section early, so split it
                    String body = "<" + "commissioningNetworksAvailableUriType" + "><" + "networks" + ">"
                            + "<ssid><![CDATA[" + String.valueOf(ssid).replace("]]>", "]]]]><![CDATA[>") + "]]></ssid>"
                            + "<securityMode>" + securityType + "</securityMode>"
                            + "<passphrase><![CDATA[" + String.valueOf(routerPassword).replace("]]>", "]]]]><![CDATA[>") + "]]></passphrase>"
                            + "</" + "networks" + "></" + "commissioningNetworksAvailableUriType" + ">";
                    sendSuccess = HttpsAsyncSocket.getInstance().sendHttpsRequest("POST", "chooseNetwork", acmPassword, body);
                    i--;
                    if (!sendSuccess) {
                        Thread.sleep(1000);
                    }
                }

                if (!sendSuccess) {
                    abortToErrorActivity();
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Every navigation except abortToErrorActivity and onResume goes through here. It waits 3000
     * ms so that the final progress mark stays visible, and a newer call replaces a pending one.
     * It does nothing if okButton is null.
     */
    private void launchNextActivity(final Intent intent) {
        // start the next screen after a short delay
        if (okButton != null) {
            MainThreadUtil.cancel(pendingNavigation);
            pendingNavigation = new Runnable() {
                @Override
                public void run() {
                    // For Hood, OvenLCD, Microwave, Range and CookTop, or when
                    // CommissioningActivity.connectPlus is set, the next screen is started for a
                    // result with DELAY_BACK so that onActivityResult can close this screen when
                    // result 24 comes back.
                    if (applianceType == ApplianceType.Hood) {
                        startActivityForResult(intent, DELAY_BACK);
                    } else if (applianceType == ApplianceType.OvenLCD) {
                        startActivityForResult(intent, DELAY_BACK);
                    } else if (CommissioningActivity.connectPlus) {
                        startActivityForResult(intent, DELAY_BACK);
                    } else if (applianceType == ApplianceType.Microwave) {
                        startActivityForResult(intent, DELAY_BACK);
                    } else if (applianceType == ApplianceType.Range){
                        startActivityForResult(intent, DELAY_BACK);
                    } else if(applianceType == ApplianceType.CookTop){
                        startActivityForResult(intent, DELAY_BACK);
                    }else {
                        startActivity(intent);
                    }
                }
            };
            MainThreadUtil.postDelayed(pendingNavigation, 3000);
        }
    }

    private Runnable pendingNavigation;

    /**
     * Records the step and updates the three-step indicator. Steps 1 to 3 replace a spinner with a
     * check image and start the next spinner; steps 4 to 6 show the error image on steps 1 to 3.
     * Step 0 and other values only set currentStep, and callers must run it on the UI thread.
     */
    private void setProgressStep(int step) {
        currentStep = step;

        switch (step) {
            case 1:
                findViewById(R.id.progress_step1).setVisibility(View.GONE);
                findViewById(R.id.img_step1).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_step2).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.progress_step2).setVisibility(View.GONE);
                findViewById(R.id.img_step2).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_step3).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.progress_step3).setVisibility(View.GONE);
                findViewById(R.id.img_step3).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.progress_step1).setVisibility(View.GONE);
                ImageView img_step1 = (ImageView) findViewById(R.id.img_step1);
                img_step1.setImageResource(R.drawable.img_check_error);
                img_step1.setVisibility(View.VISIBLE);
                break;
            case 5:
                findViewById(R.id.progress_step2).setVisibility(View.GONE);
                ImageView img_step2 = (ImageView) findViewById(R.id.img_step2);
                img_step2.setImageResource(R.drawable.img_check_error);
                img_step2.setVisibility(View.VISIBLE);
                break;
            case 6:
                findViewById(R.id.progress_step3).setVisibility(View.GONE);
                ImageView img_step3 = (ImageView) findViewById(R.id.img_step3);
                img_step3.setImageResource(R.drawable.img_check_error);

                img_step3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

}
