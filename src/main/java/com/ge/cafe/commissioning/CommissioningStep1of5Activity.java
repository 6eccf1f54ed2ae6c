/*
 * Shows the first commissioning step for the type returned by loadSelectedAppliance. The switch
 * sets the image, text, button label and the screen the next button opens. FridgeLCD and
 * FridgeConnectPlus lead to password input, while Knob, Touch and Dishwasher lead to step two. Any
 * other type keeps the layout defaults and gets no click handler here.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.appliance3.ApplianceType;

/**
 * This class will show the product image, title with text message about first step.
 * User can go to the next step by clicking button in the screen.
 */
public class CommissioningStep1of5Activity extends Activity {

    @BindView(R.id.commissioning_circle_image)
    ImageView circleImage;
    @BindView(R.id.commissioning_text_content)
    TextView contentText;
    @BindView(R.id.commissioning_button_next)
    Button btnNext;
    @BindView(R.id.commissioning_text_title)
    TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_commissioning);
        ButterKnife.bind(this);
        // The title is the same for every type; only the image, body and button change below.
        titleText.setText(R.string.commissioning1of5a_Title);
        ActivityHelper.applyForwardTransition(this);

        // Choose the correct image, text, and button label based on the appliance type
        ApplianceType appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        // Types without a case, such as OvenLCD or Range, fall through to default and get neither
        // content nor a next-button handler.
        switch (appliance) {
            case FridgeLCD:
            case FridgeConnectPlus:
                circleImage.setImageResource(R.drawable.img_commissioningimages_c3);
                contentText.setText(R.string.commissioning1of5a_Contents);
                btnNext.setText(R.string.commissioning1of5a_Button);
                btnNext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommissioningStep1of5Activity.this, CommissioningStepAcmPasswordInputActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case Knob:
                ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_c2_knob_1);
                ((TextView) findViewById(R.id.commissioning_text_content)).setText(getString(R.string.commissioning_step1_of_5_content_knob));
                btnNext.setText(R.string.oven_nest_button_next);
                btnNext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommissioningStep1of5Activity.this, CommissioningStep2of5Activity.class);
                        startActivity(intent);
                    }
                });
                break;
            case Touch:
                ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_ct2_touchpad);
                ((TextView) findViewById(R.id.commissioning_text_content)).setText(getString(R.string.commissioning_step1_of_5_content_range));
                btnNext.setText(R.string.oven_nest_button_next);
                btnNext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommissioningStep1of5Activity.this, CommissioningStep2of5Activity.class);
                        startActivity(intent);
                    }
                });
                break;
            case Dishwasher:
                // find the views
                ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.commissioning_dish_ce2);
                ((TextView) findViewById(R.id.commissioning_text_content)).setText(R.string.dishwasher_commissioning1of5_Content);
                btnNext.setText(R.string.oven_nest_button_next);
                btnNext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommissioningStep1of5Activity.this, CommissioningStep2of5Activity.class);
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }
}
