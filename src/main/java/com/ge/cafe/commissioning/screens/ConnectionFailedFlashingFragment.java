/*
 * Shows the connection-failed screen with a blinking upper image and two paragraphs, one for the
 * flashing case and one for the solid case. Each paragraph comes from a string resource in which
 * '!' is drawn as a wi-fi icon and '@' as a go-to button; tapping the button asks the host to show
 * step 15 for the flashing paragraph or step 16 for the solid one. Both paragraphs are built by
 * the same sequence of steps, and the host comes from onAttach and is cleared in onDetach.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

/**
 * The fragment that is displayed when connection fails, with a clickable detail link for the
 * flashing and for the solid case
 */
public class ConnectionFailedFlashingFragment extends ScreenTrackingFragment {

    private CommissioningHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_commissioning_oopsfailed, container, false);

        // add animation to upper image
        Animation blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.flashing_led);
        View upperImage = view.findViewById(R.id.commissioning_upper_image_flashing);
        // The blink animation is started on the upper image as soon as the view is built, before
        // it is shown.
        upperImage.startAnimation(blinkAnimation);

        // Details TextView set in line with wi-fi icon - clickable
        TextView details = (TextView) view.findViewById(R.id.commissioning_connection_failed_flashing_content);

        String fullString = getResources().getString(R.string.commissioning_captouch_connection_failed_content_flash);
        SpannableString spannableString = new SpannableString(fullString);
        Drawable iconImage     = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        // Both icons in this screen are sized from the button width and height dimensions, unlike
        // the square title icon on the detail screens.
        iconImage.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_height));

        // fullString must contain both '!' and '@'; each is replaced on screen by an image, and a
        // missing marker gives index -1, which setSpan rejects.
        int index = fullString.indexOf('!');
        ImageSpan imageSpan = new ImageSpan(iconImage,ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // clickable "@"
        spannableString = new SpannableString(spannableString);
        // The line above wraps the text and its wi-fi span in a new SpannableString, which copies
        // the existing spans, before the '@' spans are added.
        Drawable btnImage     = getResources().getDrawable(R.drawable.ic_go_to_black);
        btnImage.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_height));

        // indexOf on fullString gives the right position because the spannable holds the same
        // characters; adding spans does not shift indices.
        index = fullString.indexOf('@');
        imageSpan = new ImageSpan(btnImage,ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Placed on the same single character as the button image, so only the drawn button is
        // tappable.
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                host.showStep(15, true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the base class but removes the underline under the
                // button image.
                ds.setUnderlineText(false);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps the clickable span from growing onto text inserted at either
        // edge of the '@'.
        spannableString.setSpan(myClickableSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        details.setText(spannableString);
        // LinkMovementMethod routes touches on the TextView to its ClickableSpans; without it the
        // span's onClick never fires.
        details.setMovementMethod(LinkMovementMethod.getInstance());

        // Details TextView set in line with wi-fi icon - clickable
        TextView details2 = (TextView) view.findViewById(R.id.commissioning_connection_failed_solid_content);

        fullString = getResources().getString(R.string.commissioning_captouch_connection_failed_content_solid);
        // Starts again from the plain solid-case string, so none of the flashing spans built above
        // carry over.
        spannableString = new SpannableString(fullString);
        iconImage     = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        iconImage.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_height));

        index = fullString.indexOf('!');
        imageSpan = new ImageSpan(iconImage,ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // clickable "@"
        spannableString = new SpannableString(spannableString);
        // A fresh drawable is fetched and sized for the solid paragraph, with the same dimensions
        // as the flashing one.
        btnImage     = getResources().getDrawable(R.drawable.ic_go_to_black);
        btnImage.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_height));

        index = fullString.indexOf('@');
        imageSpan = new ImageSpan(btnImage,ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan myClickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same link as the flashing paragraph, but it leads to step 16 instead of 15.
                host.showStep(16, true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The clickable span again sits on exactly the '@' character found just above.
        spannableString.setSpan(myClickableSpan2, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        details2.setText(spannableString);
        details2.setMovementMethod(LinkMovementMethod.getInstance());
        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement CommissioningHost the cast throws, the exception
            // is swallowed and host stays null.
            host = (CommissioningHost) getActivity();
        } catch (ClassCastException e){}
    }


    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
