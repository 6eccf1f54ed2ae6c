/*
 * Shows the dishwasher pod DRS screen. On resume, a nonzero level in the arguments (coming back
 * from the picker screen) is posted to the server and the enabled state is shown at once.
 * Otherwise the DRS status, the slot information and the stored replenishment level are fetched,
 * and the result is reduced to one state string. RxJava chains run the work on the io scheduler
 * and deliver on the main thread, and applyDrsState turns each state into visible views, a setup
 * web view or an error popup. While resumed, XMPP messages for the selected appliance refresh the
 * current pod count. Each dialog's show method first dismisses the others, so at most one is open.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.StyledTextView;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.GECloudData;
import com.ge.commonframework.https.jsonstructure.GECloudFormat;
import com.ge.commonframework.https.jsonstructure.drs.DRSInformation;
import com.ge.commonframework.https.jsonstructure.drs.DRSSlot;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The view fields are filled by DishwasherDRSFragment_ViewBinding. When the picker screen saves,
 * it builds a new instance with arguments rather than returning to this one.
 */
public class DishwasherDRSFragment extends ScreenTrackingFragment {

    /**
     * These four strings are the states that flow through loadPodData into applyDrsState. They are
     * final with literal values, which makes them constants that can serve as switch case labels.
     * statusTrue and statusFalse are also compared against the server's "DishwasherPods" setting
     * value.
     */
    private final String statusTrue = "true";
    private final String statusFalse = "false";
    private final String statusDrsDisabled = "drsDisabled";
    private final String statusReplenishmentError = "replenishmentValueError";

    /**
     * Each dialog reference is null when its dialog is not showing; the dismiss helpers rely on
     * this to be callable at any time.
     */
    private ActivityDialog loadingDialog = null;
    private LinkifyDialog errorDialog = null;
    private MaterialDialog learnMoreDialog = null;
    /**
     * Created by showLoading to post the loading timeout, and set back to null by hideLoading once
     * that timeout is cancelled.
     */
    private Handler handler = null;

    private Unbinder unbinder;

    @BindView(R.id.dishwasher_drs_content)
    StyledTextView textContent;

    @BindView(R.id.dishwasher_drs_disable)
    StyledTextView textDisable;

    @BindView(R.id.dishwasher_drs_reorder)
    StyledTextView textReorder;

    @BindView(R.id.layoutDishwasherPods)
    RelativeLayout layoutDishwasherPods;

    @BindView(R.id.dishwasherPodsTitle)
    StyledTextView podTitle;

    @BindView(R.id.dishwasherPodsValue)
    StyledTextView podValue;

    @BindView(R.id.layoutCurrentPod)
    RelativeLayout layoutCurrentPod;

    @BindView(R.id.dishwasherCurrentPodValue)
    StyledTextView currentPodValue;

    @BindView(R.id.layout_button_manage_drs)
    RelativeLayout layoutManageButton;

    /**
     * Set either from the arguments in onResume or by the slot request in loadPodData. The enabled
     * case of applyDrsState reads its slots, so it must be set before that state is applied.
     */
    private DRSInformation drsInformation = null;
    /**
     * The level shown in podValue and handed to the picker screen. The server value is written
     * here from the io thread, and it is read only after observeOn has moved delivery to the main
     * thread.
     */
    private int replenishmentLevel = 0;
    /**
     * Emptied with clear() rather than unsubscribe(), so the same container keeps accepting new
     * subscriptions after the next resume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Taken from the activity intent's "SelectedJid" extra. Its first 12 characters, upper-cased,
     * form the appliance id used in requests, so it must be at least 12 characters long.
     */
    private String jid = "";
    /**
     * Registered in onResume and removed in onPause, so updates only touch views while the screen
     * is visible.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse data) {

            // The comparison ignores case, and messages for other appliances are dropped.
            if (jid.equalsIgnoreCase(data.getJid()))
            {
                // A refresh happens on any message whose URI contains "cache", or on a publish for
                // ERD key "0x301f", the same attribute that updateCurrentPodValue reads from the
                // registry.
                if (data.getUri().contains("cache") ||
                        (data.getMethod().toLowerCase().equals("publish") &&
                                data.getErdKey().equalsIgnoreCase("0x301f"))) {
                    updateCurrentPodValue(jid);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dishwasher_drs, container, false);

        unbinder = ButterKnife.bind(this, view);
        jid = getActivity().getIntent().getStringExtra("SelectedJid");
        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    /**
     * The fragment replaces the content of content_frame without being added to the back stack, so
     * Back does not return to this screen.
     */
    public void showFragment(Fragment fragment){

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();

    }

    @OnClick(R.id.layoutDishwasherPods)
    public void onClickLayoutDishwasherPods() {

        Fragment fragment = new DishwasherDRSPodValueFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("podInformation", drsInformation);
        bundle.putInt("replenishmentLevel", replenishmentLevel);
        fragment.setArguments(bundle);
        showFragment(fragment);

    }
    @OnClick(R.id.layoutCurrentPod)
    public void onClickLayoutCurrentPod() {

        String pods = ApplianceRegistry.getInstance().getAttribute(jid, "0x301f");
        if (pods!=null &&  !pods.isEmpty()) {
            pods = UnitConverter.hexToIntString(pods);
        }

        Intent intent = new Intent(this.getActivity(), UpdatePodsRemainingActivity.class);
        intent.putExtra("currentPodValue", pods == null ? "" : pods.trim());
        intent.putExtra("SelectedJid", jid);
        startActivityForResult(intent, 100);
    }


    @OnClick(R.id.button_manage_drs)
    public void onButtonManageDrsClicked() {
        Intent intent = getActivity().getIntent();
        intent.putExtra("mode", "manage");
        intent.setClass(getActivity().getApplicationContext(), DishwasherDRSWebViewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100)
        {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                int response = data.getIntExtra("podsRemaining", 0);

                currentPodValue.setText(getString(R.string.pods_approx) + response);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        // This local shadows the field. The field is overwritten only on the nonzero branch below;
        // the fetch path sets it from the server instead.
        int replenishmentLevel = 0;
        // With no arguments, getArguments() is null and the NullPointerException is swallowed, so
        // the level stays 0 and the fetch path runs.
        try {
            drsInformation = bundle.getParcelable("podInformation");
            replenishmentLevel = bundle.getInt("replenishmentLevel");
        } catch (NullPointerException nullPointerException) {
            // do nothing
        }
        // Everything starts hidden; applyDrsState reveals only the views that belong to the
        // resolved state.
        textContent.setVisibility(View.GONE);
        textDisable.setVisibility(View.GONE);
        textReorder.setVisibility(View.GONE);
        layoutDishwasherPods.setVisibility(View.GONE);
        layoutCurrentPod.setVisibility(View.GONE);
        layoutManageButton.setVisibility(View.GONE);

        // The string resource must contain an '@'. That one character is replaced by the info
        // icon, and everything after it becomes the small, coloured, tappable "learn more" text.
        String sourceString = getString(R.string.dishwasher_drs_content);
        SpannableString str = new SpannableString(sourceString);
        int startIndex = sourceString.indexOf('@');

        // Paste image
        Drawable drawable = getResources().getDrawable(R.drawable.fridge_info);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_small_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_small_img_btn_height));
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The image span covers exactly the '@' character, from startIndex to startIndex + 1.
        str.setSpan(imageSpan, startIndex, startIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Set small text size
        str.setSpan(new RelativeSizeSpan(0.80f), startIndex + 1, sourceString.length(), 0);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dashboard_appliance_on)), startIndex + 1, str.length(), 0);

        // Add onClick event
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showLearnMore();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, startIndex, sourceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textContent.setText(str);
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpan.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());

        String applianceId = jid.substring(0, 12).toUpperCase();

        // A level of 0 means no picker result, so status is fetched from the server. A nonzero
        // level came from the picker: it is posted, and the enabled state is shown right away
        // using the drsInformation from the arguments.
        if (replenishmentLevel == 0) {
            fetchDrsStatus();
        }
        else {
            postReplenishmentLevel(replenishmentLevel);

            this.replenishmentLevel = replenishmentLevel;
            applyDrsState(statusTrue);
        }

        // Adding the listener last means any XMPP callback finds the views already set up.
        XmppManager.getInstance().addListener(xmppListener);
    }

    /**
     * The settings list is searched for the "DishwasherPods" entry, defaulting to drsDisabled when
     * none is found. A value of "true" triggers the slot request and then the replenishment-level
     * request; "false" passes through unchanged; anything else becomes drsDisabled. Only one state
     * string reaches applyDrsState.
     */
    private void loadPodData(List<GECloudData> settings) {
        Subscription subscription = Observable.just(settings)
                .flatMap(new Func1<List<GECloudData>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<GECloudData> dataList) {
                        Observable<String> result = Observable.just(statusDrsDisabled);

                        for (GECloudData data : dataList) {

                            if ("DishwasherPods".equals(data.key)) {
                                // The first "DishwasherPods" entry wins, and its raw value decides
                                // the branch below.
                                result = Observable.just(data.value);
                                break;
                            }
                        }
                        return result;
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String drsStatus) {
                        Observable<String> result;
                        if (statusTrue.equals(drsStatus)) {
                            // The slot request is keyed by the registry's serial number, while the
                            // level request uses the 12-character appliance id taken from jid.
                            String serialNumber = ApplianceRegistry.getInstance().getSerialNumber(jid);
                            result = HttpManager.getInstance().getDRSSlotInformation(serialNumber)
                                    .flatMap(new Func1<DRSInformation, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(DRSInformation drsInformation) {

                                            // Stored before the level request runs, so
                                            // applyDrsState can read the slot description once the
                                            // state "true" arrives.
                                            DishwasherDRSFragment.this.drsInformation = drsInformation;

                                            String applianceId = jid.substring(0, 12);
                                            applianceId = applianceId.toUpperCase();

                                            return HttpManager.getInstance().getReplenishmentLevel(EndpointConfig.accountToken, applianceId)
                                                    .flatMap(new Func1<GECloudFormat, Observable<String>>() {
                                                        @Override
                                                        public Observable<String> call(GECloudFormat replenishment) {
                                                            // If the level response has no "DishwasherPods"
                                                            // entry, replenishmentValueError falls to the
                                                            // default case of applyDrsState and shows the error
                                                            // popup.
                                                            Observable<String> result = Observable.just(statusReplenishmentError);
                                                            for (GECloudData data : replenishment.data) {
                                                                if ("DishwasherPods".equals(data.key)) {
                                                                    // The value is parsed as a float and cast to int,
                                                                    // which truncates: "6.0" becomes 6 and "4.7" becomes
                                                                    // 4.
                                                                    replenishmentLevel = (int)Float.parseFloat(data.value);
                                                                    result = Observable.just(statusTrue);
                                                                    break;
                                                                }
                                                            }
                                                            return result;
                                                        }

                                                    });
                                        }
                                    });
                        } else if (statusFalse.equals(drsStatus)) {
                            result = Observable.just(statusFalse);
                        } else {
                            result = Observable.just(statusDrsDisabled);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        showError();
                    }

                    @Override
                    public void onNext(String state) {
                        applyState(state);
                    }

                    void applyState(String state) {
                        applyDrsState(state);
                    }

                });
        subscriptions.add(subscription);
    }

    /**
     * Maps a state string onto the screen. Both displayed states hide the loading dialog;
     * drsDisabled leaves for the setup web view, and any other string shows the error popup.
     */
    private void applyDrsState(String state) {
        switch (state) {
            case statusTrue:
                podValue.setText(String.valueOf(replenishmentLevel));

                // Requires drsInformation to be set. The title becomes the dishwasher nickname
                // plus the description of the "DishwasherPods" slot, and it is left as it is when
                // no such slot exists.
                for (DRSSlot slot : drsInformation.slots) {
                    if ("DishwasherPods".equals(slot.slotID)) {
                        podTitle.setText(getString(R.string.default_nickname_dishwasher) + " " + slot.slotDescription);
                        break;
                    }
                }

                updateCurrentPodValue(jid);

                textContent.setVisibility(View.VISIBLE);
                textReorder.setVisibility(View.VISIBLE);
                layoutDishwasherPods.setVisibility(View.VISIBLE);
                layoutCurrentPod.setVisibility(View.VISIBLE);
                layoutManageButton.setVisibility(View.VISIBLE);
                hideLoading();
                break;

            // The disabled state shows the disable text and the current pod count, but neither the
            // reorder text nor the pod picker row.
            case statusFalse:
                updateCurrentPodValue(jid);

                textContent.setVisibility(View.VISIBLE);
                textDisable.setVisibility(View.VISIBLE);
                layoutCurrentPod.setVisibility(View.VISIBLE);
                layoutManageButton.setVisibility(View.VISIBLE);
                hideLoading();
                break;

            case statusDrsDisabled:
                hideLoading();
                // As with the manage button, this reuses the activity intent, here with mode
                // "setup".
                Intent intent = getActivity().getIntent();
                intent.putExtra("mode", "setup");
                intent.setClass(getActivity().getApplicationContext(), DishwasherDRSWebViewActivity.class);
                startActivity(intent);
                break;
            // Also reached by statusReplenishmentError.
            default:
                showError();
                break;
        }
    }

    /**
     * Reads the "0x301f" attribute from the registry and shows it after hexToIntString with the
     * pods_approx prefix. A null or empty value blanks the text.
     */
    private void updateCurrentPodValue(String jid) {
        String pods = ApplianceRegistry.getInstance().getAttribute(jid, "0x301f");
        if (pods!=null && !pods.equals("") ) {
            pods = UnitConverter.hexToIntString(pods);
            currentPodValue.setText(getString(R.string.pods_approx)+pods);
        }
        else{
            currentPodValue.setText("");
        }
    }


    @Override
    public void onPause() {

        // Subscriptions are cleared before the dialogs close, so no pending result can call
        // applyDrsState or showError after the screen is paused.
        subscriptions.clear();

        hideLoading();
        dismissError();
        dismissLearnMore();

        XmppManager.getInstance().removeListener(xmppListener);
        super.onPause();
    }

    private void showLoading() {
        // Any earlier loading dialog and its timer are dropped first, so only one timeout is ever
        // pending.
        hideLoading();
        dismissError();
        dismissLearnMore();
        loadingDialog = new ActivityDialog(getActivity(), getString(R.string.popup_please_wait), getString(R.string.popup_loading_information));
        loadingDialog.show();
        handler = new Handler();
        // If hideLoading has not run within 15000 ms, loadingTimeoutTask shows the error popup.
        handler.postDelayed(loadingTimeoutTask, 15 * 1000);
    }

    private void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (null != handler) {
            // Removing the callback keeps a timeout from firing after a successful load.
            handler.removeCallbacks(loadingTimeoutTask);
            handler = null;
        }
    }

    private void showError() {
        hideLoading();
        dismissError();
        dismissLearnMore();
        // Clearing subscriptions stops the remaining requests, so a late result cannot replace the
        // error with another state.
        subscriptions.clear();
        errorDialog = new LinkifyDialog(getActivity(), R.string.popup_oops, R.string.popup_error_somethingwentwrong, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // OK switches navigation to item 0 only when the host is DishwasherMainActivity;
                // otherwise it just closes the popup.
                if (getActivity() instanceof DishwasherMainActivity) {
                    ((DishwasherMainActivity) getActivity()).selectNavigationItem(0);
                }
            }
        });
        errorDialog.show();
    }

    private void dismissError() {
        if (null != errorDialog) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Posted by showLoading and cancelled by hideLoading.
     */
    private Runnable loadingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            showError();
        }
    };

    private void showLearnMore() {
        hideLoading();
        dismissError();
        dismissLearnMore();
        // The learn more dialog closes itself through dismissLearnMore, so the reference is reset
        // to null.
        learnMoreDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_drs_learn_more, true)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dismissLearnMore();
                    }
                })
                .build();
        learnMoreDialog.show();
    }

    private void dismissLearnMore() {
        if (null != learnMoreDialog) {
            learnMoreDialog.dismiss();
            learnMoreDialog = null;
        }

    }

    /**
     * Shows loading and requests the DRS status for the appliance id. A 404 opens setup, a 401
     * refreshes the token and calls this method again, and any other error shows the popup. If the
     * refresh itself fails, nothing else happens until the loading timeout shows the error.
     */
    private void fetchDrsStatus() {
        showLoading();
        String applianceId = jid.substring(0, 12);
        applianceId = applianceId.toUpperCase();
        Subscription subscription = HttpManager.getInstance().getDRSStatus(EndpointConfig.accountToken, applianceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GECloudFormat>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (statusCode == 404) {
                            Intent intent = getActivity().getIntent();
                            intent.putExtra("mode", "setup");
                            intent.setClass(getActivity().getApplicationContext(), DishwasherDRSWebViewActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            subscriptions.add(HttpManager.getInstance().requestGeToken()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Token>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                        }

                                        @Override
                                        public void onNext(Token token) {
                                            storeToken(token);
                                        }

                                        void storeToken(Token token) {
                                            // The stored token is "<token_type> <access_token>",
                                            // for example "Bearer abc". The region field is taken
                                            // from id_token, and both values are shared through
                                            // EndpointConfig's static fields.
                                            EndpointConfig.accountToken = token.token_type + " " + token.access_token;
                                            EndpointConfig.accountRegion = token.id_token;
                                            fetchDrsStatus();
                                        }
                                    }));

                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onNext(GECloudFormat status) {
                        handleDrsStatus(status);
                    }

                    void handleDrsStatus(GECloudFormat status) {

                        // Empty status data is treated like a 404: the setup web view is opened.
                        if (status.data.isEmpty()) {
                            Intent intent = getActivity().getIntent();
                            intent.putExtra("mode", "setup");
                            intent.setClass(getActivity().getApplicationContext(), DishwasherDRSWebViewActivity.class);
                            startActivity(intent);
                        } else {
                            loadPodData(status.data);
                        }
                    }
                });
        subscriptions.add(subscription);
    }


    private void postReplenishmentLevel(final int level) {
        // jid is read again from the activity intent rather than from the field. Its first 12
        // characters, upper-cased, form the appliance id.
        String intentjid = getActivity().getIntent().getStringExtra("SelectedJid");
        String applianceId = intentjid.substring(0, 12);
        applianceId = applianceId.toUpperCase();
        // The serial number lies between the first '_' and the '@'. For "aaaa_bbbb@cc", '_' is at
        // 4 and '@' at 9, giving "bbbb". If there is no '@', indexOf returns -1, so the substring
        // runs to the end.
        String serialNumber = intentjid.substring(intentjid.indexOf("_") + 1, intentjid.indexOf("_") >= intentjid.indexOf("@") ? intentjid.length() : intentjid.indexOf("@"));

        Subscription subscription = HttpManager.getInstance()
                .postReplenishmentLevel(EndpointConfig.accountToken, serialNumber, applianceId, level)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        // A 401 refreshes the token and posts the same level again. Any other
                        // error, or a refresh that fails, shows the error popup, because the screen
                        // already displays the new level that was not saved.
                        if (statusCode == 401) {
                            subscriptions.add(HttpManager.getInstance().requestGeToken()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Token>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            showError();
                                        }

                                        @Override
                                        public void onNext(Token token) {
                                            storeToken(token);
                                        }

                                        void storeToken(Token token) {
                                            EndpointConfig.accountToken = token.token_type + " " + token.access_token;
                                            EndpointConfig.accountRegion = token.id_token;
                                            postReplenishmentLevel(level);
                                        }
                                    }));
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onNext(Void status) {
                        onSaved(status);
                    }

                    // A successful post needs no UI change, because onResume already showed the
                    // enabled state with this level.
                    void onSaved(Void status) {

                    }
                });
        subscriptions.add(subscription);
    }
}
