/*
 * Shows a dishwasher's nickname, model, serial and two version strings from ApplianceRegistry,
 * keyed by the SelectedJid intent extra, and handles nickname edits, over-the-air updates and
 * removal. Nickname edits and removal use the same token flow: fetch a bearer token, call
 * HttpManager, and on a 401 refresh the token and retry once, with results handled on the main
 * thread. OtaUpdater reports progress through updateListener, whose non-empty callbacks pass a
 * state string to showStateDialog. The result dialogs call applyUpdateResult, which clears
 * registry statuses and detaches the listener. Dialog fields also act as flags: a non-null field
 * means that dialog is up, and the dismiss methods reset them to null.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.ConfirmDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.ota.OtaCallback;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.systemUtility.AppForegroundMonitor;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppManager;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class DishwasherProductInfoFragment extends ScreenTrackingFragment {
    private TextView applianceTypeText = null;
    private TextView nicknameText = null;

    private TextView modelNumberText = null;
    private TextView serialNumberText = null;
    private TextView softwareVersionText = null;
    private TextView wifiModuleVersionText = null;

    /**
     * Shared by the "start" and "startApp" states, so only one update-available prompt exists at a
     * time; showStateDialog creates none while this is non-null.
     */
    private Dialog updateDialog = null;
    /**
     * Holds whichever result dialog is showing, failure or success alike, and blocks a second
     * result dialog until dismissFailDialog clears it.
     */
    private LinkifyDialog failDialog = null;
    private LinkifyDialog mandatoryDialog = null;
    private LinkifyDialog noUpdateDialog = null;
    /**
     * Replaced on every updating state and closed by dismissProgress before any result dialog is
     * built.
     */
    private ActivityDialog progressDialog = null;
    private ConfirmDialog nicknameDialog = null;
    private ButtonDialog removeDialog;

    /**
     * The name to restore if the server rejects an edit; the empty string means no edit is waiting
     * to be rolled back.
     */
    private String previousNickname = "";
    private String newNickname = "";
    /**
     * Read from the SelectedJid extra in onCreateView; updateNicknameOnServer derives the server
     * id from it.
     */
    private String applianceJid = "";

    /**
     * Binds the labels, fills them, and wires the edit, update and remove buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //retrieve passed in values
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");

        // The OTA callback is registered here and unregistered in onDestroy() and in applyUpdateResult().
        View rootView = inflater.inflate(R.layout.fragment_dishwasher_product_info, container, false);

        // Register as an Update Listener
        OtaUpdater.getInstance().setCallback(updateListener);

        /* Add the appliance information and set the text from the dynamic data */
        applianceTypeText = (TextView) rootView.findViewById(R.id.textApplianceType);
        nicknameText = (TextView) rootView.findViewById(R.id.textNickName);

        modelNumberText = (TextView) rootView.findViewById(R.id.textModelNumber);
        serialNumberText = (TextView) rootView.findViewById(R.id.textSerialNumber);
        softwareVersionText = (TextView) rootView.findViewById(R.id.textSoftwareVersion);
        wifiModuleVersionText = (TextView) rootView.findViewById(R.id.textWiFiModuleVersion);

        // Must follow the findViewById calls above, because it writes straight into these label
        // fields.
        refreshApplianceInfo();

        // The type label comes from a fixed string resource, not from the registry.
        applianceTypeText.setText(getString(R.string.popup_edit_nickname_input_hint_dishwasher));

        ImageView btnEditNickname = (ImageView) rootView.findViewById(R.id.btnEditNickname);
        btnEditNickname.setClickable(true);
        btnEditNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text pre-fills the input, so the user edits what is currently shown.
                String currentNickname = nicknameText.getText().toString();
                nicknameDialog = new ConfirmDialog(getActivity(), R.string.popup_edit_nickname, R.string.popup_edit_nickname_contents,
                                                    20, 0, R.string.popup_button_OK, R.string.popup_edit_dishwasher_nickname_input_hint,
                                                    currentNickname, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {

                            // The rollback name is captured only when none is pending.
                            // previousNickname is reset to "" only on server success, so after one
                            // or more unconfirmed edits a failure restores the name shown before
                            // the first of them.
                            if (previousNickname == "") {
                                previousNickname = nicknameText.getText().toString();
                            }

                            saveNickname(String.valueOf(input));
                        }
                    });
                nicknameDialog.show();
            }
        });


        Button swUpdateBtn = (Button) rootView.findViewById(R.id.btnSoftwareUpdate);
        swUpdateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // applyUpdateResult unregisters the listener when a run ends. Clearing state and
                // setting the callback again here makes a later run's progress reach
                // updateListener.
                OtaUpdater.getInstance().clearUpdateState();
                OtaUpdater.getInstance().setCallback(updateListener);
                startSoftwareUpdate();
            }
        });

        Button removeBtn = (Button) rootView.findViewById(R.id.btnRemoveAppliance);

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls removeAppliance, which closes this dialog before the server
                // delete starts.
                removeDialog = new ButtonDialog(getActivity(), R.string.popup_remove_washer, R.string.popup_remove_contents_washer, R
                        .string.popup_remove_yes, R.string.popup_remove_no, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        removeAppliance();
                    }

                });
                removeDialog.show();
            }
        });

        return rootView;
    }

    /**
     * The new name is applied locally (registry, label, navigation menu) before the server call.
     * updateNicknameOnServer restores the label and registry if that call fails.
     */
    private void saveNickname(String nickname) {

        newNickname = nickname;

        // Read again from the intent; it is the same extra that filled applianceJid.
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        ApplianceRegistry.getInstance().setApplianceType(jid, newNickname);
        nicknameText.setText(newNickname);

        // The drawer entry is renamed by jid so it matches the new label.
        NavigationMenu.getInstance().setNameByJid(jid, newNickname);
        ((ApplianceMainActivity)getActivity()).toggleDrawer();

        updateNicknameOnServer(newNickname);
    }

    /**
     * Sends the name for the id derived from applianceJid. Success clears previousNickname;
     * failure rolls the label and registry back and, for code 1000 or 401, opens the certificate
     * or sign-in screen.
     */
    private void updateNicknameOnServer(final String nickname){

        XmppManager man = XmppManager.getInstance();
        final String prefix = man.getXmppServerAddressWithPrefixAt();
        // The server id is the jid with the XMPP server prefix and "/wildcat" removed: a jid of
        // the form X + prefix + "/wildcat" gives X. replace removes every occurrence, not only a
        // trailing one.
        final String applianceId = applianceJid.replace(prefix, "").replace("/wildcat", "");

        // A 401 from the first attempt triggers one token refresh and a single retry; a failure of
        // the retry, or any other error, goes to onError. Network work runs on the io scheduler
        // and the Observer runs on the main thread, so it may touch views.
        ModelInfoRepository.getBearerToken()
            .flatMap(token -> HttpManager.getInstance().changeNickname(token, applianceId, nickname))
            .onErrorResumeNext(error -> HttpManager.getInstance().getStatusCode(error) == 401
                    ? ModelInfoRepository.refreshToken()
                        .flatMap(newToken -> HttpManager.getInstance().changeNickname(newToken, applianceId, nickname))
                    : Observable.error(error))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                    // getStatusCode maps the Throwable to a code. Only 1000 and 401 lead to
                    // another screen; other codes just roll back.
                    int statusCode = HttpManager.getInstance().getStatusCode(e);

                    // The rollback runs before the activity check, so the registry is restored
                    // even when the fragment is no longer attached.
                    nicknameText.setText(previousNickname);
                    ApplianceRegistry.getInstance().setApplianceType(applianceJid, previousNickname);
                    // Without an activity there is no context to build the next screen's intent
                    // from.
                    if (DishwasherProductInfoFragment.this.getActivity() == null) {
                        return;
                    }
                    if (statusCode == 1000) {

                        Intent certificateIntent = new Intent(DishwasherProductInfoFragment.this.getActivity(), InvalidCertificateActivity.class);
                        DishwasherProductInfoFragment.this.startActivity(certificateIntent);
                    }
                    else  if (statusCode == 401) {

                        // The request still failed with 401 after the one token refresh, so the
                        // user is sent to sign in again.
                        Intent loginIntent = new Intent(DishwasherProductInfoFragment.this.getActivity(), WelcomeActivity.class);
                        DishwasherProductInfoFragment.this.startActivity(loginIntent);
                    }
                }

                // Ends the pending edit, so the next edit captures the label shown at that moment
                // as its rollback value.
                public void onSuccess(Void result) {
                    previousNickname = "";

                }

                @Override
                public void onNext(Void aVoid) {
                    // onSuccess is not an Observer method; only this onNext calls it.
                    onSuccess(aVoid);
                }
            });
    }

    /**
     * Reads each field from ApplianceRegistry for the SelectedJid and shows a placeholder when a
     * value is null or empty. It runs again after a successful update, so the labels reflect the
     * registry at that point.
     */
    private void refreshApplianceInfo() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        // Nick Name
        String defaultNickname = getString(R.string.default_nickname_dishwasher);
        String curNickname = ApplianceRegistry.getInstance().getApplianceType(jid);
        // A missing or empty nickname is replaced by the default on screen and written back, so
        // the registry and the label agree.
        if (curNickname == null) {
            nicknameText.setText(defaultNickname);
            ApplianceRegistry.getInstance().setApplianceType(jid, defaultNickname);
        }
        else if (!curNickname.equals("")) {
            nicknameText.setText(curNickname);
        }
        else {
            nicknameText.setText(defaultNickname);
            ApplianceRegistry.getInstance().setApplianceType(jid, defaultNickname);
        }

        // Model Name
        String modelNumber = ApplianceRegistry.getInstance().getSerialNumber(jid);
        if (modelNumber == null) {
            modelNumberText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }
        else if (!modelNumber.equals("")){
            modelNumberText.setText(modelNumber);
        }
        else {
            modelNumberText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        // Serial Number
        String serialNumber = ApplianceRegistry.getInstance().getModelNumber(jid);
        if (serialNumber == null) {
            serialNumberText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }
        else if (!serialNumber.equals("")){
            serialNumberText.setText(serialNumber);
        }
        else {
            serialNumberText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        // Appliance software version
        String softwareVersionNumber = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(jid, "0x0103"), ".");
        // Null and empty show the undefined placeholder. Anything else is treated as a dotted list
        // with one extra trailing separator: "2.4.1." becomes "2.4.1".
        if (softwareVersionNumber == null) {
            softwareVersionText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }
        else if (!softwareVersionNumber.equals("")) {
            softwareVersionNumber = softwareVersionNumber.substring(0, softwareVersionNumber.length() - 1); //truncate trailing '.'
            softwareVersionText.setText(softwareVersionNumber);
        }
        else {
            softwareVersionText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        // WiFi Module software version
        String wifiModuleVersionNumber = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(jid, "0x0100"), ".");
        // Handled the same way as the software version: "3.0.7." is shown as "3.0.7".
        if (wifiModuleVersionNumber == null) {
            wifiModuleVersionText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }
        else if (!wifiModuleVersionNumber.equals("")) {
            wifiModuleVersionNumber = wifiModuleVersionNumber.substring(0, wifiModuleVersionNumber.length() - 1); //truncate trailing '.'
            wifiModuleVersionText.setText(wifiModuleVersionNumber);
        }
        else {
            wifiModuleVersionText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }
    }

    /**
     * Only starts the check; results arrive later through updateListener, not as a return value.
     */
    private void startSoftwareUpdate() {
        OtaUpdater updater = OtaUpdater.getInstance();
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        updater.start(jid);
    }

    /**
     * Maps a state string, compared case-insensitively, to a dialog. Any string no branch matches,
     * such as "done", reaches the final success dialog. Most branches build their dialog only when
     * its field is null, so repeated callbacks do not stack copies. Any exception thrown while
     * building or showing a dialog is caught and dropped.
     */
    public void showStateDialog(String dialogState){
        try {
            if (dialogState.equalsIgnoreCase("start")) {
                if (updateDialog == null) {
                    updateDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R
                            .string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // dismissDialogs closes this prompt and sets updateDialog to null, so
                            // a later "start" or "startApp" can prompt again.
                            dismissDialogs();
                            //Apply for update
                            OtaUpdater.getInstance().beginAcmUpdate();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Later also closes the prompt and nulls the field before snoozeUpdate
                            // is called.
                            dismissDialogs();
                            //Snooze for update
                            OtaUpdater.getInstance().snoozeUpdate();
                        }
                    });
                    updateDialog.show();
                }


            } else if (dialogState.equalsIgnoreCase("mandatory")) {
                if (mandatoryDialog == null) {
                    // No callback is passed, and only dismissDialogs clears this field.
                    mandatoryDialog = new LinkifyDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R
                            .string.popup_button_apply, null);
                    mandatoryDialog.show();
                }
            }
            else if (dialogState.equalsIgnoreCase("startApp")) {
                if (updateDialog == null) {
                    updateDialog = new ButtonDialog(getActivity(), R.string.popup_available,
                                                    R.string.popup_available_appliance_contents,
                                                    R.string.popup_button_apply,
                                                    R.string.popup_button_later, new MaterialDialog.ButtonCallback () {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissDialogs();
                            //Apply for update
                            OtaUpdater.getInstance().beginAppUpdate();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dismissDialogs();
                            //Snooze for update
                            OtaUpdater.getInstance().snoozeUpdate();
                        }
                    });
                    updateDialog.show();
                }
            }

            else if (dialogState.equalsIgnoreCase("acmError")) {
                if (failDialog == null) {
                    // Closes the updating dialog so it does not stay open once the run has ended.
                    dismissProgress();
                    failDialog = new LinkifyDialog(getActivity(), R.string.popup_fail,
                                                    R.string.popup_acm_error_contents,
                                                    R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // An ACM failure clears only the ACM status and does not
                                    // snooze.
                                    applyUpdateResult(true, false, false);
                                }
                            });

                    failDialog.show();
                }
            }

            else if (dialogState.equalsIgnoreCase("imageError")) {
                if (failDialog == null) {
                    dismissProgress();
                    failDialog = new LinkifyDialog(getActivity(), R.string.popup_fail,
                                                    R.string.popup_fail_contents,
                                                    R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Image and write failures clear the app status and call
                                    // snoozeUpdate, but leave the ACM status alone.
                                    applyUpdateResult(false, true, true);
                                }
                            });
                    failDialog.show();
                }
            }

            else if (dialogState.equalsIgnoreCase("writingError")) {
                if (failDialog == null) {
                    dismissProgress();
                    failDialog = new LinkifyDialog(getActivity(), R.string.popup_fail,
                                                    R.string.popup_fail_contents,
                                                    R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    applyUpdateResult(false, true, true);
                                }
                            });
                    failDialog.show();
                }
            }


            // Updating...
            else if (dialogState.equalsIgnoreCase("acmDoing")) {
                // No null guard: each call closes any held progress dialog and shows a new one.
                dismissProgress();
                progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating),
                                                        getActivity().getString(R.string.popup_acm_updating_contents));

                progressDialog.show();
            }

            else if (dialogState.equalsIgnoreCase("appDoing")) {
                dismissProgress();
                progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating),
                                                        getActivity().getString(R.string.popup_app_updating_contents));

                progressDialog.show();
            }

            else if (dialogState.equalsIgnoreCase("noUpdate")) {
                if (noUpdateDialog == null) {
                    noUpdateDialog = new LinkifyDialog(getActivity(), R.string.popup_noupdate,
                                                        R.string.popup_noupdate_contents,
                                                        R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Dismissing and nulling here lets a later "noUpdate" show the
                                    // dialog again.
                                    noUpdateDialog.dismiss();
                                    noUpdateDialog = null;
                                }
                            });
                    noUpdateDialog.show();
                }
            }

            else {
                // Reached for "done" from both success callbacks and for any unmatched state. It
                // uses failDialog, so a pending failure dialog suppresses it, and it suppresses a
                // failure dialog in turn.
                if (failDialog == null) {
                    dismissProgress();
                    failDialog = new LinkifyDialog(getActivity(), R.string.popup_done,
                                                    R.string.popup_done_contents,
                                                    R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Success clears both the ACM and the app status, without
                                    // snoozing.
                                    applyUpdateResult(true, true, false);
                                }
                            });
                    failDialog.show();
                }
            }

        }
        catch (Exception e) {
        }
    }

    /**
     * Closes only the prompt dialogs. failDialog and progressDialog have their own dismiss
     * methods, so an open result or progress dialog survives this call.
     */
    public void dismissDialogs() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }

        if (noUpdateDialog != null) {
            noUpdateDialog.dismiss();
            noUpdateDialog = null;
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregister as an Update Listener
        super.onDestroy();
        OtaUpdater.getInstance().unregisterListener();
    }

    /**
     * Each callback passes a fixed state string to showStateDialog; onAcmForcedUpdate is the only
     * one with no effect.
     */
    private OtaCallback updateListener = new OtaCallback() {
        @Override
        public void onAcmUpdateAvailable() {
            showStateDialog("start");
        }

        @Override
        public void onAcmUpdating() {
            showStateDialog("acmDoing");
        }

        @Override
        public void onAppUpdating() {
            showStateDialog("appDoing");
        }

        @Override
        public void onAppUpdateAvailable() {
            showStateDialog("startApp");
        }

        @Override
        public void onAcmSuccess() {
            showStateDialog("done");
            // Runs after the dialog is shown and reloads the labels from the registry.
            refreshApplianceInfo();
        }

        @Override
        public void onAcmFail() {
            // In the background an ACM failure shows no dialog. Because applyUpdateResult runs
            // only from that dialog's button, the statuses are then left as they were.
            if (!AppForegroundMonitor.getInstance().isForeground()) {
                return;
            }
            showStateDialog("acmError");
        }

        @Override
        public void onAppSuccess() {
            // This is handled the same way as onAcmSuccess.
            showStateDialog("done");
            refreshApplianceInfo();
        }

        @Override
        public void onAppImageFail() {
            showStateDialog("imageError");
        }

        @Override
        public void onAppWritingFail() {
            showStateDialog("writingError");
        }

        @Override
        public void onAcmForcedUpdate() {
        }

        @Override
        public void onAppNoUpdate() {
            showStateDialog("noUpdate");
        }
    };

    public void dismissFailDialog() {
        if (failDialog != null) {
            failDialog.dismiss();
            failDialog = null;
        }
    }

    public void removeAppliance() {
        // The confirm dialog closes before the progress dialog opens.
        dismissRemoveDialog();

        deleteApplianceOnServer();
    }

    /**
     * Shows a progress dialog, then deletes the appliance on the server. On completion it removes
     * the appliance from the registry and restarts at the dashboard. On error it closes the dialog
     * and, for code 1000 or 401, opens the certificate or sign-in screen.
     */
    private void deleteApplianceOnServer(){

        // A local dialog, separate from the progressDialog field: the observer captures it, and
        // dismissProgress never touches it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.removing));
        progressDialog.show();

        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        // The server id is the jid up to the first underscore: "ABC_123" gives "ABC". A jid
        // without "_" is used whole.
        String[] args = jid.split("_");

        final String applianceId = args[0];

        // The token handling matches updateNicknameOnServer: one refresh-and-retry on 401.
        ModelInfoRepository.getBearerToken()
                .flatMap(token -> HttpManager.getInstance().deleteAppliance(token, applianceId))
                .onErrorResumeNext(error -> HttpManager.getInstance().getStatusCode(error) == 401
                        ? ModelInfoRepository.refreshToken()
                            .flatMap(newToken -> HttpManager.getInstance().deleteAppliance(newToken, applianceId))
                        : Observable.error(error))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (new Observer<Void>(){

                    @Override
                    public void onCompleted() {
                        // The registry entry is removed only after the server call completes, so a
                        // failed delete leaves the appliance listed.
                        progressDialog.dismiss();
                        String jid = DishwasherProductInfoFragment.this.getActivity().getIntent().getStringExtra("SelectedJid");
                        ApplianceRegistry.getInstance().removeAppliance(jid);

                        Intent completeIntent = new Intent(DishwasherProductInfoFragment.this.getActivity(), DashboardActivity.class);
                        // NEW_TASK with CLEAR_TASK drops the back stack, so Back cannot return to
                        // the removed appliance's screens.
                        completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        DishwasherProductInfoFragment.this.startActivity(completeIntent);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        progressDialog.dismiss();
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);

                        if (statusCode == 1000) {
                            Intent certificateIntent = new Intent(DishwasherProductInfoFragment.this.getActivity().getApplicationContext(),
                                    InvalidCertificateActivity.class);

                            DishwasherProductInfoFragment.this.startActivity(certificateIntent);
                        } else if (statusCode == 401) {
                            Intent completeIntent = new Intent(DishwasherProductInfoFragment.this.getActivity().getApplicationContext(),
                                    WelcomeActivity.class);
                            DishwasherProductInfoFragment.this.startActivity(completeIntent);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    public void onSuccess(Void result) {
                    }
                });
    }

    public void dismissRemoveDialog() {
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }
    }

    /**
     * Ends an update run from a result dialog. It detaches the OTA listener, clears the ACM status
     * when result is true and the app status when clearAppStatus is true, and snoozes when
     * applyLater is true. It then updates the roster if XMPP is connected and closes failDialog.
     * Callers pass (true,false,false) for an ACM failure, (false,true,true) for image or write
     * failures and (true,true,false) for success.
     */
    private void applyUpdateResult(boolean result, boolean clearAppStatus, boolean applyLater) {
        OtaUpdater.getInstance().unregisterListener();
        if (result) {
            String jid = getActivity().getIntent().getStringExtra("SelectedJid");
            ApplianceRegistry.getInstance().setAcmStatus(jid, "");
        }
        if (clearAppStatus) {
            String jid = getActivity().getIntent().getStringExtra("SelectedJid");
            ApplianceRegistry.getInstance().setAppStatus(jid, "");
        }
        if (applyLater) {
            OtaUpdater.getInstance().snoozeUpdate();
        }
        if(XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().updateRoster();
        }
        // Cleared last, so a result dialog can appear again on the next run.
        dismissFailDialog();
    }
}
