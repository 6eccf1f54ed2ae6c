/*
 * Shows the oven's notification settings as a list of switches and posts each change back to the
 * user's preferences. onCreateView reads the selected JID from the activity's intent and starts
 * loadNotifications. When the notification list arrives, loadPreferences starts; once it completes
 * with both lists present, applyPreferences overwrites each notification's default value from the
 * matching preference and populateNotificationSwitches builds one switch row per notification.
 * Each request, including the per-switch save, first gets a bearer token and, on a 401, refreshes
 * the token and retries once.
 */
package com.ge.cafe.applianceUI.Oven;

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

public class OvenNotificationFragment extends ScreenTrackingFragment {
    private String TAG = OvenNotificationFragment.class.getSimpleName();

    private LinearLayout notificationContainer;

    /**
     * Set by the notification request's onNext and read by applyPreferences and
     * populateNotificationSwitches; applyPreferences rewrites its items' default values in place.
     */
    private NotificationDataList notifications;
    /**
     * Set by the preferences request's onNext; if that request emits nothing it stays null, and
     * onCompleted then skips applyPreferences.
     */
    private PreferenceList preferences;
    private ProgressBar progressBar;
    /**
     * Holds the two load subscriptions so onDestroyView can cancel them; onDestroyView also
     * replaces it with a new instance.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Full JID from the intent extra SelectedJid; saveNotificationPreference strips its server
     * part and resource before using it.
     */
    private String jid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        notificationContainer = (LinearLayout)rootView.findViewById(R.id.layoutGroup);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The progress bar is hidden in populateNotificationSwitches once both requests succeed,
        // or in the load requests' onError on any error.
        progressBar.setVisibility(View.VISIBLE);
        jid = getActivity().getIntent().getStringExtra("SelectedJid");

        // Only the notification request starts here; the preferences request is chained from its
        // onNext.
        loadNotifications();

        return rootView;
    }

    private void loadNotifications() {
        // Gets a token, then the notification list for the "07" argument, working on the io
        // scheduler and delivering results on the main thread.
        Subscription sub = ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<NotificationDataList>>() {
                    @Override
                    public Observable<NotificationDataList> call(String bearerToken) {
                        return HttpManager.getInstance().getNotificationList(bearerToken, "07");
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends NotificationDataList>>() {
                    @Override
                    public Observable<? extends NotificationDataList> call(Throwable throwable) {
                        // A 401 gets one retry with a refreshed token; a failed retry, or any
                        // other status, goes on to onError below.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<NotificationDataList>>() {
                                        @Override
                                        public Observable<NotificationDataList> call(String bearerToken) {
                                            return HttpManager.getInstance().getNotificationList(bearerToken, "07");
                                        }
                                    });
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationDataList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        // Status 1000 opens InvalidCertificateActivity and 401 WelcomeActivity; any
                        // other code shows a message. The progress bar is hidden for every code.
                        progressBar.setVisibility(View.GONE);
                        if (statusCode == 1000) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(NotificationDataList notificationDataList) {
                        // Preferences are fetched only after notifications arrive, so the two
                        // requests run one after the other and applyPreferences can rely on
                        // notifications being set.
                        notifications = notificationDataList;
                        loadPreferences();
                    }
                });
        subscriptions.add(sub);
    }

    private void loadPreferences() {
        Subscription sub = ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<PreferenceList>>() {
                    @Override
                    public Observable<PreferenceList> call(String bearerToken) {
                        return HttpManager.getInstance().getPreferenceList(bearerToken);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends PreferenceList>>() {
                    @Override
                    public Observable<? extends PreferenceList> call(Throwable throwable) {
                        // Same single retry on 401 as the notification request.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<PreferenceList>>() {
                                        @Override
                                        public Observable<PreferenceList> call(String bearerToken) {
                                            return HttpManager.getInstance().getPreferenceList(bearerToken);
                                        }
                                    });
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreferenceList>() {
                    @Override
                    public void onCompleted() {
                        // Preferences is the field that can still be null here, because this
                        // request only starts after notifications was set.
                        if (notifications != null && preferences != null) {
                            applyPreferences();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        progressBar.setVisibility(View.GONE);
                        if (statusCode == 1000) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(PreferenceList preferenceList) {
                        preferences = preferenceList;
                    }
                });
        subscriptions.add(sub);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An unsubscribed CompositeSubscription at once unsubscribes anything added to it later,
        // so a fresh one is needed for loads started by a view created again.
        subscriptions.unsubscribe();
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    private void applyPreferences() {
        Intent intent = getActivity().getIntent();
        String jidString = intent.getStringExtra("SelectedJid");
        // Removes the server address with its @ prefix and then the /wildcat resource, leaving the
        // bare id that preference names are matched against.
        jidString = jidString.replace(XmppManager.getInstance().getXmppServerAddressWithPrefixAt(), "");
        jidString = jidString.replace("/wildcat","");

        for(PreferenceItem pref : preferences.items) {
            String name = pref.getName();
            if(name.contains(jidString)) {
                // A matching name needs at least three dot segments, and four when the third
                // contains notification; segments 2 and 3 joined form the key, so
                // p0.p1.notificationX.y gives notificationX.y.
                String[] parts = name.split("\\.");
                if(parts[2].contains("notification")) {
                    String nameToFind = parts[2] + "." + parts[3];
                    String preferenceValue = pref.getValue();
                    for(NotificationData ndata : notifications.items) {
                        if (ndata.getName().contains(nameToFind)) {
                            // Boolean.parseBoolean gives true only for "true", ignoring case; any
                            // other value, null included, turns the notification off. Every
                            // notification whose name contains the key is updated, not just the
                            // first.
                            ndata.setDefaultValue(Boolean.parseBoolean(preferenceValue));
                        }
                    }
                }
            }
        }
        // Runs after all preferences are applied, so the switches start in their saved states.
        populateNotificationSwitches();
    }

    private void populateNotificationSwitches() {
        // Rows are added to the container in list order, and it is not cleared first.
        progressBar.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The typeface is loaded once per call and shared by every row's switch.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNovaMedium.otf");

        for(NotificationData ndata : notifications.items) {
            // create the layout
            View child = inflater.inflate(R.layout.fragment_oven_notification_low, null, false);
            // name the value
            Switch vall = (Switch)child.findViewById(R.id.notificationValue);
            vall.setText(ndata.getDisplayName());
            // setChecked runs before the listener is attached, so the starting state does not post
            // a preference.
            vall.setChecked(ndata.getDefaultValue());
            vall.setTypeface(tf);

            CompoundButton.OnCheckedChangeListener cl = createCheckedListener(ndata);
            vall.setOnCheckedChangeListener(cl);
            // The tag lets a failed save find this switch again through findViewWithTag.
            vall.setTag(ndata);

            // desired description
            TextView desc = (TextView)child.findViewById(R.id.notificationDescription);
            desc.setText(ndata.getDescription());

            // add the row to the parent layout
            notificationContainer.addView(child);
        }
    }

    /**
     * Binds a listener to one notification so each switch saves only its own entry; it is also
     * used to reattach a listener after a failed save reverts a switch.
     */
    CompoundButton.OnCheckedChangeListener createCheckedListener(final NotificationData data) {
        final CompoundButton.OnCheckedChangeListener foo = new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNotificationPreference(data, isChecked);
            }
        };

        return foo;
    }

    private void saveNotificationPreference(final NotificationData data, final boolean checked) {
        String nameBase = data.getName();
        String xmppChunk = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // Removes the server address and /wildcat from the JID read in onCreateView; the section
        // is the text between the first and second underscore, so the stripped JID needs at least
        // one underscore.
        final String nameWithClientJid = jid.replace(xmppChunk,"").replace("/wildcat","");
        String[] jidParts = nameWithClientJid.split("_");
        final String section = jidParts[1];
        // The notification name is a template whose {jid} placeholder takes the stripped JID;
        // valueText is "true" or "false".
        final String beginningName = nameBase.replace("{jid}", nameWithClientJid);
        final String valueText = String.valueOf(checked);

        // This subscription is not added to subscriptions, so onDestroyView does not cancel the
        // post and its callbacks may run after the view is gone.
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String bearerToken) {
                        return HttpManager.getInstance().postSingleUserPreference(bearerToken, section, beginningName, valueText);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
                    @Override
                    public Observable<? extends Void> call(Throwable throwable) {
                        // Same single retry on 401 as the loads.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(String bearerToken) {
                                            return HttpManager.getInstance().postSingleUserPreference(bearerToken, section, beginningName, valueText);
                                        }
                                    });
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The user may have left the screen while the save was under way.
                        if (getActivity() == null) {
                            return;
                        }
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        if (statusCode == 1000) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            // Not saved: the switch goes back, without posting again.
                            Switch toggled = (Switch) notificationContainer.findViewWithTag(data);
                            if (toggled != null) {
                                // With the listener detached, setChecked cannot call
                                // saveNotificationPreference; a new listener for the same data is
                                // attached afterwards.
                                toggled.setOnCheckedChangeListener(null);
                                toggled.setChecked(!checked);
                                toggled.setOnCheckedChangeListener(createCheckedListener(data));
                            }
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }
}
