/*
 * Runs over-the-air updates for one appliance, chosen by the jid given to start, in two kinds: ACM
 * and app. Progress is kept in ApplianceRegistry as status strings such as "updating:<version>",
 * "success:" and "fail:ImageError", so a later start can resume an update or report a finished
 * one. After beginAcmUpdate or beginAppUpdate, cache requests go to XmppManager, and each XMPP
 * response or error reaches xmppListener, which re-checks the version or the app status code. A
 * seven-minute poll timer fails an ACM update that is still pending, and a countdown resends cache
 * requests every 90 seconds meanwhile. setCallback with a non-null callback must come first,
 * because callbacks are invoked without null checks.
 */
package com.ge.commonframework.ota;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import static com.ge.commonframework.ota.OtaUpdater.OtaState.*;
import static com.ge.commonframework.ota.OtaUpdater.OtaType.*;

public class OtaUpdater {

    /**
     * In-memory mirror of the registry status; isUpdating reads only this field.
     */
    private OtaState state = IDLE;
    private OtaCallback callback = null;

    /**
     * Filled from loadUpdateInfo and compared in isVersionMatched against statusVersion.
     */
    private String latestVersion = "";
    private String statusVersion = "";

    /**
     * Encoded by parseVersion, "0/0/2/19" gives 2*256+19 = 531 and "0/0/2/20" gives 532;
     * getAcmVersionCode picks one of them by EndpointConfig.isProduction.
     */
    private final String versionPathDefault = "0/0/2/19";
    private final String versionPathAlt = "0/0/2/20";
    private CountDownTimer countdownTimer;

    private static OtaUpdater instance = new OtaUpdater();

    private String jid = "";
    private Timer pollTimer = null;
    private TimerTask pollTask = null;
    /**
     * Bound to the main looper so the poll task, which fires on the Timer's background thread, can
     * hand its check back to the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OtaUpdater getInstance() {
        return instance;
    }

    public OtaUpdater() {
    }

    public void setCallback(OtaCallback c) {
        callback = c;

        // listen to xmpp responses if we have a callback
        if(callback != null) {
            registerListener();
        }
    }

    /**
     * Returns true only for finished states (ACM or app success or failure), so that start can
     * stop there; the two updating states and IDLE return false, and start then decides whether to
     * resume. Updating states still notify the callback.
     */
    private Boolean applyStateCallback() {
        // check the update status and act as necessary.
        Boolean appliedCallback = false;
        OtaState newState = detectState();

        switch(newState) {
            case ACM_SUCCESS:
                state = ACM_SUCCESS;
                appliedCallback = true;
                callback.onAcmSuccess();
                break;

            case ACM_FAIL:
                state = ACM_FAIL;
                appliedCallback = true;
                callback.onAcmFail();
                break;

            case ACM_UPDATING:
                state = ACM_UPDATING;
                appliedCallback = false;
                callback.onAcmUpdating();
                break;

            case APP_SUCCESS:
                state = APP_SUCCESS;
                appliedCallback = true;
                callback.onAppSuccess();
                break;

            case APP_IMAGE_FAIL:
                state = APP_IMAGE_FAIL;
                appliedCallback = true;
                callback.onAppImageFail();
                break;

            case APP_WRITING_FAIL:
                state = APP_WRITING_FAIL;
                appliedCallback = true;
                callback.onAppWritingFail();
                break;

            case APP_UPDATING:
                state = APP_UPDATING;
                appliedCallback = false;
                callback.onAppUpdating();
                break;

            default:
                state = IDLE;
                appliedCallback = false;
                break;
        }
        return appliedCallback;
    }

    /**
     * Resumes an ACM update found in progress: it requests fresh cache data only while the
     * appliance presence is "available", and it re-arms the seven-minute failure poll. For type
     * code "0a" the version is checked at once.
     */
    private void startAcmUpdate() {
        registerListener();
        callback.onAcmUpdating();
        state = ACM_UPDATING;

        // only request the cache while the update is still in "available" state
        if (ApplianceRegistry.getInstance().getPresence(jid).equalsIgnoreCase("available")) {
            sendCacheRequest();
        }

        startPolling();

        if(ApplianceRegistry.getInstance().getTypeCode(jid).equals("0a")){
            finishAcmUpdate();
        }
    }

    /**
     * Resumes an app update; the cache request goes out immediately, and its response drives
     * checkAppUpdateStatus through xmppListener.
     */
    private void startAppUpdate() {
        registerListener();
        callback.onAppUpdating();
        state = APP_UPDATING;

        // Send request as soon as Updating app component
        scheduleCacheRequest(true);
    }

    /**
     * Entry point. A snooze whose expiry is still in the future suppresses everything. A finished
     * state is reported and ends the call, and an updating state is resumed. Otherwise ACM is
     * checked before app, so an available ACM update hides any app update. onAppNoUpdate fires
     * whenever the last UpdateInfo checked is not available.
     */
    public void start(String jid) {
        this.jid = jid;

        // stop if snoozing right now.
        if (isSnoozed()) {
            return;
        }

        if(applyStateCallback()) {
            return;    // a finished update state was already reported to the callback.
        }
        if (state.equals(ACM_UPDATING))
            startAcmUpdate();
        else if (state.equals(APP_UPDATING))
            startAppUpdate();
        else {
            UpdateInfo info = loadUpdateInfo(ACM_OTA);
            if (info.available) {
                latestVersion = info.latestVersion;
                statusVersion = info.currentVersion;

                registerListener();
                if(info.forced) {
                    callback.onAcmForcedUpdate();
                } else {
                    callback.onAcmUpdateAvailable();
                }

            } else {
                info = loadUpdateInfo(APP_OTA);
                String appStatus = getAppStatusCode();

                latestVersion = info.latestVersion;
                statusVersion = info.currentVersion;

                if (info.available) {
                    // The app update is offered only while the app status code reads "00" or "0".
                    if (appStatus.equals("00") || appStatus.equals("0")) {
                        callback.onAppUpdateAvailable();
                        registerListener();
                    } else {
                        // an app update exists but the app status code is not 0, so it can't update yet.
                        info.available = false;
                    }
                }
            }
            if (!info.available) {
                callback.onAppNoUpdate();
            }
        }
    }

    /**
     * A non-empty ACM status takes precedence over the app status. An ACM "fail" status whose
     * version nevertheless matches counts as ACM_SUCCESS. For example, ACM status "" with app
     * status "fail:ImageError" gives APP_IMAGE_FAIL, and any other "fail" text gives
     * APP_WRITING_FAIL.
     */
    private OtaState detectState() {
        OtaState newState = IDLE;

        String status = ApplianceRegistry.getInstance().getAcmStatus(jid);
        String appStatus = ApplianceRegistry.getInstance().getAppStatus(jid);

        if (status.equals("")) {
            if (appStatus.startsWith("updating")) {
                newState = APP_UPDATING;
            } else if (appStatus.startsWith("fail")) {
                if (appStatus.endsWith("ImageError")) {
                    newState = APP_IMAGE_FAIL;
                } else {
                    newState = APP_WRITING_FAIL;
                }
            } else if (appStatus.startsWith("success")) {
                newState = APP_SUCCESS;
            }
        } else {
            if (status.startsWith("updating")) {
                newState = ACM_UPDATING;
            } else if (status.startsWith("fail")) {
                newState = isVersionMatched() ? ACM_SUCCESS : ACM_FAIL;
            } else if (status.startsWith("success")) {
                newState = ACM_SUCCESS;
            }
        }
        return newState;
    }

    private boolean isSnoozed() {
        boolean result = false;

        String snooze = ApplianceRegistry.getInstance().getSnooze(jid);
        if (!snooze.equals("")) {
            // The snooze is stored as epoch milliseconds by snoozeUpdate; non-numeric text makes
            // Long.valueOf throw NumberFormatException.
            long expiryTime = Long.valueOf(snooze);
            Calendar c = Calendar.getInstance();
            long now = c.getTimeInMillis();
            if (now < expiryTime) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads both versions through UnitConverter.toDecimalList with "/" separators, compares them
     * as parseVersion integers, and marks an "0a" device forced when the integer from the
     * latest-version attribute is at or below getAcmVersionCode. Any exception, including a parse
     * failure, is printed and leaves the defaults: not available, not forced.
     */
    public UpdateInfo loadUpdateInfo(OtaType type) {
        UpdateInfo info = new UpdateInfo();
        info.type = type;
        try {
            if (type == ACM_OTA) {
                info.latestVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(jid, "0x0100"), "/");
                info.currentVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(jid, "0x0101"), "/");
            } else {
                info.latestVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(jid, "0x0103"), "/");
                info.currentVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(jid, "0x0104"), "/");
            }

            if (!info.latestVersion.equals("") && !info.currentVersion.equals("")) {
                int latest = parseVersion(info.latestVersion);
                int current = parseVersion(info.currentVersion);
                if (current > latest) {
                    info.available = true;
                    // 0a devices at or below the acm version code get a forced update
                    if("0a".equals(ApplianceRegistry.getInstance().getTypeCode(jid))
                        && latest <= getAcmVersionCode()) {
                        info.forced = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * When statusVersion is empty, it is taken from the text after the first colon of the ACM
     * status, so "updating:1/2/3/4" yields "1/2/3/4". It also refreshes latestVersion from the
     * registry. An empty latestVersion never matches.
     */
    public boolean isVersionMatched() {
        if (!ApplianceRegistry.getInstance().getAcmStatus(jid).equals("")) {
            if (statusVersion.equals("")) {
                String[] parts = ApplianceRegistry.getInstance().getAcmStatus(jid).split(":");
                statusVersion = parts[1];
            }
            UpdateInfo info = loadUpdateInfo(ACM_OTA);
            latestVersion = info.latestVersion;
            if (!latestVersion.equals("") && latestVersion.equals(statusVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After 10 seconds, it maps the app status code to an outcome: "00"/"0" gives success,
     * "02"/"2" gives an image failure, and "03"/"3" gives a writing failure. Each outcome is
     * written back as a status string for detectState. Any other code schedules another cache
     * request in 40 seconds, whose response loops back here through xmppListener. new Handler()
     * binds to the calling thread's looper.
     */
    public void checkAppUpdateStatus() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // determine outcome and show completed UX.
                if (ApplianceRegistry.getInstance().getAppStatus(jid).startsWith("updating")) {
                    String appStatus = getAppStatusCode();

                    if (appStatus.equals("00") || appStatus.equals("0")) {
                        ApplianceRegistry.getInstance().setAppStatus(jid, "success:");
                        state = APP_SUCCESS;
                        callback.onAppSuccess();
                        finishOta(APP_OTA);

                    } else if (appStatus.equals("02") || appStatus.equals("2")) {
                        ApplianceRegistry.getInstance().setAppStatus(jid, "fail:ImageError");
                        state = APP_IMAGE_FAIL;
                        callback.onAppImageFail();
                        finishOta(APP_OTA);

                    } else if (appStatus.equals("03") || appStatus.equals("3")) {
                        ApplianceRegistry.getInstance().setAppStatus(jid, "fail:WritingError");
                        state = APP_WRITING_FAIL;
                        callback.onAppWritingFail();
                        finishOta(APP_OTA);

                    } else {
                        scheduleCacheRequest(false);
                    }
                }
            }
        }, 10000); // delay timer 10 seconds
    }

    /**
     * On a version match it records success and stops both the poll timer and the retry countdown.
     * Otherwise it keeps state at ACM_UPDATING and starts the retry countdown; startTimeout
     * ignores the call if a countdown is already running.
     */
    public void finishAcmUpdate() {
        if (isVersionMatched()) {
            state = ACM_SUCCESS;
            callback.onAcmSuccess();
            ApplianceRegistry.getInstance().setAcmStatus(jid, "success:" + statusVersion);
            stopPolling();
            cancelTimeout();
            finishOta(ACM_OTA);
        } else {
            state = ACM_UPDATING;
            startTimeout();
        }
    }

    private void cancelTimeout() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    // Retry requesting the cache every 90 seconds until the 7 minute timeout ends.
    private void startTimeout() {
        if (countdownTimer == null) {
            // Lasts 420 seconds with a 90-second interval. Clearing the field in onFinish lets a
            // later finishAcmUpdate start a new countdown.
            countdownTimer = new CountDownTimer(420 * 1000, 90 * 1000) {

                public void onTick(long millisUntilFinished) {
                    sendCacheRequest();
                }

                public void onFinish() {
                    countdownTimer = null;
                }
            };
            countdownTimer.start();
        }
    }

    private int getAcmVersionCode() {
        return EndpointConfig.isProduction() ? parseVersion(versionPathAlt) : parseVersion(versionPathDefault);
    }

    public String getAppStatusCode() {
        String appStatus = "";
        try {
            appStatus = ApplianceRegistry.getInstance().getAttribute(jid, "0x0105");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appStatus;
    }

    //========================================================================
    // OtaUpdater API
    //========================================================================
    public void beginAcmUpdate() {
        // The "updating:" prefix is what xmppListener and detectState look for, and the stored
        // version is what isVersionMatched later splits back out.
        state = ACM_UPDATING;
        callback.onAcmUpdating();
        ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0102", "1");
        ApplianceRegistry.getInstance().setAcmStatus(jid, "updating:" + statusVersion);
        startPolling();
    }

    public void beginAppUpdate() {
        state = APP_UPDATING;
        callback.onAppUpdating();

        // Clearing the ACM status makes detectState and xmppListener fall through to the app
        // status.
        ApplianceRegistry.getInstance().setAcmStatus(jid, "");
        // This is the same attribute that getAppStatusCode reads for the outcome codes.
        ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0105", "1");
        ApplianceRegistry.getInstance().setAppStatus(jid, "updating");

        scheduleCacheRequest(false);
    }

    public void startPolling() {
        // The null check keeps it to one pending timer. The timer fires once after 420 seconds,
        // not repeatedly.
        if (pollTimer == null) {
            pollTimer = new Timer();
            // A TimerTask can be scheduled only once, so each new Timer gets a freshly created
            // task.
            createPollTask();
            // runs the ACM update check in 7 minutes.
            pollTimer.schedule(pollTask, 420 * 1000);
        }
    }

    public void stopPolling() {
        if (pollTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared and
            // startPolling builds a new one.
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void createPollTask() {
        pollTask = new TimerTask() {
            public void run() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        // if an acm status is still set after the timeout, the acm update failed.
                        if (!ApplianceRegistry.getInstance().getAcmStatus(jid).equals(""))
                            failAcmUpdate();
                    }
                });
            }
        };
    }

    /**
     * The stored "fail:" status lets a later start report ACM_FAIL, or ACM_SUCCESS if the versions
     * match by then, through detectState.
     */
    public void failAcmUpdate() {
        state = ACM_FAIL;
        stopPolling();
        cancelTimeout();
        callback.onAcmFail();
        ApplianceRegistry.getInstance().setAcmStatus(jid, "fail:" + statusVersion);
        finishOta(ACM_OTA);
    }

    /**
     * Both update types end the same way, by clearing the stored snooze.
     */
    private void finishOta(OtaType type) {
        clearUpdateState();
    }

    public void clearUpdateState() {
        ApplianceRegistry.getInstance().setSnooze(jid, "");
    }

    public void snoozeUpdate() {
        unregisterListener();
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so adding 24 to HOUR rolls over into the next day; the
        // result is about 24 hours from now.
        c.set(c.HOUR, c.get(c.HOUR) + 24);
        String expiry = String.valueOf(c.getTimeInMillis());
        ApplianceRegistry.getInstance().setSnooze(jid, expiry);
    }

    public void sendCacheRequest() {
        XmppManager.getInstance().requestCache(jid);
    }

    /**
     * The delayed path waits 40 seconds on a Handler bound to the calling thread's looper.
     */
    public void scheduleCacheRequest(boolean immediately) {
        if (immediately) {
            sendCacheRequest();
        } else {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    sendCacheRequest();
                }
            }, 40 * 1000);// delay timer
        }
    }

    /**
     * Needs at least four slash-separated decimal fields; fewer throw
     * ArrayIndexOutOfBoundsException. Fields are weighted by 0x1000000, 0x10000 and 0x100, so
     * "1/2/3/4" gives 16777216 + 131072 + 768 + 4 = 16908060. A field of 256 or more spills into
     * the next field's weight.
     */
    private int parseVersion(String version) {
        String[] parts = version.split("/");
        int major = Integer.parseInt(parts[0], 10);
        int minor = Integer.parseInt(parts[1], 10);
        int build = Integer.parseInt(parts[2], 10);
        int revision = Integer.parseInt(parts[3], 10);
        return (major * 0x1000000) + (minor * 0x10000) + (build * 0x100) + revision;
    }

    private void registerListener() {
        XmppManager.getInstance().addListener(xmppListener);
    }

    public void unregisterListener() {
        XmppManager.getInstance().removeListener(xmppListener);
    }

    private XmppListener xmppListener = new XmppListener() {
        // It reacts to every data response without checking its jid, and re-checks whichever
        // update is still marked updating.
        @Override
        public void onReceivedData(XmppDataResponse response) {
            // check if still acm updating
            if (ApplianceRegistry.getInstance().getAcmStatus(jid).startsWith("updating")) {
                finishAcmUpdate();
            }
            // check if still app updating
            if (ApplianceRegistry.getInstance().getAppStatus(jid).startsWith("updating")) {
                checkAppUpdateStatus();
            }
        }

        @Override
        public void onError(XmppError e) {
            // Only errors for this appliance count. An error code of 0 still triggers the ACM
            // version check, and the app check runs for any error code.
            if (e.getJid().equals(jid)) {
                if (e.getCode() == 0) {
                    // check if still acm updating
                    if (ApplianceRegistry.getInstance().getAcmStatus(jid).startsWith("updating")) {
                        finishAcmUpdate();
                    }
                }

                // check if still app updating
                if (ApplianceRegistry.getInstance().getAppStatus(jid).startsWith("updating")) {
                    checkAppUpdateStatus();
                }
            }
        }
    };

    public boolean isUpdating() {
        return state.equals(OtaState.APP_UPDATING) || state.equals(OtaState.ACM_UPDATING);
    }

    public enum OtaState {
        IDLE,
        APP_SUCCESS,
        APP_IMAGE_FAIL,
        APP_WRITING_FAIL,
        APP_UPDATING,
        ACM_SUCCESS,
        ACM_FAIL,
        ACM_UPDATING
    }

    /**
     * The Boolean fields start false, so a failed read in loadUpdateInfo reports no update.
     */
    private class UpdateInfo {
        public OtaType type;

        public Boolean available = false;
        public Boolean forced = false;
        public String latestVersion = "";
        public String currentVersion = "";
    }

    public enum OtaType {
        ACM_OTA,
        APP_OTA
    }

}
