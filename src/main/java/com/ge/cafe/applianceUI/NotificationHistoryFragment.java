/*
 * Loads the messages the cloud sent for the appliance picked in ApplianceMainActivity and lists
 * each one as a date-and-message row. onCreateView puts the screen in its loading state, works out
 * the backend id and starts loadHistory. The request runs on the io scheduler, and its result
 * reaches the main thread, where showHistory rebuilds the list. Its subscription is held in a
 * composite so that onDestroyView can drop it when the view goes away.
 */
package com.ge.cafe.applianceUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.notification.NotificationHistory;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Drawer section 2: the notifications the cloud sent for the selected appliance, one row each,
 * loaded from GET /v1/appliance/{applianceId}/message.
 */
public class NotificationHistoryFragment extends ScreenTrackingFragment {

    private LinearLayout historyList;
    private TextView emptyText;
    private ProgressBar progressBar;

    /**
     * Cleared rather than unsubscribed in onDestroyView, so the same composite still accepts the
     * load started when the view is created again.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public NotificationHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_history, container, false);
        historyList = (LinearLayout) rootView.findViewById(R.id.layoutHistory);
        emptyText = (TextView) rootView.findViewById(R.id.text_history_empty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Loading state: the spinner shows and the empty text stays hidden until a result or an
        // error decides what is shown.
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        // The backend id is the jid text before the first underscore, as for the remove screen.
        String applianceJid = ((ApplianceMainActivity) getActivity()).getSelectedJid();
        // For a jid such as "X1_Y2" the id is "X1"; a jid without an underscore is passed whole.
        loadHistory(applianceJid.split("_")[0]);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the request before the views go means no late callback touches historyList,
        // emptyText or progressBar.
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Uses the cached token, refreshes it once and retries on 401, and passes other errors to
     * onError.
     */
    private void loadHistory(final String applianceId) {
        // The cached bearer token feeds the history request; the same token lookup and request are
        // repeated below with a fresh token.
        Subscription subscription = ModelInfoRepository.getBearerToken().flatMap(new Func1<String, Observable<NotificationHistory>>() {
            @Override
            public Observable<NotificationHistory> call(String token) {
                return HttpManager.getInstance().getNotificationHistory(token, applianceId);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<NotificationHistory>>() {
            @Override
            public Observable<NotificationHistory> call(Throwable throwable) {
                // Only a 401 triggers one refresh and retry. The retry's own failure is not caught
                // again, so a second 401 reaches onError and opens WelcomeActivity.
                if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<NotificationHistory>>() {
                                @Override
                                public Observable<NotificationHistory> call(String token) {
                                    return HttpManager.getInstance().getNotificationHistory(token, applianceId);
                                }
                            });
                }
                // Any other error, including status 1000, is passed on unchanged.
                return Observable.error(throwable);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationHistory>() {
                    @Override
                    public void onNext(NotificationHistory history) {
                        showHistory(history);
                    }

                    @Override
                    public void onCompleted() {
                        // By now onNext has already drawn the rows, so only the spinner needs
                        // hiding.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        int code = HttpManager.getInstance().getStatusCode(throwable);
                        // 1000 opens InvalidCertificateActivity and 401 opens sign-in; any other
                        // failure shows the empty text.
                        if (code == 1000) {
                            startActivity(new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class));
                        } else if (code == 401) {
                            startActivity(new Intent(getActivity().getApplicationContext(), WelcomeActivity.class));
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * One row per message, in the order the server sends them: the date above the message text.
     */
    private void showHistory(NotificationHistory history) {
        // Old rows are removed first, so a second emission replaces the list instead of adding to
        // it.
        historyList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A null items list leaves no rows, and the empty text then shows.
        if (history.items != null) {
            for (NotificationHistory.Item item : history.items) {
                View row = inflater.inflate(R.layout.item_notification_history, historyList, false);
                ((TextView) row.findViewById(R.id.history_date)).setText(item.date);
                ((TextView) row.findViewById(R.id.history_message)).setText(item.message);
                historyList.addView(row);
            }
        }
        // Three items give three children and hide the empty text; null or empty items give zero
        // and show it.
        emptyText.setVisibility(historyList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
