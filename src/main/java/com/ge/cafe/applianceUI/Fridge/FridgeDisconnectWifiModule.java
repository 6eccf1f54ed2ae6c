/*
 * Shows an instruction page for disconnecting a fridge's Wi-Fi module, reusing the commissioning
 * layout and filling its title, image and text from the FridgeType extra. Two types are handled,
 * FridgeLCD and FridgeCapTouch, and the CapTouch text has an inline Wi-Fi icon drawn in place of
 * an '@'. The single button passes the appliance id on to ReInstallConnectPlus together with a
 * reconnect title.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.applianceUI.ReInstallConnectPlus;

public class FridgeDisconnectWifiModule extends Activity {

    /**
     * Appliance id read from the launching intent in onCreate and forwarded unchanged when the
     * button is pressed.
     */
    private String selectedJid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning);
        ActivityHelper.applyForwardTransition(this);

        selectedJid = getIntent().getStringExtra("SelectedJid");
        String fridgeType = getIntent().getStringExtra("FridgeType");

        // Any other FridgeType value leaves the layout's own title, image and text in place, and
        // only the button is configured.
        if (fridgeType.equals("FridgeLCD")) {
            ((TextView) findViewById(R.id.commissioning_text_title)).setText(R.string.fragment_disconnect_header);
            ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_wifi);
            ((TextView) findViewById(R.id.commissioning_text_content)).setText(R.string.fragment_disconnect_content_lcd);
        } else if (fridgeType.equals("FridgeCapTouch")) {
            ((TextView) findViewById(R.id.commissioning_text_title)).setText(R.string.fragment_disconnect_header);
            ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_disconnect_captouch);

            String text = getResources().getString(R.string.fragment_disconnect_content_captouch);
            SpannableString spannedString = new SpannableString(text);

            Drawable drawable = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
            // The icon gets a square size, using the same dimension for width and height, because
            // an ImageSpan draws its drawable at the drawable's bounds.
            drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
            ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);

            // Only the first '@' is covered: the span runs from that index to index + 1, so that
            // single character is drawn as the icon while the text around it stays.
            int position = text.indexOf('@');
            spannedString.setSpan(span, position, position + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.commissioning_text_content)).setText(spannedString);
        }

        Button button = (Button) findViewById(R.id.commissioning_button_next);
        button.setText(R.string.commissioninghaveacm_Button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id saved in onCreate is passed on so the next screen works on the same
                // appliance.
                Intent intentPass = new Intent(FridgeDisconnectWifiModule.this, ReInstallConnectPlus.class);
                intentPass.putExtra("SelectedJid", selectedJid);
                intentPass.putExtra("Title", getString(R.string.title_reconnect_wifi));
                startActivity(intentPass);
            }
        });
    }

}
