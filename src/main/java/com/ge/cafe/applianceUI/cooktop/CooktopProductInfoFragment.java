/*
 * Shows the stored details of the cooktop named by the host activity's "SelectedJid" intent extra,
 * and lets the user rename it, run an over-the-air update and remove it from the account. Rename
 * and removal each fetch a bearer token, call HttpManager on an IO thread, retry once with a
 * refreshed token after a 401, and report back on the main thread. OTA events reach
 * updateListener, which maps each one to a message type for showUpdateDialog. Closing a failure or
 * completion popup runs onUpdateFinished, which unregisters the listener, so the update button
 * registers it again before each start.
 */
package com.ge.cafe.applianceUI.cooktop;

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
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The host must be an ApplianceMainActivity whose intent carries the "SelectedJid" extra, since
 * saveNickname casts the activity and most methods read that extra again.
 */
public class CooktopProductInfoFragment extends ScreenTrackingFragment {
    private TextView nicknameText = null;
    private TextView modelNumberText = null;
    private TextView serialNumberText = null;
    private TextView softwareVersionText = null;
    private TextView wifiModuleVersionText = null;
    /**
     * Shared by the "start" and "startApp" offers, so only one offer of either kind is open at a
     * time; dismissUpdateDialogs clears it.
     */
    private Dialog updateDialog = null;
    /**
     * Shared by the three failure popups and the completion popup, so whichever is built first
     * blocks the others until onUpdateFinished calls dismissErrorDialog.
     */
    private LinkifyDialog errorDialog = null;
    private LinkifyDialog mandatoryDialog = null;
    private LinkifyDialog noUpdateDialog = null;
    /**
     * Replaced on each "acmDoing" or "appDoing" event and closed when a failure or completion
     * popup is built.
     */
    private ActivityDialog progressDialog = null;
    private ConfirmDialog nicknameDialog = null;
    private ButtonDialog removeDialog;
    /**
     * Label text from before the pending rename; onError restores it, and onNext resets it to ""
     * so the next edit captures a fresh value.
     */
    private String previousNickname = "";
    /**
     * Last name passed to saveNickname, set before the server call is made.
     */
    private String currentNickname = "";
    private String applianceJid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.build_navigation_product_info));
        // The field is set once here and used by updateNicknameOnServer and onUpdateFinished; other
        // methods read the same extra again.
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_cooktop_product_info, container, false);

        // The updater is a singleton; this routes its OTA events to updateListener. onDestroy() resets it.
        OtaUpdater.getInstance().setCallback(updateListener);

        nicknameText = (TextView) view.findViewById(R.id.textNickName);
        modelNumberText = (TextView) view.findViewById(R.id.textModelNumber);
        serialNumberText = (TextView) view.findViewById(R.id.textSerialNumber);
        softwareVersionText = (TextView) view.findViewById(R.id.textSoftwareVersion);
        wifiModuleVersionText = (TextView) view.findViewById(R.id.textWiFiModuleVersion);
        // Must run after the five lookups above, since it writes into those label fields.
        showProductInfo();

        ImageView editNicknameBtn = (ImageView) view.findViewById(R.id.btnEditNickname);
        editNicknameBtn.setClickable(true);

        editNicknameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label text pre-fills the dialog's input field.
                final String nickname = nicknameText.getText().toString();
                nicknameDialog = new ConfirmDialog(getActivity(),
                        R.string.popup_edit_nickname, R.string.popup_edit_nickname_contents
                        , 20, 0, R.string.popup_button_OK,
                        R.string.popup_edit_nickname_input_hint_range, nickname, false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Captures the old name only when no earlier rename is pending. If
                                // a second rename happens before the first call reports success,
                                // the name from before the first rename is kept, so a failure
                                // rolls back to it.
                                if (previousNickname == "") {
                                    previousNickname = nicknameText.getText().toString();
                                }
                                saveNickname(String.valueOf(input));
                            }

                        });

                nicknameDialog.show();

            }
        });

        Button updateButton = (Button) view.findViewById(R.id.btnSoftwareUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears leftover state and re-registers the callback before each start, because
                // onUpdateFinished and onDestroy unregister it; without this, events from this run
                // would not reach this fragment.
                OtaUpdater.getInstance().clearUpdateState();
                OtaUpdater.getInstance().setCallback(updateListener);
                startSoftwareUpdate();
            }
        });
        Button  removeAppliance = (Button) view.findViewById(R.id.btnRemoveAppliance);
        removeAppliance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new confirm dialog is built on each click and only its positive button acts;
                // the field lets removeAppliance close it before deleting.
                removeDialog = new ButtonDialog(getActivity(), R.string.popup_remove_oven,
                        R.string.popup_remove_contents_oven, R.string.popup_remove_yes,
                        R.string.popup_remove_no, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        removeAppliance();
                    }
                });
                removeDialog.show();
            }
        });
        return view;
    }

    /**
     * The new name is applied locally in the registry, the label and the menu before the server
     * call; updateNicknameOnServer restores the label and registry on failure.
     */
    private void saveNickname(String nickname) {
        currentNickname = nickname;

        String applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // The name is stored through setApplianceType, the same registry entry showProductInfo
        // reads back as the nickname.
        ApplianceRegistry.getInstance().setApplianceType(applianceJid, currentNickname);

        nicknameText.setText(currentNickname);
        NavigationMenu.getInstance().setNameByJid(applianceJid, currentNickname);

        ((ApplianceMainActivity) getActivity()).toggleDrawer();

        // The server call comes last, so the new name is already visible while the request runs.
        updateNicknameOnServer(currentNickname);
    }

    private void updateNicknameOnServer(final String nickname) {
        // For example, if this returns "@host", a JID "id@host/wildcat" becomes "id" after both
        // replacements.
        final String xmppServerAddressWithPrefixAt = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // strip the server part and the resource from the JID
        final String jid = applianceJid.replace(xmppServerAddressWithPrefixAt,"").replace("/wildcat","");
        // Token first, then the rename request with that token; flatMap chains the two so the
        // request only runs once a token arrives.
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String token) {
                        return changeNickname(token);
                    }
                    public Observable<Void> changeNickname(String accessToken) {
                        return HttpManager.getInstance().changeNickname(accessToken, jid,nickname);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        return handleError(throwable);
                    }
                    public Observable<Void> handleError(Throwable throwable) {
                        int status = HttpManager.getInstance().getStatusCode(throwable);
                        if (status == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(String token) {
                                            return changeNickname(token);
                                        }

                                        public Observable<Void> changeNickname(String accessToken) {
                                            return HttpManager.getInstance().changeNickname(accessToken, jid,nickname);
                                        }
                                    });
                        }

                        // Any status other than 401 propagates the original error unchanged.
                        return Observable.error(throwable);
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
                        int code = HttpManager.getInstance().getStatusCode(throwable);
                        // The rollback runs before the activity check, so the label and registry
                        // are restored even when the fragment is detached.
                        nicknameText.setText(previousNickname);
                        ApplianceRegistry.getInstance().setApplianceType(applianceJid, previousNickname);
                        // Starting an activity needs an attached fragment, so a detached one stops
                        // after the rollback.
                        if (getActivity() == null) {
                            return;
                        }

                        // 1000 opens InvalidCertificateActivity; a 401 here comes from the refresh
                        // or the retried request and opens WelcomeActivity. Other codes only roll
                        // back.
                        if (code==1000)
                        {
                            Intent intent = new Intent(getActivity(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        }
                        else if (code == 401) {
                            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    public void clearPreviousNickname(Void v) {
                        previousNickname = "";
                    }

                    @Override
                    public void onNext(Void v) {
                        // previousNickname is cleared only when an item is emitted; onCompleted
                        // does nothing, so a call that completes without emitting leaves it set.
                        clearPreviousNickname(v);
                    }
                });
    }

    private void showProductInfo() {
        String applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");

        String nickName = ApplianceRegistry.getInstance().getApplianceType(applianceJid);
        // Null and "" both fall back to the default cook_top name, which is written back so later
        // reads find a name.
        if (nickName == null) {
            nicknameText.setText(getString(R.string.cook_top));
            ApplianceRegistry.getInstance().setApplianceType(applianceJid, getString(R.string.cook_top));
        }else if (!nickName.equals("")) {
            nicknameText.setText(nickName);
        }
        else {
            nicknameText.setText(getString(R.string.cook_top));
            ApplianceRegistry.getInstance().setApplianceType(applianceJid, getString(R.string.cook_top));
        }

        // For each of these two values, null and "" both show the undefined text.
        String serialNumber = ApplianceRegistry.getInstance().getSerialNumber(applianceJid);
        if (serialNumber == null) {
            modelNumberText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!serialNumber.equals("")) {
            modelNumberText.setText(serialNumber);
        } else {
            modelNumberText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }
        String modelNumber = ApplianceRegistry.getInstance().getModelNumber(applianceJid);
        if (modelNumber == null) {
            serialNumberText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!modelNumber.equals("")) {
            serialNumberText.setText(modelNumber);
        } else {
            serialNumberText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        // The attribute is read from the registry by its id and converted to a "."-separated list
        // of decimals.
        String softwareVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x0103"), ".");
        if (softwareVersion == null) {
            softwareVersionText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!softwareVersion.equals("")) {
            // drop the trailing separator
            softwareVersion = softwareVersion.substring(0, softwareVersion.length() - 1);
            softwareVersionText.setText(softwareVersion);
        } else
            softwareVersionText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        // Same conversion and trimming as the software version, for the second attribute.
        String wifiModuleVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x0100"), ".");
        if (wifiModuleVersion == null) {
            wifiModuleVersionText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!wifiModuleVersion.equals("")) {
            // drop the trailing separator
            wifiModuleVersion = wifiModuleVersion.substring(0, wifiModuleVersion.length() - 1);
            wifiModuleVersionText.setText(wifiModuleVersion);
        } else
            wifiModuleVersionText.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from the singleton updater so it no longer receives events after
        // destruction.
        OtaUpdater.getInstance().unregisterListener();
    }

    /**
     * Each callback becomes one message type for showUpdateDialog; the two success callbacks also
     * reload the labels.
     */
    private OtaCallback updateListener = new OtaCallback() {
        @Override
        public void onAcmUpdateAvailable() {
            showUpdateDialog("start");
        }

        @Override
        public void onAppUpdateAvailable() {
            showUpdateDialog("startApp");
        }

        @Override
        public void onAcmFail() {
            // The ACM failure popup appears only while AppForegroundMonitor reports the app in the
            // foreground; otherwise the event is dropped and onUpdateFinished does not run for it.
            if(AppForegroundMonitor.getInstance().isForeground())
                showUpdateDialog("acmError");
        }

        @Override
        public void onAcmSuccess()
        {
            showUpdateDialog("done");
            // Reloads the version labels from whatever the registry now holds.
            showProductInfo();
        }

        @Override
        public void onAcmUpdating()
        {
            showUpdateDialog("acmDoing");

        }

        @Override
        public void onAppUpdating()
        {
            showUpdateDialog("appDoing");
        }

        @Override
        public void onAppSuccess()
        {
            showUpdateDialog("done");
            showProductInfo();
        }

        @Override
        public void onAppImageFail() {
            showUpdateDialog("imageError");
        }

        @Override
        public void onAppWritingFail() {
            showUpdateDialog("writingError");
        }

        @Override
        public void onAppNoUpdate() {
            showUpdateDialog("noUpdate");
        }

        // A forced ACM update produces no popup here.
        @Override
        public void onAcmForcedUpdate() {
        }
    };


    private void startSoftwareUpdate() {
        String applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // Starts the update check for the selected appliance; results come back through
        // updateListener.
        OtaUpdater.getInstance().start(applianceJid);
    }

    /**
     * Each branch except the two progress ones builds its dialog only while its field is null, so
     * repeated events do not stack copies; the progress ones close the held dialog first. "done"
     * and any unrecognised type fall to the final branch. Exceptions raised while building or
     * showing a dialog are caught and dropped.
     */
    public void showUpdateDialog(final String messageType) {
        try {
            // Positive starts the ACM update and negative snoozes; both first clear the offer
            // fields so a later offer can be built.
            if (messageType.equalsIgnoreCase("start")) {
                if (updateDialog == null) {
                    updateDialog = new ButtonDialog(getActivity(), R.string.popup_available,
                            R.string.popup_available_contents, R.string.popup_button_apply,
                            R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            OtaUpdater.getInstance().beginAcmUpdate();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            OtaUpdater.getInstance().snoozeUpdate();
                        }
                    });

                    updateDialog.show();
                }
            }

            else if (messageType.equalsIgnoreCase("mandatory")) {
                // Built only when none is open; it is closed only by dismissUpdateDialogs.
                if (mandatoryDialog == null) {
                    mandatoryDialog = new LinkifyDialog(getActivity(), R.string.popup_available,
                            R.string.popup_available_contents, R.string.popup_button_apply, null);
                    mandatoryDialog.show();
                }
            }
            else if (messageType.equalsIgnoreCase("startApp")) {
                // Shares updateDialog with "start", so an open ACM offer suppresses the appliance
                // offer.
                if (updateDialog == null) {
                    updateDialog = new ButtonDialog(getActivity(), R.string.popup_available,
                            R.string.popup_available_appliance_contents, R.string.popup_button_apply,
                            R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            OtaUpdater.getInstance().beginAppUpdate();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            OtaUpdater.getInstance().snoozeUpdate();
                        }
                    });

                    updateDialog.show();
                }
            }
            else if (messageType.equalsIgnoreCase("acmError")) {
                if (errorDialog == null) {
                    // The progress popup is closed before the failure popup replaces it.
                    dismissProgressDialog();

                    errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail,
                            R.string.popup_acm_error_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Clears the ACM status only, with no snooze.
                            onUpdateFinished(true, false, false);
                        }
                    });

                    errorDialog.show();
                }

            }


            else if (messageType.equalsIgnoreCase("imageError")) {

                if (errorDialog == null) {
                    dismissProgressDialog();

                    errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail,
                            R.string.popup_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Clears the appliance status and snoozes the update.
                            onUpdateFinished(false, true, true);
                        }
                    });

                    errorDialog.show();
                }
            }
            else if (messageType.equalsIgnoreCase("writingError")) {
                if (errorDialog == null) {
                    dismissProgressDialog();

                    errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail,
                            R.string.popup_oven_writing_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Same outcome as an image failure: appliance status cleared and the
                            // update snoozed.
                            onUpdateFinished(false, true, true);
                        }
                    });

                    errorDialog.show();
                }

            }
            else if (messageType.equalsIgnoreCase("acmDoing")) {
                // Progress dialogs are not null-guarded; each event closes the one in the field
                // before building and showing a new one.
                dismissProgressDialog();
                progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_acm_updating_contents));
                progressDialog.show();
            }
            else if (messageType.equalsIgnoreCase("appDoing")) {
                dismissProgressDialog();
                progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                progressDialog.show();
            }
            else if (messageType.equalsIgnoreCase("noUpdate")) {

                if (noUpdateDialog == null) {

                    noUpdateDialog = new LinkifyDialog(getActivity(), R.string.popup_noupdate,
                            R.string.popup_noupdate_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Nulling the field lets a later "noUpdate" event reopen it; this
                                // path skips onUpdateFinished, so the listener stays registered.
                                noUpdateDialog.dismiss();
                                noUpdateDialog = null;
                            }
                            });

                    noUpdateDialog.show();
                }
            }
            else {
                // "done" and any other type land here; OK clears both the ACM and appliance
                // statuses without snoozing.
                if (errorDialog == null) {
                    dismissProgressDialog();

                    errorDialog = new LinkifyDialog(getActivity(), R.string.popup_done,
                            R.string.popup_done_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            onUpdateFinished(true, true, false);
                        }
                    });

                    errorDialog.show();
                }
            }

        }
        catch (Exception e) {
        }
    }


    /**
     * Closes only the offer-type popups; failure and progress popups have their own dismiss
     * methods.
     */
    public void dismissUpdateDialogs() {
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

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Nulling the field lets the next failure or completion popup be built.
     */
    public void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * The confirm dialog is closed before the request so it is not left open behind the progress
     * popup.
     */
    public void removeAppliance() {
        dismissRemoveDialog();
        deleteApplianceOnServer();
    }


    private void deleteApplianceOnServer() {
        // The progress popup stays up until the request completes or fails; both Observer paths
        // dismiss it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.removing));
        dialog.show();
        // The part before the first underscore is sent: "abc_xyz" gives "abc", and a JID with no
        // underscore is sent whole.
        final String applianceId = getActivity().getIntent()
                .getStringExtra("SelectedJid").split("_")[0];
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String token) {
                        return deleteAppliance(token);
                    }

                    public Observable<Void> deleteAppliance(String accessToken) {
                        return HttpManager.getInstance().deleteAppliance(accessToken, applianceId);
                    }

                })
        .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
            @Override
            public Observable<Void> call(Throwable throwable) {
                return handleError(throwable);
            }
            // Same single retry with a refreshed token after a 401 as the rename path.
            public Observable<Void> handleError(Throwable throwable) {
                int status = HttpManager.getInstance().getStatusCode(throwable);
                if (status == 401) {
                    return ModelInfoRepository.refreshToken()
                            .flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String token) {
                                    return deleteAppliance(token);
                                }
                                public Observable<Void> deleteAppliance(String accessToken) {
                                    return HttpManager.getInstance().deleteAppliance(accessToken,
                                            applianceId);
                                }
                            });
                }
                return Observable.error(throwable);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
                String applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
                // The local entry is removed only after the server confirms the deletion.
                ApplianceRegistry.getInstance().removeAppliance(applianceJid);
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                // screens of the removed appliance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                int code = HttpManager.getInstance().getStatusCode(throwable);
                // Same routing as the rename path: 1000 to the certificate screen, 401 to
                // WelcomeActivity; other codes only close the progress popup.
                if (code==1000)
                {
                    Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                    startActivity(intent);
                }
                else if (code == 401) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onNext(Void v) {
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
     * Callers pass (true, false, false) after an ACM failure, (false, true, true) after an image
     * or writing failure, and (true, true, false) after completion.
     */
    private void onUpdateFinished(boolean acmSuccess, boolean appSuccess, boolean image_error) {
        OtaUpdater.getInstance().unregisterListener();
        // Requests fresh cached data for the appliance so the registry can catch up with the new
        // versions.
        XmppManager.getInstance().requestCache(applianceJid);
        // Static flag shared with CooktopMainFragment, cleared whatever the outcome.
        CooktopMainFragment.updateInProgress = false;

        if (acmSuccess)
            ApplianceRegistry.getInstance().setAcmStatus(getActivity().getIntent().getStringExtra("SelectedJid"), "");

        if (appSuccess)
            ApplianceRegistry.getInstance().setAppStatus(getActivity().getIntent().getStringExtra("SelectedJid"), "");

        // Only the image and writing failures snooze the update offer.
        if (image_error)
            OtaUpdater.getInstance().snoozeUpdate();

        // The roster update is skipped while XMPP is disconnected.
        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().updateRoster();
        }

        // Closing and nulling the popup last lets a later failure or completion event build a new
        // one.
        dismissErrorDialog();
    }
}
