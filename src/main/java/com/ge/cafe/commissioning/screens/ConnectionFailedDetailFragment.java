/*
 * Shows a detail screen for a failed connection: a title with a wi-fi icon drawn in place of a
 * marker character, a wi-fi error picture, a comment and a retry button that asks the host
 * activity for the next step. The host is the attached activity, set in onAttach and cleared in
 * onDetach, and the layout is the same one the solid-case detail screen fills with its own
 * content.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class ConnectionFailedDetailFragment extends ScreenTrackingFragment {

    private CommissioningHost host;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commissioning_connection_failed_detail, container, false);

        // Title TextView
        TextView captouchTitle = (TextView) view.findViewById(R.id.commissioning_captouch_connection_failed_detail_title);

        // Set wi-fi icon in spannable string title ==>
        //      Title spannable string with icon
        String titleString = getResources().getString(R.string.commissioning_captouch_connection_failed_detail_flash_title);
        Spannable spannableTitle = new SpannableString(titleString);
        // ImageSpan draws the drawable within its bounds, so they are set here; the title icon
        // width dimension gives both width and height, making the icon square.
        Drawable iconImage     = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        iconImage.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width), getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width));

        // The title string must contain '!', which the icon replaces on screen; without it indexOf
        // returns -1 and setSpan throws for the negative start.
        int index = titleString.indexOf('!');
        ImageSpan imageSpan = new ImageSpan(iconImage,ImageSpan.ALIGN_BASELINE);
        // The span covers only the one character from index to index + 1, so the rest of the title
        // stays plain text.
        spannableTitle.setSpan(imageSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        captouchTitle.setText(spannableTitle);

        // Wi-fi error image
        ImageView applianceImage = (ImageView) view.findViewById(R.id.commissioning_captouch_connection_failed_detail_image);
        applianceImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioningimages_home_wifi_error));

        // Comment
        TextView comment = (TextView) view.findViewById(R.id.commissioning_captouch_connection_failed_detail_comment);
        comment.setText(R.string.commissioning_captouch_connection_failed_detail_flash_comment);

        // Retry Button
        Button retryButton = (Button) view.findViewById(R.id.commissioning_captouch_connection_failed_detail_button);
        retryButton.setText(R.string.popup_button_Retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry leaves the choice of the following screen to the host.
                host.goToNextStep();
            }
        });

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
        // Clears the reference taken in onAttach, so nothing in this fragment reaches the host
        // after detach.
        host = null;
    }
}
