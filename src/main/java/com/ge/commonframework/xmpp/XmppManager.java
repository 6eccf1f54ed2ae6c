package com.ge.commonframework.xmpp;

import android.os.Handler;
import android.os.Message;

import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class XmppManager is for managing the connection of XmppClient and the message receiving/sending thread
 * of the appliances.
 *
 */
public class XmppManager extends XmppConnect {
    //---------------- Variables -----------------

    private static Timer sendTimeOutTimer = null;
    private static XmppManager instance = new XmppManager();
    /**
     * Roster JIDs starting with this prefix are registered as appliances in onRosterUpdated.
     */
    private final String GE_APPLIANCE_PREFIX = "d828";
    private Integer messageId = 0;
    private Handler messageHandler = new Handler();

    /**
     * 10,000 ms, or 10 seconds, between a cache request and its retry or time-out check.
     */
    private final Integer DEFAULT_TIME_OUT_INTERVAL = 1000 * 10;
    /**
     * With 1, an unanswered request is sent again after 10 s and reported as
     * REQUEST_CACHE_TIME_OUT after 20 s.
     */
    private final int DEFAULT_CACHE_RETRY_COUNT = 1; // number of cache request retries before a time-out error is reported

    private SendTimeOutTimerTask sendTimeOutTimerTask = null;
    private String requestCacheJid = null;
    private HashMap<String, XmppListener> callbacks = new HashMap<>();

    private XmppPostRequestTracker postReqTracker = new XmppPostRequestTracker();
    /**
     * Holds at most one pending retry runnable per appliance JID, so it can be cancelled when a
     * cache response arrives.
     */
    private HashMap<String, XmppCacheRequestRetryRunnable> cacheRetryRunnableMap = new HashMap<>();
    // Handler on the main looper, used for cache request retries
    private Handler mainHandler = new Handler(ApplianceRegistry.getInstance().getContext().getMainLooper());

    /**
     * Listener registered with XmppConnect; it updates the ApplianceRegistry
     * and forwards the events to the registered callbacks.
     *
     */
    private final XmppListener onXmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> roster) {
            // Iterate over a copy of the roster
            ArrayList<XmppRosterResponse> rosterClone = (ArrayList<XmppRosterResponse>) roster.clone();
            for (XmppRosterResponse xmppRosterResponse : rosterClone) {
                // Only prefixed JIDs and the account's own JID are added to the registry, but the
                // full roster is still forwarded to listeners below.
                if (xmppRosterResponse.getJid().startsWith(GE_APPLIANCE_PREFIX) || xmppRosterResponse.getJid().equals(ApplianceRegistry.accountId)) {

                    String applianceJid = xmppRosterResponse.getJid();
                    String applianceStatus = xmppRosterResponse.getPresence();
                    // A known JID only has its presence status updated, so appliance data already
                    // in the registry is kept.
                    if (ApplianceRegistry.getInstance().containsAppliance(applianceJid)) {
                        ApplianceRegistry.getInstance().setPresence(applianceJid, applianceStatus);
                    } else {
                        ApplianceRegistry.getInstance().addAppliance(applianceJid, applianceStatus);
                    }
                }
            }
            sendUpdate("onRosterUpdated", roster);
        }

        @Override
        public void onReceivedData(){
            // Parsing runs on the looper of the thread that created this manager, not on the
            // thread that raised the event.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The lock is held for the whole drain, including the 10 ms pauses, so the
                    // queue cannot be changed while it is being emptied.
                    synchronized(receivedQueueLock){
                        while(!receivedMessageQueue.isEmpty()){
                            XmppDataResponse dataResponse = receivedMessageQueue.poll();
                            String applianceJid = dataResponse.getJid();
                            String xmlString = dataResponse.getMessage();
                            JSONObject parsedJson;
                            XmppDataResponse parsedDataResponse = parseXmppData(applianceJid, xmlString);
                            // A uri containing "cache" is checked before the method, so a cache
                            // response is never handled as PUBLISH or POST.
                            if (parsedDataResponse != null && parsedDataResponse.getUri().contains("cache")) {
                                APPLIANCE_TYPE errType = isValidApplianceType(parsedDataResponse);
                                // Any cache response cancels the pending retry for its JID,
                                // whatever the type check returns.
                                unscheduleCacheRequestRetry(applianceJid);
                                switch (errType) {
                                    case CORRECT_APPLIANCE: {
                                        parsedJson = parsedDataResponse.getErdValues();
                                        // Must run before updateFromJson: values of keys with a
                                        // pending POST are overwritten in parsedJson, so a stale
                                        // cache does not undo them.
                                        postReqTracker.onCacheReceived(applianceJid, parsedJson);
                                        ApplianceRegistry.getInstance().updateFromJson(applianceJid, parsedJson);
                                        sendUpdate("onReceivedData", parsedDataResponse);
                                        break;
                                    }

                                    case WRONG_APPLIANCE: {
                                        // Only a wrong appliance type is removed from the
                                        // registry; an unknown type keeps its entry.
                                        ApplianceRegistry.getInstance().removeAppliance(applianceJid);
                                        sendUpdate("onError", new XmppError(applianceJid, XmppErrorCode.WRONG_APPLIANCE_TYPE));
                                        break;
                                    }

                                    case UNKNOWN_APPLIANCE: {
                                        sendUpdate("onError", new XmppError(applianceJid, XmppErrorCode.UNKNOWN_APPLIANCE_TYPE));
                                        break;
                                    }
                                }
                            }
                            // PUBLISH
                            else if (parsedDataResponse != null && parsedDataResponse.getMethod().equalsIgnoreCase("PUBLISH")) {
                                // The tracker drops the entry only if its POST was already
                                // acknowledged.
                                postReqTracker.stopPostRequestTracking(applianceJid, parsedDataResponse.getErdKey());
                                ApplianceRegistry.getInstance().mergeAttributesFromJson(applianceJid, parsedDataResponse.getErdValues());
                                sendUpdate("onReceivedData", parsedDataResponse);
                            }
                            // ACK
                            else if (parsedDataResponse != null && parsedDataResponse.getMethod().equalsIgnoreCase("POST")) {
                                // Marks the request acknowledged only if the id matches the latest
                                // message id sent for that key.
                                postReqTracker.onPostRequestAcknowledged(applianceJid, parsedDataResponse.getErdKey(), parsedDataResponse.getId());
                            }

                            // Short pause between queued messages
                            try {
                                // Blocks the handler's thread 10 ms per queued message; an
                                // interrupt is ignored and draining continues.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onCheckCertificate(boolean valid) {
            if (!valid) {
                // Reported against the JID of the last requestCache call, which may be null if
                // none was made.
                sendUpdate("onError", new XmppError(requestCacheJid, XmppErrorCode.INVALID_CERTIFICATE));
            } else {
                XmppConnect.isValidCertificate = true;
            }
        }

        @Override
        public void onError(XmppError error) {
            sendUpdate("onError", error);
        }

        /**
         * Checks whether the appliance type in a cache response is correct.
         * @param dataResponse: the parsed cache response
         * @return the appliance type check result
         */
        private APPLIANCE_TYPE isValidApplianceType(XmppDataResponse dataResponse) {
            APPLIANCE_TYPE errType;

            try {
                // The value under "0x0008" is used as the type and the one under "0x0001" as the
                // hex-encoded name; a missing key throws JSONException.
                String applianceType =(String) dataResponse.getErdValues().get("0x0008");
                String applianceName =(String) dataResponse.getErdValues().get("0x0001");
                // An empty name is passed to matchesPattern as an empty string.
                if (applianceName != null && !applianceName.isEmpty()) {
                    applianceName = UnitConverter.hexToAsciiNullTerminated(applianceName);
                } else {
                    applianceName = "";
                }
                if (ApplianceRegistry.getInstance().matchesPattern(applianceType, applianceName)){
                    errType = APPLIANCE_TYPE.CORRECT_APPLIANCE;
                }
                else if(!applianceType.isEmpty() && !applianceType.toLowerCase().equals("ff")){
                    errType = APPLIANCE_TYPE.WRONG_APPLIANCE;
                }else{
                    errType = APPLIANCE_TYPE.UNKNOWN_APPLIANCE;
                }
            } catch (JSONException e) {
                // A cache response lacking either key is treated as an unknown type.
                errType = APPLIANCE_TYPE.UNKNOWN_APPLIANCE;
            }
            return errType;
        }

        /**
         *
         * @param applianceJid : source of the data
         * @param xmlString : the received message
         * @return: parsed data response, or null if the message could not be parsed
         */
        private XmppDataResponse parseXmppData(String applianceJid, String xmlString) {

            String mthod = null;
            String id = null;
            String uri = null;
            String payload = null;
            String erdKey = null;
            XmppDataResponse dataResponse = null;

            // Fields are separated by the literal text "null": PUBLISH gives 7 blocks (method 2,
            // key 4, payload 6), a GET or POST response 9 blocks (id 2, method 4, uri 6, payload
            // 8). Smack 3.2.1's own parser (MXParser) gives the tags' text instead of "null":
            // each tag counts as one "null".
            String[] xmlBlocks = xmlString.replaceAll("<[^>]*>", "null").split("null");

            int xmlBlocksLenghth = xmlBlocks.length;

            try {
                if (xmlBlocksLenghth > 0) {
                    // PUBLISH message
                    if (xmlBlocks[2].equals("PUBLISH") && (xmlBlocks.length == 7)) {
                        mthod = xmlBlocks[2];
                        erdKey = xmlBlocks[4];
                        payload = xmlBlocks[6];
                        dataResponse = new XmppDataResponse(applianceJid, mthod, erdKey, null, new JSONObject(payload));
                    }
                    // GET response
                    else if (xmlBlocks[4].equals("GET") && (xmlBlocks.length == 9)) {
                        id = xmlBlocks[2];
                        mthod = xmlBlocks[4];
                        uri = xmlBlocks[6];
                        payload = xmlBlocks[8];
                        dataResponse = new XmppDataResponse(applianceJid, mthod, uri, id, new JSONObject(payload));
                    }
                    // POST acknowledgement
                    else if (xmlBlocks[4].equals("POST") && (xmlBlocks.length == 9)) {
                        id = xmlBlocks[2];
                        mthod = xmlBlocks[4];
                        uri = xmlBlocks[6];
                        payload = xmlBlocks[8];
                        dataResponse = new XmppDataResponse(applianceJid, mthod, uri, id, new JSONObject(payload));
                    }
                    // anything else is not parsed
                    else {
                        dataResponse = null;
                    }
                }
            }
            catch (Exception e){ }
            return dataResponse;
        }

    };

    /**
     * Reports a cache request time-out to the listeners.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Sent only by SendTimeOutTimerTask; returning false lets the Handler's own
            // handleMessage run as well.
            sendUpdate("onError", new XmppError(requestCacheJid, XmppErrorCode.REQUEST_CACHE_TIME_OUT));
            return false;
        }
    });


    /*
     * ----------------- Methods ------------------
     */

    /**
     * Constructor, and also a singleton method.
     *
     */
    private XmppManager(){
        // Registers the internal listener, so XmppConnect events update the ApplianceRegistry
        // before reaching the registered callbacks.
        addXmppConnectListener(onXmppListener);
    }

    /**
     * create this class private and use GetInstance to return an Instance.
     * only able to access it from inside the class(1 instance)
     * static function is still able to return instance.
     *
     * @return the only instance of XmppManager
     */
    public static XmppManager getInstance() {
        return instance;
    }


    public void addListener(XmppListener listener){
        if(callbacks == null){
            callbacks = new HashMap<>();
        }

        // Listeners are keyed by toString(), so adding the same listener twice keeps a single
        // entry.
        callbacks.put(listener.toString(), listener);
    }

    public void removeListener(XmppListener listener) {
        if(callbacks != null && !callbacks.isEmpty()) {
            callbacks.remove(listener.toString());
        }
    }

    public void sendUpdate(String eventName, Object... params) {
        // Dispatch iterates over a copy, so listeners may add or remove listeners from inside a
        // callback. Unknown event names are ignored, and params[0] must have the type the event
        // expects.
        for (HashMap.Entry<String, XmppListener> entry : ((HashMap<String, XmppListener>) callbacks.clone()).entrySet()) {
            XmppListener xmppListener = entry.getValue();
            if (xmppListener != null && eventName.equals("onPresenceUpdated")) {
                xmppListener.onPresenceUpdated((XmppRosterResponse) params[0]);
            } else if (xmppListener != null && eventName.equals("onRosterUpdated")) {
                xmppListener.onRosterUpdated((ArrayList<XmppRosterResponse>) params[0]);
            } else if (xmppListener != null && eventName.equals("onReceivedData")) {
                xmppListener.onReceivedData((XmppDataResponse) params[0]);
            } else if (xmppListener != null && eventName.equals("onCheckCertificate")) {
                xmppListener.onCheckCertificate((Boolean) params[0]);
            } else if (xmppListener != null && eventName.equals("onError")) {
                xmppListener.onError((XmppError) params[0]);
            }
        }
    }

    /**
     * Connect to a XMPP server.
     *
     * @param firstHostToAttempt the first host to attempt connecting to.
     * @param service the service to connect to.
     * @param connectionType the XMPP connection type.
     * @param port the port
     */
    @Override
    public void connect(final String firstHostToAttempt, final String service, String connectionType, int port) {
        super.connect(firstHostToAttempt, service, connectionType, port);
    }

    /**
     * Send data over XMPP channel.
     *
     * @param method the method
     * @param uri the uri
     * @param id the id
     * @param payload the payload that will be sent
     * @param applianceJid the target appliance JID
     */
    public void sendData(String method, String uri, String id, String payload, String applianceJid){
        String status = ApplianceRegistry.getInstance().getPresence(applianceJid);

        // The account's own JID may still have an unknown status; treat it as "available"
        if (ApplianceRegistry.configured && (applianceJid.equals(ApplianceRegistry.accountId)) && ("unknown".equalsIgnoreCase(status))) {
            ApplianceRegistry.getInstance().setPresence(applianceJid, "available");
            status = "available";
        }
        if(status != null && status.equals("available")) {
            // Each send gets a new id; acknowledgements are matched against it.
            String generatedId = getMessageId();
            // The tracker ignores anything but POST, and here the id argument is tracked as the
            // ERD key.
            postReqTracker.startPostRequestTracking(generatedId, method, id, payload, applianceJid);
            // The generated id and the caller's id are passed separately.
            super.sendData(method, uri, generatedId, id, payload, applianceJid);
        }
        else {
            sendUpdate("onError",new XmppError(applianceJid, XmppErrorCode.APPLIANCE_PRESENCE_UNAVAILABLE));
        }
    }

    /**
     * Send data over XMPP channel to a specific device specified by applianceJid.
     * The uri is built from the ERD key.
     */
    public void sendData(String method, String erdKey, String erdValue, String applianceJid){
        String status = ApplianceRegistry.getInstance().getPresence(applianceJid);
        if(status != null && status.equals("available")) {
            String generatedId = getMessageId();
            // For example, erdKey "0x0001" gives the uri "/UUID/erd/0x0001".
            String uri = "/UUID/erd/" + erdKey;
            postReqTracker.startPostRequestTracking(generatedId, method, erdKey, erdValue, applianceJid);
            super.sendData(method, uri, generatedId, erdKey, erdValue, applianceJid);
        }
        else{
            sendUpdate("onError", new XmppError(applianceJid, XmppErrorCode.APPLIANCE_PRESENCE_UNAVAILABLE));
        }
    }

    /**
     * Need to be called to fetch updated XMPP information
     * After the method is called, the cache reply could reach onReceivedData
     * so that the ApplianceRegistry could be updated with the new data
     */
    public void requestCache(String applianceJid){
        // requestCacheJid is the JID used for certificate and timer errors.
        requestCacheJid = applianceJid;
        sendData("GET", "/UUID/cache", "", "", applianceJid);
        // Scheduled even when the send failed, and replaces any pending retry for this JID.
        scheduleCacheRequestRetry(applianceJid, DEFAULT_CACHE_RETRY_COUNT);
    }

    /**
     * Need to be called to fetch updated XMPP information
     * After the method is called, the cache reply could reach onReceivedData
     * so that the ApplianceRegistry could be updated with the new data
     */
    public void requestCache(String applianceJid, int retryCount) {
        requestCacheJid = applianceJid;
        sendData("GET", "/UUID/cache", "", "", applianceJid);
        // retryCount sets how many resends happen before the time-out error; 0 reports it after 10
        // s.
        scheduleCacheRequestRetry(applianceJid, retryCount);
    }

    public void updateRoster() {
        updateXmppRoster();
    }

    public void requestCacheToAll() {
        if( ApplianceRegistry.getInstance().getApplianceCount() > 0){
            ArrayList<String> applianceJids = ApplianceRegistry.getInstance().getApplianceIds();
            for(String applianceJid: applianceJids) {
                // Unlike requestCache, requestCacheJid is not updated here.
                sendData("GET", "/UUID/cache", "", "", applianceJid);
                scheduleCacheRequestRetry(applianceJid, DEFAULT_CACHE_RETRY_COUNT);
                try {
                    // 100 ms pause between appliances, blocking the caller's thread; 5 appliances
                    // take about 0.5 s.
                    Thread.sleep(100);
                } catch (Exception e){
                }
            }
        }
    }

    /**
     * Re-sends a cache request without scheduling another retry.
     */
    private void requestCacheFromRetry(String applianceJid){
        requestCacheJid = applianceJid;
        // No retry is scheduled here, because the retry runnable reposts itself.
        sendData("GET", "/UUID/cache", "", "", applianceJid);
    }

    /**
     * Returns the XMPP server address prefixed with "@".
     */
    public String getXmppServerAddressWithPrefixAt(){
        return "@" + host;
    }

    /**
     * Get messageId each time we send a new xmpp message
     */
    private String getMessageId() {
        // Ids run from 1 to 10000: after 9999 the next id is 10000, then 1.
        if (messageId > 9999) messageId = 1;
        else messageId++;
        return messageId.toString();
    }

    /**
     * Task represents a time out timeInterval when we sent message to XMPP
     */
    class SendTimeOutTimerTask extends TimerTask {
        @Override
        public void run() {
            // Clears the timer and task first, so the timeout fires once and a new one can be
            // started.
            stopSendTimeOutTimer();
            Message msg = new Message();
            // The error is delivered on the handler's thread instead of the Timer thread.
            handler.sendMessage(msg);
        }
    }

    private void stopSendTimeOutTimer() {
        if (sendTimeOutTimer != null ) {
            sendTimeOutTimer.cancel();
            sendTimeOutTimer = null;
        }
        if (sendTimeOutTimerTask != null) {
            sendTimeOutTimerTask.cancel();
            sendTimeOutTimerTask = null;
        }
    }

    private void startSendTimeOutTimer(int timeInterval) {
        if (sendTimeOutTimer == null) {
            sendTimeOutTimer = new Timer();
        }
        // While a task is pending, later calls do not restart or extend the timeout.
        if (sendTimeOutTimerTask == null) {
            sendTimeOutTimerTask = new SendTimeOutTimerTask();
            sendTimeOutTimer.schedule(sendTimeOutTimerTask, timeInterval);
        }
    }

    /**
     * schedule cache request if there is no cache response after  DEFAULT_TIME_OUT_INTERVAL
     */
    private void scheduleCacheRequestRetry(String applianceJid, int maxRetryCount) {
        // Cancels the previous chain so each JID has only one retry sequence running.
        if(cacheRetryRunnableMap.containsKey(applianceJid)) {
            XmppCacheRequestRetryRunnable runabble = cacheRetryRunnableMap.get(applianceJid);
            mainHandler.removeCallbacks(runabble);
        }
        XmppCacheRequestRetryRunnable runnable = new XmppCacheRequestRetryRunnable(maxRetryCount, applianceJid);
        mainHandler.postDelayed(runnable, DEFAULT_TIME_OUT_INTERVAL);
        cacheRetryRunnableMap.put(applianceJid, runnable);
    }

    private class XmppCacheRequestRetryRunnable implements Runnable {
        private int maxRetryCount;
        private int currentRetryCount;
        private String currentJidToGetCache;

        public XmppCacheRequestRetryRunnable(int maxRetryCount, String jid) {
            this.maxRetryCount = maxRetryCount;
            this.currentRetryCount = 0;
            this.currentJidToGetCache = jid;
        }

        @Override
        public void run() {
            // With maxRetryCount 2, runs at 10 s and 20 s resend the request and the run at 30 s
            // reports the error.
            if (currentRetryCount < maxRetryCount) {
                currentRetryCount++;
                requestCacheFromRetry(currentJidToGetCache);
                // Reposts itself while staying in the map, so unscheduleCacheRequestRetry can
                // still cancel it.
                mainHandler.postDelayed(this, DEFAULT_TIME_OUT_INTERVAL);
            }
            else {
                // The entry is removed before reporting, so a listener may schedule a new request
                // for the same JID.
                cacheRetryRunnableMap.remove(currentJidToGetCache);
                sendUpdate("onError", new XmppError(currentJidToGetCache,
                        XmppErrorCode.REQUEST_CACHE_TIME_OUT));
            }
        }
    }

    /**
     * function to cancel a scheduled cache request retry
     */
    private void unscheduleCacheRequestRetry(String jid) {
        // Called for every cache response; a JID without a pending retry is ignored.
        if(cacheRetryRunnableMap.containsKey(jid)) {
            mainHandler.removeCallbacks(cacheRetryRunnableMap.get(jid));
            cacheRetryRunnableMap.remove(jid);
        }
    }


    enum APPLIANCE_TYPE {
        CORRECT_APPLIANCE,
        WRONG_APPLIANCE,
        UNKNOWN_APPLIANCE,
    }
}
