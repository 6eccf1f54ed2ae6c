/*
 * Bound Android service that drives the commissioning exchange with an appliance module over the
 * shared HTTPS socket. startCommissioning registers a response listener and sends either the
 * version request or the network list request; each send runs on a background HandlerThread after
 * a one-second delay and is retried on send failure. Replies arrive through
 * ServiceResponseListener, which chains version, networks and macid, stores the MAC id and
 * password locally on success and reports results or errors to the CommissioningListener. Losing
 * the foreground state stops a started run.
 */
package com.ge.cafe.commissioning.hood;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmlParsers.NetworkListXmlParserHandler;
import com.ge.commonframework.xmlParsers.SingleDataXmlParserHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CommissioningService extends Service
{
    private static final Class selfClass = CommissioningService.class;

    /**
     * Password given to startCommissioning; sent only with the networks and macid requests and
     * stored along with the MAC id.
     */
    private String password = "";

    private HttpsAsyncSocket socket;
    private CommissioningListener listener;
    private ServiceResponseListener responseListener;
    /**
     * Set by startCommissioning and cleared only after version retries run out; stopCommissioning
     * and setInForeground act only while it is true.
     */
    private boolean started = false;
    private boolean inForeground = false;

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        CommissioningService getService() {
            return CommissioningService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The socket listener and UI listener are dropped only when the base implementation
        // reports true.
        boolean unbound = super.onUnbind(intent);
        if (unbound) {
            if (socket != null) {
                socket.removeListener();
                socket = null;
            }
            listener = null;
        }
        return unbound;
    }

    @Override
    public void onDestroy() {
        if (requestThread != null) {
            // Quitting the looper discards any request still waiting for its delayed send or
            // retry.
            requestThread.quit();
            requestThread = null;
        }
        super.onDestroy();
    }

    /*
        set the listener for sending data back to caller
     */
    public void setListener(CommissioningListener listener)
    {
        this.listener = listener;
    }

    private HandlerThread requestThread;
    /**
     * Runnable that scheduleRequest posts; sendRequest replaces it, and a retry posts whatever
     * this field holds at that moment.
     */
    Runnable pendingRequest;
    /**
     * Send attempts left for the current request; reset to 3 by every sendRequest, giving up to
     * four sends in all.
     */
    int retryCount = 0;

    /*
        Starts commissioning with the version request when moduleConnected is true,
        otherwise with the network list request.
     */
    public void startCommissioning(String pwd, boolean moduleConnected)
    {
        started = true;

        this.password = pwd;

        if (socket == null) {
            // The socket is a shared singleton, reused across runs.
            socket = HttpsAsyncSocket.getInstance();
        }

        // Created once and kept, so its version retry counter carries over between runs.
        if (responseListener == null)
            responseListener = new ServiceResponseListener();

        socket.addListener(responseListener);
        if (listener != null) {
            listener.onRequestStarted();
        }
        // Already on the module network: check the firmware version first; otherwise go straight
        // to the network list.
        if (moduleConnected) {
            sendRequest("currentVersion");
        } else {
            sendRequest("networks");
        }
    }

    public void stopCommissioning()
    {
        // Only acts after startCommissioning has run; closes the socket connection and detaches
        // the response listener.
        if (started) {
            if (socket != null) {
                socket.closeCommunication();
                socket.removeListener();
            }
        }
    }

    /*
        Stops a started commissioning when the flag changes to false.
     */
    public void setInForeground(boolean inForeground)
    {
        // Only a real change counts, so repeating the same value has no effect.
        if (this.inForeground != inForeground) {
            this.inForeground = inForeground;
            if (!this.inForeground && started) {
                stopCommissioning();
            }
        }
    }

    private void sendRequest(final String request) {
        // The thread is created lazily and started once; later calls reuse its looper.
        if (requestThread == null) {
            requestThread = new HandlerThread("request");
        }
        if (!requestThread.isAlive()) {
            requestThread.start();
        }
        retryCount = 3;
        pendingRequest = new Runnable() {
            @Override
            public void run() {
                // The version request goes out with an empty password; networks and macid carry
                // the stored one.
                String passwordToSend = "";
                switch (request) {
                    case "networks":
                    case "macid":
                        passwordToSend = password;
                        break;
                }
                boolean success = socket.sendHttpsRequest("GET", request, passwordToSend, "");
                // Example: three failed sends bring retryCount from 3 to 0, and the fourth failure
                // goes to handleRequestResult.
                if (!success && retryCount > 0) {
                    retryCount--;
                    scheduleRequest(request);
                } else {
                    handleRequestResult(success, request);
                }

            }
        };
        scheduleRequest(request);
    }

    private void scheduleRequest(String request) {
        // Every first send and every retry waits one second on the request thread.
        final long retryDelay = 1000;
        Handler scheduleHandler = new Handler(requestThread.getLooper());
        scheduleHandler.postDelayed(pendingRequest, retryDelay);
    }

    /**
     * On success nothing happens here, since replies come through responseListener.
     */
    private void handleRequestResult(boolean success, String request) {
        if (!success) {
            if (responseListener != null) {
                // A set flag swallows exactly one failure and clears itself.
                if (responseListener.suppressFailure) {
                    responseListener.suppressFailure = false;
                } else {
                    if ("currentVersion".equals(request)) {
                        // A failed send becomes a synthetic response with status 900, so the
                        // matching handler treats it like any non-200 reply and runs its own error
                        // or retry path.
                        responseListener.onReceivedGetCurrentVersion(new HttpsResponse("900", request));
                    } else if ("macid".equals(request)) {
                        responseListener.onReceivedMacAddress(new HttpsResponse("900", request));
                    } else {
                        responseListener.onReceivedNetworkList(new HttpsResponse("900", request));
                    }
                }
            }
        }
    }

    /*
        Strips characters that are not valid in XML from a response.
        Compile once into a Pattern and then use to strip characters
     */
    private static final Pattern invalidCharRegex = Pattern.compile(
            "[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]+"
    );

    /**
     * Removes every run of characters outside the XML 1.0 Char ranges (tab, LF, CR, U+0020 to
     * U+D7FF, U+E000 to U+FFFD, supplementary planes); e.g. a stray U+0001 in a reply is dropped
     * so SAX parsing does not fail.
     */
    private String stripInvalidXml(String data) {
        return invalidCharRegex.matcher(data).replaceAll("");
    }

    /*
        Helper function to parse the wifi network list.
     */
    private ArrayList<WifiNetworkInfo> parseNetworkList(String data) {
        ArrayList<WifiNetworkInfo> networks = new ArrayList<>();
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            NetworkListXmlParserHandler parser = new NetworkListXmlParserHandler();

            saxParser.parse(new InputSource(new StringReader(data)), parser);
            networks.addAll(parser.getResult());
        } catch (Exception e) {
            // return empty list if decoding fails
        }
        // The caller treats an empty list as failure, so a parse error surfaces as an error.
        return networks;
    }

    private class ServiceResponseListener extends HttpsListener
    {
        /**
         * Number of version re-requests made after a bad version reply; capped at 3 and reset when
         * moving on or giving up.
         */
        private int retries;
        /**
         * When true, the next synthetic failure from handleRequestResult is ignored instead of
         * delivered.
         */
        boolean suppressFailure;

        ServiceResponseListener() {
            super();
            this.retries = 0;
            this.suppressFailure = false;
        }

        @Override
        public void onReceivedGetCurrentVersion(HttpsResponse response)
        {
            try
            {
                if (response.getStatusCode().equals("200"))
                {
                    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                    SAXParser saxParser = saxParserFactory.newSAXParser();
                    SingleDataXmlParserHandler parser = new SingleDataXmlParserHandler();
                    parser.setTag("version");
                    String data = response.getData();
                    saxParser.parse(new InputSource(new StringReader(data)), parser);
                    String version = parser.getResult();

                    // use a single delimiter in the version string
                    String lowerVersionString = version.replace(".", "/");

                    // Example: "1.2.3" becomes "1/2/3", so items[2] is "3" and the flow continues
                    // to the network list; a version with fewer than three parts throws, is
                    // caught, and falls through to the retry logic below.
                    String[] items = lowerVersionString.split("/");
                    if (items.length > 0)
                    {
                        String secondToken = items[2];
                        // any third version token other than "1" moves on to the network list
                        if (!secondToken.equals("1"))
                        {
                            // Waits a second on the callback thread before the next request.
                            Thread.sleep(1000);
                            this.retries = 0;
                            sendRequest("networks");
                            return;
                        }
                    }

                }
            }
            catch (Exception e)
            {

            }

            // Reached for non-200 replies, parse failures and a third token of "1": up to three
            // new version requests, then the run ends with an error.
            if (this.retries < 3)
            {
                this.retries++;
                sendRequest("currentVersion");
            }
            else
            {
                this.retries = 0;
                started = false;
                listener.onError("Get current version failed.");
            }
        }

        @Override
        public void onReceivedNetworkList(HttpsResponse response)
        {
            boolean failed = true;
            try
            {
                if (response.getStatusCode().equals("200"))
                {
                    String data = response.getData();
                    data = stripInvalidXml(data);
                    ArrayList<WifiNetworkInfo> networks = parseNetworkList(data);
                    // The list is delivered even when empty; an empty list then also produces an
                    // error.
                    listener.onNetworksReceived(networks);
                    if (networks.size() > 0) {
                        Thread.sleep(1000);
                        // Only a non-empty list moves on to fetching the MAC id.
                        sendRequest("macid");
                        failed = false;
                    }
                }
            }
            catch (Exception e) {

            }
            if (failed) {
                listener.onError("Get network list failed.");
            }
        }

        @Override
        public void onReceivedMacAddress(HttpsResponse response)
        {
            boolean failed = true;
            try
            {
                if (response.getStatusCode().equals("200"))
                {
                    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                    SAXParser saxParser = saxParserFactory.newSAXParser();
                    SingleDataXmlParserHandler parser = new SingleDataXmlParserHandler();
                    parser.setTag("macid");
                    String data = response.getData();
                    saxParser.parse(new InputSource(new StringReader(data)), parser);
                    String macid = parser.getResult();

                    // The MAC id and password are saved locally under the keys macid and ACMPWD
                    // before the UI is told.
                    DataManager.StoreDataToLocal(getApplicationContext(), "macid", macid);
                    DataManager.StoreDataToLocal(getApplicationContext(), "ACMPWD", password);

                    listener.onMacIdStored();

                    failed = false;
                }
            }
            catch (Exception e) {

            }
            if (failed) {
                listener.onError("Get mac id failed.");
            }
        }

        @Override
        public void onError(HttpsResponse response)
        {
            String responseCode = response.getStatusCode();
            // Socket-level errors go straight to the UI with the status code; no retry happens
            // here.
            listener.onError("Commissioning failed: " + responseCode);
        }
    }

}
