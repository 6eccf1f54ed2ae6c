package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

/*
 * Fragment that shows the second guide of step 1 of the captouch commissioning workflow.
 */
public class CaptouchStep2Fragment extends ScreenTrackingFragment {

    /**
     * Set by onAttach from the host activity. The Next click calls goToNextStep() on it and assumes it is
     * set.
     */
    private CommissioningHost flowCallback;

    /**
     * Shows the same step 1 title with image cc3 and the guide 2 text. Next advances the flow
     * without handing any data to the host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View currentView = inflater.inflate(R.layout.activity_commissioning, container, false);

        ((TextView) currentView.findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning_captouch_step1_title);

        ((ImageView) currentView.findViewById(R.id.commissioning_circle_image)).setImageBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioning_cc3));

        TextView tvContent = (TextView) currentView.findViewById(R.id.commissioning_text_content);
        tvContent.setText(R.string.commissioning_captouch_step1_guide2_content);
        tvContent.setGravity(Gravity.START);

        Button nextButton = (Button)currentView.findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.Next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Needs the fragment to be attached to a CommissioningHost, otherwise flowCallback
                // is null here.
                flowCallback.goToNextStep();
            }
        });

        return currentView;
    }

    /*
     * When the fragment is first attached to its containing activity, keep the activity as the
     * CommissioningHost that takes the flow callbacks. If the activity is not a CommissioningHost,
     * flowCallback stays unset.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try{
            this.flowCallback = (CommissioningHost) getActivity();
        } catch(ClassCastException cce) {
        }
    }

    /*
     * Clears the reference to the CommissioningHost object
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        this.flowCallback = null;
    }
}
