/*
 * Shows and controls one microwave's live state, keyed by an appliance id that onCreate reads from
 * the host intent. updateStatus decodes status through StatusDecoder and redraws the state texts,
 * spinner, turn-off button and recipe step list. It runs on resume, after an OK activity result,
 * on matching XMPP messages and after recipe steps arrive. User actions (kitchen timer, add 30
 * seconds, turn off) write attribute strings through ApplianceRegistry.setApplianceAttribute, and
 * turning off passes through a confirm dialog and then a waiting dialog that delays the write.
 * Update events from OtaUpdater drive dialogs held in static fields that all instances share, and
 * recipe steps load through an RxJava chain that retries once after a token refresh.
 */
package com.ge.cafe.applianceUI.microwave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.CafeApplication;
import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.SpinningCircleView;
import com.ge.cafe.ViewUtility.WarningDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.mode.DeviceFlags;
import com.ge.cafe.appliance2.ProgramCodeSetting;
import com.ge.cafe.status.time.BitFlags;
import com.ge.cafe.status.time.BoolWrapper;
import com.ge.cafe.status.time.Dimensions;
import com.ge.cafe.status.time.TextRecord;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.scanToCook.StepAdapter;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.utility.InputValidator;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.scantocook.recipeexecutionresult.RecipeExecutionResult;
import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.Step;
import com.ge.commonframework.ota.OtaCallback;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.systemUtility.AppForegroundMonitor;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;
import java.util.Random;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MicrowaveMainFragment extends ScreenTrackingFragment {
    public final String tag = "MicrowaveMainFragment";

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and released by unbind in
     * onDestroyView, so they can only be used while the fragment has a view.
     */
    @BindView(R.id.microwave_sub_state_1)
    TextView microwaveSubState1Text;

    @BindView(R.id.microwave_sub_state2)
    TextView microwaveSubState2Text;

    @BindView(R.id.microwave_main_state)
    TextView microwaveMainStateText;

    @BindView(R.id.microwave_power_level)
    TextView powerLevelText;

    @BindView(R.id.circle_progress)
    SpinningCircleView spinningCircleView;

    @BindView(R.id.add_30_seconds)
    Button add30SecondsBtn;

    @BindView(R.id.btn_turn_off_microwave)
    Button turnOffBtn;

    /**
     * Only opens the confirm dialog; the turn-off value is written later, by turnOffRunnable,
     * after the user confirms and the waiting delay has passed.
     */
    @OnClick(R.id.btn_turn_off_microwave)
    public void onClickedTurnOffBtn() {
        showTurnOffConfirm();
    }

    @BindView(R.id.kitchen_timer_switch)
    Switch kitchenTimerSwitch;

    /**
     * Tells user toggles apart from setChecked calls made by code, such as those in
     * setSwitchChecked. It is set on ACTION_DOWN and cleared once the checked handler has run.
     */
    private boolean switchTouched = false;

    /**
     * Returning false leaves the touch unconsumed, so the switch still toggles itself and fires
     * onKitchenTimerSwitchChecked afterwards.
     */
    @OnTouch(R.id.kitchen_timer_switch)
    public boolean onKitchenTimerSwitchTouch(View view, MotionEvent motionEvent) {
        // You can sense user's interaction using onTouch.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switchTouched = true;
        }

        return false;
    }

    @OnCheckedChanged(R.id.kitchen_timer_switch)
    public void onKitchenTimerSwitchChecked() {
        // Trigger an event only when the switch toggle by user.
        if (switchTouched) {
            // Turning the switch on only opens the picker, and the timer starts later from the
            // start button. Turning it off writes a zero duration through startKitchenTimer(0, 0),
            // which does nothing if the appliance already reports zero and no time was asked for.
            if (kitchenTimerSwitch.isChecked()) {
                setKitchenTimerVisible(View.VISIBLE);
            } else {
                startKitchenTimer(0, 0);

                // Hide kitchen timer when switch off.
                setKitchenTimerVisible(View.GONE);
            }

            // Reset after one handled toggle, so a later setChecked from code is not treated as a
            // user action.
            switchTouched = false;
        }
    }

    @BindView(R.id.kitchen_timer_switch_container)
    LinearLayout kitchenTimerSwitchContainer;

    @BindView(R.id.kitchen_timer_picker_container)
    LinearLayout kitchenTimePickerContainer;

    @OnClick(R.id.kitchen_timer_switch_container)
    public void onClickedKitchenTimerSwitchContainer() {
        // Flips the picker state: an open picker (VISIBLE) closes to GONE, and a closed one opens.
        // setKitchenTimerVisible then swaps the step list and syncs the switch.
        int visibility = (kitchenTimePickerContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
        setKitchenTimerVisible(visibility);
    }

    @BindView(R.id.microwave_kitchen_timer_minute_picker)
    NumberPicker kitchenTimerMinutePicker;

    @BindView(R.id.microwave_kitchen_timer_second_picker)
    NumberPicker kitchenTimerSecondPicker;

    @BindView(R.id.microwave_start_kitchen_timer)
    Button startKitchenTimerBtn;

    @OnClick(R.id.microwave_start_kitchen_timer)
    public void onClickedStartKitchenTimer() {
        // The picker values are read before closing, because startKitchenTimer resets both pickers
        // to zero once the writes succeed. Closing then re-syncs the switch with the appliance.
        startKitchenTimer(kitchenTimerMinutePicker.getValue(), kitchenTimerSecondPicker.getValue());
        setKitchenTimerVisible(View.GONE);
    }

    @BindView(R.id.microwave_main_kitchen_timer)
    TextView kitchenTimerText;

    @BindView(R.id.instruction_list)
    RecyclerView applianceRecyclerView;

    private Unbinder unbinder;
    private MicrowaveMainActivity activity;
    private Handler handler;
    private StepAdapter stepAdapter;
    private ArrayList<Step> executionSteps;
    /**
     * Both dialogs are created lazily on first use and then reused. confirmCallback tells them
     * apart by their builder tags.
     */
    private WarningDialog turnOffConfirmDialog = null;
    private WarningDialog turnOffWaitDialog = null;
    /**
     * Set in onCreate from the "SelectedJid" intent extra. It keys every registry read and write
     * and every StatusDecoder call in this fragment.
     */
    private String selectedJid = "";

    @OnClick(R.id.add_30_seconds)
    public void onClickedAdd30Seconds() {
        // Pick a new random counter value that differs from the previous one.
        int oldVal = TextRecord.createdCount;
        // The loop draws from 0 to 255 until the draw differs from the stored value, so it always
        // makes at least one draw. For example, with 17 stored, a draw of 17 repeats and a draw of
        // 42 stops. Consecutive presses therefore never send the same number.
        while (oldVal == TextRecord.createdCount) {
            oldVal = new Random().nextInt(256);
        }
        // Kept in the static TextRecord.createdCount so the next press, from any instance,
        // compares against this value.
        TextRecord.createdCount = oldVal;

        // The new number is formatted into a string resource and written to attribute "0x5c10" for
        // the selected appliance. The boolean result of the write is not checked here.
        String timerTextParam = String.format(getString(R.string.microwave_cook_timer_modification_post_format),
                TextRecord.createdCount);
        ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                "0x5c10", timerTextParam);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request code 5456 with RESULT_OK. It asks for a fresh cache when connected
        // and redraws at once from the data already decoded; the cache reply redraws again later
        // through xmppListener.
        if (requestCode == 5456 && resultCode == Activity.RESULT_OK) {
            if (XmppManager.getInstance().isConnected()) {
                XmppManager.getInstance().requestCache(selectedJid);
            }
            updateStatus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before onCreateView, because the title and every status decode depend on it.
        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(ApplianceRegistry.getInstance().getApplianceType(selectedJid));
        final View view = inflater.inflate(R.layout.fragment_microwave_main, container, false);
        // Binding must come before initViews, since each setup step touches bound views.
        unbinder = ButterKnife.bind(this, view);

        initViews();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an ApplianceMainActivity is rejected with ClassCastException at
        // attach time. The stored reference is used by handleDoorOpen and cleared in onDetach.
        if (context instanceof ApplianceMainActivity) {
            activity = (MicrowaveMainActivity) context;
        } else {
            throw new ClassCastException("must extends from  " + ApplianceMainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ApplianceMainActivity activity = (ApplianceMainActivity) getActivity();
        activity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        activity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);

        // Registered here and removed in onPause, so XMPP updates reach updateStatus only while
        // the fragment is resumed.
        XmppManager.getInstance().addListener(xmppListener);
        // The OTA callback is installed on every resume. An update check runs only when
        // hasPopupShowing finds no available, error or progress dialog in the static fields.
        OtaUpdater.getInstance().setCallback(updateCallback);
        if (!hasPopupShowing()) {
            requestUpdateCheck();
        }

        // The cache request only asks for fresh data; the updateStatus call right after it draws
        // from what is already decoded.
        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().requestCache(selectedJid);
        }

        updateStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing nulls the static dialog fields, so hasPopupShowing can report false on the
        // next resume and the update check can run again.
        dismissPopups();
        dismissErrorDialog();
        dismissProgressDialog();
        OtaUpdater.getInstance().unregisterListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear unsubscribes any pending recipe fetch, so its callbacks cannot touch views after
        // unbind, and it leaves the CompositeSubscription usable for the next view.
        subscriptions.clear();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private void initViews() {
        setupSpinningCircle();
        setupTimerPickers();
        setupRecyclerView();
    }

    private void setupSpinningCircle() {
        spinningCircleView.setCirclePaint(getResources().getColor(R.color.dashboard_appliance_on));
        spinningCircleView.setCircleBackPaint(getResources().getColor(R.color.dashboard_appliance_on_opcacity));
    }

    private void setupTimerPickers() {
        // The minute picker allows 0 to 60 and the second picker 0 to 59, so the longest timer
        // that can be picked is 60:59.
        kitchenTimerMinutePicker.setMinValue(0);
        kitchenTimerMinutePicker.setMaxValue(60);

        kitchenTimerSecondPicker.setMinValue(0);
        kitchenTimerSecondPicker.setMaxValue(59);
    }

    private void setupRecyclerView() {
        applianceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(applianceRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_scantocook_text));
        applianceRecyclerView.addItemDecoration(dividerItemDecoration);

        // One adapter instance is kept for the life of the view. applyResult attaches this same
        // instance again and fills it with steps.
        stepAdapter = new StepAdapter(getContext());
        stepAdapter.setPlaceholderEnabled(true);
        applianceRecyclerView.setAdapter(stepAdapter);
    }

    /**
     * The handler is created on the main looper the first time it is needed. turnOffRunnable then
     * runs 5000 ms later unless cancelTurnOffCheck removes it first.
     */
    private void scheduleTurnOffCheck() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.postDelayed(turnOffRunnable, 5000);
    }

    /**
     * Called from the waiting dialog's Cancel button and at the end of turnOffRunnable. It relies
     * on showTurnOffWaiting having created both the handler and turnOffWaitDialog.
     */
    private void cancelTurnOffCheck() {
        handler.removeCallbacks(turnOffRunnable);
        if (turnOffWaitDialog.isShowing()) {
            turnOffWaitDialog.dismiss();
        }
    }

    private void startKitchenTimer(int minute, int second) {
        // Ignore the case that the current timer and all params are 0.
        Dimensions dimesion = (Dimensions) StatusDecoder.decode(selectedJid,
                "0x5c19");
        // For example, if the appliance reports 0 and 0 and the request is (0, 0), nothing is
        // written and the text and pickers stay as they are.
        if (dimesion.width == 0 && dimesion.height == 0 && minute == 0 && second == 0) {
            return;
        }

        // The first write sends "00000000" to "0x5020". If setApplianceAttribute returns false,
        // the method stops before writing the duration.
        String applianceTypeParam = "00000000";

        boolean talked = ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                "0x5020", applianceTypeParam);
        if (!talked) {
            return;
        }

        // Set the number.
        String minuteSecondText = String.format(
                getString(R.string.fragment_microwave_main_minute_second_to_string_format), minute, second);
        // The duration goes out only after the first write succeeds. If either write fails, the
        // timer text and pickers are left unchanged.
        talked = ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                "0x5c19", minuteSecondText);

        if (!talked) {
            return;
        }

        // Show text in the timer text view.
        updateKitchenTimerText(minute, second, false);

        // Reset timer picker.
        kitchenTimerMinutePicker.setValue(0);
        kitchenTimerSecondPicker.setValue(0);
    }

    /**
     * An empty string hides the text view through setTextOrHide. For example, (0, 0, false) hides
     * the view, while (2, 5, false) or (0, 0, true) show the formatted time. Every call in this
     * file passes false.
     */
    private void updateKitchenTimerText(int minute, int second, boolean isActive) {
        String show = (minute == 0 && second == 0 && !isActive)
                ? "" : String.format(getString(R.string.fragment_microwave_main_kitchen_timer_format), minute, second);

        setTextOrHide(kitchenTimerText, show);
    }

    private void setKitchenTimerVisible(int visibility) {
        // The method does nothing when the picker is already in the requested state, so repeated
        // calls cause no switch or list changes.
        if (kitchenTimePickerContainer.getVisibility() != visibility) {
            kitchenTimePickerContainer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                applianceRecyclerView.setVisibility(View.GONE);

                // Timer is open. Set the switch on regardless of the timer state.
                setSwitchChecked(true);
            } else {
                applianceRecyclerView.setVisibility(View.VISIBLE);

                // Update switch on status whenever the timer closed.
                // Only query the timer mode when no timer duration is set.
                Dimensions dimensions = (Dimensions) StatusDecoder.decode(selectedJid,
                        "0x5c19");
                // The switch is synced from isKitchenTimerActive only when the decoded "0x5c19"
                // value has both fields at zero. Otherwise the switch keeps its current state.
                if (dimensions.width == 0 && dimensions.height == 0) {
                    setSwitchChecked(isKitchenTimerActive(selectedJid));
                }
            }
        }
    }

    /**
     * Skipping setChecked when the state already matches avoids firing onKitchenTimerSwitchChecked
     * for no change.
     */
    private void setSwitchChecked(boolean isChecked) {
        if (isChecked != kitchenTimerSwitch.isChecked())
            kitchenTimerSwitch.setChecked(isChecked);
    }

    private void setAdd30SecondsVisibility(int visibility) {
        if (add30SecondsBtn.getVisibility() != visibility) {
            add30SecondsBtn.setVisibility(visibility);
        }
    }

    /**
     * Reads the pinned flag of the decoded "0x5020" value. setKitchenTimerVisible uses it to
     * decide the switch state when no duration is set.
     */
    private boolean isKitchenTimerActive(String jid) {
        DeviceFlags timerMode = (DeviceFlags) StatusDecoder.decode(jid, "0x5020");
        return timerMode.pinned;
    }

    // Show turn off dialog.
    private void showTurnOffConfirm() {
        // The Yes button forwards to confirmCallback with POSITIVE so the tag check there opens
        // the waiting dialog. The No button only dismisses.
        if (turnOffConfirmDialog == null) {
            turnOffConfirmDialog = new WarningDialog(getActivity(), "", getString(R.string.popup_turn_off_microwave_title),
                    getString(R.string.popup_button_YES),
                    getString(R.string.popup_button_NO),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            dialog.dismiss();
                            confirmCallback.onClick(dialog, DialogAction.POSITIVE);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);

                            dialog.dismiss();
                        }
                    });
            // confirmCallback routes clicks by comparing dialog.getTag() with the confirm and waiting
            // tag strings, and the same tag resource is handed to the builder here.
            turnOffConfirmDialog.getBuilder().tag(getString(R.string.popup_turn_off_microwave_confirm_tag));
        }

        // Guards against showing the same dialog twice when the button is pressed while it is
        // already open.
        if (!turnOffConfirmDialog.isShowing()) {
            turnOffConfirmDialog.show();
        }
    }

    // Show waiting dialog.
    private void showTurnOffWaiting() {
        // The waiting dialog has a single button labelled Cancel. It routes to confirmCallback,
        // where the waiting tag leads to cancelTurnOffCheck.
        if (turnOffWaitDialog == null) {
            turnOffWaitDialog = new WarningDialog(getActivity(), "", getString(R.string.popup_turn_off_microwave_waiting_message),
                    getString(R.string.Cancel),
                    "",
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            dialog.dismiss();

                            confirmCallback.onClick(dialog, DialogAction.POSITIVE);
                        }
                    });
            turnOffWaitDialog.getBuilder().tag(getString(R.string.popup_turn_off_microwave_waiting_tag));
        }

        // The check is scheduled only when the dialog is not already showing, so each visible
        // waiting dialog has at most one pending turnOffRunnable posted from here.
        if (!turnOffWaitDialog.isShowing()) {
            scheduleTurnOffCheck();
            turnOffWaitDialog.show();
        }
    }

    // Runs after the waiting delay: writes the turn-off value and closes the waiting dialog.
    private Runnable turnOffRunnable = new Runnable() {
        @Override
        public void run() {
            // The value is the current "0x5c11" attribute with its first two characters dropped,
            // placed into a format string. The application context is used for that string, so
            // this line does not depend on the fragment being attached.
            String applianceTypeParam = String.format(
                    CafeApplication.getInstance().getString(R.string.fragment_microwave_main_turn_off_erd_format),
                    ApplianceRegistry.getInstance().getAttribute(selectedJid, "0x5c11").substring(2));
            ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                    "0x5c11", applianceTypeParam);
            // The screen may have been left during the wait; the write above still goes out.
            if (getView() == null) {
                return;
            }
            // Clears the kitchen timer (a no-op when it is already zero) and then closes the
            // waiting dialog. The runnable has already run, so removeCallbacks has nothing pending
            // to remove.
            startKitchenTimer(0, 0);
            cancelTurnOffCheck();
        }
    };

    /**
     * Handles clicks from both turn-off dialogs and branches on the dialog's tag string.
     */
    private MaterialDialog.SingleButtonCallback confirmCallback = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            String tag = dialog.getTag().toString();

            // Confirm dialog: a POSITIVE click moves on to the waiting dialog, and any other
            // action is ignored. The return keeps the waiting-tag check from running.
            if (tag.equals(getString(R.string.popup_turn_off_microwave_confirm_tag))) {
                if (which == DialogAction.POSITIVE) {
                    showTurnOffWaiting();
                }

                return;
            }

            // Waiting dialog: its button cancels the delayed write before it fires.
            if (tag.equals(getString(R.string.popup_turn_off_microwave_waiting_tag))) {
                cancelTurnOffCheck();
            }
        }
    };

    public void updateStatus() {
        // Decode the current cooking state first, to determine which texts to show.
        final TextRecord applianceTypeDecode = (TextRecord) StatusDecoder.decode(selectedJid,
                "0x5c11");
        // The spinner, the turn-off button and the recipe steps are updated before any early
        // return, so they always follow the latest decode, even in the off state.
        updateSpinner(applianceTypeDecode.title);
        updateTurnOffButton(applianceTypeDecode.title);
        boolean hasStep = loadRecipeSteps();

        // Titles are compared with localized string resources. Off is checked first, and a title
        // that matches none of the branches leaves the state texts unchanged.
        if (applianceTypeDecode.title.equals(getString(R.string.off))) {
            showOffState(getString(R.string.microwave_state_off));
            return;
        }

        // Loaded recipe steps take priority over the on, paused and completed texts. For example,
        // an "on" title with steps loaded shows the step title and power level instead of the
        // decoded subtitle.
        if (hasStep) {
            showPowerLevel(selectedJid, applianceTypeDecode.priority);
            return;
        }

        if (applianceTypeDecode.title.equals(getString(R.string.on))) {
            showStateWithPower(selectedJid, applianceTypeDecode.subtitle, applianceTypeDecode.priority);
            return;
        }

        // The paused state also checks the decoded description for an open door, which can raise a
        // dialog on each refresh made while paused.
        if (applianceTypeDecode.title.equals(getString(R.string.paused))) {
            showPausedState(selectedJid, applianceTypeDecode.subtitle, applianceTypeDecode.priority);
            handleDoorOpen(applianceTypeDecode.description);
            return;
        }

        if (applianceTypeDecode.title.equals(getString(R.string.completed))) {
            showCompletedState(applianceTypeDecode.subtitle, applianceTypeDecode.priority);
            return;
        }
    }

    /**
     * Only the "on" title keeps the circle spinning. The isSpinning guards keep it from restarting
     * or stopping again on every refresh.
     */
    private void updateSpinner(String text) {
        if (text.equals(getString(R.string.on))) {
            if (!spinningCircleView.isSpinning()) {
                spinningCircleView.startSpinning();
            }
        } else {
            if (spinningCircleView.isSpinning()) {
                spinningCircleView.stopSpinning();
            }
        }
    }

    /**
     * The button is shown only for the "on" and "paused" titles. Otherwise it becomes INVISIBLE,
     * so it still takes up its layout space.
     */
    private void updateTurnOffButton(String text) {
        if (text.isEmpty() || !(text.equals(getString(R.string.on)) || text.equals(getString(R.string.paused)))) {
            if (turnOffBtn.getVisibility() != View.INVISIBLE) {
                turnOffBtn.setVisibility(View.INVISIBLE);
            }

            return;
        }

        if (turnOffBtn.getVisibility() != View.VISIBLE) {
            turnOffBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result is passed as the add-30-seconds visibility in showStateWithPower. It is VISIBLE
     * only when the decoded "0x5c1a" value has ready set, and GONE for an empty id.
     */
    private int getSubStateVisibility(String jid) {
        if (!jid.isEmpty()) {
            BitFlags needPreheat = (BitFlags) StatusDecoder.decode(jid, "0x5c1a");
            if (needPreheat.ready) {
                return View.VISIBLE;
            } else {
                return View.GONE;
            }
        } else {
            return View.GONE;
        }
    }

    /**
     * Same pattern for the off state: the add-30 button is VISIBLE only when the decoded "0x5c14"
     * value has enabled set.
     */
    private int getOffStateVisibility(String jid) {
        if (!jid.isEmpty()) {
            BoolWrapper waiting = (BoolWrapper) StatusDecoder.decode(jid, "0x5c14");
            if (waiting.enabled) {
                return View.VISIBLE;
            } else {
                return View.GONE;
            }
        } else {
            return View.GONE;
        }
    }

    /**
     * The literal 4 equals View.INVISIBLE, so while a recipe step is shown the add-30 button is
     * hidden but keeps its space.
     */
    private void showPowerLevel(String jid, int level) {
        if (!jid.isEmpty()) {
            showStatusTexts("", "",
                    getString(R.string.scan_to_cook_step_main_title),
                    String.format(getString(R.string.fragment_microwave_main_power_level_format), level),
                    4);
        }
    }

    private void showStateWithPower(String jid, String state, int level) {
        if (!jid.isEmpty()) {
            showStatusTexts("", "",
                    state,
                    String.format(getString(R.string.fragment_microwave_main_power_level_format), level),
                    getSubStateVisibility(jid));
        }
    }

    /**
     * updateStatus passes the microwave_state_off string, so the add-30 visibility comes from
     * getOffStateVisibility; any other text would hide the button.
     */
    private void showOffState(String offState) {
        if (!offState.isEmpty()) {
            showStatusTexts("", "",
                    offState,
                    "", offState.equals(getString(R.string.microwave_state_off)) ? getOffStateVisibility(selectedJid) : View.GONE);
        }
    }

    /**
     * Shows a fixed paused string rather than the decoded subtitle, along with the power level,
     * and hides the add-30 button.
     */
    private void showPausedState(String jid, String state, int level) {
        if (!jid.isEmpty()) {
            showStatusTexts("", "",
                    getString(R.string.fragment_microwave_main_state_paused),
                    String.format(getString(R.string.fragment_microwave_main_power_level_format), level),
                    View.GONE);
        }
    }

    /**
     * Texts change only when the decoded subtitle is non-empty. The power level is cleared and the
     * add-30 button is hidden.
     */
    private void showCompletedState(String state, int level) {
        if (!state.isEmpty()) {
            showStatusTexts("", "",
                    getString(R.string.microwave_state_completed), "", View.GONE);
        }
    }

    /**
     * Compares the decoded description with the "open" string and asks the host activity to show
     * an OK-only message. It uses the activity reference set in onAttach.
     */
    private void handleDoorOpen(String enabled) {
        if (enabled.equals(getString(R.string.open))) {
            activity.showMessageDialog(getString(R.string.popup_door_open_microwave_title),
                    getString(R.string.popup_door_open_microwave_message), getString(R.string.popup_button_OK), null);
        }
    }

    /**
     * Every call in this file passes empty strings for both sub-state texts, so those two views
     * are hidden by setTextOrHide.
     */
    private void showStatusTexts(String microwaveSubState1, String microwaveSubState2, String microwaveMainState, String microwaveLevelText, int add30Visibility) {
        setTextOrHide(microwaveSubState1Text, microwaveSubState1);
        setTextOrHide(microwaveSubState2Text, microwaveSubState2);
        setTextOrHide(microwaveMainStateText, microwaveMainState);
        setTextOrHide(powerLevelText, microwaveLevelText);
        setAdd30SecondsVisibility(add30Visibility);
    }

    /**
     * Static, so it is shared by all instances. The updating callbacks set it to true, and
     * finishUpdate sets it from its first argument, which is false in every call here.
     */
    public static boolean updateInProgress = false;

    /**
     * mandatoryDialog is not checked, so an open mandatory dialog does not by itself stop the
     * update check.
     */
    private boolean hasPopupShowing() {
        return availableDialog != null || errorDialog != null || progressDialog != null;
    }

    /**
     * A null view or null text is ignored. Non-empty text shows the view and sets the text, while
     * empty text clears and hides the view only when it is VISIBLE, so an INVISIBLE view stays as
     * it is.
     */
    private void setTextOrHide(TextView target, String text) {
        if (target == null || text == null) {
            return;
        }
        if (!text.isEmpty()) {
            if (target.getVisibility() == View.GONE) {
                target.setVisibility(View.VISIBLE);
            }

            target.setText(text);
        } else {
            // Checking for VISIBLE first avoids re-laying out a view that is already hidden on
            // every refresh.
            if (target.getVisibility() == View.VISIBLE) {
                target.setText(null);
                target.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static fields shared by all instances of this fragment. A non-null field means that dialog
     * counts as open and blocks another of its kind until a dismiss method nulls it.
     */
    private static ActivityDialog progressDialog = null;
    private static LinkifyDialog errorDialog = null;
    private static LinkifyDialog mandatoryDialog = null;
    private static ButtonDialog availableDialog = null;

    /**
     * Posts to the UI thread, so callers can be on any thread. States match case-insensitively:
     * start and startApp use availableDialog, acmDoing and appDoing use progressDialog, mandatory
     * uses mandatoryDialog, and the three error states plus any other string, such as "done", use
     * errorDialog.
     */
    public void showUpdatePopup(final String state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (state.equalsIgnoreCase("start")) {
                        if (availableDialog == null) {
                            availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dismissPopups();
                                    // Dismissing first nulls the static fields, so the next check
                                    // does not see a stale dialog while the ACM update starts.
                                    OtaUpdater.getInstance().beginAcmUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissPopups();
                                    OtaUpdater.getInstance().snoozeUpdate();
                                }
                            });

                            availableDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("mandatory")) {
                        if (mandatoryDialog == null) {
                            mandatoryDialog = new LinkifyDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply, null);
                            mandatoryDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("startApp")) {
                        if (availableDialog == null) {
                            availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dismissPopups();
                                    OtaUpdater.getInstance().beginAppUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissPopups();
                                    OtaUpdater.getInstance().snoozeUpdate();
                                }
                            });
                            availableDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("acmError")) {
                        if (errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // ACM failure: finishUpdate(false, true, false, false) clears
                                    // only the ACM status and does not snooze.
                                    finishUpdate(false, true, false, false);
                                }
                            });

                            errorDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("imageError")) {
                        if (errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Image failure: finishUpdate(false, false, true, true) clears
                                    // the app status and snoozes the update. The writing-error
                                    // branch uses the same arguments.
                                    finishUpdate(false, false, true, true);
                                }
                            });

                            errorDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("writingError")) {
                        if (errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_oven_writing_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    finishUpdate(false, false, true, true);
                                }
                            });

                            errorDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("acmDoing")) {
                        if (progressDialog == null) {
                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_acm_updating_contents));
                            progressDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("appDoing")) {
                        // Unlike acmDoing, appDoing replaces an existing progress dialog with a
                        // new app-update one rather than keeping the first.
                        if (progressDialog == null) {
                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                            progressDialog.show();
                        } else {
                            dismissProgressDialog();
                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                            progressDialog.show();
                        }
                    } else {
                        if (errorDialog == null) {
                            dismissProgressDialog();

                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // The done dialog clears both the ACM and app statuses without
                                    // snoozing.
                                    finishUpdate(false, true, true, false);
                                }
                            });

                            errorDialog.show();
                        }
                    }
                } catch (Exception ex) {
                    // A dialog that failed to show is not on screen, so its field is cleared.
                    if (state.equalsIgnoreCase("start") || state.equalsIgnoreCase("startApp")) {
                        availableDialog = null;
                    } else if (state.equalsIgnoreCase("mandatory")) {
                        mandatoryDialog = null;
                    } else if (state.equalsIgnoreCase("acmDoing") || state.equalsIgnoreCase("appDoing")) {
                        progressDialog = null;
                    } else {
                        errorDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Clears only the available and mandatory dialogs. Error and progress dialogs have their own
     * dismiss methods.
     */
    public void dismissPopups() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            availableDialog = null;
        }

        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void clearPopupDialogs() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            availableDialog = null;
        }

        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    public void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Stops OTA callbacks, asks for a fresh cache, records the in-progress flag, then clears the
     * chosen statuses with empty strings. It optionally snoozes, refreshes the roster when
     * connected, and finally nulls errorDialog so hasPopupShowing can turn false.
     */
    private void finishUpdate(boolean in_progress, boolean acmError, boolean appError, boolean snoozeUpdate) {
        OtaUpdater.getInstance().unregisterListener();
        XmppManager.getInstance().requestCache(selectedJid);
        updateInProgress = in_progress;

        if (acmError) {
            ApplianceRegistry.getInstance().setAcmStatus(selectedJid, "");
        }

        if (appError) {
            ApplianceRegistry.getInstance().setAppStatus(selectedJid, "");
        }

        if (snoozeUpdate) {
            OtaUpdater.getInstance().snoozeUpdate();
        }

        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().updateRoster();
        }

        dismissErrorDialog();
    }

    /**
     * Reads the same "SelectedJid" extra as onCreate. It is called from onResume and from
     * xmppListener, each time only when no update dialog is counted as open.
     */
    private void requestUpdateCheck() {
        OtaUpdater.getInstance().start(getActivity().getIntent().getStringExtra("SelectedJid"));
    }

    /**
     * Maps each OTA event to a showUpdatePopup state. Forced ACM and no-update events do nothing,
     * an ACM failure is shown only while the app is in the foreground, and both updating events
     * also set updateInProgress.
     */
    private OtaCallback updateCallback = new OtaCallback() {
        @Override
        public void onAcmUpdateAvailable() {
            showUpdatePopup("start");
        }

        @Override
        public void onAcmForcedUpdate() {

        }

        @Override
        public void onAppUpdateAvailable() {
            showUpdatePopup("startApp");
        }

        @Override
        public void onAppNoUpdate() {

        }

        @Override
        public void onAcmUpdating() {
            showUpdatePopup("acmDoing");
            updateInProgress = true;
        }

        @Override
        public void onAppUpdating() {
            showUpdatePopup("appDoing");
            updateInProgress = true;
        }

        @Override
        public void onAcmSuccess() {
            showUpdatePopup("done");
        }

        @Override
        public void onAcmFail() {
            if (AppForegroundMonitor.getInstance().isForeground()) {
                showUpdatePopup("acmError");
            }
        }

        @Override
        public void onAppSuccess() {
            showUpdatePopup("done");
        }

        @Override
        public void onAppImageFail() {
            showUpdatePopup("imageError");
        }

        @Override
        public void onAppWritingFail() {
            showUpdatePopup("writingError");
        }
    };

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {
        }

        @Override
        public void onReceivedData(XmppDataResponse dataResponse) {
            // Only messages for the selected appliance count, and only when the URI contains
            // "cache" or the method is "publish" in any letter case.
            if (dataResponse.getJid().equals(selectedJid)
                    && (dataResponse.getUri().contains("cache")
                    || dataResponse.getMethod().toLowerCase().equals("publish"))) {
                if (dataResponse.getUri().contains("cache")) {
                }

                // Each matching message redraws the screen and, when no update dialog is counted
                // as open, starts another update check.
                updateStatus();
                if (!hasPopupShowing()) {
                    requestUpdateCheck();
                }
            }
        }
    };

    /**
     * Holds the program name of the current recipe and is passed to fetchRecipeSteps.
     * clearRecipeSteps empties it when no program is reported.
     */
    private String cacheKey = "";

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Setting executionSteps back to null makes the next active program start a new fetch instead
     * of only moving the highlight.
     */
    private void clearRecipeSteps() {
        cacheKey = "";
        stepAdapter.clearSteps();
        executionSteps = null;
    }

    /**
     * Returns true only when a program is active and steps are already loaded. On the first pass
     * it starts a fetch and returns false; applyResult then calls updateStatus again, and this
     * time the steps exist.
     */
    private boolean loadRecipeSteps() {
        boolean hasStep = false;

        final ProgramCodeSetting program = ProgramCodeSetting.forAppliance(selectedJid);
        // The program name must pass InputValidator.isNonZeroValue; otherwise the steps are
        // cleared and the list keeps its current visibility.
        if (InputValidator.isNonZeroValue(program.programName)) {
            cacheKey = program.programName;
            applianceRecyclerView.setVisibility(View.VISIBLE);

            if (executionSteps == null) {
                fetchRecipeSteps(cacheKey);
            } else {
                // durationCode is the step index in hex, like the rest of the ERD; it selects the
                // highlighted step.
                stepAdapter.selectedPosition = Integer.parseInt(program.durationCode, 16);
                stepAdapter.notifyDataSetChanged();
                // For example, a durationCode of "0a" highlights position 10. Returning true makes
                // updateStatus show the step title and power level.
                hasStep = true;
            }
        } else {
            clearRecipeSteps();
        }

        return hasStep;
    }

    private void fetchRecipeSteps(final String jid) {
        // Gets a bearer token and requests the recipe execution result for the given key. The
        // parameter is named jid, but loadRecipeSteps passes cacheKey.
        Subscription subscription = ModelInfoRepository.getBearerToken()
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchExecution((String) o);
                    }

                    private Observable<RecipeExecutionResult> fetchExecution(String authorization) {
                        return HttpManager.getInstance().getRecipeExecutionResult(authorization, jid);
                    }
                })
                .onErrorResumeNext(new Func1() {
                    @Override
                    public Object call(Object throwable) {
                        return fetchAfterError((Throwable) throwable);
                    }

                    private Observable<RecipeExecutionResult> fetchAfterError(Throwable throwable) {
                        // Only a 401 leads to one token refresh and a retried request; any other
                        // error is passed on unchanged. The handler applies once, so a 401 from
                        // the retried request goes straight to onError.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1() {
                                        @Override
                                        public Object call(Object o) {
                                            return fetchExecution((String) o);
                                        }

                                        private Observable<RecipeExecutionResult> fetchExecution(String authorization) {
                                            return HttpManager.getInstance().getRecipeExecutionResult(authorization, jid);
                                        }
                                    });
                        }

                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                        // The Observer runs on the main thread because of observeOn, so touching
                        // views here and in applyResult happens on the UI thread.
                        applianceRecyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only status codes 1000 and 401 lead anywhere; both replace this screen
                        // with another activity. Any other error is ignored and the list stays as
                        // it was.
                        int statusCode = HttpManager.getInstance().getStatusCode(e);

                        if (statusCode == 1000) {
                            // Certificate is no longer valid.
                            Intent reIntent = new Intent(getContext(), InvalidCertificateActivity.class);
                            startActivity(reIntent);

                            getActivity().finish();
                        } else if (statusCode == 401) {
                            // Token refresh failed. Force to log out.
                            Intent reIntent = new Intent(getContext(), WelcomeActivity.class);
                            startActivity(reIntent);

                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        applyResult((RecipeExecutionResult) o);
                    }

                    private void applyResult(RecipeExecutionResult result) {
                        applianceRecyclerView.setAdapter(stepAdapter);
                        stepAdapter.setSteps(result.execution.executionSteps);
                        // Storing the steps switches loadRecipeSteps from fetching to highlighting
                        // on later calls.
                        executionSteps = result.execution.executionSteps;
                        stepAdapter.selectedPosition = result.currentStepIndex;
                        stepAdapter.notifyDataSetChanged();

                        // This redraw runs loadRecipeSteps again, which overwrites
                        // selectedPosition with the parsed durationCode. The server's
                        // currentStepIndex is therefore only shown until that point.
                        updateStatus();
                    }
                });

        // Added to the composite so onDestroyView can cancel a fetch that is still in flight.
        subscriptions.add(subscription);
    }
}
