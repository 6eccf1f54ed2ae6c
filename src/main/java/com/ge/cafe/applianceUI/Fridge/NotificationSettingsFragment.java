/*
 * Shows on/off notification settings for the appliance whose id arrives as the "SelectedJid"
 * intent extra. onCreateView starts loadNotifications. When the notification list arrives,
 * loadPreferences runs. Once both lists are held, applyPreferences copies the user's saved values
 * onto the notification defaults and populateSwitches builds one switch row per notification.
 * Flipping a switch posts that single preference, and a failed post flips the switch back. Each
 * request runs on the io scheduler, delivers on the main thread and retries once after a token
 * refresh on a 401; the two fetch subscriptions share a CompositeSubscription that onPause cancels
 * and onResume replaces.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.PreferenceItem;
import com.ge.commonframework.https.jsonstructure.notification.NotificationData;
import com.ge.commonframework.https.jsonstructure.notification.NotificationDataList;
import com.ge.commonframework.https.jsonstructure.schedule.PreferenceList;
import com.ge.commonframework.xmpp.XmppManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NotificationSettingsFragment extends ScreenTrackingFragment {
    private String tag = NotificationSettingsFragment.class.getSimpleName();
    /**
     * Set by the first fetch, then changed in place by applyPreferences before populateSwitches
     * reads it to build the rows.
     */
    private NotificationDataList notificationList;
    /**
     * Set from the second fetch; applyPreferences runs only once this and notificationList are
     * both non-null.
     */
    private PreferenceList preferenceList;
    /**
     * Holds the inflated switch rows; savePreference's error path also searches it by tag to find
     * the switch for a given NotificationData.
     */
    private LinearLayout container;
    /**
     * Its visibility doubles as a "still loading" flag: onResume restarts loading only while it is
     * visible, and it is hidden once rows are built or a generic error toast is shown.
     */
    private ProgressBar progressBar;
    /**
     * A CompositeSubscription that has been unsubscribed cancels anything added to it later, so it
     * must be replaced before new loads are started.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Read once in onCreateView and used by savePreference, while applyPreferences reads the same
     * extra from the intent again.
     */
    private String selectedJid = "";

    public NotificationSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        this.container = (LinearLayout) view.findViewById(R.id.layoutGroup);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays visible until populateSwitches runs or a non-401, non-1000 error is handled.
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = getActivity().getIntent();
        selectedJid = intent.getStringExtra("SelectedJid");
        // After onPause the composite is dead; without a fresh one, the subscription added in
        // loadNotifications would be cancelled as soon as it was added.
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        loadNotifications();
        return view;
    }

    private void loadNotifications() {
        // The token is fetched first and then fed into the list request, which always passes the
        // fixed argument "03".
        Observable fetchNotificationList =
                ModelInfoRepository.getBearerToken().flatMap(new Func1<String, Observable<NotificationDataList>>() {
                    @Override
                    public Observable<NotificationDataList> call(String bearerToken) {
                        return fetchNotificationList(bearerToken);
                    }

                    public Observable<NotificationDataList> fetchNotificationList(String bearerToken) {
                        return HttpManager.getInstance().getNotificationList(bearerToken, "03");
                    }
                });

        // A 401 from either the token step or the list request triggers refreshToken and one more
        // request. The retried stream has no error handler of its own, so a second 401 reaches
        // onError.
        Subscription sub = fetchNotificationList.
                onErrorResumeNext(new Func1<Throwable, Observable<NotificationDataList>>() {
                    @Override
                    public Observable<NotificationDataList> call(Throwable error) {
                        return handleError(error);
                    }

                    public Observable<NotificationDataList> handleError(Throwable error) {
                        int statusCode = HttpManager.getInstance().getStatusCode(error);
                        // On 401 refresh the token and retry once
                        return (statusCode == 401)
                                ? ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<NotificationDataList>>() {
                            @Override
                            public Observable<NotificationDataList> call(String bearerToken) {
                                return fetchNotificationList(bearerToken);
                            }

                            public Observable<NotificationDataList> fetchNotificationList(String bearerToken) {
                                return HttpManager.getInstance().getNotificationList(bearerToken, "03");
                            }
                        })
                                : Observable.error(error);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationDataList>() {
                    // Loading the preferences only from here makes the two requests run one after
                    // the other, so notificationList is already set when the preference callbacks
                    // check it.
                    public void setNotificationList(NotificationDataList notificationList) {
                        NotificationSettingsFragment.this.notificationList = notificationList;
                        loadPreferences();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        int statusCode = HttpManager.getInstance().getStatusCode(error);

                        // Status 1000 opens the certificate screen, and a 401 that survived the
                        // refresh retry returns to the welcome screen. Any other error hides the
                        // spinner and shows a message.
                        if (statusCode == 1000) {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(NotificationDataList notificationDataList) {
                        setNotificationList(notificationDataList);
                    }
                });
        // Kept in the composite so onPause can cancel the request before its callbacks touch the
        // activity or the views.
        subscriptions.add(sub);
    }

    private void loadPreferences() {
        // Same token-then-request chain as loadNotifications, but no extra argument is passed for
        // preferences.
        Observable fetchPreferenceList =
                ModelInfoRepository.getBearerToken().flatMap(new Func1<String, Observable<PreferenceList>>() {
                    @Override
                    public Observable<PreferenceList> call(String bearerToken) {
                        return fetchPreferenceList(bearerToken);
                    }

                    public Observable<PreferenceList> fetchPreferenceList(String bearerToken) {
                        return HttpManager.getInstance().getPreferenceList(bearerToken);
                    }
                });

        // Same single refresh-and-retry on 401 as the notification fetch; any other status goes
        // straight to onError.
        Subscription sub = fetchPreferenceList.
                onErrorResumeNext(new Func1<Throwable, Observable<PreferenceList>>() {
                    @Override
                    public Observable<PreferenceList> call(Throwable error) {
                        return handleError(error);
                    }

                    public Observable<PreferenceList> handleError(Throwable error) {
                        int statusCode = HttpManager.getInstance().getStatusCode(error);
                        return (statusCode == 401)
                                ? ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<PreferenceList>>() {
                            @Override
                            public Observable<PreferenceList> call(String bearerToken) {
                                return fetchPreferenceList(bearerToken);
                            }

                            public Observable<PreferenceList> fetchPreferenceList(String bearerToken) {
                                return HttpManager.getInstance().getPreferenceList(bearerToken);
                            }
                        })
                                : Observable.error(error);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreferenceList>() {
                    public void setPreferenceList(PreferenceList preferenceList) {
                        NotificationSettingsFragment.this.preferenceList = preferenceList;
                    }

                    // Preferences are applied on completion, not in onNext. If the stream
                    // completes without emitting and preferenceList is still null, no rows are
                    // built and the spinner stays up.
                    @Override
                    public void onCompleted() {
                        if (notificationList != null && preferenceList != null) {
                            applyPreferences();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Handled the same way as a failed notification fetch: status 1000 opens
                        // the certificate screen, 401 returns to welcome, and anything else hides
                        // the spinner and shows a toast.
                        int statusCode = HttpManager.getInstance().getStatusCode(error);

                        if (statusCode == 1000) {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(PreferenceList preferenceList) {
                        setPreferenceList(preferenceList);
                    }
                });
        subscriptions.add(sub);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This cancels only the two fetches; posts from savePreference are not added here and keep
        // running while paused.
        subscriptions.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only after a pause. Loading restarts only while the spinner still shows, which
        // means populateSwitches has not run. This avoids appending a second set of rows, because
        // populateSwitches never clears the container.
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
            if (progressBar.getVisibility() == View.VISIBLE) {
                loadNotifications();
            }
        }
    }

    private void applyPreferences() {
        Intent intent = getActivity().getIntent();
        // The bare appliance name is the jid with this prefix and the "/wildcat" suffix removed.
        // For example, with "abc_123@host/wildcat" and the prefix "@host", jidName becomes
        // "abc_123".
        String jidPrefName = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        String jid = intent.getStringExtra("SelectedJid");
        String jidName = jid.replace(jidPrefName, "").
                replace("/wildcat", "");
        // Only preference names that contain the bare appliance name are considered; all others
        // are skipped.
        for (int i = 0; i < preferenceList.items.size(); i++) {
            PreferenceItem pref = preferenceList.items.get(i);
            String prefPath = pref.getName();

            if (prefPath.contains(jidName)) {
                // The name is split on literal dots, and the third and fourth segments form the
                // key. For example, "p.abc_123.notification.door" gives notName
                // "notification.door". A name that matches must have at least four segments, or
                // the index lookup throws.
                String[] parts = prefPath.split("\\.");
                if (parts[2].contains("notification")) {
                    String notName = parts[2] + "." + parts[3];

                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other text, or null, yields false.
                    String val = pref.getValue();

                    // The match is a substring test, so every notification whose name contains
                    // notName takes this value, not just one.
                    for (NotificationData notData : notificationList.items) {
                        if (notData.getName().contains(notName)) {
                            notData.setDefaultValue(Boolean.parseBoolean(val));
                        }
                    }
                }
            }
        }

        // Runs only after all overrides are applied, so each switch starts from the merged value.
        populateSwitches();
    }

    private void populateSwitches() {
        // Hiding the spinner here also stops onResume from reloading and adding duplicate rows.
        progressBar.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNovaMedium.otf");
        for (NotificationData notData : notificationList.items) {
            // A row layout is inflated without a parent and appended to the container below, in
            // the same order as notificationList.items.
            View notView = inflater.inflate(R.layout.fragment_fridge_notification_low, null, false);
            Switch notSwitch = (Switch) notView.findViewById(R.id.notificationValue);
            notSwitch.setText(notData.getDisplayName());
            // The checked state is set before the listener is attached, so building the rows does
            // not post any preference.
            notSwitch.setChecked(notData.getDefaultValue());
            notSwitch.setTypeface(font);

            CompoundButton.OnCheckedChangeListener selectedListener = createCheckedListener(notData);
            notSwitch.setOnCheckedChangeListener(selectedListener);
            // The tag lets savePreference's error path find this exact switch through
            // findViewWithTag.
            notSwitch.setTag(notData);

            TextView desc = (TextView) notView.findViewById(R.id.notificationDescription);
            desc.setText(notData.getDescription());

            container.addView(notView);
        }
    }

    /**
     * A new listener is created on each call; savePreference calls this again to reattach a
     * listener after reverting a switch.
     */
    CompoundButton.OnCheckedChangeListener createCheckedListener(final NotificationData notData) {
        return new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                savePreference(notData, isChecked);
            }
        };
    }

    private void savePreference(final NotificationData data, final boolean isValue) {

        // The notification name is used as a template whose "{jid}" placeholder is replaced below
        // to form the preference key.
        String url = data.getName();

        String jidPrefName = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        String jidName = selectedJid.replace(jidPrefName, "").
                replace("/wildcat", "");

        // The appliance id is the second underscore-separated part of the bare name. For example,
        // "abc_123" gives "123", and "abc_123_x" also gives "123".
        String[] applianceJid = jidName.split("_");
        final String applianceId = applianceJid[1];
        // For example, "p.{jid}.notification.door" with jidName "abc_123" becomes
        // "p.abc_123.notification.door".
        url = url.replace("{jid}", jidName);
        final String preferenceKey = url;
        // The value is sent as the text "true" or "false".
        final String valueText = "" + isValue;

        // Same token-then-request chain as the fetches; the id, key and value are final locals so
        // the inner classes can capture them.
        Observable postPreference = ModelInfoRepository.getBearerToken().flatMap(new Func1<String, Observable<Void>>() {
            @Override
            public Observable<Void> call(String bearerToken) {
                return postPreference(bearerToken);
            }

            public Observable<Void> postPreference(String bearerToken) {
                return HttpManager.getInstance().postSingleUserPreference(bearerToken, applianceId,
                        preferenceKey, valueText);
            }
        });

        // The returned subscription is not stored or added to the composite, so the post can
        // finish after the fragment is paused or detached.
        postPreference.
                onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable error) {
                        return handleError(error);
                    }

                    public Observable<Void> handleError(Throwable error) {
                        int statusCode = HttpManager.getInstance().getStatusCode(error);
                        return (statusCode == 401)
                                ? ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(String bearerToken) {
                                return postPreference(bearerToken);
                            }

                            public Observable<Void> postPreference(String bearerToken) {
                                return HttpManager.getInstance().postSingleUserPreference(bearerToken, applianceId,
                                        preferenceKey, valueText);
                            }
                        })
                                : Observable.error(error);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    // Nothing happens on success, because the switch already shows the value that
                    // was posted.
                    public void handleResult(Void result) {
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        // The post outlives onPause, so the fragment may be detached by the time
                        // an error arrives; without this check, getActivity() below would be null.
                        if (getActivity() == null) {
                            return;
                        }
                        int statusCode = HttpManager.getInstance().getStatusCode(error);

                        if (statusCode == 1000) {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            // On a generic failure the switch is flipped back. The listener is
                            // removed first so that setChecked does not post the reverted value,
                            // and a new listener is attached afterwards.
                            Switch notSwitch = (Switch) container.findViewWithTag(data);
                            if (notSwitch != null) {
                                notSwitch.setOnCheckedChangeListener(null);
                                notSwitch.setChecked(!isValue);
                                notSwitch.setOnCheckedChangeListener(createCheckedListener(data));
                            }
                        }
                    }

                    @Override
                    public void onNext(Void svoid) {
                        handleResult(svoid);
                    }
                });
    }
}
