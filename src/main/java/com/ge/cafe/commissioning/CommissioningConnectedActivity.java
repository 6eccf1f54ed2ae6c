/*
 * Final commissioning screen confirming that the appliance is connected. It fills a generic
 * commissioning layout with this step's image, title, description and button text. Its button
 * opens the dashboard as the root of a new task, and back presses are ignored, so the button is
 * the only way forward.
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
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;

public class CommissioningConnectedActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared, so every text and the image are set in code below.
        setContentView(R.layout.activity_commissioning);
        ActivityHelper.applyForwardTransition(this);
        ImageView imageView = (ImageView) findViewById(R.id.commissioning_circle_image);
        imageView.setImageResource(R.drawable.img_commissioningimages_c14);

        TextView titleText = (TextView) findViewById(R.id.commissioning_text_title);
        titleText.setText(R.string.commissioningconnected_Title);
        TextView descriptionText = (TextView) findViewById(R.id.commissioning_text_content);
        descriptionText.setText(R.string.commissioningconnected_Content);
        Button nextButton = (Button) findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.commissioningconnected_Button);
        nextButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                openDashboard();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Because the task is cleared, back from the dashboard cannot return to the commissioning
     * screens.
     */
    public void openDashboard() {
        // Launch the DashboardActivity
        Intent intent = new Intent(this, DashboardActivity.class);

        // Clear out any previous activities so "back" cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

}
