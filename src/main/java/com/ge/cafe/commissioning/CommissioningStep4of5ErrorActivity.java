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

/**
 * The module could not be reached (a request to it was never sent), as WrongPasswordFragment
 * tells it in the cap-touch flow. Retry hands result 24 to a caller that waits for one; otherwise
 * it goes back to the step that joins the module's Wi-Fi.
 */
public class CommissioningStep4of5ErrorActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning);
        ActivityHelper.applyForwardTransition(this);

        ((TextView) findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning4of5_Error_Title);
        ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_cc7_1);
        ((TextView) findViewById(R.id.commissioning_text_content)).setText(R.string.commissioning4of5_Error_Content);

        Button retryButton = (Button) findViewById(R.id.commissioning_button_next);
        retryButton.setText(R.string.popup_button_Retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallingActivity() != null) {
                    setResult(24);
                    finish();
                } else {
                    Intent intent = new Intent(CommissioningStep4of5ErrorActivity.this, CommissioningStepGEnetwork.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does nothing: the only way on is Retry.
    }
}
