/*
 * Shows the failure screen after a connection or flashing attempt. onCreate loads the saved
 * appliance type into applianceType and uses it to choose the title and body text. onClickRetry
 * reads the same type, together with the static CommissioningActivity.connectPlus and
 * CommissioningSettings.statusFlag and statusText. From these it either returns a result code to
 * its caller, starts another commissioning screen, or resets the task to the dashboard.
 * onBackPressed also reads statusFlag, so these shared statics steer navigation across several
 * screens and must be set before this one appears.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.commissioning.hood.CommissioningActivity;
import com.ge.cafe.utility.ResourceImageGetter;

public class CommissioningFlashFailedActivity extends Activity {

    @BindView(R.id.commissioningfailedFlashTitle)
    TextView titleView;
    @BindView(R.id.icomissionOopsQuestion)
    ImageView helpImageView;
    @BindView(R.id.commissioningfailedFlashContent)
    TextView contentView;
    @BindView(R.id.comissioningFlashRetryButton)
    Button retryButton;
    /**
     * Resolved once at bind time and reused by every branch that colours text.
     */
    @BindColor(R.color.commissioning_contenttext_color)
    int commissioningTextColor;
    @BindView(R.id.brillionapp)
    ImageView appIcon;

    /**
     * The help icon is shown only in the update-required variant set up in onCreate, so this
     * dialog is reachable only there.
     */
    @OnClick(R.id.icomissionOopsQuestion)
    void onQuestionClick() {
        new LinkifyDialog(this, R.string.popup_oops_content,
                R.string.popup_button_OK, null).show();
    }

    @OnClick(R.id.brillionapp)
    void onClickDownloadIcon() {
        // Opens the store listing with a VIEW intent; startActivity throws
        // ActivityNotFoundException if no app can handle the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl)));
    }

    @OnClick(R.id.comissioningFlashRetryButton)
    void onClickRetry() {
        // connectPlus is checked before the appliance type, so for a connect-plus flow result 24
        // is always returned, whatever the type.
        if (CommissioningActivity.connectPlus) {
            // Result code handled by the calling screen
            setResult(24);
            finish();
        } else {
            // applianceType was set in onCreate, which always runs before a click can arrive.
            switch (applianceType) {
                case Dishwasher:
                case Microwave:
                    startActivity(new Intent(this, CommissioningWelcomeActivity.class));
                    return;
                case FridgeLCD:
                    startActivity(new Intent(this, CommissioningStepGEnetwork.class));
                    return;
                case Range:
                    // Range returns 48 while statusFlag is set and 24 otherwise, letting the
                    // calling screen tell the two states apart.
                    if (CommissioningSettings.statusFlag) {
                        setResult(48);
                    } else {
                        setResult(24);
                    }
                    finish();
                    return;
                case OvenLCD:
                case Hood:
                case CookTop:
                    setResult(24);
                    finish();
                    return;
                case Knob:
                case Touch:
                    // With an empty statusText, the flags are reset and the task is replaced by
                    // the dashboard. With a non-empty statusText, the first retry sets statusFlag
                    // and opens step 2, and a later retry with the flag still set takes the
                    // dashboard path. For example, with statusText non-empty and statusFlag false,
                    // one retry sets the flag to true and opens step 2, and a second retry resets
                    // both values and opens the dashboard.
                    if (CommissioningSettings.statusText.isEmpty()) {
                        CommissioningSettings.statusFlag = false;
                        CommissioningSettings.statusText = "";
                        Intent intent = new Intent(
                                CommissioningFlashFailedActivity.this,
                                DashboardActivity.class);
                        intent.putExtra("fromCommissioningOops", true);
                        // NEW_TASK together with CLEAR_TASK finishes every activity in the task,
                        // so the dashboard becomes its only screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return;
                    } else {
                        if (CommissioningSettings.statusFlag) {
                            CommissioningSettings.statusFlag = false;
                            CommissioningSettings.statusText = "";
                            Intent intent = new Intent(
                                    CommissioningFlashFailedActivity.this,
                                    DashboardActivity.class);
                            intent.putExtra("fromCommissioningOops", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            CommissioningSettings.statusFlag = true;
                            startActivity(new Intent(this, CommissioningStep2of5Activity.class));
                        }
                        return;
                    }
                // Only types with no case above reach the generic path below, because every listed
                // case returns.
                default:
                    break;
            }
            // Go back to retry commissioning
            Intent intent = new Intent(CommissioningFlashFailedActivity.this,
                    CommissioningStepGEnetwork.class);
            // CLEAR_TOP finishes the screens above an existing CommissioningStepGEnetwork instead
            // of stacking a second copy of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // While statusFlag is set, back opens step 2 without finishing this screen, which stays on
        // the back stack beneath it.
        if (CommissioningSettings.statusFlag) {
            startActivity(new Intent(this, CommissioningStep2of5Activity.class));
        } else {
            super.onBackPressed();
        }
    }

    private static final Class activityClass = CommissioningFlashFailedActivity.class;
    private final String appStoreUrl = "https://play.google.com/store/apps/details?" +
            "id=com.geappliance.ovenupdateapp";
    /**
     * Set in onCreate and read again by onClickRetry, so both always act on the same type.
     */
    private ApplianceType applianceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_flash);
        ButterKnife.bind(this);
        ActivityHelper.applyForwardTransition(this);

        // Loaded before the switch below, which chooses the layout text for the type.
        applianceType = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        switch (applianceType) {
            case FridgeLCD: {
                titleView.setText(getResources().getString(R.string.commissioningfailed_ConnectionFailed));
                String content = getString(R.string.commissioning_failed_flash_fridge_lcd_content);
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Regular.otf");
                contentView.setTypeface(font);
                contentView.setTextColor(commissioningTextColor);
                contentView.setTextSize(19);
                contentView.setText(content);
                Linkify.addLinks(contentView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                break;
            }
            case CookTop:
            case OvenLCD:
            case Hood: {
                // The image getter supplies drawables, sized by the title-icon dimension, for any
                // img tags in this HTML title.
                String html = getString(R.string.commissioning_flashing_title);
                titleView.setText(Html.fromHtml(html, new ResourceImageGetter(this,
                        R.dimen.spannable_title_icon_width), null));
                contentView.setText(R.string.commissioning_flashing_body);
                break;
            }
            case Dishwasher: {
                String fullTitle = getResources().getString(R.string.commissioningfailed_NoIconTitle);
                final Spannable text = new SpannableString(fullTitle);
                final Drawable img = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
                // Width and height come from the same dimension, so the icon is square.
                final int w = getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width);
                final int h = getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width);
                img.setBounds(0, 0, w, h);
                // The title string must contain an 'A', because the icon span covers exactly the
                // first one. For example, start 4 spans characters 4 to 5.
                final int start = fullTitle.indexOf('A');
                text.setSpan(new ImageSpan(img, ImageSpan.ALIGN_BASELINE), start,
                        start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setTextColor(commissioningTextColor);
                titleView.setText(text);

                String message = getResources().getString(R.string.commissioningfailed_NoIcon);
                // The link colour is set before Linkify adds the links, so the links found below
                // show in blue.
                contentView.setLinkTextColor(Color.BLUE);
                contentView.setText(message);
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Regular.otf");
                contentView.setTypeface(font);
                contentView.setTextColor(commissioningTextColor);
                contentView.setTextSize(19);
                Linkify.addLinks(contentView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                break;
            }
            case Microwave: {
                contentView.setText(R.string.commissioning_flashing_body);
                break;
            }
            case Range:
            case Knob:
            case Touch: {

                // A non-empty statusText selects the update-required variant, which shows the help
                // icon and the app icon, hides imageView1, uses HTML body text and relabels the
                // retry button OK.
                if (CommissioningSettings.statusText.isEmpty() == false) {
                    helpImageView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.update_required));
                    findViewById(R.id.imageView1).setVisibility(View.GONE);
                    findViewById(R.id.brillionapp).setVisibility(View.VISIBLE);
                    contentView.setText(Html.fromHtml(getResources().getString(R.string.commissioning_oops_content)));
                    retryButton.setText(getString(R.string.popup_button_OK));
                } else {
                    titleView.setText(getString(R.string.commissioning_failed_flashing));
                    showFlashErrorText();
                }

                break;
            }
            // For this type only the body is changed, so the title keeps its layout default.
            case FridgeConnectPlus:
                showFlashErrorText();
                break;
            default:
                break;
        }
    }

    /**
     * Method which shows the common failed to flash error text; used for several cases
     */
    public void showFlashErrorText() {
        String content = getResources().getString(R.string.commissioningfailed_flash);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Regular.otf");
        contentView.setTypeface(font);
        contentView.setTextColor(commissioningTextColor);
        contentView.setTextSize(19);
        contentView.setText(content);
        // Linkify scans the text set just above, so calling it before setText would find nothing.
        Linkify.addLinks(contentView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
    }
}
