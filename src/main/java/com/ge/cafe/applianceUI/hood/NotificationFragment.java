/*
 * Shows the notification switches for one appliance by loading two server lists one after the
 * other and merging them. onCreateView reads the appliance JID and product type, then
 * fetchNotifications gets a bearer token and requests the notification list. Its onNext stores the
 * list and only then starts fetchPreferences. When the preference load completes, applyPreferences
 * copies the matching saved values onto the notification items, and buildNotificationViews
 * inflates the rows, folding the Pods_Remaining items into one row with radio choices. Each
 * ordinary switch change posts a single preference, and each of the three requests retries once
 * with a refreshed token after a 401.
 */
package com.ge.cafe.applianceUI.hood;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Lists the notification switches for the selected appliance. It loads the notification list, then
 * the user's preferences, copies the saved values onto the list and builds one row per
 * notification. The host gives the product type in the "productType" argument.
 */
public class NotificationFragment extends ScreenTrackingFragment {

    /**
     * Substring that marks the notifications buildNotificationViews folds into the single pods
     * row.
     */
    private final String podsRemainingName = "Pods_Remaining";
    /**
     * Product type from the "productType" argument, sent as the category of the notification list
     * request.
     */
    private String categoryId = "";
    /**
     * Holds the two load subscriptions so onDestroyView can cancel them; the preference post in
     * saveNotificationPreference is never added here.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Set by the preference load's onNext and null until then; applyPreferences runs only once
     * both this and notificationList are non-null.
     */
    private PreferenceList preferenceList;
    /**
     * Set by the notification load before the preference load starts; its items are changed in
     * place by applyPreferences and sorted in place during row building.
     */
    private NotificationDataList notificationList;

    private ProgressBar progressBar;
    private LinearLayout groupLayout;
    /**
     * Full JID from the host intent; applyPreferences and saveNotificationPreference strip the
     * XMPP server address and "/wildcat" from it before using it.
     */
    private String selectedJid = "";

    private final String TAG = NotificationFragment.class.getSimpleName();


    /**
     * Inflates the layout with the progress bar showing, reads the inputs and starts the load
     * chain; the bar is hidden when the rows are built or when either load fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.build_navigation_notification));

        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        groupLayout = (LinearLayout) v.findViewById(R.id.layoutGroup);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // selected JID is passed in the hosting activity's intent
        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // getArguments() must be non-null here; if the "productType" key is missing, categoryId
        // becomes null and that is what the request sends.
        categoryId = getArguments().getString("productType");

        fetchNotifications();

        return v;
    }

    /**
     * Requests the notification list for categoryId and, on success, chains into fetchPreferences,
     * so the two loads never overlap.
     */
    private void fetchNotifications() {
        // The product type is sent as the host gives it, e.g. "0f".
        final String category = categoryId;

        // fetch bearer token, then request the notification list
        // if request fails due to expired token, then refresh token and request again
        Subscription subscription =
                ModelInfoRepository.getBearerToken()
                        .flatMap(new Func1<String, Observable<NotificationDataList>>() {
                            @Override
                            public Observable<NotificationDataList> call(String bearerToken) {
                                return requestNotifications(bearerToken);
                            }

                            private Observable<NotificationDataList> requestNotifications(String bearerToken) {
                                return HttpManager.getInstance().getNotificationList(bearerToken, category);
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends NotificationDataList>>() {
                            @Override
                            public Observable<? extends NotificationDataList> call(Throwable throwable) {
                                return recoverFromError(throwable);
                            }

                            // Errors from both the token lookup and the request land here. Only a
                            // 401 is retried, and only once, with a freshly refreshed token. Any
                            // other code, or a failure of the retry itself, passes on to onError.
                            private Observable<NotificationDataList> recoverFromError(Throwable error) {
                                final int statusCode = HttpManager.getInstance().getStatusCode(error);

                                if (statusCode == 401) {
                                    // The refreshed token is used for one repeat of the same
                                    // request with the same category; this inner chain has no
                                    // recovery of its own.
                                    return ModelInfoRepository.refreshToken()
                                            .flatMap(new Func1<String, Observable<NotificationDataList>>() {
                                                @Override
                                                public Observable<NotificationDataList> call(String bearerToken) {
                                                    return requestNotifications(bearerToken);
                                                }

                                                private Observable<NotificationDataList> requestNotifications(String bearerToken) {
                                                    return HttpManager.getInstance().getNotificationList(bearerToken, category);
                                                }
                                            });
                                }

                                return Observable.error(error);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<NotificationDataList>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A 401 can only reach here if the retry with the refreshed token
                                // also failed, which is why it sends the user to WelcomeActivity.
                                int errorCode;
                                errorCode = HttpManager.getInstance().getStatusCode(e);

                                // Status 1000 opens InvalidCertificateActivity, a 401 that survived
                                // the retry opens WelcomeActivity, and any other code shows a
                                // message. The progress bar is hidden for every code.
                                progressBar.setVisibility(View.GONE);
                                if (errorCode == 1000) {
                                    Intent notificationIntent = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                                    NotificationFragment.this.startActivity(notificationIntent);
                                }

                                else if (errorCode == 401) {
                                    Intent notificationIntent = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), WelcomeActivity.class);
                                    NotificationFragment.this.startActivity(notificationIntent);
                                }

                                else {
                                    Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Runs on the main thread because of observeOn. The list is stored
                            // before fetchPreferences starts because applyPreferences reads it
                            // later, in the preference load's onCompleted.
                            @Override
                            public void onNext(NotificationDataList notificationDataList) {
                                storeNotifications(notificationDataList);
                            }

                            private void storeNotifications(NotificationDataList notificationList) {
                                NotificationFragment.this.notificationList = notificationList;
                                fetchPreferences();
                            }
                        });

        // Kept so onDestroyView can cancel the request if the view goes away first.
        subscriptions.add(subscription);
    }

    /**
     * Loads all of the user's preferences, with no category filter, using the same token, retry
     * and error handling as the notification load.
     */
    private void fetchPreferences() {

        // fetch bearer token, then request the user preferences
        // if request fails due to expired token, then refresh token and request again
        Subscription subscription =
                ModelInfoRepository.getBearerToken()
                        .flatMap(new Func1<String, Observable<PreferenceList>>() {
                            @Override
                            public Observable<PreferenceList> call(String bearerToken) {
                                return requestPreferences(bearerToken);
                            }

                            private Observable<PreferenceList> requestPreferences(String bearerToken) {
                                return HttpManager.getInstance().getPreferenceList(bearerToken);
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends PreferenceList>>() {
                            @Override
                            public Observable<? extends PreferenceList> call(Throwable throwable) {
                                return recoverFromError(throwable);
                            }

                            // Same recovery rule as the notification load: one refresh and retry
                            // on a 401, and every other error passed on.
                            private Observable<PreferenceList> recoverFromError(Throwable error) {
                                final int statusCode = HttpManager.getInstance().getStatusCode(error);

                                if (statusCode == 401) {
                                    return ModelInfoRepository.refreshToken()
                                            .flatMap(new Func1<String, Observable<PreferenceList>>() {
                                                @Override
                                                public Observable<PreferenceList> call(String bearerToken) {
                                                    return requestPreferences(bearerToken);
                                                }

                                                private Observable<PreferenceList> requestPreferences(String bearerToken) {
                                                    return HttpManager.getInstance().getPreferenceList(bearerToken);
                                                }
                                            });
                                }

                                return Observable.error(error);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<PreferenceList>() {
                            // The rows are built here, after the stream ends, rather than in
                            // onNext; if no PreferenceList was emitted, nothing is built.
                            @Override
                            public void onCompleted() {
                                if (notificationList != null && preferenceList != null) {
                                    applyPreferences();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                int errorCode;
                                errorCode = HttpManager.getInstance().getStatusCode(e);
                                // Error codes lead to the same screens and message as in the
                                // notification load.
                                progressBar.setVisibility(View.GONE);

                                if (errorCode == 1000) {
                                    Intent notificationIntent = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                                    NotificationFragment.this.startActivity(notificationIntent);
                                }

                                else if (errorCode == 401) {
                                    Intent notificationIntent = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), WelcomeActivity.class);
                                    NotificationFragment.this.startActivity(notificationIntent);
                                }

                                else {
                                    Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNext(PreferenceList preferences) {
                                storePreferences(preferences);
                            }

                            // Only stores the value; the merge waits for onCompleted.
                            private void storePreferences(PreferenceList preferences) {
                                preferenceList = preferences;
                            }
                        });

        subscriptions.add(subscription);
    }

    /**
     * An unsubscribed CompositeSubscription unsubscribes anything added to it afterwards right
     * away, so a new one is made and loads started by a later onCreateView run normally.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
    }

    /**
     * Overwrites the default value of each matching notification item with the saved preference,
     * then builds the rows. This is its only caller.
     */
    private void applyPreferences() {
        final String server = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // Reduces the full JID to its bare form by removing every occurrence of the server address
        // and of "/wildcat"; for example, if the server part is S, the JID idS/wildcat becomes id.
        String jid = selectedJid.replace(server, "");
        jid = jid.replace("/wildcat", "");

        for (PreferenceItem preference : preferenceList.items) {

            String name = preference.getName();
            // Only preferences whose name contains the bare jid belong to this appliance. Such
            // names need at least four dot-separated parts, since items[2] and items[3] are read
            // directly.
            if (name.contains(jid)) {
                String[] items = name.split("\\.");

                // only accept preferences that are part of the notification preference items
                if (!items[2].contains("notification")) {
                    continue;
                }

                // The key is the third and fourth parts joined with a dot; for example,
                // p0.p1.notificationX.Y gives "notificationX.Y". It is matched as a substring of
                // each notification name, so one preference can set several items.
                String notification = items[2] + "." + items[3];
                String value = preference.getValue();

                for (NotificationData notificationItem : notificationList.items) {

                    if (notificationItem.getName().contains(notification)) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case;
                        // every other value, including null, sets false.
                        notificationItem.setDefaultValue(Boolean.parseBoolean(value));
                    }
                }
            }
        }

        buildNotificationViews();
    }

    /**
     * Sorts the notifications, gathers the pods items, and adds one inflated row per displayed
     * notification to groupLayout.
     */
    private void buildNotificationViews(){
        progressBar.setVisibility(View.GONE);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        View notificationControlsView;
        // Collects the Pods_Remaining items that become the radio choices of the single grouped
        // row.
        ArrayList<NotificationData> pods = new ArrayList<NotificationData>();
        Switch controller;
        TextView name;
        TextView description;
        boolean isAttributeGroup = false;
        // Becomes true when any pods item is enabled; it decides the grouped switch state and
        // whether its choices are shown.
        boolean podsRemainingViewed = false;

        ArrayList<NotificationData> notifications = notificationList.items;
        // Sorts notificationList.items in place by numeric sequence, highest first; sequences 1,
        // 3, 2 come out as 3, 2, 1. A non-numeric sequence makes Integer.parseInt throw
        // NumberFormatException.
        Collections.sort(notifications, new Comparator<NotificationData>() {
            @Override
            public int compare(NotificationData a, NotificationData b) {
                return Integer.parseInt(a.getSequence()) >= Integer.parseInt(b.getSequence()) ? -1 : 1;
            }
        });

        for (NotificationData notification: notifications) {
            if (notification.getName().contains(podsRemainingName)) {
                // contains compares with NotificationData.equals, so items that are equal under it
                // are added only once.
                if(!pods.contains(notification)) {
                    pods.add(notification);
                }

                if (!podsRemainingViewed && notification.getDefaultValue()) {
                    podsRemainingViewed = true;
                }
            }
        }

        // Uses the opposite order to the row sort: pods sequences 3, 1, 2 become 1, 2, 3, which is
        // the order in which they fill the radio buttons.
        Collections.sort(pods, new Comparator<NotificationData>() {
            @Override
            public int compare(NotificationData a, NotificationData b) {
                return Integer.parseInt(a.getSequence()) >= Integer.parseInt(b.getSequence()) ? 1 : -1;
            }
        });

        boolean attributeShown = false;
        for (NotificationData notification : notifications) {
            // Only the first pods item in the descending order gets a row; the later ones are
            // skipped because they appear as radio choices inside that row.
            isAttributeGroup = notification.getName().contains(podsRemainingName);
            if (isAttributeGroup && attributeShown) {
                continue;

            } else if (isAttributeGroup) {
                attributeShown = true;
            }

            notificationControlsView = layoutInflater.inflate(R.layout.fragment_microwave_notification_low, null, false);
            controller = (Switch) notificationControlsView.findViewById(R.id.notificationValue);
            description = (TextView) notificationControlsView.findViewById(R.id.notificationDescription);
            description.setText(notification.getDescription());

            if (isAttributeGroup) {

                // controller.isChecked() here reflects the inflated layout's own state, because
                // setChecked is called for this row only after the radio buttons are filled.
                if (!podsRemainingViewed && controller.isChecked()) {
                    podsRemainingViewed = true;
                }

                // fill the items within either way, show them if the controller is/was toggled
                if (!pods.isEmpty()) {
                    // Otherwise the choices panel keeps the layout's visibility; toggling the
                    // switch later shows or hides it through the listener.
                    if (podsRemainingViewed) {
                        notificationControlsView.findViewById(R.id.lnLayoutPodsValues).setVisibility(View.VISIBLE);
                    }

                    RadioButton temp;

                    // Walks the resource ids from notification_item_1 to notification_item_4 by
                    // incrementing the int, so those four ids must be consecutive. It stops early
                    // once pods runs out of entries.
                    for (int i = R.id.notification_item_1; i <= R.id.notification_item_4 && !pods.isEmpty(); i++) {
                        // Takes items from the front so the lowest sequence goes to
                        // notification_item_1. With three pods entries, buttons 1 to 3 are filled
                        // and button 4 keeps its layout text.
                        NotificationData subItem = pods.get(0);
                        pods.remove(0);
                        temp = (RadioButton) notificationControlsView.findViewById(i);
                        temp.setText(subItem.getDisplayName());
                        if (subItem.getDefaultValue() && !controller.isChecked()) {
                            temp.setChecked(true);
                        }
                    }

                    // Drops entries beyond the four buttons; for example, six pods entries leave
                    // two unused. An empty pods list also keeps any later grouped row from filling
                    // choices.
                    pods.clear();
                }


                name = (TextView) notificationControlsView.findViewById(R.id.notification_name);
                // The label comes from the fourth dot-separated part, with digits and underscores
                // turned into spaces and the result trimmed; for example, "Pods_Remaining_10"
                // becomes "Pods Remaining".
                name.setText(notification.getName().split("\\.")[3].replaceAll("[0-9_]", " ").trim());

                // The grouped switch shows whether any pods item is enabled.
                controller.setChecked(podsRemainingViewed);
            }
            else {
                name = (TextView) notificationControlsView.findViewById(R.id.notification_name);
                name.setText(notification.getDisplayName());
                controller.setChecked(notification.getDefaultValue());
            }

            // Attached after the initial setChecked calls, so filling in the rows posts no
            // preferences.
            controller.setOnCheckedChangeListener(createToggleListener(notification, notificationControlsView, isAttributeGroup));
            // The tag is the NotificationData itself, so onError in saveNotificationPreference can
            // find this switch again with findViewWithTag.
            controller.setTag(notification);

            groupLayout.addView(notificationControlsView);
        }
    }

    /**
     * Ordinary switches post their new state. The grouped pods switch only shows or hides its
     * choices and posts nothing. view is read only in the grouped case, so null is accepted when
     * isAttributeGroup is false.
     */
    CompoundButton.OnCheckedChangeListener createToggleListener(final NotificationData notification, final View view, final boolean isAttributeGroup) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isAttributeGroup) {
                    saveNotificationPreference(notification, isChecked);
                }

                else {
                    int visibility = (isChecked) ? View.VISIBLE : View.GONE;

                    view.findViewById(R.id.lnLayoutPodsValues).setVisibility(visibility);
                }
            }
        };
    }

    /**
     * Posts one preference for a toggled switch. The notification name is a template whose "{jid}"
     * placeholder is replaced with the bare jid. The category sent is the second
     * underscore-separated part of that jid; for example, "a_b_c" gives "b". A jid with no
     * underscore makes splitStr[1] throw.
     */
    private void saveNotificationPreference(final NotificationData notification, final boolean isChecked) {
        final String name = notification.getName();
        final String server = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        String jid = selectedJid.replace(server, "");
        jid = jid.replace("/wildcat", "");

        final String[] splitStr = jid.split("_");
        final String categoryPart = splitStr[1];
        final String preferenceName = name.replace("{jid}", jid);
        final String enabledValue = String.valueOf(isChecked);

        // fetch bearer token, then post the preference
        // if request fails due to expired token, then refresh token and request again
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String bearerToken) {
                        return postPreference(bearerToken);
                    }

                    public Observable<Void> postPreference(String bearerToken) {
                        return HttpManager.getInstance().postSingleUserPreference(bearerToken, categoryPart, preferenceName, enabledValue);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
                    @Override
                    public Observable<? extends Void> call(Throwable throwable) {
                        return recoverFromError(throwable);
                    }

                    // Same recovery rule as the loads: one token refresh and repost on a 401, and
                    // every other error passed on to onError.
                    private Observable<Void> recoverFromError(Throwable error) {
                        final int statusCode = HttpManager.getInstance().getStatusCode(error);

                        if (statusCode == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(String bearerToken) {
                                            return postPreference(bearerToken);
                                        }

                                        private Observable<Void> postPreference(String bearerToken) {
                                            return HttpManager.getInstance().postSingleUserPreference(bearerToken, categoryPart, preferenceName, enabledValue);
                                        }
                                    });
                        }

                        return Observable.error(error);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    // This subscription is not held in subscriptions, so onDestroyView does not
                    // cancel it and this callback can run after the view is gone.
                    @Override
                    public void onError(Throwable e) {
                        // The user may have left the screen while the save was under way.
                        if (getActivity() == null) {
                            return;
                        }
                        int errorCode;
                        errorCode = HttpManager.getInstance().getStatusCode(e);

                        // Uses the same code mapping as the load errors, but leaves the progress
                        // bar alone, since it was hidden when the rows were built.
                        if (errorCode == 1000) {
                            Intent notificationIntent = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            NotificationFragment.this.startActivity(notificationIntent);
                        }

                        else if (errorCode == 401) {
                            Intent notificationIntent = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), WelcomeActivity.class);
                            NotificationFragment.this.startActivity(notificationIntent);
                        }

                        else {
                            // Not saved: the switch goes back, without posting again.
                            Switch toggled = (Switch) groupLayout.findViewWithTag(notification);
                            if (toggled != null) {
                                toggled.setOnCheckedChangeListener(null);
                                toggled.setChecked(!isChecked);
                                toggled.setOnCheckedChangeListener(createToggleListener(notification, null, false));
                            }
                        }
                    }

                    @Override
                    public void onNext(Void msg) {
                        handlePostResult(msg);
                    }

                    // A successful post needs no UI change, since the switch already shows the
                    // saved state.
                    private void handlePostResult(Void msg) {
                    }
                });
    }
}
