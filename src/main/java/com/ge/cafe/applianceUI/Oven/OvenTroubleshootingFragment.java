/*
 * Builds the oven connection troubleshooting screen: two description texts with inline icons, two
 * collapsible sections and three buttons that open the reinstall screen. onCreateView does all the
 * setup: it turns the first 'A' and first 'B' of each description into the wifi and blink icons,
 * wires each header to toggle its section and arrow, and starts both sections collapsed. Each of
 * the three reinstall buttons calls openReinstallScreen, which forwards the activity's
 * "SelectedJid" extra to ReInstallConnectPlus.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ReInstallConnectPlus;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class OvenTroubleshootingFragment extends ScreenTrackingFragment {

    /**
     * Arrow icons beside each header; they show expand-more while the matching content is hidden
     * and expand-less while it is shown.
     */
    private ImageView ledFlashingToggle;
    private View ledFlashingContent;
    private ImageView ledOffToggle;
    private View ledOffContent;
    private TextView ledFlashingText;
    private TextView ledSolidText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_oven_troubleshooting,
                container, false);

        // Get the description text views
        ledFlashingText = (TextView) rootView.findViewById(R.id.image_led_flashing_text);
        ledSolidText = (TextView) rootView.findViewById(R.id.image_led_solid_text);

        // Setup spannable string by selectively applying images based on text location.
        String descriptionText = getResources().getString(R.string.oven_troubleshooting_internal_wifi_flash);
        SpannableString spannableString = new SpannableString(descriptionText);

        Drawable drawable_a = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        drawable_a.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        // Only the first 'A' in the string is replaced, and the string must contain one, since an
        // index of -1 would give setSpan an invalid range.
        int index_a = descriptionText.indexOf('A');
        // The icon is a square spannable_img_btn_width pixels on each side, aligned to the text
        // baseline; the span covers exactly one character, so that letter is drawn as the image.
        ImageSpan image_span_a = new ImageSpan(drawable_a, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString.setSpan(image_span_a, index_a, index_a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The copy keeps the 'A' span, so adding the 'B' span to the copy yields text that carries
        // both icons.
        SpannableString spannableString_a = new SpannableString(spannableString);

        Drawable drawable_b = getResources().getDrawable(R.drawable.img_commissioning_blink_icon);
        drawable_b.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int index_b = descriptionText.indexOf('B');
        ImageSpan image_span_b = new ImageSpan(drawable_b, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString_a.setSpan(image_span_b, index_b, index_b + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ledFlashingText.setText(spannableString_a);

        // Repeats the same two-icon substitution for the solid-LED description, with new drawables
        // and spans for that text.
        descriptionText = getResources().getString(R.string.oven_troubleshooting_internal_wifi_solid);
        spannableString = new SpannableString(descriptionText);
        Drawable solidDrawable_a = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        solidDrawable_a.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int solidIndex_a = descriptionText.indexOf('A');
        ImageSpan solidImageSpan_a = new ImageSpan(solidDrawable_a, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString.setSpan(solidImageSpan_a, solidIndex_a, solidIndex_a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString_a = new SpannableString(spannableString);
        Drawable solidDrawable_b = getResources().getDrawable(R.drawable.img_commissioning_blink_icon);
        solidDrawable_b.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int solidIndex_b = descriptionText.indexOf('B');
        ImageSpan solidImageSpan_b = new ImageSpan(solidDrawable_b, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString_a.setSpan(solidImageSpan_b, solidIndex_b, solidIndex_b + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ledSolidText.setText(spannableString_a);

        // Set the views for show/hide
        ledFlashingContent = rootView.findViewById(R.id.troubleshooting_led_flashing_content);
        ledOffContent = rootView.findViewById(R.id.troubleshooting_led_off_content);

        // Set the toggles for show/hide
        ledFlashingToggle = (ImageView) rootView.findViewById(R.id.image_led_flashing_toggle);
        ledOffToggle = (ImageView) rootView.findViewById(R.id.image_led_off_toggle);

        // Do flash headers
        rootView.findViewById(R.id.header_led_flashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each header toggles its own section based on its current visibility and swaps
                // the arrow to match, so the two sections open and close independently.
                if (ledFlashingContent.getVisibility() == View.VISIBLE) {
                    ledFlashingContent.setVisibility(View.GONE);
                    ledFlashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    ledFlashingContent.setVisibility(View.VISIBLE);
                    ledFlashingToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        // Do off headers
        rootView.findViewById(R.id.header_led_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ledOffContent.getVisibility() == View.VISIBLE) {
                    ledOffContent.setVisibility(View.GONE);
                    ledOffToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    ledOffContent.setVisibility(View.VISIBLE);
                    ledOffToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        // Both sections start collapsed with the expand-more arrow, whatever the layout sets.
        ledOffContent.setVisibility(View.GONE);
        ledOffToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
        ledFlashingContent.setVisibility(View.GONE);
        ledFlashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);

        // Open the reinstall screen
        rootView.findViewById(R.id.button_remove_flash_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openReinstallScreen();
            }
        });

        // Open the reinstall screen
        rootView.findViewById(R.id.button_remove_solid_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openReinstallScreen();
            }
        });

        // Open the reinstall screen
        rootView.findViewById(R.id.button_remove_solid_cat1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openReinstallScreen();
            }
        });

        return rootView;
    }

    // Opens the reinstall screen for the selected appliance
    private void openReinstallScreen() {

        // Passes the jid on unchanged so the reinstall screen works on the same appliance; a
        // missing extra is passed on as null.
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        Intent intent = new Intent(getActivity(), ReInstallConnectPlus.class);
        intent.putExtra("SelectedJid", jid);
        startActivity(intent);
    }
}
