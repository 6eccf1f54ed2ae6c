/*
 * Shows registry-held details for the fridge whose jid arrives in the hosting activity's
 * SelectedJid intent extra, and lets the user rename it, run an over-the-air software update, or
 * remove it. onCreateView binds the views, fills them through refreshProductInfo and hands
 * updateListener to the OtaUpdater singleton. Each OTA callback becomes an action string for
 * handleUpdateEvent, which picks a dialog. Dialog fields double as guards: a non-null field means
 * that dialog is already up, and the dismiss helpers null them so a later event can build a fresh
 * one. Renaming and removal both fetch a bearer token, retry once with a refreshed token on HTTP
 * 401, and deliver results on the main thread.
 */
package com.ge.cafe.applianceUI.Fridge;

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

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Product info fragment for the selected fridge
 */

public class ProductInfoFragment extends ScreenTrackingFragment {

    private TextView applianceTypeView = null;
    private TextView nickNameView = null;
    private TextView modelNumberView = null;
    private TextView serialNumberView = null;
    private TextView softwareVersionView = null;
    private TextView wifiModuleVersionView = null;
    /**
     * Shared by the ACM and app "update available" prompts, so whichever event arrives first while
     * this is null is shown and the other is ignored until dismissUpdateDialogs clears it.
     */
    private Dialog updateAvailableDialog = null;
    private ButtonDialog removeApplianceDialog;
    /**
     * Shared by the failure and "done" outcomes, so only one result dialog is up at a time;
     * applyUpdateChoices clears it through dismissResultDialog.
     */
    private LinkifyDialog resultDialog = null;
    private LinkifyDialog mandatoryUpdateDialog = null;
    private LinkifyDialog noUpdateDialog = null;
    private ActivityDialog updatingDialog = null;
    private ConfirmDialog editNicknameDialog = null;
    /**
     * Name shown before the first unconfirmed edit, kept for rollback; "" means no edit is
     * pending. Set in the nickname input callback, restored into the view and registry on a server
     * error, reset to "" in onNext.
     */
    private String previousNickname= "";
    private String nickname = "";
    /**
     * Captured once in onCreateView; updateNicknameOnServer reads this field, while the other
     * methods read the intent extra again.
     */
    private String applianceJid = "";
    /**
     * One instance maps every OtaUpdater callback to an action string, so the software update
     * button can re-register the same object after applyUpdateChoices or onDestroy has
     * unregistered it.
     */
    private OtaCallback updateListener = new OtaCallback() {
        @Override
        public void onAcmUpdateAvailable() {
            handleUpdateEvent("start");
        }

        @Override
        public void onAppUpdateAvailable() {
            handleUpdateEvent("startApp");
        }

        @Override
        public void onAcmUpdating() {
            handleUpdateEvent("acmDoing");
        }

        @Override
        public void onAppUpdating() {
            handleUpdateEvent("appDoing");
        }

        @Override
        public void onAcmSuccess() {
            handleUpdateEvent("done");
            // Re-reads the registry so the version views show whatever values it now holds after a
            // successful update.
            refreshProductInfo();
        }

        @Override
        public void onAcmFail() {
            // An ACM failure is shown only while AppForegroundMonitor reports the app in the
            // foreground; otherwise the event is dropped and no dialog appears.
            if(AppForegroundMonitor.getInstance().isForeground()
                    ){handleUpdateEvent("acmError");}
        }

        @Override
        public void onAppSuccess() {
            handleUpdateEvent("done");
            refreshProductInfo();
        }

        @Override
        public void onAppImageFail() {
            handleUpdateEvent("imageError");
        }

        @Override
        public void onAppWritingFail() {
            handleUpdateEvent("writingError");
        }

        @Override
        public void onAppNoUpdate() {
            handleUpdateEvent("noUpdate");
        }

        @Override
        public void onAcmForcedUpdate() {
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The jid is stored before the view exists; updateNicknameOnServer later strips it into
        // the server-side id.
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_dishwasher_product_info, container, false);
        // Registered on every view creation so OTA events raised while this screen is open reach
        // handleUpdateEvent.
        OtaUpdater.getInstance().setCallback(updateListener);

        applianceTypeView = (TextView) rootView.findViewById(R.id.textApplianceType);
        nickNameView = (TextView) rootView.findViewById(R.id.textNickName);
        modelNumberView = (TextView) rootView.findViewById(R.id.textModelNumber);
        serialNumberView = (TextView) rootView.findViewById(R.id.textSerialNumber);
        softwareVersionView = (TextView) rootView.findViewById(R.id.textSoftwareVersion);
        wifiModuleVersionView = (TextView) rootView.findViewById(R.id.textWiFiModuleVersion);
        // Must run after all six findViewById calls, since it writes to those views.
        refreshProductInfo();
        applianceTypeView.setText(R.string.fridge);

        ImageView btnEditNickname = (ImageView) rootView.findViewById(R.id.btnEditNickname);
        btnEditNickname.setClickable(true);
        btnEditNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit dialog is prefilled with the name currently displayed, not the registry
                // value.
                final String presetNickname = nickNameView.getText().toString();
                editNicknameDialog = new ConfirmDialog(getActivity(), R.string.popup_edit_nickname, R.string.popup_edit_nickname_contents,
                        20, 0, R.string.popup_button_OK, R.string.popup_edit_nickname_input_hint_fridge,
                        presetNickname, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Records the rollback name only when no edit is pending, so two quick
                        // edits before the server answers still roll back to the name shown before
                        // the first one.
                        if (previousNickname == "") {
                            previousNickname = nickNameView.getText().toString();
                        }
                        setNickname(String.valueOf(input));
                    }
                });
                editNicknameDialog.show();
            }
        });

        Button btnSoftwareUpdate = (Button) rootView.findViewById(R.id.btnSoftwareUpdate);
        btnSoftwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier update state and re-registers the listener before starting,
                // because applyUpdateChoices and onDestroy unregister it.
                OtaUpdater.getInstance().clearUpdateState();
                OtaUpdater.getInstance().setCallback(updateListener);
                startSoftwareUpdate();
            }
        });

        Button btnRemoveAppliance = (Button) rootView.findViewById(R.id.btnRemoveAppliance);
        btnRemoveAppliance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal happens only from the positive button; dismissing or choosing no leaves
                // the appliance untouched.
                removeApplianceDialog = new ButtonDialog(getActivity(), R.string.popup_remove_fridge, R.string.popup_remove_contents_fridge,
                        R.string.popup_remove_yes, R.string.popup_remove_no, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        removeAppliance();
                    }
                });
                removeApplianceDialog.show();
            }
        });

        return rootView;
    }

    // ============================================================================================
    // =============================  Nick Name ===================================================
    // ============================================================================================

    private void setNickname(String nickname) {
        this.nickname = nickname;

        // Reads the jid from the SelectedJid extra again. updateNicknameOnServer uses the jid field
        // stored when the view was created.
        String applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // The view, registry and navigation menu are updated before the server call.
        // updateNicknameOnServer undoes the view and registry on failure.
        ApplianceRegistry.getInstance().setApplianceType(applianceJid, this.nickname);
        nickNameView.setText(nickname);
        // The cast on the next line requires the host activity to be an ApplianceMainActivity. The
        // navigation menu name is not rolled back if the server call fails.
        NavigationMenu.getInstance().setNameByJid(applianceJid, nickname);
        ((ApplianceMainActivity) getActivity()).toggleDrawer();

        // Returns at once; the request runs on the io scheduler and its outcome arrives in the
        // observer below.
        updateNicknameOnServer(this.nickname);
    }

    private void updateNicknameOnServer(final String nickname) {
        String xmppServerAddressWithPrefix = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        final String applianceJid = this.applianceJid;
        // Derives the server id by removing the XMPP server prefix and then the "/wildcat" suffix;
        // for a jid of the form P + "id123/wildcat", where P is the prefix, handledApplianceId is
        // "id123".
        String applianceId = applianceJid.replace(xmppServerAddressWithPrefix, "");
        final String handledApplianceId = applianceId.replace("/wildcat", "");


        ModelInfoRepository.getBearerToken().flatMap(new Func1<String, Observable<Void>>() {
            @Override
            public Observable<Void> call(String s) {
                return HttpManager.getInstance().changeNickname(s, handledApplianceId, nickname);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {

            @Override
            public Observable<? extends Void> call(Throwable throwable) {
                // Only a 401 earns one retry with a refreshed token; any other error, or a failure
                // of the retry itself, passes straight to onError.
                int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                if (statusCode == 401) {
                    return ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(String s) {
                            return HttpManager.getInstance().changeNickname(s, handledApplianceId, nickname);
                        }
                    });
                } else {
                    return Observable.error(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                String applianceMac = applianceJid;
                int statusCode = HttpManager.getInstance().getStatusCode(e);
                // Rolls back the view and registry before the activity check, so the stored name
                // is restored even when the fragment is detached; previousNickname stays set, so
                // the next edit will not overwrite it.
                nickNameView.setText(previousNickname);
                ApplianceRegistry.getInstance().setApplianceType(applianceMac, previousNickname);
                // Without an attached activity no Intent can be built, so navigation is skipped.
                if (getActivity() == null) {
                    return;
                }
                // Status 1000 opens InvalidCertificateActivity and a 401 that survived the token
                // refresh returns to WelcomeActivity; any other code only rolls the name back.
                if (statusCode == 1000) {
                    Intent intent = new Intent(getActivity(), InvalidCertificateActivity.class);
                    startActivity(intent);
                } else if (statusCode == 401) {
                    Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onNext(Void s) {
                // Confirmation clears the pending rollback, so the next edit records the name
                // shown at that time.
                previousNickname = "";
            }
        });

    }

    /**
     * For each field a null or empty registry value shows a fallback string; for the nickname the
     * fallback fridge string is also written back to the registry so later reads find a name.
     */
    private void refreshProductInfo() {
        // get appliance info from the registry
        String selectedApplianceIdentifier = getActivity().getIntent().getStringExtra("SelectedJid");

        String nickname = ApplianceRegistry.getInstance().getApplianceType(selectedApplianceIdentifier);
        if (nickname == null) {
            nickNameView.setText(getString(R.string.fridge));
            ApplianceRegistry.getInstance().setApplianceType(selectedApplianceIdentifier, getString(R.string.fridge));
        } else if (!nickname.equals("")) {
            nickNameView.setText(nickname);
        } else {
            nickNameView.setText(getString(R.string.fridge));
            ApplianceRegistry.getInstance().setApplianceType(selectedApplianceIdentifier, getString(R.string.fridge));
        }

        String modelNumber = ApplianceRegistry.getInstance().getSerialNumber(selectedApplianceIdentifier);
        if (modelNumber == null) {
            modelNumberView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!modelNumber.equals("")) {
            modelNumberView.setText(modelNumber);
        } else {
            modelNumberView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        String serialNumber = ApplianceRegistry.getInstance().getModelNumber(selectedApplianceIdentifier);
        if (serialNumber == null) {
            serialNumberView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!serialNumber.equals("")) {
            serialNumberView.setText(serialNumber);
        } else {
            serialNumberView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        // Reads a raw attribute from the registry and passes it to UnitConverter.toDecimalList
        // with "." as the separator; a null result shows the undefined text.
        String softwareVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(selectedApplianceIdentifier, "0x0103"), ".");
        if (softwareVersion == null) {
            softwareVersionView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!softwareVersion.equals("")) {
            // Drops the last character of the non-empty string before display, e.g. a
            // six-character result keeps its first five.
            softwareVersion = softwareVersion.substring(0, softwareVersion.length() - 1);
            softwareVersionView.setText(softwareVersion);
        } else {
            softwareVersionView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        String wifiVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(selectedApplianceIdentifier, "0x0100"), ".");
        if (wifiVersion == null) {
            wifiModuleVersionView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!wifiVersion.equals("")) {
            wifiVersion = wifiVersion.substring(0, wifiVersion.length() - 1);
            wifiModuleVersionView.setText(wifiVersion);
        } else {
            wifiModuleVersionView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }
    }
    private void startSoftwareUpdate(){
        // Starts the update for the jid in the intent extra; progress comes back through
        // updateListener.
        OtaUpdater.getInstance().start(getActivity().getIntent().getStringExtra("SelectedJid"));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Deregister from update checking
        OtaUpdater.getInstance().unregisterListener();
    }

    /**
     * Dispatches an action string, matched case-insensitively, to a dialog. "done" and any
     * unrecognised action fall through to the final success branch. Exceptions thrown while
     * building or showing a dialog are caught and ignored, so a failed dialog leaves its field as
     * it was at the point of the throw.
     */
    public void handleUpdateEvent(String updateAction){
        try {
            if(updateAction.equalsIgnoreCase("start")) {
                // The null check keeps repeated "start" events from stacking prompts.
                if(updateAvailableDialog ==null){
                    updateAvailableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents,
                            R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Clears the field first so a later availability event can show a new
                            // prompt.
                            dismissUpdateDialogs();
                            // clear update dialog and start update
                            OtaUpdater.getInstance().beginAcmUpdate();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dismissUpdateDialogs();

                            // Snooze the update
                            OtaUpdater.getInstance().snoozeUpdate();
                        }
                    });

                    updateAvailableDialog.show();
                }
            }else if(updateAction.equalsIgnoreCase("mandatory")){
                // This dialog is built with no button callback, so it closes only through
                // dismissUpdateDialogs.
                if(mandatoryUpdateDialog == null){
                    mandatoryUpdateDialog = new LinkifyDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents,
                            R.string.popup_button_apply, null);
                    mandatoryUpdateDialog.show();
                }
            }else if(updateAction.equalsIgnoreCase("startApp")) {
                if (updateAvailableDialog == null) {
                    updateAvailableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents,
                            R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            // clear update dialog and start update
                            OtaUpdater.getInstance().beginAppUpdate();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dismissUpdateDialogs();

                            // Snooze the update
                            OtaUpdater.getInstance().snoozeUpdate();
                        }
                    });

                    updateAvailableDialog.show();
                }
            }else if(updateAction.equalsIgnoreCase("acmError")) {
                if (resultDialog== null) {
                    // The progress dialog is closed before the result replaces it, so the two are
                    // never shown together.
                    dismissUpdatingDialog();
                    resultDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            // After an ACM failure only the ACM status is cleared, with no snooze.
                            applyUpdateChoices(true, false, false);
                        }
                    });
                    resultDialog.show();
                }
            } else if(updateAction.equalsIgnoreCase("imageError")) {
                if (resultDialog== null) {
                    dismissUpdatingDialog();
                    resultDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // After an image failure the app status is cleared and the update is
                            // snoozed, leaving the ACM status as it was.
                            applyUpdateChoices(false, true, true);
                        }
                    });
                    resultDialog.show();
                }
            } else if(updateAction.equalsIgnoreCase("writingError")) {
                if (resultDialog== null) {
                    dismissUpdatingDialog();
                    resultDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // A writing failure gets the same follow-up as an image failure.
                            applyUpdateChoices(false, true, true);
                        }
                    });
                    resultDialog.show();
                }
            } else if(updateAction.equalsIgnoreCase("acmDoing")) {

                // Not guarded by null: each progress event closes the dialog held in the field
                // before building a new one.
                dismissUpdatingDialog();
                // Both strings are resolved through getActivity(), so this throws when the
                // fragment is detached, and the surrounding catch drops the event.
                updatingDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_acm_updating_contents));
                updatingDialog.show();
            } else if(updateAction.equalsIgnoreCase("appDoing")) {

                dismissUpdatingDialog();
                updatingDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                updatingDialog.show();
            } else if(updateAction.equalsIgnoreCase("noUpdate")) {
                if (noUpdateDialog== null) {
                    noUpdateDialog = new LinkifyDialog(getActivity(), R.string.popup_noupdate, R.string.popup_noupdate_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Clearing the field lets a later "noUpdate" event show the dialog
                            // again.
                            noUpdateDialog.dismiss();
                            noUpdateDialog = null;
                        }
                    });
                    noUpdateDialog.show();
                }
            } else {
                if (resultDialog== null) {
                    dismissUpdatingDialog();
                    // A successful update ends here, as does any action string not matched above.
                    resultDialog = new LinkifyDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Success clears both the ACM and app statuses without snoozing.
                            applyUpdateChoices(true, true, false);
                        }
                    });
                    resultDialog.show();
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Closes only the availability, mandatory and no-update dialogs; the progress and result
     * dialogs have their own helpers.
     */
    public void dismissUpdateDialogs() {
        if(updateAvailableDialog !=null) {
            updateAvailableDialog.dismiss();
            updateAvailableDialog = null;
        }

        if(mandatoryUpdateDialog !=null){
            mandatoryUpdateDialog.dismiss();
            mandatoryUpdateDialog = null;
        }
        if(noUpdateDialog !=null){
            noUpdateDialog.dismiss();
            noUpdateDialog = null;
        }
    }

    public void dismissUpdatingDialog() {
        if(updatingDialog !=null) {
            updatingDialog.dismiss();
            updatingDialog = null;
        }
    }

    public void dismissResultDialog() {
        if(resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
    }

    // ============================================================================================
    // =============================  Remove appliance ============================================
    // ============================================================================================

    public void removeAppliance() {
        // The confirmation dialog is closed before the network call so it cannot be pressed twice.
        dismissRemoveDialog();
        deleteApplianceOnServer();
    }
    private void deleteApplianceOnServer() {
        // The progress dialog stays up for the whole request and is dismissed in both onCompleted
        // and onError.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.removing));
        dialog.show();

        // The server id is the part of the jid before the first underscore, e.g. "abc_def" gives
        // "abc"; a jid with no underscore is used whole.
        final String applianceId = getActivity().getIntent().getStringExtra("SelectedJid").split("_")[0];
        ModelInfoRepository.getBearerToken().flatMap(new Func1<String, Observable<Void>>() {
            @Override
            public Observable<Void> call(String s) {
                // Uses the same token-then-retry-on-401 chain as the nickname update.
                return HttpManager.getInstance().deleteAppliance(s, applianceId);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
            @Override
            public Observable<? extends Void> call(Throwable throwable) {
                int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                if (statusCode == 401) {
                    return ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(String s) {
                            return HttpManager.getInstance().deleteAppliance(s, applianceId);
                        }
                    });
                } else {
                    return Observable.error(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();

                // The registry entry is removed only after the server confirms the deletion.
                String removeJid = getActivity().getIntent().getStringExtra("SelectedJid");
                ApplianceRegistry.getInstance().removeAppliance(removeJid);

                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                // NEW_TASK with CLEAR_TASK wipes the back stack, so Back cannot return to screens
                // for the removed appliance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                int statusCode = HttpManager.getInstance().getStatusCode(e);

                // Same status mapping as the nickname update, but started from the application
                // context; any other failure only closes the progress dialog.
                if (statusCode == 1000) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                    startActivity(intent);
                } else if (statusCode == 401) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onNext(Void jsonObject) {

            }
        });
    }
    public void dismissRemoveDialog() {
        if(removeApplianceDialog != null) {
            removeApplianceDialog.dismiss();
            removeApplianceDialog = null;
        }
    }
    /**
     * Unregisters the OTA listener, so later events stop reaching this fragment until the software
     * update button registers it again. Then, as each flag asks, it blanks the stored ACM or app
     * status for the selected jid, snoozes the update, requests a roster update when XMPP is
     * connected, and finally clears resultDialog.
     */
    private void applyUpdateChoices(boolean clearAcm, boolean clearApp, boolean snooze) {
        OtaUpdater.getInstance().unregisterListener();
        if(clearAcm){ApplianceRegistry.getInstance().setAcmStatus(getActivity().getIntent().getStringExtra("SelectedJid"),"");}
        if(clearApp){ApplianceRegistry.getInstance().setAppStatus(getActivity().getIntent().getStringExtra("SelectedJid"),"");}
        if(snooze) {OtaUpdater.getInstance().snoozeUpdate();}

        // Force an XMPP roster update
        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().updateRoster();
        }

        // Dismiss the result dialog
        dismissResultDialog();
    }

}
