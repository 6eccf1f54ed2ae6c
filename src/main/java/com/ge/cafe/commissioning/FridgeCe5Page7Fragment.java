/*
 * Builds one page of a show-me-how pager. It inflates the shared page layout, puts this page's
 * illustration in the circle image and picks the step text according to the host activity.
 */
package com.ge.cafe.commissioning;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class FridgeCe5Page7Fragment extends ScreenTrackingFragment {
    ImageView circleImage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = (ViewGroup) inflater.inflate(R.layout.fragment_showmehow_page, container, false);

        circleImage = (ImageView) v.findViewById(R.id.showmehow_circle_image);
        // The drawable is decoded into a full Bitmap on every onCreateView call.
        Bitmap userImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_cx_ce5_7);
        circleImage.setImageBitmap(userImage);

        TextView contentText = (TextView) v.findViewById(R.id.showmehow_text_content);
        // getActivity is cast to CommissioningFridgeCE5ShowMeHowActivity, so this fragment must be
        // hosted by that activity. A control-panel product gets the 7_1 text and any other product
        // gets the 7 text.
        boolean isControlPanelProduct =
                ((CommissioningFridgeCE5ShowMeHowActivity) getActivity()).isControlPanelProduct();
        contentText.setText(isControlPanelProduct ? R.string.CommissioningFridgeCE5_7_1_Content
                : R.string.CommissioningFridgeCE5_7_Content);

        return v;
    }
}
