/*
 * Shows the power and burner state of the cooktop whose id arrives in the activity intent, and
 * drives the dialogs of the update flow run by OtaUpdater. onCreateView binds the views, clears
 * the stored attributes and requests a fresh cache; loadStatus then decodes two status attributes
 * through StatusDecoder and passes them to shouldShowPanel and updateBurners. While the fragment
 * is resumed, the XMPP listener reloads status on cache or publish messages and, when no dialog is
 * open, asks OtaUpdater for an update check. OtaUpdater events go through showPopup, which fills
 * one static dialog slot at a time. The dialog slots and updateInProgress are static, so every
 * instance shares them, and finishUpdate and the dismiss methods set them back to null.
 */
package com.ge.cafe.applianceUI.cooktop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.BurnerCircleView;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.PairValue;
import com.ge.cafe.appliance2.ZoneMap;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.ota.OtaCallback;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.systemUtility.AppForegroundMonitor;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;

public class CooktopMainFragment extends ScreenTrackingFragment {

    /**
     * ButterKnife.bind in onCreateView fills these six fields through
     * CooktopMainFragment_ViewBinding, and its unbind() sets them back to null.
     */
    @BindView(R.id.label_cooktop_status)
    TextView labelCooktopStauts;
    @BindView(R.id.cooktopPanel)
    RelativeLayout cooktopPanel;
    @BindView(R.id.layoutCooktopTitlebar)
    RelativeLayout layoutCooktopTitleBar;
    @BindView(R.id.textNotice)
    TextView textNotice;
    @BindView(R.id.layoutCooktopPanel)
    RelativeLayout layoutCooktopPanel;
    @BindView(R.id.progressArea)
    RelativeLayout progressArea;

    /**
     * Every registry, cache and OtaUpdater call in this class uses this id, so it must be set in
     * onCreateView before any of them run.
     */
    private String jid = "";

    /**
     * Set to true by the two updating callbacks and reset by finishUpdate to its first argument,
     * which is false in every shown call.
     */
    public static boolean updateInProgress = false;

    /**
     * A non-null slot means that dialog is open: showPopup skips an action whose slot is taken,
     * and refreshIfNoDialog checks three of these slots (not mandatoryDialog).
     */
    private static ButtonDialog availablePopup = null;
    private static LinkifyDialog errorDialog = null;
    private static LinkifyDialog mandatoryDialog = null;
    private static ActivityDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_cooktop_main, container, false);
        // Binding has to happen before loadStatus, which reads the bound views.
        ButterKnife.bind(this, mainView);

        jid = getActivity().getIntent().getStringExtra("SelectedJid");
        getActivity().setTitle(ApplianceRegistry.getInstance().getApplianceType(jid));

        // The stored attributes are cleared before the cache request, so the values loaded later
        // come from the new response and not from an earlier session.
        ApplianceRegistry.getInstance().clearAttributes(jid);
        XmppManager.getInstance().requestCache(jid);

        // Passing false leaves progressArea as the layout set it; the listener passes true once
        // data arrives.
        loadStatus(false);

        return mainView;
    }

    /**
     * When refreshOnly is true, progressArea is hidden because data has arrived. Both paths decode
     * the power pair and the zone map and redraw from them; the casts require StatusDecoder to
     * return those types for these two keys.
     */
    private void loadStatus(boolean refreshOnly){
        if(refreshOnly){
            progressArea.setVisibility(View.GONE);
        }

        PairValue power = (PairValue) StatusDecoder.decode(jid, "0x551c");
        ZoneMap zoneMap = (ZoneMap) StatusDecoder.decode(jid, "0x5520");

        // The boolean from shouldShowPanel is not used here, so updateBurners runs even while the
        // panel is hidden.
        shouldShowPanel(power, zoneMap);
        updateBurners(zoneMap);
    }

    private void updateBurners(ZoneMap zoneMap) {
        // The label reads on only when zoneMask is exactly 0x01; a mask of 0x03 or 0x00, for
        // example, reads off.
        if(zoneMap.zoneMask == 0x01){
            labelCooktopStauts.setTextColor(getResources().getColor(R.color.colorOvensPrimary));
            labelCooktopStauts.setText(getString(R.string.on));
        } else {
            labelCooktopStauts.setTextColor(getResources().getColor(R.color.colorDivider));
            labelCooktopStauts.setText(getString(R.string.off));
        }

        // The six burner views are looked up again on every refresh, inside cooktopPanel.
        BurnerCircleView leftFrontBurner = (BurnerCircleView)cooktopPanel.findViewById(R.id.LeftFrontBurner);
        BurnerCircleView leftRearBurner = (BurnerCircleView)cooktopPanel.findViewById(R.id.LeftRearBurner);
        BurnerCircleView centerFrontBurner = (BurnerCircleView)cooktopPanel.findViewById(R.id.CenterFrontBurner);
        BurnerCircleView centerRearBurner = (BurnerCircleView)cooktopPanel.findViewById(R.id.CenterRearBurner);
        BurnerCircleView rightFrontBurner = (BurnerCircleView)cooktopPanel.findViewById(R.id.RightFrontBurner);
        BurnerCircleView rightRearBurner = (BurnerCircleView)cooktopPanel.findViewById(R.id.RightRearBurner);

        // With fewer than six zone entries only the label changes. With six or more, all six keys
        // below are read, and bit0 is read on the two centre entries, so those keys must be
        // present.
        if(zoneMap.zones.size() >= 6){
            // The centre column is shown if either centre zone has bit0 set; the side spacers then
            // take weight 0.9 each. When it is hidden they take 1.5 each, so they widen into the
            // space the column left.
            if(zoneMap.zones.get("centerFront").bit0 || zoneMap.zones.get("centerRear").bit0){
                cooktopPanel.findViewById(R.id.LayoutCenterBurner).setVisibility(View.VISIBLE);
                cooktopPanel.findViewById(R.id.leftSpace).
                        setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, shownSpaceWeight));
                cooktopPanel.findViewById(R.id.rightSpace).
                        setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, shownSpaceWeight));
            } else {
                cooktopPanel.findViewById(R.id.LayoutCenterBurner).setVisibility(View.GONE);
                cooktopPanel.findViewById(R.id.leftSpace).
                        setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, hiddenSpaceWeight));
                cooktopPanel.findViewById(R.id.rightSpace).
                        setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, hiddenSpaceWeight));
            }

            leftFrontBurner.setData(zoneMap.zones.get("leftFront"));
            leftRearBurner.setData(zoneMap.zones.get("leftRear"));
            centerFrontBurner.setData(zoneMap.zones.get("centerFront"));
            centerRearBurner.setData(zoneMap.zones.get("centerRear"));
            rightFrontBurner.setData(zoneMap.zones.get("rightFront"));
            rightRearBurner.setData(zoneMap.zones.get("rightRear"));

            // Redraws the panel after all six burners have received their data.
            cooktopPanel.invalidate();
        }
    }

    /**
     * Returns true only when power is non-zero and the mask is not 0xff. Zero power hides the
     * title bar and the panel, while a 0xff mask swaps the panel for the notice. Otherwise the
     * title bar and the panel are shown again, and the notice hidden.
     */
    private boolean shouldShowPanel(PairValue power, ZoneMap zoneMap){
        // Branch order matters: zero power is checked first, so with power 0 and mask 0xff the
        // notice keeps whatever visibility it had.
        if(power.primaryValue == 0){
            layoutCooktopTitleBar.setVisibility(View.GONE);
            cooktopPanel.setVisibility(View.GONE);
        }else if(zoneMap.zoneMask == 0xff){
            cooktopPanel.setVisibility(View.GONE);
            textNotice.setVisibility(View.VISIBLE);
        }else {
            layoutCooktopTitleBar.setVisibility(View.VISIBLE);
            cooktopPanel.setVisibility(View.VISIBLE);
            textNotice.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The XMPP listener is added on each resume and removed in onPause, so status messages are
     * handled only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host activity to be an ApplianceMainActivity.
        ApplianceMainActivity ameActivity = (ApplianceMainActivity)getActivity();
        ameActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        ameActivity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);

        // Update listener
        XmppManager.getInstance().addListener(xmppListener);
        OtaUpdater.getInstance().setCallback(updateListener);

        // The cache is requested only while connected, but loadStatus runs either way on whatever
        // the registry holds.
        if(XmppManager.getInstance().isConnected())
            XmppManager.getInstance().requestCache(jid);
        loadStatus(false);
    }

    /**
     * An update check starts only when none of the three checked slots is open, so messages that
     * arrive while a dialog is showing start no new check.
     */
    private void refreshIfNoDialog() {
        if (availablePopup == null && errorDialog == null && progressDialog == null)
            requestUpdateCheck();
    }

    /**
     * Any exception from start is caught and dropped, so a failed check shows no dialog.
     */
    private void requestUpdateCheck() {
        try {
            OtaUpdater.getInstance().start(jid);
        }catch(Exception e){}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The slots are static, so they are dismissed and nulled here; otherwise a later instance
        // would still see them as open.
        dismissPopups();
        dismissErrorDialog();
        dismissProgress();

        // Update listener
        OtaUpdater.getInstance().unregisterListener();
    }

    /**
     * Only the XMPP listener is removed here; the OTA callback stays set until onDestroy or
     * finishUpdate unregisters it.
     */
    @Override
    public void onPause() {
        super.onPause();

        XmppManager.getInstance().removeListener(xmppListener);
    }

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> arrayList) {

        }

        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            // Only messages whose URI contains "cache", or whose method is "publish" in any letter
            // case, trigger a check and a reload.
            if (xmppDataResponse.getUri().contains("cache") || xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
                // The update check comes before the reload, and passing true to loadStatus hides
                // progressArea.
                refreshIfNoDialog();
                loadStatus(true);
            }
        }
    };

    // Update listener
    private OtaCallback updateListener = new OtaCallback() {
        @Override
        public void onAcmUpdateAvailable() {
            showPopup("start");
        }

        @Override
        public void onAcmForcedUpdate() {
        }

        @Override
        public void onAppUpdateAvailable() {
            showPopup("startApp");
        }

        @Override
        public void onAcmUpdating() {
            // The two updating events set updateInProgress only after they ask for the progress
            // dialog.
            showPopup("acmDoing");
            updateInProgress = true;
        }

        @Override
        public void onAppUpdating() {
            showPopup("appDoing");
            updateInProgress = true;
        }

        @Override
        public void onAcmSuccess() {
            // "done" matches no named branch in showPopup, so it falls to the last branch, which
            // shows the completion dialog.
            showPopup("done");
        }

        @Override
        public void onAcmFail() {
            // The failure dialog for this event appears only while AppForegroundMonitor reports
            // the app in the foreground.
            if (AppForegroundMonitor.getInstance().isForeground()) {
                showPopup("acmError");
            }
        }

        @Override
        public void onAppSuccess() {
            showPopup("done");
        }

        @Override
        public void onAppNoUpdate() {

        }

        @Override
        public void onAppImageFail() {
            showPopup("imageError");
        }

        @Override
        public void onAppWritingFail() {
            showPopup("writingError");
        }
    };

    /**
     * The work is posted to the UI thread because Android dialogs have to be shown from it.
     * Actions that match no named branch, such as "done", show the completion dialog, and any
     * exception inside is caught and dropped.
     */
    public void showPopup(final String action) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (action.equalsIgnoreCase("start")) {

                        // "start" and "startApp" share availablePopup, so whichever arrives first
                        // is shown and the other is skipped until that popup is dismissed.
                        if (availablePopup == null) {
                            availablePopup = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply,
                                    R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Apply dismisses the popup and then begins the update; Later
                                    // dismisses it and snoozes.
                                    dismissPopups();
                                    OtaUpdater.getInstance().beginAcmUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissPopups();
                                    OtaUpdater.getInstance().snoozeUpdate();
                                }
                            });
                            availablePopup.show();
                        }
                    } else if (action.equalsIgnoreCase("mandatory")) {
                        if (mandatoryDialog == null) {
                            mandatoryDialog = new LinkifyDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply,
                                    null);
                            mandatoryDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("startApp")) {

                        if (availablePopup == null) {
                            availablePopup = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents, R.string.popup_button_apply,
                                    R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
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
                            availablePopup.show();
                        }


                    } else if (action.equalsIgnoreCase("acmError")) {
                        if (errorDialog == null) {
                            // The progress dialog is closed first, so the error replaces it
                            // instead of stacking on it.
                            dismissProgress();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents, R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // For this failure only the first status is cleared: no app
                                    // status and no snooze.
                                    finishUpdate(false, true, false, false);
                                }
                            });
                            errorDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("imageError")) {
                        if (errorDialog == null) {
                            dismissProgress();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // For image and writing failures the app status is cleared and
                                    // the update snoozed.
                                    finishUpdate(false, false, true, true);
                                }
                            });
                            errorDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("writingError")) {
                        if (errorDialog == null) {
                            dismissProgress();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_oven_writing_fail_contents, R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    finishUpdate(false, false, true, true);
                                }
                            });
                            errorDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("acmDoing")) {
                        // The two progress actions share one slot, so only one progress dialog can
                        // be open.
                        if (progressDialog == null) {
                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating),
                                    getActivity().getString(R.string.popup_acm_updating_contents));
                            progressDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("appDoing")) {
                        if (progressDialog == null) {
                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating),
                                    getActivity().getString(R.string.popup_app_updating_contents));
                            progressDialog.show();
                        }
                    } else {
                        // Errors and completion share errorDialog, so while any of them is open
                        // the others are skipped.
                        if (errorDialog == null) {
                            dismissProgress();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Completion clears both statuses and does not snooze.
                                    finishUpdate(false, true, true, false);
                                }
                            });
                            errorDialog.show();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Nulling each slot after dismiss reopens it for showPopup and refreshIfNoDialog.
     */
    public void dismissPopups() {
        if (availablePopup != null) {
            availablePopup.dismiss();
            availablePopup = null;
        }

        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * The OTA callback is unregistered first, so this fragment gets no further update popups until
     * onResume() sets the callback again. Passing "" clears a status, and the roster is refreshed only
     * while connected.
     */
    private void finishUpdate(boolean inProgress, boolean clearAcmStatus, boolean clearAppStatus, boolean snooze) {
        OtaUpdater.getInstance().unregisterListener();

        // Every caller in this class passes false, so after any error or completion this resets to
        // false.
        updateInProgress = inProgress;

        if (clearAcmStatus)
            ApplianceRegistry.getInstance().setAcmStatus(jid, "");

        if (clearAppStatus)
            ApplianceRegistry.getInstance().setAppStatus(jid, "");

        if (snooze)
            OtaUpdater.getInstance().snoozeUpdate();

        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().updateRoster();
        }

        // The error dialog is dismissed last; each caller is a button on that dialog, and freeing
        // the slot lets a later error or completion show.
        dismissErrorDialog();
    }

    /**
     * Spacer weights used by updateBurners: 1.5 when the centre burner column is hidden and 0.9
     * when it is shown.
     */
    private final float hiddenSpaceWeight = (float)1.5;
    private final float shownSpaceWeight = (float)0.9;
}
