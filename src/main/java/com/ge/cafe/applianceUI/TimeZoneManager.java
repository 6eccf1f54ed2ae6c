/*
 * Keeps one shared record of the server's time zone list, the chosen entry and the clock-sync
 * flag, and keeps them in step with the user's stored preferences. start fetches the list once and
 * reuses it later, then reads the preference list; if home.timezone or home.clocksync is missing,
 * it turns clock sync on, picks the zone matching the device and posts both back. Every request
 * gets a bearer token, retries once with a refreshed token on a 401, runs on the io scheduler and
 * delivers on the main thread. Progress reaches the callback as GetTimezone and PostTimeZone steps
 * or an HTTP error code.
 */
package com.ge.cafe.applianceUI;

import android.content.Context;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.timezone.TimeZoneOffset;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.PreferenceItem;
import com.ge.commonframework.https.jsonstructure.schedule.PreferenceList;
import com.ge.commonframework.https.jsonstructure.schedule.TimeZoneItemData;
import com.ge.commonframework.https.jsonstructure.schedule.TimeZoneListData;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Observable;
import rx.functions.Func1;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimeZoneManager {

    /**
     * Created eagerly at class load; getInstance always returns this one object, so all callers
     * share the list, the selection and the flags below.
     */
    private static TimeZoneManager instance = new TimeZoneManager();

    /**
     * Receives step and error reports; while it is null, results still update state but go
     * unreported.
     */
    private TimeZoneCallback callback;

    /**
     * Empty until loadJid reads it from stored credentials; once set, it is never re-read.
     */
    public String jid = "";

    /**
     * Entries in server order; fetchTimeZones appends without clearing, and start skips fetching
     * once the list holds any entry.
     */
    protected ArrayList<TimeZoneOffset> timeZones = new ArrayList<>();

    /**
     * Stays -1 until an entry is chosen; getSelectedEntry and postTimeZone index the list with it,
     * so they throw while it is -1 or out of range.
     */
    protected int selectedIndex = -1;

    private boolean clockSync = false;

    /**
     * These three are set by computeOffsetRange from the list ends and are read only by the
     * fallback in selectDeviceTimeZone.
     */
    private int lastOffset = 0;

    private int firstOffset = 0;

    private int middleOffset = 0;

    /**
     * Cleared by start and set by notifyTimeZonePosted.
     */
    private boolean timeZonePosted = false;

    /**
     * Last fetched preference list; it is not cleared between fetches, so a fetch that emits
     * nothing leaves the previous list in place for onCompleted.
     */
    private PreferenceList preferences;

    /**
     * onStepCompleted gets GetTimezone after the list loads and PostTimeZone after the time zone
     * step; onHttpError gets the status code that HttpManager extracts from the failure.
     */
    public interface TimeZoneCallback {
        void onStepCompleted(String step);
        void onHttpError(int errorCode);
    }

    private TimeZoneManager() {
    }

    public static TimeZoneManager getInstance() {
        return instance;
    }

    public boolean isClockSync() {
        return clockSync;
    }

    public void setCallback(TimeZoneCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Posts the new value right away; the post only runs if a jid can be loaded, and its result is
     * never reported.
     */
    public void setClockSync(boolean clockSync) {
        this.clockSync = clockSync;
        postClockSync();
    }

    /**
     * Throws while selectedIndex is -1, that is, before the preferences or the user have chosen an
     * entry.
     */
    public TimeZoneOffset getSelectedEntry() {
        return timeZones.get(selectedIndex);
    }

    /**
     * Registers the callback before any request so that early results reach it; with a cached list
     * it goes straight to reading preferences.
     */
    public void start(TimeZoneCallback callback) {
        setCallback(callback);
        timeZonePosted = false;
        if (timeZones.isEmpty()) {
            fetchTimeZones();
        }
        else {
            loadPreferences();
        }
    }

    /**
     * Needs at least one entry, and reads the first and last entries in server order. The cast
     * truncates after the division. Example: first -11 and last 12 give 23/2.0 = 11.5, truncated
     * to 11. Then 11 + 12 + 12 = 35, which is above 12, so 35 - 24 = 11.
     */
    private void computeOffsetRange() {
        firstOffset = timeZones.get(0).offset;
        lastOffset = timeZones.get(timeZones.size() - 1).offset;
        middleOffset = (int) (Math.abs(lastOffset - firstOffset) / 2.0) + lastOffset + 12;
        if (middleOffset > 12)
            middleOffset -= 24;
    }

    /**
     * Reads the jid from the locally stored xmppCredential JSON; any failure (no current activity,
     * missing data, bad JSON, no jid key) is swallowed and leaves jid empty, which makes both post
     * methods return without posting.
     */
    void loadJid() {
        if (this.jid.equals("")) {
            String xmppCredential = "";
            try {
                Context context = CafeApplication.getCurrentActivity().getApplicationContext();
                xmppCredential = DataManager.LoadDataFromLocal(context, "xmppCredential");
                this.jid = ((JSONObject) new JSONTokener(xmppCredential).nextValue()).getString("jid");
            } catch (Exception exception) {
            }
        }
    }

    /**
     * If either preference is absent, writes both defaults: clock sync on, and the zone matching
     * the device. PostTimeZone is reported right away, before the asynchronous post finishes, and
     * that post's completion reports it again.
     */
    private void handleSyncResult(boolean clockSyncFound, boolean timeZoneFound) {
        // When the timezone preference exists but matches no entry, nothing is posted and the
        // selection stays as it was.
        if ((!clockSyncFound) || (!timeZoneFound)) {
            clockSync = true;
            postClockSync();
            selectDeviceTimeZone();
            postTimeZone();
        }
        notifyTimeZonePosted();
    }

    public void fetchTimeZones() {

        // Gets a bearer token and requests the zone list with it.
        ModelInfoRepository.getBearerToken()
        .flatMap(new Func1<String, Observable<TimeZoneListData>>() {
            @Override
            public Observable<TimeZoneListData> call(String token) {
                return requestTimeZones(token);
            }

            public Observable<TimeZoneListData> requestTimeZones(String token){
                return HttpManager.getInstance().getTimeZone(token);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<TimeZoneListData>>() {
                   public Observable<TimeZoneListData> call(Throwable throwable) {
                      return handleError(throwable);
                    }
                    public Observable<TimeZoneListData> handleError(Throwable throwable) {
                        // Only a 401 triggers one retry with a refreshed token; other errors, and
                        // a failed retry, go straight to onError.
                        boolean needRetry = HttpManager.getInstance().getStatusCode(throwable) == 401 ? true : false;
                        if (needRetry) {
                            // Refresh the token and retry
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<TimeZoneListData>>() {
                                                 @Override
                                                 public Observable<TimeZoneListData> call(String token) {
                                                     return requestTimeZones(token);
                                                 }

                                                 public Observable<TimeZoneListData> requestTimeZones(String token) {
                                                     return HttpManager.getInstance().getTimeZone(token);
                                                 }
                                             }
                                    );
                        }
                        return Observable.error(throwable);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Object>() {
                    public void onNext(Object data) {
                        addTimeZones((TimeZoneListData) data);
                    }

                    @Override
                    public void onCompleted() {
                        // Preferences were already requested from onNext, so GetTimezone reaches
                        // the callback before their outcome does.
                        if (callback != null) {
                            callback.onStepCompleted("GetTimezone");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed list fetch reports the status code, and preferences are then
                        // not fetched.
                        int errorCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (callback != null) {
                            callback.onHttpError(errorCode);
                        }
                    }

                    // Appends every item as a TimeZoneOffset, then derives the offset range and
                    // starts the preference fetch, so the range exists before any device fallback
                    // needs it.
                    public void addTimeZones(TimeZoneListData data) {
                        List<TimeZoneItemData> all = data.items;
                        if (all != null && all.size() > 0) {
                            for (int i = 0; i < all.size(); i++) {
                                TimeZoneItemData item = all.get(i);
                                TimeZoneOffset offset = new TimeZoneOffset(item);
                                timeZones.add(offset);
                            }
                        }

                        // Runs even when the response had no items; if the list is still empty,
                        // get(0) in computeOffsetRange throws.
                        computeOffsetRange();
                        loadPreferences();
                    }
                });
    }

    private void postTimeZone() {
        // With no loadable jid the post is skipped and nothing is reported.
        loadJid();
        if (jid.isEmpty()) {
            return;
        }
        final String domainA = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // The user ID is the second underscore-separated part left after removing the server
        // address and the /wildcat suffix; for a jid of a_b plus the address and /wildcat, it is
        // b. A jid without an underscore throws here.
        final String userId = jid.replace(domainA, "").replace("/wildcat", "").split("_")[1];
        // The zone is read now, before the request, so a later selection change does not alter
        // this post.
        final String timezone = timeZones.get(selectedIndex).timezone;

        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String token) {
                        return postPreference(token);
                    }

                    public Observable<Void> postPreference(String token){
                        return HttpManager.getInstance().postSingleUserPreference(token, userId, "home.timezone", timezone);
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
            public Observable<Void> call(Throwable throwable) {
                return handleError(throwable);
            }
            public Observable<Void> handleError(Throwable throwable) {
                boolean needRetry = HttpManager.getInstance().getStatusCode(throwable) == 401 ? true : false;
                if (needRetry) {
                    // Refresh the token and retry
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<Void>>() {
                                         @Override
                                         public Observable<Void> call(String token) {
                                             return postPreference(token);
                                         }

                                         public Observable<Void> postPreference(String token) {
                                             return HttpManager.getInstance().postSingleUserPreference(token, userId, "home.timezone", timezone);
                                         }
                                     }
                            );
                }
                return Observable.error(throwable);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Object>() {
                    public void onNext(Object data) {
                        handleVoid((Void) data);
                    }

                    @Override
                    public void onCompleted() {
                        // Success reports PostTimeZone; failure reports the status code through
                        // onHttpError instead.
                        notifyTimeZonePosted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        int errorCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (callback != null) {
                            callback.onHttpError(errorCode);
                        }
                    }

                    public void handleVoid(Void data) {

                    }
                });
    }

    private void postClockSync() {
        loadJid();
        if (jid.isEmpty()) {
            return;
        }
        String domainA = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // Same user ID derivation as in postTimeZone.
        final String userId = jid.replace(domainA, "").replace("/wildcat", "").split("_")[1];
        // Captured as the string true or false at call time.
        final String clock = String.valueOf(clockSync);

        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String token) {
                        return postPreference(token);
                    }
                    public Observable<Void> postPreference(String token){
                        return HttpManager.getInstance().postSingleUserPreference(token, userId, "home.clocksync", clock);
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
            public Observable<Void> call(Throwable throwable) {
                return handleError(throwable);
            }
            public Observable<Void> handleError(Throwable throwable) {
                boolean needRetry = HttpManager.getInstance().getStatusCode(throwable) == 401 ? true : false;
                if (needRetry) {
                    // Refresh the token and retry
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<Void>>() {
                                         @Override
                                         public Observable<Void> call(String token) {
                                             return postPreference(token);
                                         }

                                         public Observable<Void> postPreference(String token) {
                                             return HttpManager.getInstance().postSingleUserPreference(token, userId, "home.clocksync", clock);
                                         }
                                     }
                            );
                }
                return Observable.error(throwable);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Object>() {
                    public void onNext(Object data) {
                        handleVoid((Void) data);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The status code is read but neither kept nor reported, so clock-sync
                        // failures reach no callback.
                        HttpManager.getInstance().getStatusCode(throwable);
                    }

                    public void handleVoid(Void data) {

                    }
                });
    }

    /**
     * Picks an entry for the device's default zone: first an exact zone ID match, then a
     * whole-hour offset match, then one end of the list chosen by range.
     */
    private void selectDeviceTimeZone() {
        TimeZone local = TimeZone.getDefault();
        String id = local.getID();
        // The raw offset excludes daylight saving, and the conversion truncates toward zero: 5.5
        // hours (19,800,000 ms) becomes 5 and -3.5 hours becomes -3, so a half-hour zone can match
        // a whole-hour entry.
        int offset = (int) TimeUnit.HOURS.convert(local.getRawOffset(), TimeUnit.MILLISECONDS);
        boolean found = false;
        for (int i = 0; i < timeZones.size(); i++) {
            TimeZoneOffset timezone = timeZones.get(i);
            if (timezone.timezone.equals(id)) {
                selectedIndex = i;
                found = true;
                break;
            }
        }
        if (!found) {
            for (int i = 0; i < timeZones.size(); i++) {
                TimeZoneOffset timezone = timeZones.get(i);
                if (timezone.offset == offset) {
                    selectedIndex = i;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // With the range from the computeOffsetRange example (first -11, middle 11), an offset
            // of 5 picks index 0, while 13 is not below 11 and picks the last entry.
            if ((offset > firstOffset) && (offset < middleOffset)) {
                selectedIndex = 0;
            }
            else {
                selectedIndex = timeZones.size() - 1;
            }
        }
    }

    private void notifyTimeZonePosted() {
        timeZonePosted = true;
        if (callback != null) {
            callback.onStepCompleted("PostTimeZone");
        }
    }

    private void loadPreferences() {
        fetchPreferenceList();
    }

    /**
     * Builds one label per entry in list order, so label i matches index i for setSelectedIndex.
     * %02d pads to two characters and adds no plus sign: 5 gives (GMT05:00), -5 gives (GMT-5:00)
     * and -11 gives (GMT-11:00); the zone ID follows on a new line.
     */
    public String[] getTimeZoneLabels() {
        String[] labels = new String[timeZones.size()];
        for (int i = 0; i < timeZones.size(); i++) {
            TimeZoneOffset timezone = timeZones.get(i);
            String label = String.format("(GMT%02d:00)\n%s", timezone.offset, timezone.timezone);
            labels[i] = label;
        }
        return labels;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the index without a range check and posts that zone at once, which throws for an
     * index outside the list once a jid is loaded.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        postTimeZone();
    }

    private void fetchPreferenceList() {

        // Uses the same token, single 401 retry and thread pattern as fetchTimeZones, here for the
        // user's preference list.
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<PreferenceList>>() {
                    @Override
                    public Observable<PreferenceList> call(String token) {
                        return requestPreferences(token);
                    }

                    public Observable<PreferenceList> requestPreferences(String token){
                        return HttpManager.getInstance().getPreferenceList(token);
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<PreferenceList>>() {
            public Observable<PreferenceList> call(Throwable throwable) {
                return handleError(throwable);
            }
            public Observable<PreferenceList> handleError(Throwable throwable) {
                boolean needRetry = HttpManager.getInstance().getStatusCode(throwable) == 401 ? true : false;
                if (needRetry) {
                    // Refresh the token and retry
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<PreferenceList>>() {
                                         @Override
                                         public Observable<PreferenceList> call(String token) {
                                             return requestPreferences(token);
                                         }

                                         public Observable<PreferenceList> requestPreferences(String token) {
                                             return HttpManager.getInstance().getPreferenceList(token);
                                         }
                                     }
                            );
                }
                return Observable.error(throwable);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Object>() {
                    public void onNext(Object data) {
                        setPreferences((PreferenceList) data);
                    }

                    @Override
                    public void onCompleted() {
                        // If no list has ever been received, nothing is applied and no step is
                        // reported.
                        if (preferences != null) {
                            String timezone = "";
                            boolean timeZoneFound = false;
                            boolean clockSyncFound = false;
                            // Later items with the same name overwrite earlier ones.
                            for (PreferenceItem item : preferences.items) {
                                String name = item.getName();
                                String value = item.getValue();
                                if (name.equals("home.clocksync")) {
                                    // Applied locally without posting back; parseBoolean yields
                                    // true only for true, in any letter case.
                                    clockSync = Boolean.parseBoolean(value);
                                    clockSyncFound = true;
                                }
                                if (name.equals("home.timezone")) {
                                    timezone = value;
                                    timeZoneFound = true;
                                }
                            }
                            // A stored zone that is not in the list leaves selectedIndex
                            // unchanged.
                            if (timeZoneFound) {
                                for (int i = 0; i < timeZones.size(); i++) {
                                    TimeZoneOffset offset = timeZones.get(i);
                                    if (offset.timezone.equals(timezone)) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                            }
                            handleSyncResult(clockSyncFound, timeZoneFound);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors from the preference request go to onHttpError; handleSyncResult
                        // does not run, so nothing is posted.
                        int errorCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (callback != null) {
                            callback.onHttpError(errorCode);
                        }
                    }

                    public void setPreferences(PreferenceList data) {
                        preferences = data;
                    }
                });
    }

}
