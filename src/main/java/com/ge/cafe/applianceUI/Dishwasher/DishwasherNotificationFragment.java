/*
 * Shows a dishwasher's notification settings as switch rows and posts each change back to the
 * server. onCreateView starts a chain: loadNotifications fetches the notification list, its onNext
 * calls loadPreferences, and that request's onCompleted calls applyPreferences, which copies saved
 * values onto the notifications and then calls buildNotificationViews. Fields carry data from one
 * step to the next: notificationList, preferenceList and the sorted podSettings. Every entry whose
 * name contains "Pods" is merged into one row with a main switch and three threshold buttons.
 * Toggling a switch or button calls savePreference, which posts one key and value per call.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.appliance4.ModelInfoRepository;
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

public class DishwasherNotificationFragment extends ScreenTrackingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's "SelectedJid" extra is read once here into selectedJid, so savePreference
        // can use it later without going back to the intent.
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        layoutGroup = (LinearLayout) view.findViewById(R.id.layoutGroup);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        loadNotifications();
        return view;
    }

    /**
     * First step of the load chain. It fetches a token, requests the notification list, and hands
     * the result to loadPreferences, so the two requests run one after the other and never in
     * parallel.
     */
    private void loadNotifications() {
        Subscription subscription = ModelInfoRepository.getBearerToken()
            .flatMap(new Func1<String, Observable<NotificationDataList>>() {
                @Override
                public Observable<NotificationDataList> call(String bearerToken) {
                    return HttpManager.getInstance().getNotificationList(bearerToken, "06");
                }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<NotificationDataList>>() {
                @Override
                public Observable<NotificationDataList> call(Throwable throwable) {
                    int status = HttpManager.getInstance().getStatusCode(throwable);
                    if (status == 401) {
                        return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<NotificationDataList>>() {
                                @Override
                                public Observable<NotificationDataList> call(String bearerToken) {
                                    return HttpManager.getInstance().getNotificationList(bearerToken, "06");
                                }
                            });
                    } else {
                        return Observable.error(throwable);
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<NotificationDataList>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    int status = HttpManager.getInstance().getStatusCode(throwable);
                    progressBar.setVisibility(View.GONE);
                    if (status == 1000){
                        Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                        startActivity(intent);
                    }
                    else if (status == 401) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNext(NotificationDataList notificationList) {
                    DishwasherNotificationFragment.this.notificationList = notificationList;
                    loadPreferences();
                }
            });
        subscriptions.add(subscription);
    }

    /**
     * Second step of the load chain. It uses the same token and retry-on-401 pattern as
     * loadNotifications. It stores the preference list in onNext and builds the screen only in
     * onCompleted.
     */
    private void loadPreferences() {
        Subscription subscription = ModelInfoRepository.getBearerToken()
            .flatMap(new Func1<String, Observable<PreferenceList>>() {
                @Override
                public Observable<PreferenceList> call(String bearerToken) {
                    return HttpManager.getInstance().getPreferenceList(bearerToken);
                }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<PreferenceList>>() {
                @Override
                public Observable<PreferenceList> call(Throwable throwable) {
                    int status = HttpManager.getInstance().getStatusCode(throwable);
                    if (status == 401) {
                        return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<PreferenceList>>() {
                                @Override
                                public Observable<PreferenceList> call(String bearerToken) {
                                    return HttpManager.getInstance().getPreferenceList(bearerToken);
                                }
                            });
                    } else {
                        return Observable.error(throwable);
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<PreferenceList>() {
                @Override
                public void onCompleted() {
                    // Views are built only from here, once both lists are present. If either
                    // request fails, no rows are added and onError hides the progress bar and
                    // shows a message.
                    if (notificationList != null && preferenceList != null) {
                        applyPreferences();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    int status = HttpManager.getInstance().getStatusCode(throwable);
                    progressBar.setVisibility(View.GONE);
                    if (status == 1000){
                        Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                        startActivity(intent);
                    }
                    else if (status == 401) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNext(PreferenceList preferences) {
                    DishwasherNotificationFragment.this.preferenceList = preferences;
                }
            });
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
    }

    /**
     * Merges the saved preferences into the notification list, then builds the rows. The values
     * are written into the NotificationData objects themselves, so buildNotificationViews reads
     * them through getDefaultValue.
     */
    private void applyPreferences(){
        String strXmppJid = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // Strips the server address prefix and "/wildcat" from the selected jid. The bare id that
        // remains is matched against preference names.
        String jid = getActivity().getIntent().getStringExtra("SelectedJid").
                replace(strXmppJid, "").replace("/wildcat", "");

        for(PreferenceItem item : preferenceList.items)
        {
            String key = item.getName();
            if(key.contains(jid))
            {
                // A matching preference name needs at least four dot-separated parts. For a name
                // such as "p.id.notificationX.Y", keys[2] is "notificationX" and the lookup key
                // becomes "notificationX.Y".
                String[] keys = key.split("\\.");
                if(keys[2].contains("notification"))
                {
                    key = keys[2] + "." + keys[3];
                    String value = item.getValue();
                    for(NotificationData notification : notificationList.items)
                    {
                        if(notification.getName().contains(key))
                        {
                            // Boolean.parseBoolean gives true only for "true" in any letter case.
                            // Every other value sets the notification off. Each notification whose
                            // name contains the key is updated, so one preference can set several
                            // entries.
                            notification.setDefaultValue(Boolean.parseBoolean(value));
                        }
                    }
                }
            }
        }
        buildNotificationViews();
    }

    /**
     * Builds one row per notification, except that every "Pods" entry is folded into a single row.
     * The indices 0, 1 and 2 of podSettings map to the zero_pods_txt, five_pods_txt and
     * ten_pods_txt views, so the pods row needs at least three pods entries.
     */
    private void buildNotificationViews() {
        progressBar.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BentonSans-Medium.otf");

        // All pods thresholds are collected first and shown together in a single row
        for(NotificationData notification : notificationList.items)
        {
            if(notification.getName().contains("Pods")) {
                PodSetting podSetting = new PodSetting();
                // The threshold is the first space-separated word of the display name. A display
                // name whose first word is "5" gives 5. If that word is not an integer, parseInt
                // throws NumberFormatException.
                podSetting.setThreshold(Integer.parseInt(notification.getDisplayName().split(" ")[0].trim()));
                podSetting.setName(notification.getName());
                podSetting.setDisplayName(notification.getDisplayName());
                podSetting.setDescription(notification.getDescription());
                podSetting.setDefaultValue(notification.getDefaultValue());
                podSettings.add(podSetting);
            }
        }
        // Sorts the pods by threshold in ascending order. For example, thresholds read in the
        // order 10, 0, 5 end up as 0, 5, 10, which puts the lowest threshold at index 0, under
        // zero_pods_txt.
        Collections.sort(podSettings, new Comparator<PodSetting>() {
            @Override
            public int compare(PodSetting first, PodSetting second) {
                return first.getThreshold() < second.getThreshold() ? -1
                        : first.getThreshold() > second.getThreshold() ? 1 : 0;
            }
        });

            // Becomes true once the single pods row has been built. Every later pods entry is then
            // skipped.
            boolean isPodsAdded = false;
        for(NotificationData notification : notificationList.items)
        {
            View row = inflater.inflate(R.layout.fragment_fridge_notification_low, null, false);
            boolean isPods = notification.getName().contains("Pods") ? true : false;
            // Only the first pods entry in list order gets a row. Its notification object is
            // passed to the switch listener, but that listener's pods branch posts values from
            // podSettings, not from this object.
            if(isPods) {
                    if(isPodsAdded)
                        continue;
            }
                    Switch notificationToggle = (Switch) row.findViewById(R.id.notificationValue);

                    if (isPods) {
                        notificationToggle.setText(getString(R.string.low_pods_remaining));

                        // The pods switch is on when at least one of the three thresholds is on,
                        // and off only when all three are off.
                        if (!podSettings.get(0).getDefaultValue() &&
                                !podSettings.get(1).getDefaultValue() &&
                                !podSettings.get(2).getDefaultValue())
                            notificationToggle.setChecked(false);
                        else
                            notificationToggle.setChecked(true);
                        // The pods switch is not tagged. A failed save therefore cannot find it in
                        // savePreference's onError, and it is not rolled back.
                        notificationToggle.setOnClickListener(createToggleListener(notification, true, row));
                    } else {
                        notificationToggle.setText(notification.getDisplayName());
                        notificationToggle.setOnClickListener(createToggleListener(notification, false, row));
                        // The tag is the notification object itself. savePreference's onError
                        // looks the switch up by this object to undo a failed change.
                        notificationToggle.setTag(notification);
                        notificationToggle.setChecked(notification.getDefaultValue());
                    }
                    notificationToggle.setTypeface(face);
                    ((TextView) row.findViewById(R.id.notificationDescription)).setText(notification.getDescription());

                    // Each threshold button starts highlighted, meaning white text on the rounded
                    // background, when its stored value is true. Otherwise it gets the off color
                    // and no background.
                    if (isPods) {

                        if (podSettings.get(0).getDefaultValue())
                        {
                            highlightZeroPods(row);
                        }
                        else {
                            ((TextView) row.findViewById(R.id.zero_pods_txt)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
                            ((TextView) row.findViewById(R.id.zero_pods_txt)).setBackgroundResource(0);
                        }

                        if (podSettings.get(1).getDefaultValue()) {
                            highlightFivePods(row);
                        }
                        else {
                            ((TextView) row.findViewById(R.id.five_pods_txt)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
                            ((TextView) row.findViewById(R.id.five_pods_txt)).setBackgroundResource(0);
                        }

                        if (podSettings.get(2).getDefaultValue()) {
                            highlightTenPods(row);
                        }
                        else {
                            ((TextView) row.findViewById(R.id.ten_pods_txt)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
                            ((TextView) row.findViewById(R.id.ten_pods_txt)).setBackgroundResource(0);
                        }

                        ((LinearLayout) row.findViewById(R.id.lnLayoutPodsValues)).setVisibility(View.VISIBLE);

                        ((TextView) row.findViewById(R.id.zero_pods_txt)).setText(podSettings.get(0).getDisplayName());
                        ((TextView) row.findViewById(R.id.zero_pods_txt)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // togglePod flips the stored value and posts it. The highlight is
                                // then flipped from the button's current look: text in any color
                                // other than the off color counts as highlighted.
                                togglePod(row, 0);
                                if (((TextView) row.findViewById(R.id.zero_pods_txt)).getCurrentTextColor() !=
                                        getResources().getColor(R.color.dashboard_appliance_off))
                                    unhighlightZeroPods(row);
                                else
                                    highlightZeroPods(row);
                            }
                        });

                        ((TextView) row.findViewById(R.id.five_pods_txt)).setText(podSettings.get(1).getDisplayName());
                        ((TextView) row.findViewById(R.id.five_pods_txt)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                togglePod(row, 1);
                                if (((TextView) row.findViewById(R.id.five_pods_txt)).getCurrentTextColor() !=
                                        getResources().getColor(R.color.dashboard_appliance_off))
                                    unhighlightFivePods(row);
                                else
                                    highlightFivePods(row);
                            }
                        });

                        ((TextView) row.findViewById(R.id.ten_pods_txt)).setText(podSettings.get(2).getDisplayName());
                        ((TextView) row.findViewById(R.id.ten_pods_txt)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                togglePod(row, 2);
                                if (((TextView) row.findViewById(R.id.ten_pods_txt)).getCurrentTextColor() !=
                                        getResources().getColor(R.color.dashboard_appliance_off))
                                    unhighlightTenPods(row);
                                else
                                    highlightTenPods(row);
                            }
                        });

                        isPodsAdded = true;
                    }

                    layoutGroup.addView(row);
        }
    }

    /**
     * Marks the ten_pods_txt button as on. The click handlers read this state back from the text
     * color.
     */
    private void highlightTenPods(View row) {
        ((TextView) row.findViewById(R.id.ten_pods_txt)).setTextColor(Color.WHITE);
        ((TextView) row.findViewById(R.id.ten_pods_txt)).setBackgroundResource(R.drawable.btn_notification_round_corner);
    }

    private void highlightFivePods(View row) {
        ((TextView) row.findViewById(R.id.five_pods_txt)).setTextColor(Color.WHITE);
        ((TextView) row.findViewById(R.id.five_pods_txt)).setBackgroundResource(R.drawable.btn_notification_round_corner);
    }

    private void highlightZeroPods(View row) {
        ((TextView) row.findViewById(R.id.zero_pods_txt)).setTextColor(Color.WHITE);
        ((TextView) row.findViewById(R.id.zero_pods_txt)).setBackgroundResource(R.drawable.btn_notification_round_corner);
    }

    /**
     * Marks the button as off. The off color set here is the exact value the click handlers
     * compare against.
     */
    private void unhighlightTenPods(View row) {
        ((TextView) row.findViewById(R.id.ten_pods_txt)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((TextView) row.findViewById(R.id.ten_pods_txt)).setBackgroundResource(0);
    }

    private void unhighlightFivePods(View row) {
        ((TextView) row.findViewById(R.id.five_pods_txt)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((TextView) row.findViewById(R.id.five_pods_txt)).setBackgroundResource(0);
    }
    private void unhighlightZeroPods(View row) {
        ((TextView) row.findViewById(R.id.zero_pods_txt)).setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        ((TextView) row.findViewById(R.id.zero_pods_txt)).setBackgroundResource(0);
    }


    /**
     * Flips one threshold in podSettings and posts the new value under that threshold's own name.
     * It builds a fresh NotificationData because savePreference only needs the name and the value.
     */
    private void togglePod(View row, int thresholdIndex) {
        NotificationData notification = new NotificationData();
        notification.setName(podSettings.get(thresholdIndex).getName());
        notification.setDisplayName(podSettings.get(thresholdIndex).getDisplayName());
        notification.setDescription(podSettings.get(thresholdIndex).getDescription());

        if (podSettings.get(thresholdIndex).getDefaultValue()) {
            podSettings.get(thresholdIndex).setDefaultValue(false);
            notification.setDefaultValue(false);
        } else {
            podSettings.get(thresholdIndex).setDefaultValue(true);
            notification.setDefaultValue(true);        }

        // Keeps the main switch in step with the buttons. For example, turning off the last
        // threshold that was on unchecks the switch, and turning any threshold on checks it.
        if (!podSettings.get(0).getDefaultValue() &&
                !podSettings.get(1).getDefaultValue() &&
                !podSettings.get(2).getDefaultValue())
            ((Switch) row.findViewById(R.id.notificationValue)).setChecked(false);
        else
            ((Switch) row.findViewById(R.id.notificationValue)).setChecked(true);
        // The value posted is the one just stored, so the server receives the new state of this
        // threshold only.
        savePreference(notification, notification.getDefaultValue());
    }
    /**
     * Builds the click listener for a row's switch. For the pods row it applies the switch state
     * to every threshold. For other rows it posts that one notification's value.
     */
    View.OnClickListener createToggleListener(
        final NotificationData notification,
        final boolean isPods,
        final View row)
    {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the Switch has already changed state, so isChecked
                // returns the value the user chose.
                boolean toggle = ((Switch) v).isChecked();
            if (isPods) {
                // Sends one post per threshold, so three thresholds mean three separate requests.
                // Each request succeeds or fails on its own.
                for( int pod=0; pod< podSettings.size(); pod++){
                    NotificationData notification = new NotificationData();
                    notification.setName(podSettings.get(pod).getName());
                    notification.setDisplayName(podSettings.get(pod).getDisplayName());
                    notification.setDescription(podSettings.get(pod).getDescription());

                    if (!toggle) {
                        podSettings.get(pod).setDefaultValue(false);
                        notification.setDefaultValue(false);
                    } else {
                        podSettings.get(pod).setDefaultValue(true);
                        notification.setDefaultValue(true);
                    }
                    // A failed post here does not undo the local change, because the pods switch
                    // has no tag to find.
                    savePreference(notification, toggle);
                }
                if (toggle){
                    highlightZeroPods(row);
                    highlightFivePods(row);
                    highlightTenPods(row);
                }
                else{
                    unhighlightZeroPods(row);
                    unhighlightFivePods(row);
                    unhighlightTenPods(row);
                }
            }
            else {
                savePreference(notification, toggle);
            }
            }
        };
        return listener;
    }

    /**
     * Posts a single preference. The key is the notification name with "{jid}" replaced by the
     * bare jid, and the value is "true" or "false". Unlike the loads, this subscription is not
     * added to subscriptions, so it can finish after the view is gone.
     */
    private void savePreference(final NotificationData notification, final boolean toggle){
        String key = notification.getName();

        String strXmppJid = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        String jid = selectedJid.replace(strXmppJid, "").replace("/wildcat", "");
        // The model id is the second underscore-separated part of the bare jid. For a jid "A_B_C"
        // it is "B". A jid without an underscore throws ArrayIndexOutOfBoundsException here.
        final String modelId = jid.split("_")[1];
        final String updatedKey = key.replace("{jid}", jid);
        final String newValue = String.valueOf(toggle);

        // Uses the same retry-once-on-401 pattern as the loads. Only onError does any work,
        // because a successful post needs no change on screen.
        ModelInfoRepository.getBearerToken()
            .flatMap(new Func1<String, Observable<Void>>() {
                @Override
                public Observable<Void> call(String bearerToken) {
                    return HttpManager.getInstance().postSingleUserPreference(
                        bearerToken,
                        modelId,
                        updatedKey,
                        newValue);
                }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                @Override
                public Observable<Void> call(Throwable throwable) {
                    int status = HttpManager.getInstance().getStatusCode(throwable);
                    if (status == 401) {
                        return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String bearerToken) {
                                    return HttpManager.getInstance().postSingleUserPreference(
                                        bearerToken,
                                        modelId,
                                        updatedKey,
                                        newValue);
                                }
                            });
                    } else {
                        return Observable.error(throwable);
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // The user may have left the screen while the save was under way.
                    if (getActivity() == null) {
                        return;
                    }
                    int status = HttpManager.getInstance().getStatusCode(throwable);
                    if (status == 1000){
                        Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                        startActivity(intent);
                    }
                    else if (status == 401) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // Not saved: a plain row's switch goes back. It posts on click, not on
                        // a change of state.
                        Switch toggled = (Switch) layoutGroup.findViewWithTag(notification);
                        if (toggled != null) {
                            toggled.setChecked(!toggle);
                        }
                    }
                }

                @Override
                public void onNext(Void aVoid) {
                }
            });
    }

    /**
     * Holds the two load subscriptions so that onDestroyView can cancel them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Empty until onCreateView copies the selected jid in. savePreference strips it the same way
     * applyPreferences does.
     */
    private String selectedJid = "";
    /**
     * Null until the first request succeeds. The onCompleted of the preference request checks it
     * before building any views.
     */
    private NotificationDataList notificationList;
    private PreferenceList preferenceList;
    private ProgressBar progressBar;
    private String tag = DishwasherNotificationFragment.class.getSimpleName();
    private LinearLayout layoutGroup;

    /**
     * The pods entries, sorted by threshold, together with their current on/off state. togglePod
     * and the switch listener change this list, and buildNotificationViews fills it.
     */
    ArrayList<PodSetting> podSettings = new ArrayList<>();

    /**
     * One pods threshold entry. defaultValue holds its current on/off state, starting from the
     * merged preference and updated by each toggle.
     */
    private class PodSetting {
        private int threshold;
        private String name;
        private String displayName;
        private String description;
        private boolean defaultValue;

        public int getThreshold() {
            return threshold;
        }

        public void setThreshold(int threshold) {
            this.threshold = threshold;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
