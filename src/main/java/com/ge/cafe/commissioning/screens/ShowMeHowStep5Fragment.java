/*
 * Builds page five of the show-me-how walkthrough. It inflates the shared page layout, decodes
 * this page's bitmap into the image view and sets the matching body text. With no fields and no
 * host calls, the page depends only on its two resources.
 */
package com.ge.cafe.commissioning.screens;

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

/**
 * Position 4 in PagesAdapter, matched by dot5. It is the page goBack leaves when moving from the
 * last page to this one.
 */
public class ShowMeHowStep5Fragment extends ScreenTrackingFragment {
    /////////////////////////////////////////////////////
    //Lifecycle
    /////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing an image and body text.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_showmehow_page, container, false);

        //Image
        Bitmap titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_cx_ce5_6);
        ((ImageView) rootView.findViewById(R.id.showmehow_circle_image)).setImageBitmap(titleBitmap);

        //Content
        ((TextView) rootView.findViewById(R.id.showmehow_text_content)).setText(R.string.commissioning_captouch_show_me_how_step5_content);

        // Inflated with attachToRoot false, so the returned view is added by the fragment manager.
        return rootView;
    }

}
