/*
 * Shows the third fridge commissioning screen, reached after choosing the LCD model, in the shared
 * single-button layout. It fills the title, circle image, body and button label from the CE3
 * resources. The button opens CommissioningStepAcmPasswordInputActivity. As in the other fridge
 * screens, useAlternateUtility stays false, so entry plays the forward transition and back plays
 * the backward one.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;

public class CommissioningFridgeCE3Activity extends Activity {

    /**
     * Set only here and never reassigned, so onCreate always applies the forward transition.
     */
    private Boolean useAlternateUtility = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view looked up below must exist in this layout, or the cast and setText calls
        // fail.
        setContentView(R.layout.activity_commissioning);

        if (useAlternateUtility) {
            ActivityHelper.applyBackwardTransition(this);
        }
        else {
            ActivityHelper.applyForwardTransition(this);
        }

        TextView title = (TextView)findViewById(R.id.commissioning_text_title);
        title.setText(R.string.CommissioningFridgeCE3_Title);

        ImageView imgCircle = (ImageView)findViewById(R.id.commissioning_circle_image);
        imgCircle.setImageResource(R.drawable.img_cx_ce3);

        TextView content = (TextView)findViewById(R.id.commissioning_text_content);
        content.setText(R.string.CommissioningFridgeCE3_Content);

        TextView button_next = (TextView)findViewById(R.id.commissioning_button_next);
        button_next.setText(R.string.CommissioningFridgeCE3_Button);

        // Each tap starts a new password-input screen, and this screen stays on the back stack
        // beneath it.
        findViewById(R.id.commissioning_button_next).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommissioningFridgeCE3Activity.this, CommissioningStepAcmPasswordInputActivity.class);
                CommissioningFridgeCE3Activity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The backward transition follows super.onBackPressed, so it applies to this screen's
        // exit.
        super.onBackPressed();

        ActivityHelper.applyBackwardTransition(this);

    }

}
