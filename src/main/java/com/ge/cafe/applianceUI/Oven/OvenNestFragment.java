/*
 * Drives the screen that links the oven to a third-party account: it checks whether the link is
 * active, lets the user pick one of the account's structures, and shows per-feature switches whose
 * changes are posted back. Every network step is an RxJava chain that first resolves an auth
 * token, runs its request on the io scheduler, delivers on the main thread and is added to one
 * CompositeSubscription, so onPause or the error dialog can cancel them all. onResume starts at
 * checkNestActivation, which loads user features and structures in parallel; applyLoadedState
 * waits for both, then shows the structure picker or calls loadNestFeatures to build the switch
 * list. A loading dialog with a 30 second timeout spans each flow, and failures end in
 * showErrorDialog.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.NestDescriptionAdapter;
import com.ge.cafe.ViewUtility.NestFeatureItem;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.HttpsThirdPartyConnect;
import com.ge.commonframework.https.ResponseData;
import com.ge.commonframework.https.jsonstructure.nest.NestData;
import com.ge.commonframework.https.jsonstructure.nest.NestItems;
import com.ge.commonframework.https.jsonstructure.nest.NestPostData;
import com.ge.commonframework.https.jsonstructure.nest.NestStructures;
import com.ge.commonframework.https.jsonstructure.nest.NestTextItem;
import com.ge.commonframework.https.jsonstructure.nest.NestTextList;
import com.ge.commonframework.https.jsonstructure.nest.NestUserDataList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Three panels are switched by the handlers, each of which leaves at most one visible: sign-in
 * (layoutSignIn), structure selection (layoutStructure) and feature control (layoutControl).
 */
public class OvenNestFragment extends ScreenTrackingFragment {
    @BindView(R.id.layout_nest_signin)
    LinearLayout layoutSignIn;

    @BindView(R.id.layout_nest_control_content)
    LinearLayout layoutControlContent;

    @BindView(R.id.layout_nest_control)
    LinearLayout layoutControl;

    @BindView(R.id.layout_nest_structure)
    LinearLayout layoutStructure;

    @BindView(R.id.oven_nest_structure_picker)
    NumberPicker numberPickerNestStructure;

    @BindView(R.id.button_nest_structure_next)
    Button buttonNextNestStructure;

    @BindView(R.id.nest_structure_text)
    TextView textNestStructure;

    @BindView(R.id.netsDescriptionList)
    ListView nestFeatureDescriptionListView;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; unbinding nulls
     * the view fields, so they are usable only between those two calls.
     */
    private Unbinder unbinder = null;

    /**
     * Non-null only while a loading dialog is shown; hideLoading removes the pending
     * timeoutRunnable through it before clearing it.
     */
    private Handler timeoutHandler = null;
    private ActivityDialog loadingDialog = null;
    private LinkifyDialog errorDialog = null;
    /**
     * Latest per-appliance feature list from loadUserFeatures; each item has a name, either a
     * feature or "structure", and key/value data in which a "status" key holds the switch state.
     */
    private NestUserDataList userDataList = null;
    /**
     * structuresLoaded and userDataLoaded are set by the two parallel loads started on activation;
     * applyLoadedState proceeds only once both are true and then resets them, so the next round
     * must set both again.
     */
    private boolean structuresLoaded;
    private boolean userDataLoaded;
    /**
     * Set by the structure back button so applyLoadedState runs after only the user-feature load,
     * reusing the structuresById already held, and shows the picker instead of the feature list;
     * cleared at the end of applyLoadedState.
     */
    private boolean backNavigated;
    /**
     * Set once applyDefaultFeatureValues has posted defaults and triggered its reload.
     */
    private boolean defaultsApplied;
    /**
     * Key into structuresById; taken from the user data item named "structure" in applyLoadedState
     * or from the picker in onNestStructureNextClicked, and it selects which capabilities govern
     * feature toggles.
     */
    public String selectedStructureId = "";
    /**
     * clear() unsubscribes every chain but leaves the composite usable, which onResume relies on
     * after onPause or showErrorDialog has cleared it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Built by handleStructures: structureId to that structure's data as key/value pairs,
     * including the structureName entry and per-feature values compared against "true" when a
     * switch is toggled.
     */
    private HashMap<String, Map<String, String>> structuresById = null;
    /**
     * Kept so the revert paths can detach the adapter's listener, flip a switch back, and reattach
     * this same instance.
     */
    NestDescriptionAdapter.FeatureCheckedListener featureToggleListener = null;
    /**
     * Feature titles, descriptions and default values last fetched by loadNestFeatures;
     * applyDefaultFeatureValues reads the defaults from it.
     */
    private NestTextList featureTextList = null;
    private String structureNameKey = "structureName";

    /**
     * Intent extra holding the device id; its first 12 characters, upper-cased, are the appliance
     * id sent with every feature request.
     */
    private String selectedJidExtraKey = "SelectedJid";

    /**
     * Messages carried by the Throwables raised on parse failures; the subscribers here react to
     * any error only by showing the generic error dialog.
     */
    private final String errorGetTokenMessage = "ERROR_PARSING_GETOKEN";
    private final String errorNestActivationMessage = "ERROR_PARSING_NEST_ACTIVATION";
    private final String errorNestFeatureListMessage = "ERROR_PARSING_NEST_FEATURE_LIST";
    private final String errorPostNestFeatureMessage = "ERROR_POST_NEST_FEATURE";

    public OvenNestFragment() {
        // Required empty public constructor
    }


    /**
     * Binding must happen before any view field is touched; all three panels start hidden so
     * nothing shows until checkNestActivation decides which one applies.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_oven_nest, container, false);
        unbinder = ButterKnife.bind(this, v);

        layoutSignIn.setVisibility(View.GONE);
        layoutControl.setVisibility(View.GONE);
        layoutStructure.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();

    }

    /**
     * Reuses the activity's own intent, so its extras, including SelectedJid, travel to
     * OvenNestWebViewActivity; returning from it triggers onResume and a fresh activation check.
     */
    @OnClick(R.id.button_nest_sign_in)
    public void onSignInClicked() {
        Intent nestWebView = getActivity().getIntent();
        nestWebView.setClass(getActivity().getApplicationContext(), OvenNestWebViewActivity.class);
        startActivity(nestWebView);
    }

    /**
     * Order matters: disableOtherFeatures posts status false for every non-structure feature, then
     * the matched id is posted as the new structure, and that post's success reloads user features
     * with isDefault false, going straight to loadNestFeatures.
     */
    @OnClick(R.id.button_nest_structure_next)
    public void onNestStructureNextClicked() {
        showLoading();
        this.disableOtherFeatures();
        try {
            // The picker value is an index into the displayed names, so the name is resolved back
            // to an id by scanning structuresById; if two structures share a name the last one in
            // iteration order wins, and if none matches the previous selectedStructureId is kept.
            String displayedValue = this.numberPickerNestStructure.getDisplayedValues()[this.numberPickerNestStructure.getValue()];
            Iterator iterator = this.structuresById.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry pair = (Map.Entry)iterator.next();
                if (((Map)pair.getValue()).get(structureNameKey).equals(displayedValue)) {
                    this.selectedStructureId = (String)pair.getKey();
                }
            }
            this.postSelectedStructure();
            this.textNestStructure.setText(displayedValue);
        } catch (Exception e) {
            this.showErrorDialog();
        }
    }

    /**
     * Skips the structure load: with backNavigated set, applyLoadedState runs as soon as user
     * features arrive and shows the picker.
     */
    @OnClick(R.id.nest_structure_back)
    public void onNestStructureBackClicked() {
        showLoading();
        backNavigated = true;
        loadUserFeatures(true);
    }

    /**
     * Hides all panels and re-runs the whole flow every time the screen resumes, including after
     * returning from the sign-in web view.
     */
    @Override
    public void onResume() {
        super.onResume();
        layoutSignIn.setVisibility(View.GONE);
        layoutControl.setVisibility(View.GONE);
        layoutStructure.setVisibility(View.GONE);

        checkNestActivation();
    }

    /**
     * Cancelling before hiding the dialogs means no late result can reopen them or touch views
     * while paused.
     */
    @Override
    public void onPause() {
        subscriptions.clear();
        hideLoading();
        hideErrorDialog();
        super.onPause();
    }

    // Stored token, or a newly requested one when none is stored
    private Observable<String> getStructureObservable() {
        // A non-empty stored token is used as is; only checkNestActivation retries with a freshly
        // fetched token when its first attempt fails.
        return getAuthTokenObservable()
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                        public Observable<String> call(String token) {
                            return token.isEmpty() ?
                                    fetchAuthToken() :
                                    Observable.just(token);
                        }
                });
    }

    /**
     * If any step of the first attempt fails, onErrorResumeNext switches to a second attempt that
     * always fetches a new token first, so a stale stored token costs one retry; a failure there
     * reaches onError and the error dialog.
     */
    private void checkNestActivation() {
        showLoading();
        Subscription nestActivationSubscription =  getStructureObservable()
                .flatMap(new Func1<String, Observable<Boolean>>() {
                             @Override
                             public Observable<Boolean> call(String token) {
                                 return getNestActivationObservable(token);
                             }
                         })
                .onErrorResumeNext(
                        fetchAuthToken()
                                .flatMap(new Func1<String, Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call(String token) {
                                        return getNestActivationObservable(token);
                                    }
                                })
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorDialog();
                    }

                    @Override
                    public void onNext(Boolean nestActivated) {
                        handleActivation(nestActivated);
                    }

                    // When active, user features and structures load side by side and
                    // applyLoadedState joins them; when inactive, only the sign-in panel is shown
                    // and the loading dialog closed.
                    public void handleActivation(Boolean nestActivated) {
                        if (nestActivated) {
                            loadUserFeatures(true);
                            loadStructures();
                        } else {
                            layoutSignIn.setVisibility(View.VISIBLE);
                            layoutControl.setVisibility(View.GONE);
                            layoutStructure.setVisibility(View.GONE);
                            hideLoading();
                        }
                    }
                });
        subscriptions.add(nestActivationSubscription);
    }

    /**
     * Posts one feature value; success changes nothing on screen, while failure shows the error
     * dialog and through it cancels every other running request.
     */
    private void postNestFeature(final NestPostData postData) {
        Subscription postFeatureSubscription = getStructureObservable()
                .flatMap(new Func1<String, Observable<Object>>() {
                                 @Override
                                 public Observable<Object> call(String authToken) {
                                     return postFeature(authToken);
                                 }

                                 public Observable<Object> postFeature(String authToken) {
                                     return HttpManager.getInstance().postNestUserFeature(authToken, postData);
                                 }
                             }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorDialog();
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                });
        subscriptions.add(postFeatureSubscription);
    }

    /**
     * Sends the chosen structureId under the name "structure"; only after the server accepts it
     * are user features reloaded with isDefault false, which bypasses applyLoadedState and builds
     * the feature list directly.
     */
    private void postSelectedStructure() {
        final NestPostData postData = this.buildNestPostData("structure", new NestData("structureId", this.selectedStructureId));
        Subscription postSelectedStructureSubscription = getStructureObservable()
                .flatMap(new Func1<String, Observable<Object>>() {
                             @Override
                             public Observable<Object> call(String authToken) {
                                 return postFeature(authToken);
                             }

                             public Observable<Object> postFeature(String authToken) {
                                 return HttpManager.getInstance().postNestUserFeature(authToken, postData);
                             }
                         }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        loadUserFeatures(false);
                    }

                });
        subscriptions.add(postSelectedStructureSubscription);
    }

    // Currently stored auth token
    private Observable<String> getAuthTokenObservable() {
        // Observable.just captures EndpointConfig.accountToken when this method is called, not
        // when the chain is subscribed.
        return Observable.just(EndpointConfig.accountToken);
    }

    // Requests a new token through OAuth and stores it
    private Observable<String> fetchAuthToken() {
        // The OAuth request runs on subscription rather than creation, so the copy handed to
        // onErrorResumeNext in checkNestActivation does no network work unless the first attempt
        // fails.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                emitToken(subscriber);
            }

            public void emitToken(Subscriber<? super String> subscriber) {
                HttpsOAuthConnect httpsOAuthConnect = new HttpsOAuthConnect(getActivity().getApplicationContext());

                ResponseData idTokenResponse = httpsOAuthConnect.requestIdToken();

                int responseStatus = idTokenResponse.getStatus();
                // Only status 200 is parsed; any other status becomes an error whose message is
                // the code itself, such as "401".
                if (responseStatus == 200) {
                    try {
                        // Parse the response and retrieve the token type, access token and id token
                        JSONObject jsonObject = new JSONObject(idTokenResponse.getData());
                        String tokenType = jsonObject.getString("token_type");
                        String accessToken = jsonObject.getString("access_token");
                        String refreshToken = jsonObject.getString("id_token");
                        // Store the information in the singleton object EndpointConfig
                        EndpointConfig.accountToken = tokenType + " " + accessToken;
                        EndpointConfig.accountRegion = refreshToken;
                        subscriber.onNext(EndpointConfig.accountToken);
                    } catch (Exception ex) {
                        // A malformed body clears both stored values, so the next
                        // getStructureObservable sees an empty token and requests a new one.
                        EndpointConfig.accountToken = "";
                        EndpointConfig.accountRegion = "";
                        subscriber.onError(new Throwable(errorGetTokenMessage));
                    }
                } else {
                    subscriber.onError(new Throwable(Integer.toString(responseStatus)));
                }
            }
        });
    }

    /**
     * Emits false when the response has no items; otherwise reads items[0].data[0].value and emits
     * true only for "true" in any letter case, then completes. Non-200 statuses and parse failures
     * become errors, which checkNestActivation answers with one retry using a fresh token.
     */
    private Observable<Boolean> getNestActivationObservable(String authToken) {
        final String ovenId = authToken;
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                emitActivation(subscriber);
            }

            public void emitActivation(Subscriber<? super Boolean> subscriber){
                HttpsThirdPartyConnect nestConnect = new HttpsThirdPartyConnect(EndpointConfig.getApiHost());

                ResponseData nestFeatureListResponse = nestConnect.getNestActivationStatus(ovenId);

                int responseStatus = nestFeatureListResponse.getStatus();
                if (responseStatus == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(nestFeatureListResponse.getData());
                        JSONArray items = jsonObject.getJSONArray("items");
                        if (items.length() == 0) {
                            subscriber.onNext(false);
                        } else {
                            String nestIsActive = items.getJSONObject(0).getJSONArray("data")
                                    .getJSONObject(0).getString("value");

                            subscriber.onNext("true".equalsIgnoreCase(nestIsActive));

                        }

                        subscriber.onCompleted();
                    } catch (Exception ex) {
                        subscriber.onError(new Throwable(errorNestActivationMessage));
                    }
                } else {
                    subscriber.onError(new Throwable(Integer.toString(responseStatus)));
                }
            }
        });
    }

    /**
     * Picker indices 0 to n-1 map to names in the map's iteration order;
     * onNestStructureNextClicked maps back by name, not index. Wrapping is off so the first and
     * last names are the ends of the list.
     */
    private void populateStructurePicker(Map<String, Map<String, String>> structuresStringHashMap) {
        ArrayList<String> structureNames = new ArrayList<String>();
        for (Map.Entry<String, Map<String, String>> entry : structuresStringHashMap.entrySet()) {
            structureNames.add(entry.getValue().get(structureNameKey));
        }
        String[] structureNameArray = structureNames.toArray(new String[structureNames.size()]);
        numberPickerNestStructure.setMinValue(0);
        numberPickerNestStructure.setMaxValue(structureNames.size() - 1);
        numberPickerNestStructure.setDisplayedValues(structureNameArray);
        numberPickerNestStructure.setWrapSelectorWheel(false);
    }

    /**
     * Closes any earlier loading or error dialog first so only one dialog and one timeout exist;
     * if hideLoading is not called within 30 seconds the timeout shows the error dialog, which
     * also cancels the requests.
     */
    private void showLoading() {
        hideLoading();
        hideErrorDialog();

        loadingDialog = new ActivityDialog(getActivity(), getString(R.string.popup_please_wait), getString(R.string.popup_loading_information));
        loadingDialog.show();

        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutRunnable, 30 * 1000);
    }

    /**
     * Each part is cleared only if present, so callers may invoke this repeatedly, as showLoading
     * and showErrorDialog both do.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
        }
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorDialog();
        }
    };


    /**
     * Common failure exit: closes the loading dialog and its timeout, cancels every subscription,
     * and shows a dialog whose OK switches OvenMainActivity back to navigation item 0; in other
     * host activities OK has no further effect.
     */
    private void showErrorDialog() {
        hideLoading();
        hideErrorDialog();
        subscriptions.clear();
        errorDialog = new LinkifyDialog(getActivity(), R.string.popup_oops, R.string.popup_error_somethingwentwrong, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                if (getActivity() instanceof OvenMainActivity)
                    ((OvenMainActivity) getActivity()).selectNavigationItem(0);
            }
        });
        errorDialog.show();
    }

    private void hideErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Fetches the oven feature texts. On arrival, defaults may be posted first, then the switch
     * list is built from userDataList and the control panel shown; onCompleted closes the loading
     * dialog.
     */
    private void loadNestFeatures() {
        Subscription nestFeatureListSubscription = getStructureObservable()
                .flatMap(new Func1<String, Observable<NestTextList>>() {
                             @Override
                             public Observable<NestTextList> call(String o) {
                                 return fetchFeatureText(o);
                             }

                             public Observable<NestTextList> fetchFeatureText(String authToken) {
                                 return HttpManager.getInstance().getNestFeatureText("oven");
                             }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NestTextList>() {
                    @Override
                    public void onNext(NestTextList nestTextList) {
                        handleFeatureList(nestTextList);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorDialog();
                    }

                    // featureTextList must be set before applyDefaultFeatureValues, which reads it
                    // to find each feature's default value.
                    public void handleFeatureList(NestTextList nestTextList) {
                        featureTextList = nestTextList;
                        applyDefaultFeatureValues();
                        populateFeatureList(nestTextList);
                        layoutStructure.setVisibility(View.GONE);
                        layoutSignIn.setVisibility(View.GONE);
                        layoutControl.setVisibility(View.VISIBLE);
                    }

                });
        subscriptions.add(nestFeatureListSubscription);
    }

    /**
     * Confirms turning off a feature the selected structure does not allow: Yes posts the new
     * state as usual, No flips the switch back with the listener detached so the revert does not
     * re-enter onFeatureChecked and open another dialog.
     */
    private void showProtectNoteOffDialog(final CompoundButton featureView, final NestFeatureItem feature, final NestDescriptionAdapter adapter, final boolean checked) {
        new ButtonDialog(this.getActivity(), R.string.oven_nest_structure_protect_note_off, R.string.oven_nest_button_yes, R.string.oven_nest_button_no, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                feature.enabled = checked;
                NestData nestData = new NestData("status", Boolean.toString(checked));
                NestPostData postData = buildNestPostData(feature.summary, nestData);
                postNestFeature(postData);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                adapter.featureListener = null;
                featureView.setChecked(!checked);
                adapter.featureListener = featureToggleListener;
            }
        }).show();
    }

    /**
     * Turning on such a feature is refused outright: OK only reverts the switch, again with the
     * listener detached to avoid a second callback.
     */
    private void showProtectNoteDialog(CompoundButton featureView, NestDescriptionAdapter adapter, boolean checked) {
        new LinkifyDialog(getActivity(), R.string.oven_nest_structure_protect_note, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                adapter.featureListener = null;
                featureView.setChecked(!checked);
                adapter.featureListener = featureToggleListener;
            }
        }).show();
    }

    /**
     * Builds a fresh adapter each call. A feature is listed only if it appears in the fetched
     * texts and also has a "status" entry in userDataList, and its switch starts on when that
     * status is "true" in any letter case.
     */
    private void populateFeatureList(NestTextList items) {
        final NestDescriptionAdapter adapter = new NestDescriptionAdapter();
        featureToggleListener = new NestDescriptionAdapter.FeatureCheckedListener() {
            @Override
            public void onFeatureChecked(CompoundButton featureView, boolean isChecked, NestFeatureItem feature) {
                // Capabilities are the selected structure's data keyed by feature name (summary):
                // a value of "true" posts the new status directly, any other value sends
                // unchecking to the confirm dialog and checking to the refusal note, and a missing
                // key shows the error dialog. An unknown selected structure makes the toggle do
                // nothing.
                Map<String, String> capabilities = structuresById.get(selectedStructureId);
                if (capabilities != null) {
                    if (feature != null && capabilities.get(feature.summary) != null) {
                        if (capabilities.get(feature.summary).equalsIgnoreCase("true")) {
                            feature.enabled = isChecked;
                            NestData nestData = new NestData("status", Boolean.toString(isChecked));
                            NestPostData postData = buildNestPostData(feature.summary, nestData);
                            postNestFeature(postData);
                        } else {
                            if (!isChecked) {
                                showProtectNoteOffDialog(featureView, feature, adapter, isChecked);
                            } else {
                                showProtectNoteDialog(featureView, adapter, isChecked);
                            }
                        }

                    } else {
                        showErrorDialog();
                    }
                }
            }
        };

        adapter.featureListener = featureToggleListener;

        // If an item carries several "status" entries, the last one wins.
        Map<String, String> states = new HashMap<>();

        for (NestItems item : userDataList.items) {
            for (NestData nestData : item.data) {
                if (nestData.getKey().equalsIgnoreCase("status")) {
                    states.put(item.name, nestData.getValue());
                }
            }
        }

        for (NestTextItem item : items.items) {
            if (states.containsKey(item.name)) {
                adapter.addFeature(states.get(item.name).equalsIgnoreCase("true"), item.title, item.description, item.name);
            }
        }

        nestFeatureDescriptionListView.setAdapter(adapter);
        nestFeatureDescriptionListView.invalidate();
    }

    /**
     * isDefault true joins the structure load through applyLoadedState, which back navigation also
     * uses; false follows a structure post and goes straight to loadNestFeatures. The appliance id
     * is derived from SelectedJid exactly as in buildNestPostData.
     */
    public void loadUserFeatures(final boolean isDefault) {
        Subscription loadUserFeaturesSubscription = getStructureObservable()
                .flatMap(new Func1<String, Observable<NestUserDataList>>() {
                    @Override
                    public Observable<NestUserDataList> call(String token) {
                        return fetchUserFeatures(token);
                    }

                    public Observable<NestUserDataList> fetchUserFeatures(String authToken) {
                        String applianceId = getActivity().getIntent().getStringExtra(selectedJidExtraKey).substring(0, 12).toUpperCase();
                        return HttpManager.getInstance().getNestUserFeatureList(authToken, applianceId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NestUserDataList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorDialog();
                    }

                    @Override
                    public void onNext(NestUserDataList nestUserDataList) {
                        handleUserFeatures(nestUserDataList);
                    }

                    public void handleUserFeatures(NestUserDataList nestUserDataList) {
                        // Stored before either continuation, since applyLoadedState and
                        // populateFeatureList both read it.
                        userDataList = nestUserDataList;

                        userDataLoaded = true;

                        for (NestItems item : nestUserDataList.items) {

                            for (NestData nestData : item.data) {
                            }
                        }

                        if (isDefault) {
                            applyLoadedState();
                        } else {
                            loadNestFeatures();
                        }
                    }
                });
        subscriptions.add(loadUserFeaturesSubscription);
    }

    private void loadStructures() {
        Subscription loadStructuresSubscription = getStructureObservable()
                .flatMap(new Func1<String, Observable<NestStructures>>() {
                                @Override
                                public Observable<NestStructures> call(String token) {
                                    return fetchStructures(token);
                                }

                                public Observable<NestStructures> fetchStructures(String authToken) {
                                    return HttpManager.getInstance().getNestStructures(authToken);
                                }
                         }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NestStructures>() {
                    @Override
                    public void onNext(NestStructures structures) {
                        handleStructures(structures);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorDialog();
                    }

                    // Each structure's data pairs become one map keyed by its own "structureId"
                    // entry; a structure lacking that entry lands under the null key, and a
                    // repeated id replaces the earlier map.
                    public void handleStructures(NestStructures structures) {
                        structuresById = new HashMap<>();
                        for (NestItems item : structures.items) {
                            final Map<String, String> structuresString = new HashMap<>();
                            for (NestData data : item.data) {
                                structuresString.put(data.getKey(), data.getValue());
                            }
                            structuresById.put(structuresString.get("structureId"), structuresString);
                        }
                        populateStructurePicker(structuresById);
                        // Set only after the picker is filled, so applyLoadedState can rely on
                        // structuresById being current.
                        structuresLoaded = true;
                        applyLoadedState();
                    }

                });
        subscriptions.add(loadStructuresSubscription);
    }

    /**
     * Join point for the two loads, or for a back navigation alone. Takes the selected structure
     * from the user item named "structure" (its last value if several), resets both flags and
     * shows that structure's name or a dash. A known structure moves on to the feature list unless
     * the user navigated back; otherwise the picker panel is shown and loading closed.
     */
    private void applyLoadedState() {
        if ((structuresLoaded && userDataLoaded) || backNavigated) {
            for (NestItems item: userDataList.items) {
                for (NestData data: item.data) {
                    if (item.name.equals("structure")) {
                        this.selectedStructureId = data.getValue();
                    }
                }
            }

            structuresLoaded = userDataLoaded = false;

            if (this.structuresById.containsKey(this.selectedStructureId)) {
                this.textNestStructure.setText(this.structuresById.get(this.selectedStructureId).get(this.structureNameKey));
            } else {
                this.textNestStructure.setText(R.string.dash);
            }

            if (this.structuresById.containsKey(this.selectedStructureId) && !backNavigated) {
                this.loadNestFeatures();
            } else {
                this.layoutStructure.setVisibility(View.VISIBLE);
                this.layoutSignIn.setVisibility(View.GONE);
                this.layoutControl.setVisibility(View.GONE);
                hideLoading();
            }

            backNavigated = false;
        }
    }

    /**
     * Splits the SelectedJid extra: the user id runs from after the first "_" (or the start if
     * there is none) to the first "@", or to the end when "@" is absent or precedes "_"; the
     * appliance id is the first 12 characters upper-cased. Example: "0123456789ab_u7@h" gives user
     * "u7" and appliance "0123456789AB". The result holds one data entry under the given name.
     */
    private NestPostData buildNestPostData(String name, NestData data) {
        String deviceJid = getActivity().getIntent().getStringExtra(selectedJidExtraKey);
        int underlineIndex = deviceJid.indexOf("_");
        int atIndex = deviceJid.indexOf("@");
        String userId = deviceJid.substring(underlineIndex+1, (underlineIndex < atIndex ? atIndex : deviceJid.length()));
        String applianceId = deviceJid.substring(0, 12).toUpperCase();

        NestPostData postData = new NestPostData();
        postData.setApplianceId(applianceId);
        postData.setUserId(userId);
        postData.setName(name);
        postData.getData().add(data);
        return postData;
    }

    /**
     * Posts status false for every user item except "structure", one request each, so a structure
     * change starts with all features off; the results are not awaited.
     */
    private void disableOtherFeatures() {
        for(NestItems item : userDataList.items) {
            if (!item.name.equals("structure")) {
                NestData nestData = new NestData("status", "false");
                NestPostData postData = this.buildNestPostData(item.name, nestData);
                this.postNestFeature(postData);
            }
        }
    }

    /**
     * Runs at most once per fragment instance and only when the user has at most one item. For
     * each key of the selected structure's data that names a fetched feature, posts that feature's
     * defaultvalue, then restarts checkNestActivation so the whole screen reloads from the server.
     */
    private void applyDefaultFeatureValues() {
        if (this.userDataList.items.size() <= 1 && !defaultsApplied) {
            defaultsApplied = true;
            Map<String, String> defaultFeatures = this.structuresById.get(this.selectedStructureId);
            for (Map.Entry<String, String> pair : defaultFeatures.entrySet()) {
                if (featureTextList != null) {
                    for (NestTextItem item : featureTextList.items) {
                        if (pair.getKey().equals(item.name)) {
                            NestData nestData = new NestData("status", item.defaultvalue);
                            NestPostData postData = buildNestPostData(item.name, nestData);
                            this.postNestFeature(postData);
                        }
                    }
                }
            }

            this.checkNestActivation();
        }
    }
}
