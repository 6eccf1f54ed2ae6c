package com.ge.commonframework.xmpp;

import android.os.Handler;

import com.ge.commonframework.appliance.ApplianceRegistry;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>XmppPostRequestTracker</h1>
 * This class keeps records for POST requests.
 * A tracked POST request is dropped 5 seconds after it is sent,
 * unless tracking was stopped earlier.
 * While a request is tracked, a cache response gets the value for its key
 * replaced by the value in the POST request.
 */
class XmppPostRequestTracker {
    /**
     * Appliance JID to ERD key to request; holds at most one request per key per appliance.
     */
    private HashMap<String, HashMap<String, XmppPostRequest>> trackerMap = new HashMap<>();
    /**
     * Keyed by the request object itself, which is reused when the same key is sent again.
     */
    private HashMap<XmppPostRequest, TimeoutRunnable> timeoutRunnableMap = new HashMap<>();
    private Handler handler = new Handler(ApplianceRegistry.getInstance().getContext().getMainLooper());

    /**
     * Start post request tracking. Only POST requests are tracked.
     *
     * @param msgId           the message ID
     * @param method          the method
     * @param erdKey          the ERD key
     * @param erdValue        the ERD value
     * @param applianceJid    the appliance JID
     */
    public void startPostRequestTracking(String msgId, String method, String erdKey, String erdValue, String applianceJid) {
        if (method.equalsIgnoreCase("POST")) {
            XmppPostRequest xmppPostRequest;
            if (trackerMap.containsKey(applianceJid)) {
                HashMap<String, XmppPostRequest> postRequestMap = trackerMap.get(applianceJid);
                // A resend reuses the request and resets its status to POSTING, so an ack for the
                // earlier send no longer counts.
                if (postRequestMap.size() > 0 && postRequestMap.containsKey(erdKey)) {
                    xmppPostRequest = postRequestMap.get(erdKey);
                    xmppPostRequest.msgId = msgId;
                    xmppPostRequest.erdKey = erdKey;
                    xmppPostRequest.erdValue = erdValue;
                    xmppPostRequest.status = XmppPostRequest.STATUS_POSTING;
                }
                else {
                    xmppPostRequest = new XmppPostRequest(msgId, applianceJid, erdKey, erdValue, XmppPostRequest.STATUS_POSTING);
                    postRequestMap.put(erdKey, xmppPostRequest );
                }
            }
            else {
                HashMap<String, XmppPostRequest> postRequestMap = new HashMap<>();
                xmppPostRequest = new XmppPostRequest(msgId, applianceJid, erdKey, erdValue, XmppPostRequest.STATUS_POSTING);
                postRequestMap.put(erdKey, xmppPostRequest);
                trackerMap.put(applianceJid, postRequestMap);
            }
            // Cancels the old timeout so the 5 seconds restart from the latest send.
            if(timeoutRunnableMap.containsKey(xmppPostRequest)) {
                timeoutRunnableMap.get(xmppPostRequest).invalidate();
                timeoutRunnableMap.remove(xmppPostRequest);
            }
            timeoutRunnableMap.put(xmppPostRequest, new TimeoutRunnable(xmppPostRequest).startTimeout());
        }
    }

    /**
     * Stop post request tracking.
     *
     * @param applianceJid    the appliance JID
     * @param erdKey          the ERD key
     */
    public void stopPostRequestTracking(String applianceJid, String erdKey) {
        if (trackerMap.get(applianceJid) != null && trackerMap.get(applianceJid).get(erdKey) != null) {
            // An unacknowledged request stays tracked until its timeout, even if a PUBLISH for its
            // key arrives.
            if (trackerMap.get(applianceJid).get(erdKey).status == XmppPostRequest.STATUS_ACKNOWLEDGED) {
                XmppPostRequest xmppPostRequest = trackerMap.get(applianceJid).get(erdKey);
                if(timeoutRunnableMap.containsKey(xmppPostRequest)) {
                    timeoutRunnableMap.get(xmppPostRequest).invalidate();
                    timeoutRunnableMap.remove(xmppPostRequest);
                }
                trackerMap.get(applianceJid).remove(erdKey);
            }
        }
    }

    /**
     * Called when a ACK is received.
     *
     * @param applianceJid    the appliance JID
     * @param erdKey          the ERD key
     * @param msgId           the message ID field in the message
     */
    public void onPostRequestAcknowledged(String applianceJid, String erdKey, String msgId) {
        if (trackerMap.get(applianceJid) != null) {
            XmppPostRequest xmppPostRequest = trackerMap.get(applianceJid).get(erdKey);
            // An ack carrying an older message id is ignored.
            if (xmppPostRequest != null && xmppPostRequest.msgId.equals(msgId)) {
                xmppPostRequest.status = XmppPostRequest.STATUS_ACKNOWLEDGED;
            }
        }
    }

    /**
     * Called when a cache response comes back.
     *
     * @param applianceJid    the appliance JID
     * @param json            the JSONObject cache fetched from the appliance
     */
    public void onCacheReceived(String applianceJid, JSONObject json) {
        // json is changed in place, so the caller's object carries the pending POST values.
        if (trackerMap.get(applianceJid) != null && trackerMap.get(applianceJid).keySet().size() > 0) {
            for (String key : trackerMap.get(applianceJid).keySet()) {
                if (json.has(key)) {
                    try {
                        XmppPostRequest xmppPostRequest = trackerMap.get(applianceJid).get(key);
                        // A cached value that differs from the pending one is replaced with the
                        // POST value as a string.
                        if (!json.get(key).equals(xmppPostRequest.erdValue)) {
                            json.put(key, xmppPostRequest.erdValue);
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * This is the runnable that will be called 5 seconds after the
     * POST request is sent.
     */
    private class TimeoutRunnable implements Runnable {
        XmppPostRequest postRequest;

        public TimeoutRunnable(XmppPostRequest postRequest) {
            this.postRequest = postRequest;
        }

        @Override
        public void run() {
            // Removes itself first, since this runnable is finished and no longer needs
            // cancelling.
            timeoutRunnableMap.remove(postRequest);
            if (trackerMap.containsKey(postRequest.applianceJid) && trackerMap.get(postRequest.applianceJid).containsKey(postRequest.erdKey)) {
                trackerMap.get(postRequest.applianceJid).remove(postRequest.erdKey);
            }
            postRequest = null;
        }
        public void invalidate() {
            // Removes the pending callback from the main-looper handler.
            handler.removeCallbacks(this);
            postRequest = null;
        }
        public TimeoutRunnable startTimeout() {
            // The handler uses the main looper, so the timeout runs on the main thread.
            handler.postDelayed(this, XmppPostRequest.TIMEOUT_MILLISECOND);
            return this;
        }
    }
}
