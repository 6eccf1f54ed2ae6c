/*
 * Shows the notification settings for one appliance as a list of switch rows, and saves each
 * change back to the server. On view creation it starts a chain of calls. The notification list is
 * fetched first, and only when it arrives are the user's preferences fetched. When the preference
 * stream completes with both lists stored, the saved values are copied onto the matching
 * notifications and the rows are built. All pods items are folded into one row, whose switch shows
 * or hides a set of radio buttons. Every server call first gets a bearer token and retries once
 * with a refreshed token on a 401.
 */
package com.ge.cafe.applianceUI.microwave;

import android.content.Intent;
import android.graphics.Typeface;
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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MicrowaveNotificationFragment extends ScreenTrackingFragment {

    private final String TAG = MicrowaveNotificationFragment.class.getSimpleName();
    /**
     * Substring that marks an item as part of the pods group; in populateNotifications() every
     * item whose name contains it is folded into a single row.
     */
    private final String podsKey = "Pods_Remaining";
    /**
     * Passed unchanged as the second argument of getNotificationList(), both in the first try and
     * in the retry after a 401.
     */
    private final String notificationType = "04";
    private LinearLayout layoutGroup;
    /**
     * Set by the notification load before the preference load starts. applyPreferences() and
     * populateNotifications() then change its items, and the second one re-sorts them in place.
     */
    private NotificationDataList notificationList;
    /**
     * Stays null until the preference stream emits; onCompleted() checks it so that rows are built
     * only when both lists exist.
     */
    private PreferenceList preferenceList;

    /**
     * Holds both load subscriptions so they can be unsubscribed together in onDestroyView().
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Replaced in onCreateView() by the activity's SelectedJid extra. Before it is matched against
     * preference names or posted, the server address and '/wildcat' are removed from it.
     */
    private String applianceJid = "";
    private Typeface regularTypeface, mediumTypeface;
    private ProgressBar progressBar;

    /**
     * Shows the spinner before starting the load chain, because rows are added to layoutGroup only
     * after both fetches finish. The spinner is hidden either in populateNotifications() or in one
     * of the load error handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        layoutGroup = (LinearLayout) rootView.findViewById(R.id.layoutGroup);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Must be read before loadNotifications(), because the later preference matching and posts
        // derive the appliance id and preference names from it.
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");

        // Both typefaces are loaded up front because populateNotifications() applies them to the
        // rows it inflates.
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Proxima-Nova-Regular.otf");
        mediumTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNovaMedium.otf");


        loadNotifications();

        return rootView;
    }

    /**
     * First stage of the load chain: fetch the notification definitions, then hand off to
     * loadPreferences() from onNext. An error that survives the token-refresh retry ends the
     * chain, so no rows are built in that case.
     */
    private void loadNotifications() {

        // get the token
        Observable<String> token = ModelInfoRepository.getBearerToken();

        // flatMap swaps the emitted token for the list request, so the request runs only after
        // getBearerToken() has produced a token.
        Subscription subscription = token.flatMap(new Func1<String, Observable<NotificationDataList>>() {
            @Override
            public Observable<NotificationDataList> call(String token) {
                return fetch(token);
            }

            private Observable<NotificationDataList> fetch(String token) {
                // attempt to perform the operation
                return HttpManager.getInstance().getNotificationList(token, notificationType);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends NotificationDataList>>() {
            @Override
            public Observable<NotificationDataList> call(Throwable throwable) {
                return recover(throwable);
            }

            // Only a 401 is retried, and only once: a failure of the retry is not caught again and
            // goes to onError. Any other status is re-emitted unchanged.
            private Observable<NotificationDataList> recover(Throwable ex) {

                // check for auth error
                int code = HttpManager.getInstance().getStatusCode(ex);
                if (code == 401) {
                    // refresh token
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<NotificationDataList>>() {
                                @Override
                                public Observable<NotificationDataList> call(String token) {
                                    return fetch(token);
                                }

                                private Observable<NotificationDataList> fetch(String token) {
                                    return HttpManager.getInstance().getNotificationList(token, notificationType);
                                }
                            });
                } else {
                    return Observable.error(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationDataList>() {
                    @Override
                    public void onNext(NotificationDataList list) {
                        handleNotifications(list);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Status 1000 opens the certificate screen, and a 401 that still fails
                        // after the refresh retry opens the welcome screen. Anything else shows a
                        // short toast. The spinner is hidden in every case.
                        Intent intent = null;
                        int code = HttpManager.getInstance().getStatusCode(throwable);
                        progressBar.setVisibility(View.GONE);
                        if (code == 1000) {
                            intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (code == 401) {
                            intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    private void handleNotifications(NotificationDataList notificationDataList) {
                        // store the notification list
                        notificationList = notificationDataList;
                        // Starting the preference load here, rather than in parallel, means
                        // notificationList is always set before the preferences can be applied.
                        loadPreferences();
                    }
                });
        // Registered so that onDestroyView() can cancel the load; the chained preference load adds
        // its own subscription the same way.
        subscriptions.add(subscription);
    }


    /**
     * Second stage of the chain: fetch all of the user's preferences with the same token and
     * 401-retry pattern. The list is stored in onNext, and the screen is built in onCompleted.
     */
    private void loadPreferences() {
        Observable<String> token = ModelInfoRepository.getBearerToken();
        Subscription subscription = token.flatMap(new Func1<String, Observable<PreferenceList>>() {
            @Override
            public Observable<PreferenceList> call(String token) {
                return fetch(token);
            }

            private Observable<PreferenceList> fetch(String token) {
                return HttpManager.getInstance().getPreferenceList(token);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends PreferenceList>>() {
            @Override
            public Observable<PreferenceList> call(Throwable throwable) {
                return recover(throwable);
            }

            private Observable<PreferenceList> recover(Throwable ex) {
                // check for auth error
                int code = HttpManager.getInstance().getStatusCode(ex);
                if (code == 401) {
                    // refresh token, then retry the operation
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<PreferenceList>>() {
                                @Override
                                public Observable<PreferenceList> call(String token) {
                                    return fetch(token);
                                }

                                private Observable<PreferenceList> fetch(String token) {
                                    return HttpManager.getInstance().getPreferenceList(token);
                                }
                            });
                } else {
                    // propagate the error
                    return Observable.error(ex);
                }

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreferenceList>() {
                    @Override
                    public void onNext(PreferenceList list) {
                        handlePreferences(list);
                    }

                    // Rows are built only here, after the stream ends; a completion that emitted
                    // no list leaves preferenceList null and builds nothing.
                    @Override
                    public void onCompleted() {
                        // if both data calls have completed
                        if (notificationList != null && preferenceList != null) {
                            // apply the preferences to the notifications
                            applyPreferences();
                        }
                    }

                    // Handles errors the same way as the notification load: 1000 opens the
                    // certificate screen, 401 opens the welcome screen, and anything else shows a
                    // toast.
                    @Override
                    public void onError(Throwable throwable) {

                        Intent intent = null;
                        int code = HttpManager.getInstance().getStatusCode(throwable);
                        progressBar.setVisibility(View.GONE);
                        if (code == 1000) {
                            intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (code == 401) {
                            intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), R.string.popup_error_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    private void handlePreferences(PreferenceList list) {
                        // store the preferences
                        preferenceList = list;
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Unsubscribing stops pending loads from delivering callbacks once the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.unsubscribe();
        // A CompositeSubscription that has been unsubscribed at once unsubscribes anything added
        // to it later, so a fresh one is needed for loads started when the view is created again.
        subscriptions = new CompositeSubscription();
    }

    /**
     * Copies saved boolean values onto the matching notifications, then builds the rows. A
     * preference counts when its name contains the stripped jid and its third dotted token
     * contains 'notification'. Its key is the third and fourth tokens joined by a dot, and every
     * notification whose name contains that key takes the value.
     */
    private void applyPreferences() {

        String xmppAddr = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // Removes the server address string and the '/wildcat' suffix wherever they occur, leaving
        // the id that is matched with contains() below.
        String jid = applianceJid.replace(xmppAddr, "").replace("/wildcat", "");

        for (PreferenceItem item : preferenceList.items) {

            String name = item.getName();
            // check if the preference is for this appliance and that it's a "notification" type
            if (name.contains(jid)) {
                // A matching name needs at least four dot-separated tokens, or the index reads
                // throw; for example, 'a.b.notification.Done' gives the key 'notification.Done'.
                String[] itemTokens = name.split("\\.");
                if (itemTokens[2].contains("notification")) {
                    // match type + "." + setting name
                    String preferenceKey = itemTokens[2] + "." + itemTokens[3];

                    // get the value from the preferences
                    String value = item.getValue();

                    // apply the preference value to the matching preference item
                    for (NotificationData notifItem : notificationList.items) {
                        String notifName = notifItem.getName();
                        if (notifName.contains(preferenceKey)) {
                            // Boolean.parseBoolean returns true only for 'true' in any letter
                            // case; any other value, including null, sets the notification off.
                            notifItem.setDefaultValue(Boolean.parseBoolean(value));
                        }
                    }
                }
            }
        }

        // populate the listview
        populateNotifications();
    }

    /**
     * Builds one row per notification, except that all pods items share a single row. Items are
     * first sorted by sequence, highest first. The pods items are also gathered into their own
     * list, sorted lowest first, to fill the radio buttons of that row.
     */
    private void populateNotifications() {
        progressBar.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final ArrayList<NotificationData> podsList = new ArrayList<>();
        // Becomes true as soon as one pods item has a true default value, and later items in the
        // loop cannot reset it to false.
        final boolean[] isPodOn = {false};
        final ArrayList<NotificationData> notificationItems = notificationList.items;

        // Sorts notificationList.items in place, so each sequence string must parse as an int. The
        // comparator never returns 0, so items with equal sequences keep no fixed order. For
        // example, sequences 2, 7, 5 become 7, 5, 2.
        Collections.sort(notificationItems, new Comparator<NotificationData>() {
            @Override
            public int compare(NotificationData lhs, NotificationData rhs) {
                int lhsSequenceInt = Integer.parseInt(lhs.getSequence());
                int rhsSequenceInt = Integer.parseInt(rhs.getSequence());

                // sort in descending order
                return lhsSequenceInt >= rhsSequenceInt ? -1 : 1;
            }
        });

        for (NotificationData item : notificationItems) {
            if (item.getName().contains(podsKey)) {
                // contains() relies on NotificationData.equals(), so a duplicate is dropped only
                // if that method treats the two items as equal.
                if (!podsList.contains(item))
                    podsList.add(item);

                if (isPodOn[0] == false) {
                    isPodOn[0] = item.getDefaultValue();
                }
            }
        }
        // Ascending order, so the pods item with the lowest sequence fills the first radio button;
        // for example, 7, 5, 2 becomes 2, 5, 7.
        Collections.sort(podsList, new Comparator<NotificationData>() {
            @Override
            public int compare(NotificationData lhs, NotificationData rhs) {
                int lhsSequenceInt = Integer.parseInt(lhs.getSequence());
                int rhsSequenceInt = Integer.parseInt(rhs.getSequence());

                // sort in ascending order
                return lhsSequenceInt >= rhsSequenceInt ? 1 : -1;
            }
        });
        boolean isPodsShown = false;
        for (int i = 0; i < notificationItems.size(); i++) {
            NotificationData item = notificationItems.get(i);
            boolean isPods = item.getName().contains(podsKey);
            // Every non-pods item gets a row. Of the pods items, only the first one reached in
            // descending order gets a row, because isPodsShown is set right after it.
            if (!isPods || !isPodsShown) {
                View notifLayout = inflater.inflate(R.layout.fragment_microwave_notification_low, null, false);
                // The switch has not yet been set from data here, so the isChecked() reads below
                // see the layout's initial state.
                Switch swNotification = ((Switch) notifLayout.findViewById(R.id.notificationValue));
                swNotification.setTypeface(mediumTypeface);
                ((TextView) notifLayout.findViewById(R.id.notificationDescription)).setText(item.getDescription());

                if (isPods) {
                    if (!isPodOn[0]) {
                        isPodOn[0] = swNotification.isChecked();
                    }
                    if (isPodOn[0]) {

                        notifLayout.findViewById(R.id.lnLayoutPodsValues).setVisibility(View.VISIBLE);
                        int j = 0;
                        // Walks the radio button ids as a consecutive integer range. podsList
                        // needs one entry for each id in that range, or get() throws
                        // IndexOutOfBoundsException.
                        for (int l = R.id.notification_item_1; l <= R.id.notification_item_5; l++) {
                            final NotificationData notificationData = podsList.get(j++);
                            RadioButton rdNotificationItem = (RadioButton) notifLayout.findViewById(l);
                            rdNotificationItem.setText(notificationData.getDisplayName());
                            rdNotificationItem.setTypeface(regularTypeface);
                            // A radio button is checked when its item's default value is true and
                            // the switch, still in its layout state, is unchecked.
                            if (notificationData.getDefaultValue() && !swNotification.isChecked()) {
                                rdNotificationItem.setChecked(true);
                            }
                        }
                        podsList.clear();
                    }

                    isPodsShown = true;
                    // The label comes from the fourth dotted token, with digits and underscores
                    // replaced by spaces and the ends trimmed; for example, 'Pods_Remaining_10'
                    // becomes 'Pods Remaining'.
                    String[] nameForPods = item.getName().split("\\.");
                    ((TextView) notifLayout.findViewById(R.id.notification_name)).setText(nameForPods[3].replaceAll("[0-9_]", " ").trim());
                    // Set before the listener is attached below, so building the row posts nothing
                    // and does not toggle the radio panel.
                    swNotification.setChecked(isPodOn[0]);
                } else {
                    ((TextView) notifLayout.findViewById(R.id.notification_name)).setText(item.getDisplayName());
                    swNotification.setChecked(item.getDefaultValue());
                }
                swNotification.setOnCheckedChangeListener(createToggleListener(item, notifLayout, isPods));
                // The tag lets a failed post find this switch again through
                // layoutGroup.findViewWithTag().
                swNotification.setTag(item);
                layoutGroup.addView(notifLayout);
            }
        }

    }

    /**
     * On a plain row, the listener posts the new value. On the pods row, it only shows or hides
     * the radio panel inside the given row view and posts nothing. So view may be null when isPods
     * is false.
     */
    CompoundButton.OnCheckedChangeListener createToggleListener(final NotificationData data, final View view, final boolean isPods) {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // update the preference change by posting it to the endpoint
                if (!isPods) {
                    postPreference(data, isChecked);
                } else {
                    int visibility = View.GONE;
                    if (isChecked) {
                        visibility = View.VISIBLE;
                    }
                    view.findViewById(R.id.lnLayoutPodsValues).setVisibility(visibility);
                }
            }
        };
    }

    /**
     * Saves one switch change. The preference name is the notification name with '{jid}' replaced
     * by the stripped jid, and the value is 'true' or 'false'. This subscription is not added to
     * subscriptions, so it can still report after the view is gone.
     */
    private void postPreference(final NotificationData data, final boolean isChecked) {
        // get the name, jid, and value from the provided preference item
        final String name = data.getName();
        String xmppAddr = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        String jid = applianceJid.replace(xmppAddr, "").replace("/wildcat", "");
        // Takes the part after the first underscore of the stripped jid; for example, 'x_y' and
        // 'x_y_z' both give 'y'. A jid without an underscore throws here.
        final String applianceId = jid.split("_")[1];
        final String preferenceName = name.replace("{jid}", jid);
        final String preferenceValue = String.valueOf(isChecked);

        // attempt to post the preference

        // try to get the token
        Observable<String> token = ModelInfoRepository.getBearerToken();

        // attempt to make the preference endpoint post call
        token.flatMap(new Func1<String, Observable<Void>>() {
            @Override
            public Observable<Void> call(String token) {
                return postToJid(token);
            }

            // Receives the bearer token from call() and sends it together with the captured
            // appliance id, preference name and value.
            private Observable<Void> postToJid(String jid) {
                return HttpManager.getInstance().postSingleUserPreference(jid, applianceId, preferenceName, preferenceValue);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
            @Override
            public Observable<Void> call(Throwable throwable) {
                return recover(throwable);
            }

            private Observable<Void> recover(Throwable ex) {
                // check for an authorization exception
                int code = HttpManager.getInstance().getStatusCode(ex);
                // As in the loads, a 401 triggers one token refresh and one repeat of the same
                // post; other errors pass through unchanged.
                if (code == 401) {
                    // refresh token, then try again
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String token) {
                                    return postToJid(token);
                                }

                                private Observable<Void> postToJid(String jid) {
                                    return HttpManager.getInstance().postSingleUserPreference(jid, applianceId, preferenceName, preferenceValue);
                                }
                            });
                } else {
                    return Observable.error(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onNext(Void value) {
                        handleResult(value);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // On any other failure the switch goes back, without posting again.
                    @Override
                    public void onError(Throwable throwable) {
                        // The user may have left the screen while the save was under way.
                        if (getActivity() == null) {
                            return;
                        }

                        Intent intent = null;
                        int code = HttpManager.getInstance().getStatusCode(throwable);
                        if (code == 1000) {
                            intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (code == 401) {
                            intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            // Finds the row's switch by the tag set in populateNotifications();
                            // the result is null if no view in layoutGroup carries that tag.
                            Switch toggled = (Switch) layoutGroup.findViewWithTag(data);
                            if (toggled != null) {
                                // Detaching the listener first stops setChecked() from firing it
                                // and posting the reverted value.
                                toggled.setOnCheckedChangeListener(null);
                                toggled.setChecked(!isChecked);
                                // The new listener is a plain-row listener with no view, so later
                                // taps on this switch post again as before.
                                toggled.setOnCheckedChangeListener(createToggleListener(data, null, false));
                            }
                        }
                    }

                    private void handleResult(Void value) {
                    }
                });
    }
}
