/*
 * Builds the oven troubleshooting screen. It sets the activity title, inflates the layout, and
 * fills two instruction texts, replacing the first 'A' and the first 'B' in each with icon
 * drawables. The flashing and off headers work as expand/collapse toggles for their content
 * sections, both of which start collapsed, and each swaps its arrow icon to match. Three buttons
 * all open ReInstallConnectPlus, passing along the "SelectedJid" extra from the intent that
 * started the host activity.
 */
package com.ge.cafe.applianceUI.cooktop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ReInstallConnectPlus;
import com.ge.cafe.firebase.ScreenTrackingFragment;

/**
 * A fragment that shows troubleshooting instructions for the oven
 */
public class OvenTroubleshootingFragment extends ScreenTrackingFragment {

    private View flashingContent;
    private View offContent;
    private ImageView flashingToggle;
    private ImageView offToggle;
    private TextView ledFlashingText;
    private TextView ledSolidText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getActivity() must be non-null here, which means the fragment must be attached to an
        // activity; the title is set on that host activity.
        getActivity().setTitle(getString(R.string.build_navigation_troubleshooting));
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_oven_troubleshooting,
                container, false);
        this.ledFlashingText = (TextView) view.findViewById(R.id.image_led_flashing_text);
        this.ledSolidText = (TextView) view.findViewById(R.id.image_led_solid_text);

        String flashingText = getResources().getString(R.string.oven_troubleshooting_internal_wifi_flash);
        SpannableString s1 = new SpannableString(flashingText);

        Drawable img1 = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        // The icon is sized as a square, spannable_img_btn_width pixels on each side. A Drawable's
        // bounds start empty, so without setBounds the ImageSpan would draw nothing.
        img1.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        // The string resource must contain an 'A'. The span covers only its first occurrence, so
        // the icon is drawn in place of that one character. If there is no 'A', indexOf returns -1
        // and setSpan throws an IndexOutOfBoundsException.
        int firstIndex = flashingText.indexOf('A');
        ImageSpan ss1 = new ImageSpan(img1, ImageSpan.ALIGN_BASELINE);
        s1.setSpan(ss1, firstIndex, firstIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Copying s1 keeps its first icon span, so s2 ends up with both icons, and only s2 is put
        // on the view. The index of 'B' taken from the plain string is valid in s2 because the
        // text is identical.
        SpannableString s2 = new SpannableString(s1);
        Drawable img2 = getResources().getDrawable(R.drawable.img_commissioning_blink_icon);
        img2.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int secondIndex = flashingText.indexOf('B');
        ImageSpan ss2 = new ImageSpan(img2, ImageSpan.ALIGN_BASELINE);
        s2.setSpan(ss2, secondIndex, secondIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.ledFlashingText.setText(s2);

        // The solid-LED text goes through the same two steps, with its own drawable instances. It
        // has the same need for an 'A' and a 'B' in the string resource.
        String solidText = getResources().getString(R.string.oven_troubleshooting_internal_wifi_solid);
        SpannableString s3 = new SpannableString(solidText);

        Drawable solid_img1 = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        solid_img1.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int solidFirstIndex = solidText.indexOf('A');
        ImageSpan ss3 = new ImageSpan(solid_img1, ImageSpan.ALIGN_BASELINE);
        s3.setSpan(ss3, solidFirstIndex, solidFirstIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString s4 = new SpannableString(s3);
        Drawable solid_img2 = getResources().getDrawable(R.drawable.img_commissioning_blink_icon);
        solid_img2.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int solidSecondIndex = solidText.indexOf('B');
        ImageSpan ss4 = new ImageSpan(solid_img2, ImageSpan.ALIGN_BASELINE);
        s4.setSpan(ss4, solidSecondIndex, solidSecondIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.ledSolidText.setText(s4);
        this.flashingContent = view.findViewById(R.id.troubleshooting_led_flashing_content);
        this.offContent = view.findViewById(R.id.troubleshooting_led_off_content);
        this.flashingToggle = (ImageView) view.findViewById(R.id.image_led_flashing_toggle);
        this.offToggle = (ImageView) view.findViewById(R.id.image_led_off_toggle);

        // Each click reads the current visibility and flips it. Collapsing shows the expand_more
        // arrow and expanding shows expand_less, so the arrow always reflects the section's state.
        view.findViewById(R.id.header_led_flashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OvenTroubleshootingFragment.this.flashingContent.getVisibility() == View.VISIBLE) {
                    OvenTroubleshootingFragment.this.flashingContent.setVisibility(View.GONE);
                    OvenTroubleshootingFragment.this.flashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    OvenTroubleshootingFragment.this.flashingContent.setVisibility(View.VISIBLE);
                    OvenTroubleshootingFragment.this.flashingToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        view.findViewById(R.id.header_led_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OvenTroubleshootingFragment.this.offContent.getVisibility() == View.VISIBLE) {
                    OvenTroubleshootingFragment.this.offContent.setVisibility(View.GONE);
                    OvenTroubleshootingFragment.this.offToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    OvenTroubleshootingFragment.this.offContent.setVisibility(View.VISIBLE);
                    OvenTroubleshootingFragment.this.offToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        // Both sections start collapsed on every onCreateView, including when the view is
        // recreated. Because the listeners test for VISIBLE, the first click on either header
        // expands it.
        this.offContent.setVisibility(View.GONE);
        this.offToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
        this.flashingContent.setVisibility(View.GONE);
        this.flashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);

        // The flashing button and both solid buttons lead to the same reinstall action.
        view.findViewById(R.id.button_remove_flash_cat).setOnClickListener(new View.OnClickListener() {  @Override
        public void onClick(View v) {
                openReinstallConnect();
            }
        });

        view.findViewById(R.id.button_remove_solid_cat).setOnClickListener(new View.OnClickListener() {  @Override
        public void onClick(View v) {
                openReinstallConnect();
            }
        });
        view.findViewById(R.id.button_remove_solid_cat1).setOnClickListener(new View.OnClickListener() {  @Override
        public void onClick(View v) {
                openReinstallConnect();
            }
        });
        return view;
    }

    /**
     * Reads "SelectedJid" from the host activity's launching intent and forwards it under the same
     * key. If the extra is absent, getStringExtra returns null and null is forwarded. The fragment
     * must be attached when this runs, or getActivity() returns null.
     */
    private void openReinstallConnect() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        Intent p = new Intent(getActivity(), ReInstallConnectPlus.class);
        p.putExtra("SelectedJid", jid);
        startActivity(p);
    }
}
