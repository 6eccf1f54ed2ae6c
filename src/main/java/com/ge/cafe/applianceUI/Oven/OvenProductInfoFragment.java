/*
 * Shows the selected oven's product details (nickname, model, serial and two version strings) and
 * drives three user flows from that screen: renaming, removal and software updates. onCreateView
 * reads the selected jid from the activity's intent, fills the views from ApplianceRegistry and
 * registers two listeners with OtaUpdater and LcdUpdateManager. Both listeners funnel every status
 * change into showStateDialog as a state string, and the dialog fields act as shared flags, where
 * non-null means that dialog is on screen. Rename and removal call the server through an Rx chain
 * that gets a bearer token, retries once with a refreshed token on a 401, and returns to the main
 * thread for the UI work.
 */
package com.ge.cafe.applianceUI.Oven;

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
import com.ge.cafe.applianceUI.lcd.ApplianceUpdateListener;
import com.ge.cafe.applianceUI.lcd.LcdUpdateManager;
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
import rx.functions.Func1;
import rx.Observer;

/**
 * Screen-tracking fragment whose layout, listeners and dialogs all belong to one appliance, the
 * one named by the "SelectedJid" intent extra.
 */
public class OvenProductInfoFragment extends ScreenTrackingFragment {

    private String TAG = getClass().getSimpleName();

    //region instance variables

    private TextView nickNameView = null;
    private TextView modelNumberView = null;
    private TextView serialNumberView = null;
    private TextView softwareVersionView = null;
    private TextView wifiVersionView = null;
    private TextView applianceTypeView = null;
    /**
     * Holds the "update available" prompt for the ACM, app and LCD states alike, so only one of
     * those prompts can be open at a time; dismissUpdateDialogs sets it back to null.
     */
    private Dialog availableDialog = null;
    /**
     * Holds both the failure dialogs and the "update done" dialog, so a success and an error never
     * show together; finishUpdate clears it through dismissErrorDialog.
     */
    private LinkifyDialog errorDialog = null;
    private LinkifyDialog mandatoryDialog = null;
    private LinkifyDialog noUpdateDialog = null;
    /**
     * Progress dialog shown while an ACM, app or LCD update runs; each "Doing" state replaces it
     * and each error or done state dismisses it first.
     */
    private ActivityDialog progressDialog = null;
    private ConfirmDialog nicknameDialog = null;
    /**
     * Last nickname the user entered through the edit dialog.
     */
    private String nickname = "";
    /**
     * Full jid of the selected appliance, set in onCreateView and read later by the server rename,
     * the registry restore on failure, checkForUpdate and the LCD branch of finishUpdate.
     */
    private String jid = "";

    /**
     * Confirmation dialog for removal, kept so removeAppliance can close it before the delete
     * starts.
     */
    private ButtonDialog removeDialog;
    //endregion

    //region interface: Fragment

    private String pendingNickname = "";

    /**
     * Returns the layout for this fragment.
     *
     * @param inflater           The LayoutInflater.
     * @param container          The parent container.
     * @param savedInstanceState The saved instance state.
     * @return The View.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Caches the jid once; onCreateView must run before any method that reads this field.
        jid = getActivity().getIntent().getStringExtra("SelectedJid");

        // Inflates the layout named fragment_dishwasher_product_info, so every view id looked up
        // below has to exist in that layout.
        View v = inflater.inflate(R.layout.fragment_dishwasher_product_info, container, false);

        // Listen for update notifications
        OtaUpdater.getInstance().setCallback(acmUpdateListener);
        // Both singletons now report to this fragment's listeners until onDestroy unregisters
        // them.
        LcdUpdateManager.getInstance().setCallback(this.applianceUpdateListener);
        LcdUpdateManager.getInstance().setContext(getActivity());

        this.applianceTypeView = (TextView) v.findViewById(R.id.textApplianceType);
        this.nickNameView = (TextView) v.findViewById(R.id.textNickName);
        this.modelNumberView = (TextView) v.findViewById(R.id.textModelNumber);
        this.serialNumberView = (TextView) v.findViewById(R.id.textSerialNumber);
        this.softwareVersionView = (TextView) v.findViewById(R.id.textSoftwareVersion);
        this.wifiVersionView = (TextView) v.findViewById(R.id.textWiFiModuleVersion);

        // Must run after all six views are found, because refreshProductInfo writes to five of
        // them and would throw on a null view.
        refreshProductInfo();   // update all text fields

        // Set the appliance type
        this.applianceTypeView.setText(R.string.oven);

        ImageView nicknameButton = (ImageView) v.findViewById(R.id.btnEditNickname);
        nicknameButton.setClickable(true);
        nicknameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name currently on screen seeds the edit dialog, so the user edits the
                // visible value.
                String currentNickname = nickNameView.getText().toString();
                // The input callback below runs when the user confirms the entered text.
                nicknameDialog = new ConfirmDialog(
                        getActivity(),
                        R.string.popup_edit_nickname,
                        R.string.popup_edit_nickname_contents,
                        20,
                        0,
                        R.string.popup_button_OK,
                        R.string.popup_edit_nickname_input_hint_range,
                        currentNickname,
                        false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(final MaterialDialog materialDialog, final CharSequence charSequence) {
                                // save old nickname in case we need to undo due to failed server call
                                if (pendingNickname == "") {
                                    // Keeps the name shown before the first unconfirmed edit;
                                    // onError restores it if the server call fails, and onNext
                                    // clears it once the server accepts the change.
                                    pendingNickname = nickNameView.getText().toString();
                                }
                                // The local views and registry change at once, before the server
                                // answers; a server failure rolls them back.
                                saveNickname(String.valueOf(charSequence));
                            }
                        }
                );
                nicknameDialog.show();
            }
        });

        Button updateButton = (Button) v.findViewById(R.id.btnSoftwareUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishUpdate and onDestroy unregister OtaUpdater's listener, so the state is
                // cleared and the callback set again before starting; otherwise progress events
                // could be lost.
                OtaUpdater.getInstance().clearUpdateState();
                OtaUpdater.getInstance().setCallback(acmUpdateListener);
                startSoftwareUpdate();
            }
        });

        Button removeButton = (Button) v.findViewById(R.id.btnRemoveAppliance);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the positive button has a handler, so choosing "no" only closes the dialog.
                removeDialog = new ButtonDialog(
                        getActivity(),
                        R.string.popup_remove_oven,
                        R.string.popup_remove_contents_oven,
                        R.string.popup_remove_yes,
                        R.string.popup_remove_no,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(final MaterialDialog dialog) {
                                // Closes the confirmation before the delete request starts.
                                removeAppliance();
                            }

                        });
                removeDialog.show();
            }
        });

        return v;
    }
    //endregion

    //region helper methods

    private void saveNickname(String newName) {
        // Updates local state in order: the field, the registry entry (stored through
        // setApplianceType), the text view, then the navigation menu entry for this jid.
        nickname = newName;
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        // Uses the jid read fresh from the intent rather than the cached field; both come from the
        // same extra.
        ApplianceRegistry.getInstance().setApplianceType(jid, this.nickname);
        nickNameView.setText(nickname);
        // Keeps the drawer entry in step with the new name before the drawer is toggled.
        NavigationMenu.getInstance().setNameByJid(jid, this.nickname);

        ((ApplianceMainActivity) getActivity()).toggleDrawer();

        // update nickname on the server
        updateNicknameOnServer(nickname);
    }

    /**
     * Sends the new nickname to the server for this appliance; on failure it rolls back the text
     * view and registry to pendingNickname and may route the user to re-authentication.
     */
    private void updateNicknameOnServer(final String newNickname)
    {
        final String xmppHost = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // Strips the XMPP host string and the "/wildcat" suffix, so a jid built as "X" + host +
        // "/wildcat" yields "X", the id the HTTP API receives.
        final String shortJid = jid.replace(xmppHost, "").replace("/wildcat", "");

        /*
        * Build a observable for asynchronous data transfer
        * Upon subscription, gets an access token from ModelInfoRepository
        * then uses that token on the request.
        * If a 401 error occurs, retries with a refreshed token.
        */
        ModelInfoRepository.getBearerToken() // get access token
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String accessToken) {
                        // Runs the rename request with the token from getBearerToken; any error
                        // flows to onErrorResumeNext below.
                        return changeNickname(accessToken);
                    }

                    private Observable<Void> changeNickname(String accessToken) {
                        return HttpManager.getInstance().changeNickname(accessToken, shortJid, newNickname);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        // Gives a failed request one more chance only when the failure is a 401.
                        return retryOnUnauthorized(throwable);
                    }

                    private Observable<Void> retryOnUnauthorized(Throwable throwable) {
                        // HttpManager maps the throwable to a status code; only 401 takes the
                        // retry path.
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        // A 401 fetches a refreshed token and repeats the same request once; a
                        // second failure is not retried and goes to onError.
                        if (statusCode == 401) {
                            // get a new access token and try again
                            return ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String access_token) {
                                    return changeNickname(access_token);
                                }

                                private Observable<Void> changeNickname(String accessToken) {
                                    return HttpManager.getInstance().changeNickname(accessToken, shortJid, newNickname);
                                }
                            });
                        }
                        else {
                            // Any other failure is passed on unchanged to the subscriber's
                            // onError.
                            return Observable.error(throwable);
                        }
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())   // move code to background thread
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())     // move callback methods to UI thread
            // Tell the observable what to do with the sequence of data alerts
            .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores the name saved in pendingNickname in both the view and the
                        // registry, then checks that the fragment is still attached, since
                        // starting an activity needs one.
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        // set nickname to old name
                        nickNameView.setText(pendingNickname);
                        ApplianceRegistry.getInstance().setApplianceType(jid, pendingNickname);
                        if (getActivity() == null) {
                            return;
                        }
                        // check to see if token has been invalidated
                        if (statusCode == 1000) {
                            // Status code 1000 sends the user to InvalidCertificateActivity.
                            Intent intent = new Intent(getActivity(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        }
                        else if (statusCode == 401) {
                            // A 401 here means the refreshed token was also rejected, so the user
                            // is sent to WelcomeActivity.
                            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    // onNext fires once the server accepts the change, and it clears
                    // pendingNickname so the next edit saves a fresh rollback value.
                    @Override
                    public void onNext(Void aVoid) {
                        // successfully changed name on server
                        pendingNickname = "";
                    }
                });
    }

    /**
     * Fills the text views from ApplianceRegistry for the selected jid, treating a null and an
     * empty value the same way for each field.
     */
    private void refreshProductInfo() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        // A missing or empty nickname shows the localized oven string and writes "OVEN" back to
        // the registry as the default.
        String nickname = ApplianceRegistry.getInstance().getApplianceType(jid);
        if (nickname == null) {
            nickNameView.setText(getString(R.string.oven));
            ApplianceRegistry.getInstance().setApplianceType(jid, "OVEN");
        } else if (!nickname.equals("")) {
            nickNameView.setText(nickname);
        } else {
            nickNameView.setText(getString(R.string.oven));
            ApplianceRegistry.getInstance().setApplianceType(jid, "OVEN");    // set to default
        }

        // Null and empty values both show the shared "undefined" string.
        String serialNumber = ApplianceRegistry.getInstance().getSerialNumber(jid);
        if (serialNumber == null) {
            modelNumberView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!serialNumber.equals("")) {
            modelNumberView.setText(serialNumber);
        } else {
            modelNumberView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        String modelNumber = ApplianceRegistry.getInstance().getModelNumber(jid);
        if (modelNumber == null) {
            serialNumberView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!modelNumber.equals("")) {
            serialNumberView.setText(modelNumber);
        } else {
            serialNumberView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        // Reads registry attribute "0x0103" and turns it into a list of decimals with "." as the
        // separator before display.
        String softwareVersion = ApplianceRegistry.getInstance().getAttribute(jid, "0x0103");
        softwareVersion = UnitConverter.toDecimalList(softwareVersion, ".");
        if (softwareVersion == null) {
            softwareVersionView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!softwareVersion.equals("")) {
            // Drops the final character of the converted string before display; a one-character
            // result becomes "" through substring(0, 0) and shows blank.
            softwareVersion = softwareVersion.substring(0, softwareVersion.length() - 1);
            softwareVersionView.setText(softwareVersion);
        } else {
            softwareVersionView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }

        // Same conversion and trimming as the software version, applied to attribute "0x0100".
        String wifiVersion = ApplianceRegistry.getInstance().getAttribute(jid, "0x0100");
        wifiVersion = UnitConverter.toDecimalList(wifiVersion, ".");
        if (wifiVersion == null) {
            wifiVersionView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        } else if (!wifiVersion.equals("")) {
            wifiVersion = wifiVersion.substring(0, wifiVersion.length() - 1);
            wifiVersionView.setText(wifiVersion);
        } else {
            wifiVersionView.setText(getString(R.string.fragment_dishwasher_product_info_undefined));
        }
    }

    //endregion

    @Override
    public void onDestroy() {
        // Runs the superclass teardown before detaching from the update singletons.
        super.onDestroy();

        // stop listening for update notifications
        OtaUpdater.getInstance();
        // Stops OtaUpdater and LcdUpdateManager delivering state changes to this fragment.
        OtaUpdater.getInstance().unregisterListener();
        // After this, LCD status changes no longer reach applianceUpdateListener, so no dialog is
        // built for a destroyed fragment.
        LcdUpdateManager.getInstance().unregisterListener();
    }

    //region auto update interface

    private void startSoftwareUpdate() {
        // Starts the OTA flow for the selected jid; progress comes back through acmUpdateListener.
        OtaUpdater.getInstance().start(getActivity().getIntent().getStringExtra("SelectedJid"));
    }

    /**
     * Checks only the available, error and progress dialogs; an open mandatory or no-update dialog
     * does not count.
     */
    private boolean hasOpenDialog() {
        return availableDialog != null || errorDialog != null || progressDialog != null;
    }

    private void checkForUpdate() {
        // Asks LcdUpdateManager, whose callback was set to applianceUpdateListener in
        // onCreateView, to check this jid.
        LcdUpdateManager.getInstance().checkUpdate(this.jid);
    }

    /**
     * Shows the update dialog that matches "state":
     * - an "update available" prompt for the ACM, the application or the LCD
     * - a failure dialog
     * - a progress dialog while an update runs
     * - a dialog informing the user there is no update
     * - otherwise a dialog informing the user the update is done
     *
     * @param state the update state
     */
    public void showStateDialog(String state) {
        // States match case-insensitively. A null state throws on equalsIgnoreCase, and the catch
        // at the end absorbs it, as it does any exception raised while building a dialog.
        try {
            if (state.equalsIgnoreCase("start")) {
                /*
                 * If an "update available" dialog is not already shown,
                 * show one that asks user to initiate download
                 */
                if (availableDialog == null) {
                    // Guarded by availableDialog == null, so repeated "start" events while the
                    // prompt is open do not stack dialogs.
                    availableDialog = new ButtonDialog(
                            getActivity(),
                            R.string.popup_available,
                            R.string.popup_available_contents,
                            R.string.popup_button_apply,
                            R.string.popup_button_later,
                            new MaterialDialog.ButtonCallback() {
                                /*
                                 * On user selection: initiates an update to the ACM
                                 */
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Both buttons clear the update prompts before calling
                                    // OtaUpdater, which frees availableDialog for the next prompt.
                                    dismissUpdateDialogs();
                                    // Apply starts the ACM update, which then reports through
                                    // onAcmUpdating and onAcmSuccess or onAcmFail.
                                    OtaUpdater.getInstance().beginAcmUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissUpdateDialogs();
                                    // Later defers the update through OtaUpdater.snoozeUpdate.
                                    OtaUpdater.getInstance().snoozeUpdate();
                                }
                            });
                    /*
                     * Show the dialog
                     */
                    availableDialog.show();
                }
            }
            else if (state.equalsIgnoreCase("mandatory")) {
                // The mandatory prompt is built with no button callback here; only
                // dismissUpdateDialogs clears the field.
                if (mandatoryDialog == null) {
                    mandatoryDialog = new LinkifyDialog(
                            getActivity(),
                            R.string.popup_available,
                            R.string.popup_available_contents,
                            R.string.popup_button_apply,
                            null);

                    // A second "mandatory" event while this is open shows nothing new.
                    mandatoryDialog.show();
                }
            }
            else if (state.equalsIgnoreCase("startApp")) {
                if (availableDialog == null) {
                    // Same prompt shape as "start", but with appliance text, and Apply begins the
                    // application update.
                    availableDialog = new ButtonDialog(
                            getActivity(),
                            R.string.popup_available,
                            R.string.popup_available_appliance_contents,
                            R.string.popup_button_apply,
                            R.string.popup_button_later,
                            new MaterialDialog.ButtonCallback() {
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

                    availableDialog.show();
                }
            }
            /*
             * LCD update process
             */
            else if (state.equalsIgnoreCase("lcdStart")) {
                if (availableDialog == null) {
                    // The LCD prompt hands Apply and Later to LcdUpdateManager (startUpdate or
                    // holdUpdate) instead of OtaUpdater.
                    availableDialog = new ButtonDialog(
                            getActivity(),
                            R.string.popup_available,
                            R.string.popup_available_appliance_contents,
                            R.string.popup_button_apply,
                            R.string.popup_button_later,
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dismissUpdateDialogs();
                                    LcdUpdateManager.getInstance().startUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissUpdateDialogs();
                                    LcdUpdateManager.getInstance().holdUpdate();
                                }
                            });

                    availableDialog.show();
                }
            }
            else if (state.equalsIgnoreCase("acmError")) {
                if (errorDialog == null) {
                    // Closes any running progress dialog so the failure message is not hidden
                    // behind it.
                    dismissProgressDialog();

                    errorDialog = new LinkifyDialog(
                            getActivity(),
                            R.string.popup_fail,
                            R.string.popup_acm_error_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // The ACM failure clears only the ACM status and does not
                                    // snooze.
                                    finishUpdate(true, false, false, false);
                                }
                            });

                    errorDialog.show();
                }
            }
            else if (state.equalsIgnoreCase("imageError")) {
                if (errorDialog == null) {
                    dismissProgressDialog();

                    errorDialog = new LinkifyDialog(
                            getActivity(),
                            R.string.popup_fail,
                            R.string.popup_fail_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // An image failure clears the app status and snoozes the
                                    // update.
                                    finishUpdate(false, true, false, true);
                                }
                            });

                    errorDialog.show();
                }
            }
            else if (state.equalsIgnoreCase("writingError")) {
                if (errorDialog == null) {
                    dismissProgressDialog();

                    errorDialog = new LinkifyDialog(
                            getActivity(),
                            R.string.popup_fail,
                            R.string.popup_oven_writing_fail_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Writing failures end the same way as image failures: app
                                    // status cleared and update snoozed.
                                    finishUpdate(false, true, false, true);
                                }
                            });

                    errorDialog.show();
                }
            }
            /*
             * Display update dialog on ACM update process start
             */
            else if (state.equalsIgnoreCase("acmDoing")) {
                // Closes any progress dialog already held in the field before building a new one.
                dismissProgressDialog();
                // The old progress dialog is closed first so it is not left on screen once the
                // field points to the new one.
                progressDialog = new ActivityDialog(getActivity(),
                        getActivity().getString(R.string.popup_updating),
                        getActivity().getString(R.string.popup_acm_updating_contents));
                progressDialog.show();
            }
            /*
             * Display update dialog on APP update process start
             */
            else if (state.equalsIgnoreCase("appDoing")) {
                dismissProgressDialog();
                progressDialog = new ActivityDialog(getActivity(),
                        getActivity().getString(R.string.popup_updating),
                        getActivity().getString(R.string.popup_app_updating_contents));
                progressDialog.show();
            }
            /*
             * Display update dialog on LCD update process start
             */
            else if (state.equalsIgnoreCase("lcdDoing")) {
                // Same replacement as the ACM and app branches; dismissProgressDialog already
                // checks for null itself.
                if (progressDialog != null) {
                    dismissProgressDialog();
                }

                progressDialog = new ActivityDialog(getActivity(),
                        getActivity().getResources().getString(R.string.popup_updating),
                        getActivity().getString(R.string.popup_app_updating_contents));
                progressDialog.show();
            }
            /*
             * No update is available
             */
            else if (state.equalsIgnoreCase("noUpdate")) {
                /*
                 * If another dialog doesn't exist, show one
                 */
                if (noUpdateDialog == null) {
                    // Only one no-update notice shows at a time; its OK button dismisses it and
                    // sets the field back to null so a later notice can appear.
                    noUpdateDialog = new LinkifyDialog(
                            getActivity(),
                            R.string.popup_noupdate,
                            R.string.popup_noupdate_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    noUpdateDialog.dismiss();
                                    noUpdateDialog = null;
                                }
                            });
                    noUpdateDialog.show();
                }
            }
            /*
             * Informs user update was successful
             */
            else {
                /*
                 * If another dialog doesn't exist, show one
                 */
                if (errorDialog == null) {
                    // Any other state, such as "done", shows the completion dialog, which shares
                    // errorDialog, so it is skipped while a failure dialog is open.
                    dismissProgressDialog();

                    errorDialog = new LinkifyDialog(
                            getActivity(),
                            R.string.popup_done,
                            R.string.popup_done_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Success clears both the ACM and app status without snoozing.
                                    finishUpdate(true, true, false, false);
                                }
                            });

                    errorDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the available, mandatory and no-update dialogs and nulls their fields; the progress
     * and error dialogs are left open.
     */
    public void dismissUpdateDialogs() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            availableDialog = null;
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
     * Null-safe; it also resets the field so later checks see no progress dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Null-safe; resetting the field lets the next error or done state show a new dialog.
     */
    public void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Entry point from the removal confirmation: closes it, then starts the server delete.
     */
    public void removeAppliance() {
        dismissRemoveDialog();
        deleteApplianceOnServer();
    }

    private void deleteApplianceOnServer() {
        // show progress dialog
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.removing));
        dialog.show();

        // get applianceid from jid
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        // The appliance id is the part of the jid before the first underscore, so "abc_def" gives
        // "abc"; a jid with no underscore is used whole.
        final String applianceId = jid.split("_")[0];

        /*
         * Build a observable for asynchronous data transfer
         * Upon subscription, gets an access token from ModelInfoRepository
         * then uses that token on the request.
         * If a 401 error occurs, retries with a refreshed token.
         */
        ModelInfoRepository.getBearerToken() // get access token
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String accessToken) {
                        return deleteWithToken(accessToken);
                    }

                    private Observable<Void> deleteWithToken(String accessToken) {
                        // Uses the token-then-retry chain of the rename flow, with the same single
                        // retry on a 401.
                        return HttpManager.getInstance().deleteAppliance(accessToken, applianceId);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        return retryOnUnauthorized(throwable);
                    }

                    private Observable<Void> retryOnUnauthorized(Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (statusCode == 401) {
                            // get a new access token and try again
                            return ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String access_token) {
                                    return deleteWithToken(access_token);
                                }

                                private Observable<Void> deleteWithToken(String accessToken) {
                                    return HttpManager.getInstance().deleteAppliance(accessToken, applianceId);
                                }
                            });
                        }
                        else {
                            return Observable.error(throwable);
                        }
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io()) // move code to background thread
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()) // move callback methods to UI thread
                // tell the observable what to do with the sequence of data alerts
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        // Removes the appliance from the registry only after the server delete
                        // completes, then opens the dashboard.
                        dialog.dismiss();
                        // remove from registry
                        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                        ApplianceRegistry.getInstance().removeAppliance(jid);
                        // go back to dashboard
                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        // NEW_TASK with CLEAR_TASK replaces the whole back stack, so Back cannot
                        // return to this removed appliance.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog closes on every failure; only status codes 1000 and
                        // 401 navigate away, and other errors leave the user here with no message.
                        dialog.dismiss();
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        if (statusCode == 1000) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        }
                        else if (statusCode == 401) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });

    }

    public void dismissRemoveDialog()
    {
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }
    }


    /*
     * Cancels update flow
     */
    private void finishUpdate(boolean finishAcm, boolean finishApp, boolean finishLcd, boolean snooze) {
        // Detaches the OTA listener first, so the update button must set the callback again before
        // a new flow.
        OtaUpdater.getInstance()
                .unregisterListener();

        // Each flag clears one stored update status, using an empty string, for this appliance.
        if (finishAcm) {
            ApplianceRegistry.getInstance()
                    .setAcmStatus(getActivity().getIntent().getStringExtra("SelectedJid"), "");
        }

        if (finishApp) {
            ApplianceRegistry.getInstance()
                    .setAppStatus(getActivity().getIntent().getStringExtra("SelectedJid"), "");
        }

        if (finishLcd) {
            LcdUpdateManager.getInstance()
                    .setStatus(this.jid, "");
        }

        // Snoozing here defers a failed update, as the Later button does.
        if (snooze) {
            OtaUpdater.getInstance().snoozeUpdate();
        }

        // Refreshes the roster only when XMPP is connected.
        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance()
                    .updateRoster();
        }


        // Closing the error or done dialog last frees errorDialog for the next result.
        dismissErrorDialog();
    }
    //endregion

    //region call backs

    /**
     * Handle LCD update status changes
     */
    private ApplianceUpdateListener applianceUpdateListener = new ApplianceUpdateListener() {

        // LcdUpdateManager reports this event when an LCD update can be applied, so it opens the
        // LCD "available" prompt.
        @Override
        public void onUpdateComplete() {
            showStateDialog("lcdStart");
        }

        @Override
        public void onUpdating() {
            showStateDialog("lcdDoing");
            // Sets the static updatingFlag on OvenMainFragment, the same flag the ACM and app
            // updating callbacks set.
            OvenMainFragment.updatingFlag = true;
        }

        @Override
        public void onSuccess() {
            // informs user update done
            showStateDialog("done");
        }

        @Override
        public void onImageFail() {
            showStateDialog("imageError");
        }

        @Override
        public void onWritingFail() {
            showStateDialog("writingError");
        }

        @Override
        public void onNoUpdate() {
            showStateDialog("noUpdate");
        }

    };

    /**
     * Handle ACM and application update status changes
     */
    private OtaCallback acmUpdateListener = new OtaCallback() {

        @Override
        public void onAcmUpdateAvailable() {
            // Each OTA event maps to one state string handled in showStateDialog.
            showStateDialog("start");
        }

        @Override
        public void onAppUpdateAvailable() {
            showStateDialog("startApp");
        }

        @Override
        public void onAcmUpdating() {
            showStateDialog("acmDoing");
            OvenMainFragment.updatingFlag = true;
        }

        @Override
        public void onAppUpdating() {
            showStateDialog("appDoing");
            OvenMainFragment.updatingFlag = true;
        }

        @Override
        public void onAcmSuccess() {
            // After a successful ACM update the version fields are re-read, so the screen shows
            // the new versions.
            showStateDialog("done");
            refreshProductInfo();
        }

        @Override
        public void onAcmFail() {
            // only show the error while the app is in the foreground
            if (AppForegroundMonitor.getInstance().isForeground())
            {
                // Failures that arrive while the app is in the background are dropped without a
                // dialog.
                showStateDialog("acmError");
            }
        }

        @Override
        public void onAppSuccess() {
            showStateDialog("done");
            refreshProductInfo();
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
        public void onAppNoUpdate() {

            // Runs the LCD check only when no available, error or progress dialog is open, so the
            // ACM and app flows go first.
            if (!hasOpenDialog()) {
                checkForUpdate();
            }
        }

        // A forced ACM update gets no handling here.
        @Override
        public void onAcmForcedUpdate() {
        }

    };
    //endregion
}
