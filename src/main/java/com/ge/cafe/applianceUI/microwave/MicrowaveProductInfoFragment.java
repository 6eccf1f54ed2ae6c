/*
 * Shows one microwave's product details, read from ApplianceRegistry using the JID in the activity
 * intent, and runs nickname edits and over-the-air updates from this screen. onCreateView binds
 * the views, registers updateListener with the OtaUpdater singleton and fills the labels. Its
 * buttons open the nickname dialog, start an update check, or launch the removal activity.
 * OtaUpdater reports each update state through updateListener, which turns it into a string key
 * for showUpdateDialog. The dialog fields are shared open/closed state between showUpdateDialog
 * and the dismiss helpers, and finishUpdate ends a flow by unregistering the listener and clearing
 * MicrowaveMainFragment.updateInProgress.
 */
package com.ge.cafe.applianceUI.microwave;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.ConfirmDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
import com.ge.cafe.appliance4.ModelInfoRepository;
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

public class MicrowaveProductInfoFragment extends ScreenTrackingFragment {

    @BindView(R.id.textApplianceType)
    TextView textApplianceType;

    @BindView(R.id.textNickName)
    TextView textNickName;

    @BindView(R.id.textModelNumber)
    TextView textViewModelNumber;

    @BindView(R.id.textSerialNumber)
    TextView textViewSerialNumber;

    @BindView(R.id.textSoftwareVersion)
    TextView textViewSoftwareVersion;

    @BindView(R.id.textWiFiModuleVersion)
    TextView textViewWiFiNumber;

    private Unbinder binder;

    /**
     * Each dialog field is set back to null only by a dismiss helper or a button callback, and
     * showUpdateDialog tests these fields for null to decide whether to build a new dialog. A
     * field that is never reset therefore blocks later dialogs of that kind.
     */
    private Dialog updateDialog = null;
    private LinkifyDialog errorDialog = null;
    private LinkifyDialog mandatoryDialog = null;
    private LinkifyDialog noUpdateDialog = null;
    private ActivityDialog progressDialog = null;
    /**
     * Built once on the first edit click and reused, so its prefilled text stays the nickname
     * shown at that first click.
     */
    private ConfirmDialog nicknameDialog = null;

    /**
     * Holds the rollback value for a pending server rename; empty means none is held. onInput
     * fills it only when empty, so several edits before a server success keep the oldest name, and
     * onNext clears it.
     */
    private String previousNickname = "";
    private String nickname = "";

    private String applianceJid = ""; // JID of the selected appliance

    /**
     * Turns each OtaCallback event into a showUpdateDialog key. The success events also rerun
     * refreshInfo so the version labels show the values after the update.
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
        public void onAcmUpdating() {
            showUpdateDialog("acmDoing");
            // Static flag shared with MicrowaveMainFragment; finishUpdate sets it back to false
            // when the user closes the result dialog.
            MicrowaveMainFragment.updateInProgress = true;
        }

        @Override
        public void onAppUpdating() {
            showUpdateDialog("appDoing");
            MicrowaveMainFragment.updateInProgress = true;
        }

        @Override
        public void onAcmSuccess() {
            // The key "done" matches none of the named branches in showUpdateDialog, so it takes
            // the final branch and shows the completion dialog.
            showUpdateDialog("done");
            refreshInfo();
        }

        @Override
        public void onAcmFail() {
            // The ACM error dialog is shown only while AppForegroundMonitor reports the app in the
            // foreground; otherwise the event is dropped.
            if (AppForegroundMonitor.getInstance().isForeground())
                showUpdateDialog("acmError");
        }

        @Override
        public void onAppSuccess() {
            showUpdateDialog("done");
            refreshInfo();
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

        @Override
        public void onAcmForcedUpdate() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dishwasher_product_info, container, false);
        binder = ButterKnife.bind(this, rootView);

        // Every registry lookup, server call and the removal intent on this screen use this JID
        // from the hosting activity's "SelectedJid" extra.
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // Registered before any button is pressed, so update events already running for this
        // appliance reach this screen; onDestroyView unregisters it.
        OtaUpdater.getInstance().setCallback(updateListener);

        // Must run after ButterKnife.bind, because it writes to the bound TextView fields.
        refreshInfo();
        textApplianceType.setText(R.string.microwave);

        // nickname
        View nickNameButton = rootView.findViewById(R.id.btnEditNickname);
        nickNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the nickname modal.

                String oldNick = textNickName.getText().toString();

                if (nicknameDialog == null) {
                    nicknameDialog = new ConfirmDialog(getActivity(), R.string.popup_edit_nickname, R.string.popup_edit_nickname_contents, 10, 0, R.string.button_save, R.string.microwave, oldNick, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            // The rollback name is taken from the label before saveNickname
                            // overwrites it.
                            if (previousNickname.isEmpty())
                                previousNickname = textNickName.getText().toString();
                            saveNickname(String.valueOf(input));
                        }
                    });
                }
                nicknameDialog.show();
            }
        });

        View softwareUpdate = rootView.findViewById(R.id.btnSoftwareUpdate);
        softwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishUpdate and onDestroyView unregister the listener, so it is set again here
                // before start, or events from this check would not reach the fragment.
                OtaUpdater.getInstance().clearUpdateState();
                OtaUpdater.getInstance().setCallback(updateListener);
                requestSoftwareUpdate();
            }
        });

        View removeButton = rootView.findViewById(R.id.btnRemoveAppliance);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The removal activity gets the same JID under the same extra key this screen read
                // it from.
                Intent intent = new Intent(getActivity(), MicrowaveRemoveApplianceActivity.class);
                intent.putExtra("SelectedJid", applianceJid);
                startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * The name is applied locally, on screen and in the drawer before the server answers.
     * updateNicknameOnServer undoes the screen text and registry entry if the server call fails.
     */
    private void saveNickname(String name) {
        // The nickname is stored in the registry through setApplianceType, the same entry
        // refreshInfo later reads back as the displayed name.
        nickname = name;

        // Store the nickname locally; continue only when that succeeds.
        if (ApplianceRegistry.getInstance().setApplianceType(applianceJid, nickname)) {
            // Update the main/product info screen.
            textNickName.setText(nickname);
            // Update the drawer.
            NavigationMenu.getInstance().setNameByJid(applianceJid, nickname);
            ((ApplianceMainActivity) getActivity()).toggleDrawer();

            // Inform the server to change nickname
            updateNicknameOnServer(nickname);
        }
    }

    private void updateNicknameOnServer(final String newNickname) {
        String xmppServerAddressWithPrefixAt = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        final String replacedJid = applianceJid.replace(xmppServerAddressWithPrefixAt, "");
        final String applianceId = replacedJid.replace("/wildcat", "");

        // Gets a bearer token and sends the rename. The network work runs on the io scheduler and
        // results arrive on the main thread, where the labels are touched.
        ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String token) {
                        return HttpManager.getInstance().changeNickname(token, applianceId, newNickname);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        // Only a 401 triggers one token refresh and a single retry. A failure of
                        // that retry, or any other status, goes straight to onError.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(String token) {
                                            return HttpManager.getInstance().changeNickname(token, applianceId, newNickname);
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

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The status is read before the rollback so the error screen choice below
                        // still has it.
                        int status = HttpManager.getInstance().getStatusCode(e);

                        // Revert nickname to previous since unable to save at this particular time
                        textNickName.setText(previousNickname);
                        // Local state is rolled back before the null-activity check, so the
                        // registry returns to the old name even when the fragment has detached.
                        ApplianceRegistry.getInstance().setApplianceType(applianceJid, previousNickname);
                        if (getActivity() == null) {
                            return;
                        }

                        // Show error pages if necessary
                        if (status == 1000) {
                            // Go to certificate error page
                            Intent intent = new Intent(getActivity(), InvalidCertificateActivity.class);
                            // Status 1000 leads to the certificate error screen, as the comment
                            // above says.
                            startActivity(intent);
                        } else if (status == 401) {
                            // Go to welcome page
                            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                            // A 401 that reaches onError survived the refresh-and-retry path
                            // above, so the user is sent back to the welcome screen.
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // After a confirmed save, the next edit will capture the now-confirmed
                        // name as its rollback value.
                        previousNickname = "";
                    }
                });
    }



    /**
     * Reloads every label from ApplianceRegistry for applianceJid. It is called at view creation
     * and after each successful update.
     */
    private void refreshInfo() {
        String applianceType = ApplianceRegistry.getInstance().getApplianceType(applianceJid);
        // With no stored nickname, the localized microwave name is shown and also written back.
        // Later reads and the nickname dialog then start from that name.
        if (applianceType.isEmpty()) {
            applianceType = getString(R.string.microwave);
            ApplianceRegistry.getInstance().setApplianceType(applianceJid, applianceType);
        }
        textNickName.setText(applianceType);

        String serialStr = ApplianceRegistry.getInstance().getSerialNumber(applianceJid);
        // Empty registry values show the shared "undefined" string instead of a blank label.
        if (serialStr.isEmpty()) serialStr = getString(R.string.fragment_dishwasher_product_info_undefined);
        textViewModelNumber.setText(serialStr);

        String modelStr = ApplianceRegistry.getInstance().getModelNumber(applianceJid);
        if (modelStr.isEmpty()) modelStr = getString(R.string.fragment_dishwasher_product_info_undefined);
        textViewSerialNumber.setText(modelStr);

        // toDecimalList output is joined with "."; when it is not empty, the last character is
        // dropped, so a result such as "1.2.3." is shown as "1.2.3".
        String stMajorVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x0103"), ".");
		if (stMajorVersion.isEmpty()) {
            stMajorVersion = getString(R.string.fragment_dishwasher_product_info_undefined);
        } else {
            stMajorVersion = stMajorVersion.substring(0, stMajorVersion.length() - 1); // Remove the last '.'
        }

        String stMinorVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x0100"), ".");
		if (stMinorVersion.isEmpty()){
			stMinorVersion = getString(R.string.fragment_dishwasher_product_info_undefined);
		} else {
			stMinorVersion = stMinorVersion.substring(0, stMinorVersion.length() - 1); // Remove the last '.'
        }
		textViewSoftwareVersion.setText(stMajorVersion);
		textViewWiFiNumber.setText(stMinorVersion);
	}

	@Override
	public void onDestroyView() {
		// unbind nulls the bound TextViews. Unregistering afterwards stops OtaUpdater from calling
		// back into this fragment once those views are gone.
		super.onDestroyView();

        if (binder != null) {
            binder.unbind();
        }

        if(OtaUpdater.getInstance() != null)
            OtaUpdater.getInstance().unregisterListener();
	}

	/**
	 * Starts an update check for this appliance; the outcome comes back through updateListener.
	 */
	private void requestSoftwareUpdate() {
        OtaUpdater.getInstance().start(applianceJid);
	}

    /**
     * Shows the dialog for one OTA state. Dialog fields are null while no dialog of that kind is
     * open, so a repeated call for the same state is ignored. The progress branches close any
     * progressDialog already open before building a new one. Any exception is dropped, e.g.
     * getActivity() returning null after the fragment detaches.
     */
    public void showUpdateDialog(String type) {
        try {

        // The keys are compared ignoring case, and any key not matched below falls to the
        // completion dialog in the last branch.
        if (type.equalsIgnoreCase("start")) {
            if (updateDialog == null) {
                updateDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // dismissDialogs runs before the update begins, which also sets
                        // updateDialog back to null so a later offer can be shown.
                        dismissDialogs();
                        OtaUpdater.getInstance().beginAcmUpdate();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dismissDialogs();
                        OtaUpdater.getInstance().snoozeUpdate();
                    }
                });
                updateDialog.show();
            }
        } else if (type.equalsIgnoreCase("mandatory")) {
            if (mandatoryDialog == null) {
                mandatoryDialog = new LinkifyDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply, null);
                mandatoryDialog.show();
            }
        } else if (type.equalsIgnoreCase("startApp")) {
            if (updateDialog == null) {
                updateDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dismissDialogs();
                        OtaUpdater.getInstance().beginAppUpdate();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dismissDialogs();
                        OtaUpdater.getInstance().snoozeUpdate();
                    }
                });
                updateDialog.show();
            }
        } else if (type.equalsIgnoreCase("acmError")) {
            if (errorDialog == null) {
                dismissProgress();
                errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // After an ACM failure, OK clears only the ACM status and does not snooze
                        // the update.
                        finishUpdate(true, false, false);
                    }
                });
                errorDialog.show();
            }

        } else if (type.equalsIgnoreCase("imageError")) {
            if (errorDialog == null) {
                dismissProgress();
                errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // After an image failure, OK clears the app status and snoozes the update.
                        // The writing failure below does the same.
                        finishUpdate(false, true, true);
                    }
                });
                errorDialog.show();
            }
        } else if (type.equalsIgnoreCase("writingError")) {
            if (errorDialog == null) {
                dismissProgress();
                errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_oven_writing_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finishUpdate(false, true, true);
                    }
                });
                errorDialog.show();
            }
        } else if (type.equalsIgnoreCase("acmDoing")) {
            // The progress branches do not check for null, so every progress event replaces the
            // current spinner with a new one.
            dismissProgress();
            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_acm_updating_contents));
            progressDialog.show();
        } else if (type.equalsIgnoreCase("appDoing")) {
            dismissProgress();
            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
            progressDialog.show();
        } else if (type.equalsIgnoreCase("noUpdate")) {
            if (noUpdateDialog == null) {
                noUpdateDialog = new LinkifyDialog(getActivity(), R.string.popup_noupdate, R.string.popup_noupdate_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Closing this dialog resets only its own field; finishUpdate is not
                        // called, so the listener stays registered.
                        noUpdateDialog.dismiss();
                        noUpdateDialog = null;
                    }
                });
                noUpdateDialog.show();
            }
        } else {
            // The completion dialog shares errorDialog with the failure dialogs, so an open
            // failure dialog blocks it. Its OK clears both statuses without snoozing.
            if (errorDialog == null) {
                dismissProgress();
                errorDialog = new LinkifyDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finishUpdate(true, true, false);
                    }
                });
                errorDialog.show();
            }
        }

        } catch (Exception e){

        }
    }

    /**
     * Closes the offer, mandatory and no-update dialogs only; the progress and error dialogs have
     * their own helpers.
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

    /**
     * Called before a result dialog is shown, so the spinner does not stay open underneath it.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * This also closes the completion dialog, because it is held in the same field.
     */
    public void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * The listener is unregistered first so no further OTA events reopen dialogs, and requestCache
     * asks for fresh appliance data. The flags pick which statuses are cleared and whether to
     * snooze, for example acmError passes true, false, false.
     */
    private void finishUpdate(boolean clearAcm, boolean clearApp, boolean snooze) {
        OtaUpdater.getInstance().unregisterListener();
        XmppManager.getInstance().requestCache(applianceJid);
        MicrowaveMainFragment.updateInProgress = false;

        if (clearAcm) {
            ApplianceRegistry.getInstance().setAcmStatus(applianceJid, "");
        }
        if (clearApp) {
            ApplianceRegistry.getInstance().setAppStatus(applianceJid, "");
        }
        if (snooze) {
            OtaUpdater.getInstance().snoozeUpdate();
        }

        // The roster is refreshed only while XMPP reports a connection.
        if (XmppManager.getInstance().isConnected()) XmppManager.getInstance().updateRoster();

        dismissErrorDialog();
    }
}
