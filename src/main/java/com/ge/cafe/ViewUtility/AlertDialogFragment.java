/*
 * Builds a themed AlertDialog inside a support DialogFragment from values passed through its
 * arguments bundle. newInstance stores the layout, message and three button labels under fixed
 * keys. onCreateDialog reads them back and adds only the parts that are present. onResume resizes
 * the window each time the fragment resumes, and all three buttons share the one listener held in
 * buttonListener.
 */
package com.ge.cafe.ViewUtility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class AlertDialogFragment extends DialogFragment {
    private DialogInterface.OnClickListener buttonListener;

    public static AlertDialogFragment newInstance(final int bodyLayout, final String content,
                                                  final String positiveBtn, final String neutralBtn,
                                                  final String negativeBtn, final int theme) {
        // Since fragments should always provide an empty constructor
        // a static factory method can be provided to better parameterise the fragment
        final AlertDialogFragment frag = new AlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("key_body_layout", bodyLayout);
        args.putString("key_contents", content);
        args.putString("key_positive_btn", positiveBtn);
        args.putString("key_negative_btn", negativeBtn);
        args.putString("key_neutral_btn", neutralBtn);
        // A theme of -1 is left out of the bundle, so onCreateDialog falls back to the device
        // default light dialog theme.
        if(theme!=-1)
            args.putInt("key_dialog_theme", theme);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume (){
        final Window window = getDialog().getWindow();
        final Point size = new Point();
        final android.view.Display display = window.getWindowManager().getDefaultDisplay();

        display.getSize(size);
        // The width is 90% of the display width, truncated: a 1080-pixel-wide display gives 972
        // pixels, while the height wraps the content.
        window.setLayout((int) (size.x * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final int bodyLayout = getArguments().getInt("key_body_layout");
        final String content = getArguments().getString("key_contents");
        final String positiveBtn = getArguments().getString("key_positive_btn");
        final String negativeBtn = getArguments().getString("key_negative_btn");
        final String neutralBtn = getArguments().getString("key_neutral_btn");
        final int theme = getArguments().getInt("key_dialog_theme", android.R.style.Theme_DeviceDefault_Light_Dialog);

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), theme);

        // set the content
        if (bodyLayout != -1) {
            // bodyLayout is a layout resource id; -1 is treated as no body view.
            builder.setView(bodyLayout);
        }
        // A null or empty message or button label leaves that part out, so passing null or "" for
        // a button keeps that button off the dialog.
        if (content != null && !content.isEmpty()) {
            builder.setMessage(content);
        }
        // set the buttons
        if (positiveBtn != null && !positiveBtn.isEmpty()) {
            builder.setPositiveButton(positiveBtn, buttonListener);
        }
        if (negativeBtn != null && !negativeBtn.isEmpty()) {
            builder.setNegativeButton(negativeBtn, buttonListener);
        }
        if (neutralBtn != null && !neutralBtn.isEmpty()) {
            builder.setNeutralButton(neutralBtn, buttonListener);
        }

        // Use the builder to create AlertDialog object
        final Dialog dialog = builder.create();
        // Hide the dialog title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * The listener lives only in this field, not in the arguments bundle, so it must be set before
     * onCreateDialog runs for it to reach the buttons.
     */
    public void setButtonListener(final DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }

}
