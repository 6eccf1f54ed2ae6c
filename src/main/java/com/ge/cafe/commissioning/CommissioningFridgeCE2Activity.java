/*
 * Asks the user which fridge model they have, using the shared two-button layout with its text and
 * image set here. Yes saves FridgeLCD as the selected appliance and opens
 * CommissioningFridgeCE3Activity. No saves FridgeConnectPlus and opens
 * CommissioningHaveAcmActivity. Later screens such as CommissioningFlashFailedActivity read this
 * saved type through loadSelectedAppliance. The choice therefore decides their text and retry
 * behaviour. useAlternateUtility is only ever false, so entry always plays the forward transition.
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
import com.ge.cafe.appliance3.ApplianceType;

public class CommissioningFridgeCE2Activity extends Activity {

    /**
     * Never reassigned, so only the forward-transition branch below runs.
     */
    private Boolean useAlternateUtility = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_2buttons);

        if (useAlternateUtility) {
            ActivityHelper.applyBackwardTransition(this);
        }
        else {
            ActivityHelper.applyForwardTransition(this);
        }

        TextView title = (TextView)findViewById(R.id.commissioning_text_title);
        title.setText(R.string.CommissioningFridgeCE2_Title);

        ImageView imgCircle = (ImageView)findViewById(R.id.commissioning_circle_image);
        imgCircle.setImageResource(R.drawable.img_cx_ce2);

        TextView content = (TextView)findViewById(R.id.commissioning_text_content);
        content.setText(R.string.CommissioningFridgeCE2_Content);

        TextView yes = (TextView)findViewById(R.id.commissioning_button_yes);
        yes.setText(R.string.CommissioningFridgeCE2_YesButton);

        TextView no = (TextView)findViewById(R.id.commissioning_button_no);
        no.setText(R.string.CommissioningFridgeCE2_NoButton);

        findViewById(R.id.commissioning_button_yes).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is stored before the next screen starts, so that screen and later ones
                // find it when they load the selection.
                CommissioningSelectApplianceActivity.storeSelectedAppliance(getBaseContext(),
                        ApplianceType.FridgeLCD);
                Intent intent = new Intent(CommissioningFridgeCE2Activity.this, CommissioningFridgeCE3Activity.class);
                CommissioningFridgeCE2Activity.this.startActivity(intent);
            }
        });

        findViewById(R.id.commissioning_button_no).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FridgeConnectPlus makes CommissioningFlashFailedActivity show the generic flash
                // error text, and retry take its default path.
                CommissioningSelectApplianceActivity.storeSelectedAppliance(getBaseContext(),
                        ApplianceType.FridgeConnectPlus);
                Intent intent = new Intent(CommissioningFridgeCE2Activity.this, CommissioningHaveAcmActivity.class);
                // Each tap starts a new instance, and this screen stays on the back stack beneath
                // it.
                CommissioningFridgeCE2Activity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The backward transition is applied after the default back handling starts finishing this
        // screen.
        super.onBackPressed();

        ActivityHelper.applyBackwardTransition(this);

    }

}
