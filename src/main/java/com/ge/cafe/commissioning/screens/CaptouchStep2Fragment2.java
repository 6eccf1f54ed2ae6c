/*
 * Builds one commissioning step screen with a title, an image, body text whose '@' marker becomes
 * a tappable help icon, a Next button and a show-me-how link. Everything beyond the view itself is
 * delegated to the CommissioningHost, which is the hosting activity cast in onAttach and cleared
 * in onDetach. The Next button stays disabled until setNextEnabled(true) is called. A tap on it
 * shows a wait dialog, stops the SSID observer and starts a scan. On each resume the host's stage
 * decides whether SSID checks start or the wait dialog closes and the flow advances.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

/**
 * Shows a step whose text carries a tappable help icon and whose Next button restarts the host's
 * connection check; onResume() moves on only when the host reports state 2.
 */
public class CaptouchStep2Fragment2 extends ScreenTrackingFragment {

    //////////////////
    //Variables
    //////////////////

    private CommissioningHost host;

    /**
     * Assigned in onCreateView, so setNextEnabled must only be called after the view has been
     * built.
     */
    private Button nextButton;

    /**
     * Holds the dialog from the latest showWaitDialog call, or null once dismissWaitDialog has
     * run; the null check there lets dismiss be called when no dialog is showing.
     */
    private ActivityDialog waitDialog;
    /////////////////////////////////////////////////////
    //Lifecycle
    /////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View rootView = inflater
                .inflate(R.layout.activity_commissioning_ge_network, container, false);

        //Set the title text
        ((TextView) rootView.findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning_captouch_step2_title);


        Bitmap stepBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioning_c5_oven);
        ((ImageView) rootView.findViewById(R.id.commissioning_circle_image)).setImageBitmap(stepBitmap);

        TextView contentText = (TextView) rootView.findViewById(R.id.comissiongeconnectcontent);
        // LinkMovementMethod routes taps on the text to the ClickableSpan set below; without it
        // the help icon would not react to touches.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        //Text Content
        String textContent = getResources().getString(R.string.commissioning_captouch_step2_content);
        // Wrapping the text in a SpannableString lets the image and click spans be attached to a
        // character range.
        SpannableString content = new SpannableString(textContent);
        //Image
        Drawable createImgDrawable = getResources().getDrawable(R.drawable.img_commissioningimages_help48);
        // Both sides use the same dimension, so the icon is square. ImageSpan sizes itself from
        // the drawable's bounds, so without setBounds the icon would take no space.
        createImgDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));

        // Only the first '@' is used, and the resource text must contain one. For "Tap @ for help"
        // the index is 4, and both spans cover the range [4,5).
        int stringIndex = textContent.indexOf('@');
        ImageSpan imgSpan = new ImageSpan(createImgDrawable, ImageSpan.ALIGN_BASELINE);
        content.setSpan(imgSpan, stringIndex, stringIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Covers the same one-character range as the image, so tapping the icon opens the
        // auto-network help dialog, which has no button callback.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new LinkifyDialog(getActivity(), R.string.popup_autoNetwork,
                        R.string.popup_autoNetwork_contents, R.string.popup_button_OK, null).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // ClickableSpan draws its text underlined in the link colour by default; turning
                // the underline off keeps a line from appearing under the icon.
                ds.setUnderlineText(false);
            }

        };

        content.setSpan(span, stringIndex, stringIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(content);
        contentText.setGravity(Gravity.START);

        nextButton = (Button) rootView.findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.Next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The wait dialog opens before the scan starts. It is closed in onResume when the
                // stage is 2, or by any dismissWaitDialog call.
                showWaitDialog();
                // The SSID observer is stopped before the scan is requested.
                host.stopWifiSsidObserver();
                host.startScan();
            }
        });

        rootView.findViewById(R.id.textshowmehow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Open the show-me-how step
                host.showStep(7, true);
            }
        });

        return rootView;
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The activity must implement CommissioningHost: on a failed cast the exception is
            // caught and host stays null.
            host = (CommissioningHost) getActivity();
        } catch (ClassCastException Ex) {
        }

    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Stopping the observer here as well as on Next means it also stops when this screen is
        // left by any other route. host must still be set at this point.
        host.stopWifiSsidObserver();
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return after the scan started by Next. Stage 0
        // starts SSID checks, stage 2 closes the wait dialog and advances, and any other stage
        // leaves the screen as it is.
        switch (host.getStage()) {
            case 0:
                host.startSsidChecks();
                break;
            case 2:
                // The dialog is closed before advancing so that it is not left showing over the
                // next step.
                dismissWaitDialog();
                host.goToNextStep();
                break;
            default:
                break;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }


    ///////////////////////
    //Public functions
    //////////////////////

    public void setNextEnabled(boolean enable) {
        nextButton.setEnabled(enable);
    }


    public void showWaitDialog() {
        // Each call creates a new dialog and keeps it in waitDialog so that dismissWaitDialog can
        // close it.
        waitDialog = new ActivityDialog(getActivity(), getString(R.string.popup_please_wait), getString(R.string.popup_reconnecting_contents));
        waitDialog.show();
    }

    public void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // Cleared in every case, so a later dismiss call does nothing.
        waitDialog = null;
    }

}
