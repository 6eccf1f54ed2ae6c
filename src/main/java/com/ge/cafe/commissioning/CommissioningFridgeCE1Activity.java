/*
 * Shows the first fridge commissioning screen in the shared single-button layout, filling its
 * title, circle image, left-aligned body and button label. The button opens
 * CommissioningFridgeCE2Activity. Because useAlternateUtility is only ever false, the forward
 * transition is the one applied on entry. Back plays the backward transition.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;

public class CommissioningFridgeCE1Activity extends Activity {

    /**
     * Assigned only here, so the backward-transition branch in onCreate is not taken.
     */
    private Boolean useAlternateUtility = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning);

        if (useAlternateUtility) {
            ActivityHelper.applyBackwardTransition(this);
        }
        else {
            ActivityHelper.applyForwardTransition(this);
        }

        TextView title = (TextView)findViewById(R.id.commissioning_text_title);
        title.setText(R.string.CommissioningFridgeCE1_Title);

        ImageView imgCircle = (ImageView)findViewById(R.id.commissioning_circle_image);
        imgCircle.setImageResource(R.drawable.img_cx_ce1);

        TextView content = (TextView)findViewById(R.id.commissioning_text_content);
        content.setText(R.string.CommissioningFridgeCE1_Content);
        // START aligns the body text to the leading edge, left in left-to-right locales.
        content.setGravity(Gravity.START);

        TextView button_next = (TextView)findViewById(R.id.commissioning_button_next);
        button_next.setText(R.string.CommissioningFridgeCE1_Button);

        // Looks up the same button found above; each tap starts a new instance of the next screen.
        findViewById(R.id.commissioning_button_next).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommissioningFridgeCE1Activity.this, CommissioningFridgeCE2Activity.class);
                CommissioningFridgeCE1Activity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Runs after super.onBackPressed has begun finishing this screen, so the backward
        // transition applies to that exit.
        super.onBackPressed();

        ActivityHelper.applyBackwardTransition(this);
    }

}
