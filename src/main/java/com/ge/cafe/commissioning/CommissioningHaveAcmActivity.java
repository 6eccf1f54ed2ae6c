/*
 * Fills the shared commissioning layout with this screen's title, image, HTML content and button
 * label. Tapping the content text opens CommissioningBuyAcmModelCheckActivity. The next button
 * opens CommissioningStep1of5Activity. Neither path finishes this activity, so Back returns to it.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;

/**
 * Class is for Commissioning if we have ACM.
 */
public class CommissioningHaveAcmActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is generic, and each view in it is given this screen's own text or image
        // below.
        setContentView(R.layout.activity_commissioning);

        TextView titleText = (TextView) findViewById(R.id.commissioning_text_title);
        titleText.setText(R.string.commissioninghaveacm_Title);

        ImageView showImgStep1 = (ImageView) findViewById(R.id.commissioning_circle_image);
        showImgStep1.setImageResource(R.drawable.img_commissioningimages_c2);

        TextView contentText = (TextView) findViewById(R.id.commissioning_text_content);
        // Html.fromHtml turns the markup in the string resource into styled spans. The click
        // listener is on the whole TextView, so a tap anywhere on the text opens the model-check
        // screen.
        Spanned html =Html.fromHtml( getString(R.string.have_acm_content_with_url));
        contentText.setText(html);
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(CommissioningHaveAcmActivity.this,
                        CommissioningBuyAcmModelCheckActivity.class);
                intent.putExtra("", "buyACM");
                startActivity(intent);
            }
        });

        Button nextButton = (Button) findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.commissioninghaveacm_Button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommissioningHaveAcmActivity.this,
                        CommissioningStep1of5Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only delegates to the superclass. This activity holds no receivers or timers to release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
