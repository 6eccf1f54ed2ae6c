/*
 * Shows the step that tells the user how to disconnect the Wi-Fi module, then moves on to
 * ReInstallConnectPlus with the same JID. The content comes from the appliance kind saved by
 * CommissioningSelectApplianceActivity when there is one; otherwise it comes from the registry's
 * type code for the JID. Both switches fill the same three bound views with matching sets of
 * content, and the Next label is set in every case.
 */
package com.ge.cafe.applianceUI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.utility.ResourceImageGetter;
import com.ge.commonframework.appliance.ApplianceRegistry;

public class DisconnectWiFiModule extends Activity {
    @BindView(R.id.commissioning_text_title)
    TextView titleView;
    @BindView(R.id.commissioning_circle_image)
    ImageView mainImageView;
    @BindView(R.id.commissioning_text_content)
    TextView descriptionView;

    /**
     * Set from the "SelectedJid" extra and passed unchanged to the next screen.
     */
    private String selectedJid = "";

    @OnClick(R.id.commissioning_button_next)
    void onClickNext() {
        // The current screen is not finished, so Back returns here from ReInstallConnectPlus.
        Intent intent = new Intent(DisconnectWiFiModule.this, ReInstallConnectPlus.class);
        intent.putExtra("SelectedJid", selectedJid);
        intent.putExtra("Title", getString(R.string.title_reconnect_wifi));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning);

        ButterKnife.bind(this);
        ActivityHelper.applyForwardTransition(this);

        selectedJid = getIntent().getStringExtra("SelectedJid");

        // A saved selection takes priority; the registry type code is used only when none is
        // saved.
        if(CommissioningSelectApplianceActivity.loadSelectedAppliance(this.getBaseContext()) == null) {
            String type = ApplianceRegistry.getInstance().getTypeCode(selectedJid);
            switch (type) {
                // Type "03" gets the same title, image and text as the fridge cases below.
                case "03":
                    titleView.setText(getString(R.string.fragment_disconnect_header));
                    mainImageView.setImageResource(R.drawable.img_commissioning_wifi);
                    descriptionView.setText(getString(R.string.fragment_disconnect_content));
                    break;
                // Same dishwasher content as the Dishwasher case below.
                case "06": {
                    ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_dishwasher_step1);
                    String wifiModuleString = getResources().getString(R.string.dishwasher_disconnect_Wifi_module_Content);
                    SpannableString wifiModuleStringSpannable = new SpannableString(wifiModuleString);
                    Drawable d = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
                    int dimension = getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);
                    // ImageSpan draws the drawable at its bounds, so the icon is sized here to a
                    // square of spannable_img_btn_width pixels.
                    d.setBounds(0, 0, dimension, dimension);
                    // The string resource must contain '@'. That one character is replaced by the
                    // icon; for example, '@' at index 6 gives the span 6 to 7. Without '@', pos is
                    // -1 and setSpan rejects the range.
                    int pos = wifiModuleString.indexOf('@');
                    wifiModuleStringSpannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ((TextView) findViewById(R.id.commissioning_text_content)).setText(wifiModuleStringSpannable);
                    titleView.setText(getString(R.string.fragment_disconnect_header));
                    break;
                }
                // Same content as the Hood case below: the image is loaded through Glide, and the
                // HTML description's images are resolved through ResourceImageGetter at
                // primary_text_size.
                case "0f": {
                    Glide.with(this).load(Integer.valueOf(R.drawable.hood_commissioning_1)).into((ImageView) findViewById(R.id.commissioning_circle_image));
                    String description = getString(R.string.description_disconnect_module);
                    descriptionView.setText(Html.fromHtml(description, new ResourceImageGetter(this, R.dimen.primary_text_size), null));
                    titleView.setText(getString(R.string.fragment_disconnect_header));
                    break;
                }
                // These types and any unknown code keep the layout's default content.
                case "07":
                case "11":
                default:
                    break;
            }
        }
        else {
            switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(this.getBaseContext())) {
                case FridgeLCD:
                case FridgeCapTouch:
                case FridgeConnectPlus:
                    titleView.setText(getString(R.string.fragment_disconnect_header));
                    mainImageView.setImageResource(R.drawable.img_commissioning_wifi);
                    descriptionView.setText(getString(R.string.fragment_disconnect_content));
                    break;
                case Dishwasher: {
                    ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_dishwasher_step1);
                    String wifiModuleString = getResources().getString(R.string.dishwasher_disconnect_Wifi_module_Content);
                    SpannableString wifiModuleStringSpannable = new SpannableString(wifiModuleString);
                    Drawable d = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
                    int dimension = getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);
                    d.setBounds(0, 0, dimension, dimension);
                    int pos = wifiModuleString.indexOf('@');
                    wifiModuleStringSpannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ((TextView) findViewById(R.id.commissioning_text_content)).setText(wifiModuleStringSpannable);
                    titleView.setText(getString(R.string.fragment_disconnect_header));
                    break;
                }
                case Hood: {
                    Glide.with(this).load(Integer.valueOf(R.drawable.hood_commissioning_1)).into((ImageView) findViewById(R.id.commissioning_circle_image));
                    String description = getString(R.string.description_disconnect_module);
                    descriptionView.setText(Html.fromHtml(description, new ResourceImageGetter(this, R.dimen.primary_text_size), null));
                    titleView.setText(getString(R.string.fragment_disconnect_header));
                    break;
                }
                // Any other saved kind keeps the layout's default content.
                default:
                    break;

            }
        }
        ((Button) findViewById(R.id.commissioning_button_next)).setText(R.string.commissioninghaveacm_Button);
    }
}
