/*
 * Shows commissioning step 2: a title, then an image and text picked by the appliance type saved
 * earlier, and a Next button that opens the module password entry. Back closes the step with the
 * backward animation.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.appliance3.ApplianceType;

/**
 * Step 2 of 5 for knob and touch ovens and dishwashers: how to put the appliance's Wi-Fi module
 * into commissioning mode, as CaptouchStep2Fragment tells it for cap-touch fridges. Next leads to
 * the module password.
 */
public class CommissioningStep2of5Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning);
        ActivityHelper.applyForwardTransition(this);

        ((TextView) findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning2of5_Title);

        ImageView circleImage = (ImageView) findViewById(R.id.commissioning_circle_image);
        TextView contentText = (TextView) findViewById(R.id.commissioning_text_content);
        // The type comes from the earlier appliance choice. Anything other than Dishwasher,
        // including no saved type at all, gets the oven image and text.
        ApplianceType appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        if (appliance == ApplianceType.Dishwasher) {
            circleImage.setImageResource(R.drawable.commissioning_dish_ce2);
            contentText.setText(R.string.dishwasher_commissioning2of5_Content);
        } else {
            circleImage.setImageResource(R.drawable.img_commissioning_cc3);
            contentText.setText(R.string.commissioning2of5_Content);
        }

        Button nextButton = (Button) findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.oven_nest_button_next);
        // Next opens the password entry on top without finishing this step, so Back from there
        // returns here.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CommissioningStep2of5Activity.this, CommissioningStepAcmPasswordInputActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. Applying the backward transition right
        // after that replaces the default exit animation for that finish.
        super.onBackPressed();
        ActivityHelper.applyBackwardTransition(this);
    }
}
