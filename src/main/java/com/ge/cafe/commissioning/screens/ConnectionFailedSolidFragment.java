/*
 * Shows the detail screen for a failed connection in the solid case, reusing the layout of the
 * flashing detail screen with its own title, cloud picture, comment and relaunch label. The title
 * string gets a wi-fi icon drawn over its '!' character, and the button asks the host activity for
 * the next step. The host is set in onAttach and cleared in onDetach.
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

/**
 * The fragment that shows the details of a failed connection for the solid case
 */
public class ConnectionFailedSolidFragment extends ScreenTrackingFragment {

    private CommissioningHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the same detail layout as ConnectionFailedDetailFragment, so the view ids below
        // are shared with that screen.
        View view = inflater.inflate(R.layout.fragment_commissioning_connection_failed_detail, container, false);

        // Title TextView
        TextView captouchTitle = (TextView) view.findViewById(R.id.commissioning_captouch_connection_failed_detail_title);

        // Set wi-fi icon in spannable string title ==>
        //      Title spannable string with icon
        String titleString = getResources().getString(R.string.commissioning_captouch_connection_failed_detail_solid_title);
        Spannable spannableTitle = new SpannableString(titleString);
        Drawable iconImage     = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        // ImageSpan draws the drawable within its bounds; the title icon width dimension gives
        // both sides, so the icon is square as on the flashing detail screen.
        iconImage.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width), getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width));

        // The solid title string must contain '!', which the icon replaces; without it indexOf
        // returns -1 and setSpan throws for the negative start.
        int index = titleString.indexOf('!');
        ImageSpan imageSpan = new ImageSpan(iconImage,ImageSpan.ALIGN_BASELINE);
        // The span covers only that one character, leaving the rest of the title as plain text.
        spannableTitle.setSpan(imageSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        captouchTitle.setText(spannableTitle);

        // Cloud image
        ImageView applianceImage = (ImageView) view.findViewById(R.id.commissioning_captouch_connection_failed_detail_image);
        // The cloud picture is decoded into a full Bitmap on each view creation and set on the
        // shared image view.
        applianceImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioningimages_cloud_image));

        // Comment
        TextView comment = (TextView) view.findViewById(R.id.commissioning_captouch_connection_failed_detail_comment);
        comment.setText(R.string.commissioning_captouch_connection_failed_detail_solid_comment);

        // Relaunch Button
        Button retryButton = (Button) view.findViewById(R.id.commissioning_captouch_connection_failed_detail_button);
        // Only the label differs from the flashing detail screen; the layout and button id are the
        // same.
        retryButton.setText(R.string.commissioningoopsfailed_Relaunch_Button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunch makes the same goToNextStep call as the retry button on the flashing
                // detail screen. Where it leads is up to the host.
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
        // Clears the reference taken in onAttach, so the button cannot reach the host after
        // detach.
        host = null;
    }
}
