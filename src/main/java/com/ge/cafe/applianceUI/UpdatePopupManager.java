/*
 * Keeps at most one update dialog on screen, chosen by a state string. showPopup builds the dialog
 * for the state, dismisses any current one and shows the new one, or keeps the current one when
 * the same state is still showing. Dialog buttons pass a popup type to the listener, and most of
 * them also reset the recorded state to none, so the same state can open a fresh dialog later.
 * Paired states such as imageError and lcdImageError share one dialog, whose listener calls always
 * use the first name.
 */
package com.ge.cafe.applianceUI;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;

public class UpdatePopupManager {

    /**
     * onApply gets positive presses and onLater gets negative ones, each with the popup type built
     * into the dialog rather than the state passed to showPopup.
     */
    public interface PopupActionListener {
        void onApply(String popupType);
        void onLater(String popupType);
    }

    private final Context context;

    /**
     * Last state passed to showPopup, or none after a button resets it; dismissPopup leaves it
     * unchanged.
     */
    private String currentState = "none";

    /**
     * Dialog currently held; null after dismissPopup or when the last state had no dialog.
     */
    private MaterialDialog popup = null;

    /**
     * May be null; every button handler checks it, so after clearListener presses reach no
     * listener.
     */
    private PopupActionListener listener = null;

    public UpdatePopupManager(Context context, PopupActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * False when no dialog is held or when the held one has already closed.
     */
    public boolean isPopupShowing() {
        boolean showing = ((popup != null) && popup.isShowing());
        return showing;
    }

    public MaterialDialog showPopup(String state) {
        MaterialDialog newPopup = null;
        // The same state with its dialog still up returns that dialog untouched rather than
        // stacking a second one.
        if (this.currentState.equals(state) && (popup != null) && popup.isShowing()) {
            newPopup = popup;
        }
        else {
            // States outside this list leave newPopup null, so the old dialog is dismissed and
            // null is returned.
            switch (state) {
                case "noNeedUpdate": {
                    newPopup = createNoUpdatePopup();
                    break;
                }
                case "startOta": {
                    newPopup = createStartOtaPopup();
                    break;
                }
                case "mandatory": {
                    newPopup = createMandatoryPopup();
                    break;
                }
                case "acmError": {
                    newPopup = createAcmErrorPopup();
                    break;
                }
                case "imageError":
                case "lcdImageError": {
                    newPopup = createImageErrorPopup();
                    break;
                }
                case "writingError":
                case "lcdWritingError": {
                    newPopup = createWritingErrorPopup();
                    break;
                }
                case "startApp":
                case "lcdStart": {
                    newPopup = createStartAppPopup();
                    break;
                }
                case "acmDoing": {
                    newPopup = createAcmUpdatingPopup();
                    break;
                }
                case "appDoing":
                case "lcdDoing": {
                    newPopup = createAppUpdatingPopup();
                    break;
                }
                case "done": {
                    newPopup = createDonePopup();
                    break;
                }
            }
            // The state is recorded even when no dialog exists for it; dismissing before showing
            // keeps only one dialog up, and popup, which dismissPopup clears, is then replaced by
            // the new dialog.
            this.currentState = state;
            dismissPopup();
            if (newPopup != null) {
                newPopup.show();
            }
            popup = newPopup;
        }
        return popup;
    }

    /**
     * Clears the reference even when the dialog had already closed, so the next showPopup always
     * builds a new dialog.
     */
    public void dismissPopup() {
        if ((popup != null) && popup.isShowing())
            popup.dismiss();
        popup = null;
    }

    public String getCurrentState() {
        return currentState;
    }

    /**
     * Apply reports startOta but keeps the state, so a repeated startOta call reuses the dialog
     * while it is showing; Later resets the state to none before reporting.
     */
    private ButtonDialog createStartOtaPopup() {
        ButtonDialog dialog = new ButtonDialog(context,
                R.string.popup_available,
                R.string.popup_available_contents,
                R.string.popup_button_apply,
                R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (listener != null) listener.onApply("startOta");
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        currentState = "none";
                        if (listener != null) listener.onLater("startOta");
                    }
                });

        return dialog;
    }

    /**
     * Passes no button callback, so Apply neither notifies the listener nor resets the state.
     */
    private LinkifyDialog createMandatoryPopup() {
        LinkifyDialog dialog = new LinkifyDialog(context,
                R.string.popup_available,
                R.string.popup_available_contents,
                R.string.popup_button_apply, null);
        return dialog;
    }

    /**
     * Serves both startApp and lcdStart, and reports startApp for either.
     */
    private ButtonDialog createStartAppPopup() {
        ButtonDialog dialog = new ButtonDialog(context,
                R.string.popup_available,
                R.string.popup_available_appliance_contents,
                R.string.popup_button_apply,
                R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (listener != null) listener.onApply("startApp");
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        currentState = "none";
                        if (listener != null) listener.onLater("startApp");
                    }
                });

        return dialog;
    }

    /**
     * Each error, no-update and done dialog has only an OK button, which resets the state and
     * reports through onApply.
     */
    private LinkifyDialog createAcmErrorPopup() {
        LinkifyDialog dialog = new LinkifyDialog(context,
                R.string.popup_fail,
                R.string.popup_acm_error_contents,
                R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        currentState = "none";
                        if (listener != null) listener.onApply("acmError");
                    }
                });
        return dialog;
    }

    /**
     * Shared by imageError and lcdImageError; reports imageError for both.
     */
    private LinkifyDialog createImageErrorPopup() {
        LinkifyDialog dialog = new LinkifyDialog(context,
                R.string.popup_fail,
                R.string.popup_fail_contents,
                R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        currentState = "none";
                        if (listener != null) listener.onApply("imageError");
                    }
                });
        return dialog;
    }

    /**
     * Shared by writingError and lcdWritingError; reports writingError for both.
     */
    private LinkifyDialog createWritingErrorPopup() {
        LinkifyDialog dialog = new LinkifyDialog(context,
                R.string.popup_fail,
                R.string.popup_oven_writing_fail_contents,
                R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        currentState = "none";
                        if (listener != null) listener.onApply("writingError");
                    }
                });
        return dialog;
    }

    /**
     * Progress dialogs get no buttons or callback here, so the listener hears nothing from them
     * and their state changes only through showPopup.
     */
    private ActivityDialog createAcmUpdatingPopup() {
        ActivityDialog dialog = new ActivityDialog(context,
                R.string.popup_updating,
                R.string.popup_acm_updating_contents);
        return dialog;
    }

    private ActivityDialog createAppUpdatingPopup() {
        ActivityDialog dialog = new ActivityDialog(context,
                R.string.popup_updating,
                R.string.popup_app_updating_contents);
        return dialog;
    }

    private LinkifyDialog createNoUpdatePopup() {
        LinkifyDialog dialog = new LinkifyDialog(context,
                R.string.popup_noupdate,
                R.string.popup_noupdate_contents,
                R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        currentState = "none";
                        if (listener != null) listener.onApply("noNeedUpdate");
                    }
                });
        return dialog;
    }

    private LinkifyDialog createDonePopup() {
        LinkifyDialog dialog = new LinkifyDialog(context,
                R.string.popup_done,
                R.string.popup_done_contents,
                R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        currentState = "none";
                        if (listener != null) listener.onApply("done");
                    }
                });
        return dialog;
    }
}
