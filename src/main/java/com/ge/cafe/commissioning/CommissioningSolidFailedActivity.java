/*
 * Shows the error screen for a solid Wi-Fi light, worded for the type returned by
 * CommissioningSelectApplianceActivity.loadSelectedAppliance. The switch chooses the title, body
 * text and button visibility. Some titles get an inline Wi-Fi icon, either from an ImageSpan laid
 * over one character or from HTML parsed with a ResourceImageGetter. The button returns to the
 * dashboard on a cleared task, and the body text is linkified last, whichever branch ran.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.utility.ResourceImageGetter;

/**
 * This class will show the error message for a solid Wi-Fi light on the screen,
 * worded for the selected appliance, and lets the user go back to the dashboard.
 */
public class CommissioningSolidFailedActivity extends Activity {

    @BindView(R.id.commissioning1of5a)
    TextView titleView;
    @BindView(R.id.commissioningfailedSolidContents)
    TextView bodyMessageView;
    @BindView(R.id.comissioningSolidButton)
    Button relaunchButton;

    /**
     * Called by the binding class's debounced click listener. The new-task and clear-task flags
     * drop every commissioning screen in the current task, and the launch carries the
     * fromCommissioningOops extra.
     */
    @OnClick({R.id.comissioningSolidButton})
    void relaunch() {
        Intent intent = new Intent(CommissioningSolidFailedActivity.this, DashboardActivity.class);
        intent.putExtra("fromCommissioningOops", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_solid);
        ButterKnife.bind(this);
        ActivityHelper.applyForwardTransition(this);

        ApplianceType appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        // Types without a case here, such as FridgeCapTouch, keep the layout's own title, body and
        // button visibility.
        switch (appliance) {
            case FridgeLCD:
                String text = getResources().getString(R.string.commissioningfailed_Connected);
                SpannableString spannableTitle = new SpannableString(text);
                // ImageSpan takes its size from the drawable bounds, so the bounds are set before
                // the span is built, using the width and height dimension resources.
                Drawable drawable = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
                drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width), getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_height));
                // The 'A' in the title is replaced by the Wi-Fi icon
                int position = text.indexOf('A');
                // The span covers the one character from position to position + 1, so only that
                // letter is drawn as the icon, aligned to the text baseline.
                spannableTitle.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), position, position + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableTitle);
                bodyMessageView.setText(getResources().getString(R.string.commissioningfailed_Solid));
                relaunchButton.setVisibility(View.VISIBLE);
                break;
            case FridgeConnectPlus:
                bodyMessageView.setText(getResources().getString(R.string.commissioningfailed_Solid));
                relaunchButton.setVisibility(View.VISIBLE);
                break;
            case Dishwasher:
                String text1 = getResources().getString(R.string.icon_solid);
                Spannable spannableTitle1 = new SpannableString(text1);
                Drawable drawable1 = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
                // Both bounds use the width dimension here, so this icon is square, unlike the
                // fridge title icon.
                drawable1.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width));
                int position1 = text1.indexOf('A');
                spannableTitle1.setSpan(new ImageSpan(drawable1, DynamicDrawableSpan.ALIGN_BASELINE),
                        position1, position1 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableTitle1);
                // Only the dishwasher title gets this color; the other branches keep the layout's
                // title color.
                titleView.setTextColor(getResources().getColor(R.color.commissioning_contenttext_color));
                String content = getString(R.string.commissioning_failed_content);
                bodyMessageView.setText(content);
                relaunchButton.setVisibility(View.VISIBLE);
                break;
            case OvenLCD:
            case CookTop:
            case Range:
            case Hood:
                String title = getString(R.string.commissioning_solid_title);
                // The title string is HTML. ResourceImageGetter, given the width dimension,
                // supplies the drawables for its image tags, and the null tag handler leaves
                // unknown tags to the default parser.
                titleView.setText(Html.fromHtml(title, new ResourceImageGetter(this, R.dimen.spannable_title_icon_width), null));
                bodyMessageView.setText(R.string.commissioning_solid_body);
                relaunchButton.setVisibility(View.VISIBLE);
                break;
            // Microwave uses a plain title with no icon, but shares its body text with the cooking
            // types above.
            case Microwave:
                titleView.setText(R.string.commissioning_error_light_solid_title);
                bodyMessageView.setText(R.string.commissioning_solid_body);
                relaunchButton.setVisibility(View.VISIBLE);
                break;
            // Knob and Touch share one title and the fridge body text.
            case Knob:
            case Touch:
                titleView.setText(getString(R.string.icon_solid_content));
                bodyMessageView.setText(getResources().getString(R.string.commissioningfailed_Solid));
                relaunchButton.setVisibility(View.VISIBLE);
        }
        // Runs after the switch, so web addresses and phone numbers in any body text become
        // tappable links.
        Linkify.addLinks(bodyMessageView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
    }
}
