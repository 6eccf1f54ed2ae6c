/*
 * Shows the screen reached once commissioning has connected: it fills a shared commissioning
 * layout with this screen's title, picture, text and button label, and its button asks the host
 * activity for the next step. The host is the attached activity, cast to CommissioningHost in
 * onAttach and cleared in onDetach, so the button reaches it only while the fragment is attached.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
 * The commissioning connected fragment
 */
public class CommissioningConnectedFragment extends ScreenTrackingFragment {

    private CommissioningHost host;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.activity_commissioning, container, false);

        TextView mTitle = (TextView) view.findViewById(R.id.commissioning_text_title);
        mTitle.setText(R.string.commissioningconnected_Title);

        // Decodes the picture into a full Bitmap each time the view is created and hands it to the
        // ImageView directly.
        Bitmap image = BitmapFactory.decodeResource(getResources(),R.drawable.img_commissioningimages_c14);
        ImageView mImage = (ImageView) view.findViewById(R.id.commissioning_circle_image);
        mImage.setImageBitmap(image);

        TextView mContent = (TextView) view.findViewById(R.id.commissioning_text_content);
        mContent.setText(R.string.commissioningconnected_Content);

        Button mButton = (Button) view.findViewById(R.id.commissioning_button_next);
        mButton.setText(R.string.commissioningconnected_Button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // host is set in onAttach, which runs before onCreateView, so it is in place when
                // a click arrives; the host decides which screen follows.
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
        // Clears the reference taken in onAttach, so no host call can be made from this fragment
        // after it leaves the activity.
        host = null;
    }

}
