/*
 * Builds the help screen shown when appliance commissioning fails, with one section for a solid
 * light and one for a flashing light. The texts, images and LED animation for each section depend
 * on a static connect-plus flag or, failing that, on the stored appliance type. Texts come either
 * from HTML resources or from plain strings. In HTML resources, ActivityTagHandler turns custom
 * solid and flashing tags into links. In plain strings, placeholder letters are swapped for icons
 * from loadIcon and the second-to-last character becomes an arrow link. Each link is an
 * ActivityLinkSpan that opens a help screen with request code 1018, and onActivityResult closes
 * this screen when that screen returns result code 24.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.hood.CommissioningActivity;
import com.ge.cafe.utility.ResourceImageGetter;

import org.xml.sax.XMLReader;

/**
 * Its eight view fields must be bound by ButterKnife in onCreate before any bind helper runs. The
 * fields are package-visible so that the binding class can assign them.
 */
public class CommissioningOopsFailedActivity extends Activity {

    @SuppressWarnings("unused")
    private static final String tag = CommissioningOopsFailedActivity.class.getSimpleName();

    @BindView(R.id.text_oops_failed_title)
    TextView oopsTitleText;

    /**
     * Help texts for the solid-light and flashing-light sections. Each view is given
     * LinkMovementMethod wherever its text carries ActivityLinkSpan links.
     */
    @BindView(R.id.commissioningoopsfailedSolid)
    TextView solidTextView;
    @BindView(R.id.commissioningoopsfailedFlash)
    TextView flashTextView;

    /**
     * Each image slot pairs a back image with a flashing overlay. Depending on the case, the
     * overlay is hidden with GONE, given a blank image, or animated with the flashing_led
     * animation.
     */
    @BindView(R.id.commissioning_upper_image_flashing)
    ImageView upperFlashingImageView;
    @BindView(R.id.commissioning_upper_image_back)
    ImageView upperImageView;
    @BindView(R.id.commissioning_lower_image_flashing)
    ImageView lowerFlashingImageView;
    @BindView(R.id.commissioning_lower_image_back)
    ImageView lowerImageView;
    /**
     * Extra body text, made visible only by the LCD oven, hood, microwave and FridgeLCD paths.
     */
    @BindView(R.id.text_failed_contents)
    TextView failedContentTextView;

    /**
     * Empty and without a call to super, so the Back key does not close this screen. The only
     * close path in this class is finish in onActivityResult.
     */
    @Override
    public void onBackPressed(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyForwardTransition(this);
        setContentView(R.layout.activity_commissioning_oopsfailed);
        // Must follow setContentView, because the binding looks views up in the window's content
        // and fails if they are not there yet.
        ButterKnife.bind(this);

        // Falls back to Hood when no appliance selection was stored.
        ApplianceType type = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        if (type == null)
            type = ApplianceType.Hood;

        // The static connectPlus flag overrides the appliance type: when it is set, the type read
        // above is not used at all.
        if (CommissioningActivity.connectPlus) {
            oopsTitleText.setText(R.string.commissioningEoops_Title);

            upperImageView.setImageResource(R.drawable.img_commissioning_connect_plus_on);
            upperFlashingImageView.setVisibility(View.GONE);

            // ResourceImageGetter supplies the images for img tags, sized by
            // spannable_title_icon_width, and ActivityTagHandler turns the custom solid and
            // flashing tags into ActivityLinkSpan links.
            Spanned solid = Html.fromHtml(
                    getResources().getString(R.string.commissioningoopsfailed_solid_html),
                    new ResourceImageGetter(this, R.dimen.spannable_title_icon_width),
                    new ActivityTagHandler());
            // LinkMovementMethod routes taps to ClickableSpans; without it the links would render
            // but not respond.
            solidTextView.setMovementMethod(LinkMovementMethod.getInstance());
            solidTextView.setText(solid);

            lowerImageView.setImageResource(R.drawable.img_commissioningimages_c14_1acmsolid);
            lowerFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_led);
            // Only the lower overlay blinks in this case; the upper overlay was hidden above.
            Animation led = AnimationUtils.loadAnimation(this, R.anim.flashing_led);
            lowerFlashingImageView.setAnimation(led);

            Spanned flash =  Html.fromHtml(getResources().getString(R.string.commissioningoopsfailed_flash_html),
                    new ResourceImageGetter(this, R.dimen.spannable_title_icon_width),
                    new ActivityTagHandler());
            flashTextView.setMovementMethod(LinkMovementMethod.getInstance());
            flashTextView.setText(flash);

        }
        else
        {
            // There is no default branch, so a type not handled by any case leaves the views as
            // the layout defines them.
            switch (type) {
                case OvenLCD:
                    bindLcdOvenFailed();
                    break;
                // Touch, Knob, Range and CookTop share the oven texts, with the solid text built
                // for the upper slot and the flashing text for the lower slot.
                case Touch:
                case Knob:
                case Range:
                case CookTop:
                    bindOvenSolid();

                    bindOvenFlash();
                    break;
                case Hood:
                    bindHoodFailed();
                    break;
                case Dishwasher: {
                    // Relies on the string containing an 'A'. That one character is covered by the
                    // Wi-Fi icon (loadIcon type 1) at dishwasher-specific size.
                    String solid = getResources().getString(R.string.commissioningoopsfailed_IconSolid);
                    SpannableString span = new SpannableString(solid);
                    Drawable drawable = loadIcon(1,
                                                            R.dimen.spannable_img_btn_width_dishwasher,
                                                            R.dimen.spannable_img_btn_height_dishwasher);
                    int pos = solid.indexOf('A');
                    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // The copy keeps the Wi-Fi ImageSpan and then adds the arrow on the
                    // second-to-last character. For example, for a 40-character string pos is 40,
                    // and the arrow covers index 38 only.
                    SpannableString span1 = new SpannableString(span);
                    Drawable drawable1 = loadIcon(0,
                            R.dimen.spannable_img_btn_width_dishwasher,
                            R.dimen.spannable_img_btn_height_dishwasher);

                    pos = span.length();
                    span1.setSpan(new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE), pos - 2, pos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // The link span covers the same character as the arrow image, so tapping the
                    // arrow opens the solid help screen (index 0).
                    span1.setSpan(new ActivityLinkSpan(0), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    solidTextView.setText(span1);
                    solidTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    // Same construction for the flashing text, but the arrow links with index 1.
                    String flash = getResources().getString(R.string.commissioningoopsfailed_NoIcon);
                    span = new SpannableString(flash);
                    drawable = loadIcon(1,
                            R.dimen.spannable_img_btn_width_dishwasher,
                            R.dimen.spannable_img_btn_height_dishwasher);
                    pos = flash.indexOf('A');
                    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    span1 = new SpannableString(span);
                    drawable1 = loadIcon(0,
                            R.dimen.spannable_img_btn_width_dishwasher,
                            R.dimen.spannable_img_btn_height_dishwasher);

                    pos = span.length();
                    span1.setSpan(new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE), pos - 2, pos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    span1.setSpan(new ActivityLinkSpan(1), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    flashTextView.setText(span1);
                    flashTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    // The upper overlay is hidden, and the lower overlay shows a blank image with
                    // no animation.
                    upperImageView.setImageResource(R.drawable.img_commissioning_dishwasher_wifi_up);
                    upperFlashingImageView.setVisibility(View.GONE);
                    lowerImageView.setImageResource(R.drawable.img_commissioning_dishwasher_wifi_low);
                    lowerFlashingImageView.setImageResource(R.drawable.img_blackbox);
                }
                    break;
                case Microwave:
                    bindMicrowaveFailed();
                    break;
                case FridgeConnectPlus:
                {
                    // Unlike the other cases, this one reads the text the layout already put in
                    // the view instead of a string resource. Only the arrow is added, on its
                    // second-to-last character.
                    String solid = solidTextView.getText().toString();
                    SpannableString span = new SpannableString(solid);
                    Drawable drawable = loadIcon(0);
                    int pos = solid.length();
                    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos - 2, pos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    span.setSpan(new ActivityLinkSpan(0), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    solidTextView.setText(span);
                    solidTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    upperImageView.setImageResource(R.drawable.img_commissioningimages_c14_1acmsolid);
                    lowerImageView.setImageResource(R.drawable.img_commissioningimages_c14_1acmsolid);

                    upperFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_led);
                    lowerFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_led);
                    // Overlay size and offset are given in dp and converted to pixels. At density
                    // 2.0 this yields a width of 52 px and left and top margins of 74 and 84 px,
                    // truncated by the int cast. The same params object is applied to both
                    // overlays below.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getApplicationContext().getResources().getDisplayMetrics()),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, getApplicationContext().getResources().getDisplayMetrics()),
                                         (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getApplicationContext().getResources().getDisplayMetrics()),
                            0, 0);

                    lowerFlashingImageView.setLayoutParams(params);
                    upperFlashingImageView.setLayoutParams(params);
                    // Only the lower overlay is animated; the upper overlay shows the LED image
                    // but stays still.
                    Animation led = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_led);
                    lowerFlashingImageView.startAnimation(led);

                    String flash = flashTextView.getText().toString();
                    span = new SpannableString(flash);
                    drawable = loadIcon(0);
                    pos = flash.length();
                    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos - 2, pos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    span.setSpan(new ActivityLinkSpan(1), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    flashTextView.setText(span);
                    flashTextView.setMovementMethod(LinkMovementMethod.getInstance());


                }
                break;
                case FridgeLCD:
                {
                    upperFlashingImageView.setVisibility(View.VISIBLE);
                    // Same 'A'-placeholder and end-arrow build as the dishwasher, but with the
                    // default icon size.
                    String solid = getResources().getString(R.string.commissioningoopsfailed_Connected);
                    SpannableString span = new SpannableString(solid);
                    Drawable drawable = loadIcon(1);
                    int pos = solid.indexOf('A');
                    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    SpannableString span1 = new SpannableString(span);
                    Drawable drawable1 = loadIcon(0);
                    pos = span.length();
                    span1.setSpan(new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE), pos - 2, pos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    span1.setSpan(new ActivityLinkSpan(0), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    solidTextView.setText(span1);
                    solidTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    // The body text is shown, and the upper overlay, made visible above, is hidden
                    // again here.
                    failedContentTextView.setVisibility(View.VISIBLE);
                    upperImageView.setImageResource(R.drawable.img_commissioningimages_faileda);
                    upperFlashingImageView.setVisibility(View.GONE);
                    lowerImageView.setImageResource(R.drawable.img_commissioningimages_failedb);
                    lowerFlashingImageView.setImageResource(R.drawable.img_blackbox);

                    // The flashing text gets only the arrow link, with no Wi-Fi icon.
                    String flash = getResources().getString(R.string.commissioningoopsfailed_ConnectionFailed);
                    span = new SpannableString(flash);
                    drawable = loadIcon(0);
                    pos = flash.length();
                    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos - 2, pos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    span.setSpan(new ActivityLinkSpan(1), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    flashTextView.setText(span);
                    flashTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            }
        }

    }

    //**************************** Setup of Texts, Image Resources and Image Sources ****************

    private void bindOvenFlash() {
        // Builds the flashing-light section for the oven family: the lower overlay is reset to
        // wrap-content at the frame's top-left with zero margins, and it blinks over the back
        // image.
        lowerImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);
        lowerFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.leftMargin = 0;
        lowerFlashingImageView.setLayoutParams(params);
        Animation led = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_led);
        lowerFlashingImageView.startAnimation(led);

        // The string must contain both 'A' and 'B'. 'A' becomes the Wi-Fi icon and 'B' the blink
        // icon (loadIcon type 2). Each copy keeps the earlier spans, and then the arrow with link
        // index 1 goes on the second-to-last character.
        String flash = getResources().getString(R.string.commissioningoopsfailed_Oven_Flash);
        SpannableString span = new SpannableString(flash);
        Drawable drawable = loadIcon(1);
        int pos = flash.indexOf('A');
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString span1 = new SpannableString(span);
        final Drawable drawable1 = loadIcon(2);
        // The index found in the plain string is still valid in span1, because an ImageSpan covers
        // a character without changing the text length.
        pos = flash.indexOf('B');
        span1.setSpan(new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString span2 = new SpannableString(span1);
        drawable = loadIcon(0);
        pos = span1.length();
        span2.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos - 2, pos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        span2.setSpan(new ActivityLinkSpan(1), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        flashTextView.setText(span2);
        flashTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Solid-light section for the oven family. The upper overlay is hidden, and the text uses the
     * same A, B and arrow build as bindOvenFlash but links to the solid help screen (index 0).
     */
    private void bindOvenSolid() {
        upperFlashingImageView.setVisibility(View.GONE);
        upperImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);

        String solid = getResources().getString(R.string.commissioningoopsfailed_Oven_Solid);
        SpannableString span = new SpannableString(solid);
        Drawable drawable = loadIcon(1);
        int pos = solid.indexOf('A');
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString span1 = new SpannableString(span);
        final Drawable drawable1 = loadIcon(2);
        pos = solid.indexOf('B');
        span1.setSpan(new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString span2 = new SpannableString(span1);
        drawable = loadIcon(0);
        pos = span1.length();
        span2.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos - 2, pos - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        span2.setSpan(new ActivityLinkSpan(0), pos - 2, pos - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        solidTextView.setText(span2);
        solidTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The body text is shown, the upper overlay blinks over the back image and the lower overlay
     * is hidden. Both help texts are parsed from HTML, so their links come from
     * ActivityTagHandler.
     */
    private void bindLcdOvenFailed() {

        failedContentTextView.setVisibility(View.VISIBLE);
        failedContentTextView.setText(R.string.commissioning_lcdoven_failed_content);

        upperFlashingImageView.setVisibility(View.VISIBLE);
        upperFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_2);
        upperImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);
        lowerFlashingImageView.setVisibility(View.GONE);
        lowerImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);
        // Wrap-content with zero margins places the overlay at the frame's top-left, replacing
        // whatever params the layout gave it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.leftMargin = 0;
        upperFlashingImageView.setLayoutParams(params);
        Animation led = AnimationUtils.loadAnimation(this, R.anim.flashing_led);
        upperFlashingImageView.setAnimation(led);

        Spanned solid = Html.fromHtml(getString(R.string.commissioning_error_flashing),
                new ResourceImageGetter(this, R.dimen.spannable_title_icon_width),
                new ActivityTagHandler());
        solidTextView.setMovementMethod(LinkMovementMethod.getInstance());
        solidTextView.setText(solid);

        Spanned flash = Html.fromHtml(getString(R.string.commissioning_error_solid),
                new ResourceImageGetter(this, R.dimen.spannable_title_icon_width),
                new ActivityTagHandler());
        flashTextView.setMovementMethod(LinkMovementMethod.getInstance());
        flashTextView.setText(flash);
    }

    /**
     * Same structure as bindLcdOvenFailed, except that the lower overlay blinks instead of the
     * upper one.
     */
    private void bindHoodFailed() {
        failedContentTextView.setVisibility(View.VISIBLE);
        failedContentTextView.setText(R.string.commissioning_error_body_hood);

        upperFlashingImageView.setVisibility(View.GONE);
        upperImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);
        lowerImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);
        lowerFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_2);
        lowerFlashingImageView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.leftMargin = 0;
        lowerFlashingImageView.setLayoutParams(params);
        Animation led = AnimationUtils.loadAnimation(this, R.anim.flashing_led);
        lowerFlashingImageView.setAnimation(led);

        Spanned solid = Html.fromHtml(getString(R.string.commissioning_error_solid),
                new ResourceImageGetter(this, R.dimen.spannable_title_icon_width),
                new ActivityTagHandler());
        solidTextView.setMovementMethod(LinkMovementMethod.getInstance());
        solidTextView.setText(solid);

        Spanned flash = Html.fromHtml(getString(R.string.commissioning_error_flashing),
                new ResourceImageGetter(this, R.dimen.spannable_title_icon_width),
                new ActivityTagHandler());
        flashTextView.setMovementMethod(LinkMovementMethod.getInstance());
        flashTextView.setText(flash);
    }

    private void bindMicrowaveFailed() {
        String text = getString(R.string.commissioning_error_body_microwave);
        SpannableString span = new SpannableString(text);
        Drawable drawable = loadIcon(1);
        // '@' marks where the Wi-Fi icon replaces one character of the body text.
        int pos = text.indexOf('@');
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        failedContentTextView.setVisibility(View.VISIBLE);
        failedContentTextView.setText(span);

        // The upper slot animates the off image over the on image, while the lower slot further
        // down shows the on image still, with its overlay hidden.
        upperImageView.setImageResource(R.drawable.img_commissioning_microwave_cc11_on);
        upperFlashingImageView.setVisibility(View.VISIBLE);
        upperFlashingImageView.setImageResource(R.drawable.img_commissioning_microwave_cc11_off);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.leftMargin = 0;
        upperFlashingImageView.setLayoutParams(params);
        Animation led = AnimationUtils.loadAnimation(this, R.anim.flashing_led);
        upperFlashingImageView.setAnimation(led);

        Spanned solid = Html.fromHtml(getResources().getString(R.string.commissioningoopsfailed_light_flash_html),
                new ResourceImageGetter(this, R.dimen.spannable_title_icon_width),
                new ActivityTagHandler());
        solidTextView.setMovementMethod(LinkMovementMethod.getInstance());
        solidTextView.setText(solid);

        lowerImageView.setImageResource(R.drawable.img_commissioning_microwave_cc11_on);
        lowerFlashingImageView.setVisibility(View.GONE);

        Spanned flash = Html.fromHtml(getResources().getString(R.string.commissioningoopsfailed_light_solid_html),
                new ResourceImageGetter(this, R.dimen.spannable_title_icon_width),
                new ActivityTagHandler());

        flashTextView.setMovementMethod(LinkMovementMethod.getInstance());
        flashTextView.setText(flash);
    }

    //******************** Activity and Navigation Helpers ******************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 1018 combined with result 24 is handled: the result code is passed on to
        // this screen's caller and the screen closes. Anything else goes to the default handling.
        if (requestCode == 1018 && resultCode == 24) {
            setResult(resultCode);
            finish();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clickable link carrying a target index; each link in the texts gets its own instance.
     */
    private class ActivityLinkSpan extends ClickableSpan {

        ActivityLinkSpan(int key) {
            targetIndex = key;
        }

        // 0: solid help screen, 1: flashing help screen
        final int targetIndex;

        @Override
        public void onClick(View view) {
            // An index other than 0 or 1 leaves targetActivity null, so the click does nothing.
            Class targetActivity = null;

            if (targetIndex == 0)
                targetActivity = CommissioningSolidFailedActivity.class;
            else if (targetIndex == 1)
                targetActivity = CommissioningFlashFailedActivity.class;

            if (null != targetActivity) {
                Intent activity = new Intent(CommissioningOopsFailedActivity.this, targetActivity);
                // Request code 1018 is the value onActivityResult checks for when the help screen
                // returns.
                startActivityForResult(activity, 1018);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Super applies the link colour and the underline, and the underline is then turned
            // off, so only colour marks the link.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Handles the custom solid and flashing tags that Html.fromHtml passes on; any other tag it
     * passes is ignored here.
     */
    private class ActivityTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("solid")) {
                if (opening) {
                    Intent i = new Intent(CommissioningOopsFailedActivity.this, CommissioningSolidFailedActivity.class);
                    // On the opening tag, a zero-length Intent span with INCLUSIVE_EXCLUSIVE flags
                    // marks where the tag's content starts. The Intent serves only as a position
                    // marker and is not started.
                    output.setSpan(i, output.length(), output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // On the closing tag, findSpan returns the marker, and an ActivityLinkSpan is
                    // placed over the one character at its start, which is the first character
                    // inside the tag.
                    Intent i = (Intent)findSpan(output, Intent.class);
                    int loc = output.getSpanStart(i);
                    output.setSpan(new ActivityLinkSpan(0), loc, loc + 1, 0);
                }
            } else if (tag.equalsIgnoreCase("flashing")) {
                if (opening) {
                    Intent i = new Intent(CommissioningOopsFailedActivity.this, CommissioningFlashFailedActivity.class);
                    output.setSpan(i, output.length(), output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    Intent i = (Intent)findSpan(output, Intent.class);
                    int loc = output.getSpanStart(i);
                    output.setSpan(new ActivityLinkSpan(1), loc, loc + 1, 0);
                }
            }
        }
    }

    //****************** Span Helper Functions *************************************************

    private Drawable loadIcon(final int iconType) {
        // Uses the default icon width and height dimensions.
        return loadIcon(iconType, R.dimen.spannable_img_btn_width, R.dimen.spannable_img_btn_height);
    }

    // iconType 0: go-to arrow, 1: Wi-Fi icon, 2: blink icon; any other value yields null
    private Drawable loadIcon(final int iconType, int x, int y) {
        Drawable drawable = null;
        switch(iconType) {
            case 1:
                drawable = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.img_commissioning_blink_icon);
                break;
            case 0:
                drawable = getResources().getDrawable(R.drawable.ic_go_to_black);
                break;
        }
        // Bounds come from dimension resources, converted to whole pixels, because an ImageSpan
        // draws its drawable at the drawable's bounds.
        if (null != drawable)
            drawable.setBounds(0,0,getResources().getDimensionPixelSize(x), getResources().getDimensionPixelSize(y));
        return drawable;
    }

    /**
     * Collects spans of the given type across the whole text and walks the array from its last
     * entry backward. It returns the first span whose flags are exactly SPAN_INCLUSIVE_EXCLUSIVE,
     * so when several match, the last-listed one wins. It returns null when there are no spans or
     * none match.
     */
    private Object findSpan(Editable output, Class type) {
        Object[] spans = output.getSpans(0, output.length(), type);
        if (spans.length == 0)
            return null;

        // Counting down from the length keeps i - 1 within 0 to length - 1.
        for (int i = spans.length; i > 0; i--){
            int flags = output.getSpanFlags(spans[i - 1]);
            if (flags == Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                return spans[i - 1];
        }
        return null;
    }
}
