package com.ge.cafe.applianceUI.microwave;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
 * Shows two collapsible LED troubleshooting sections and buttons that open follow-up screens. Each
 * button forwards the selected jid.
 */
public class MicrowaveTroubleshootingFragment extends ScreenTrackingFragment {

    private View flashingContent, offContent;
    private ImageView flashingToggle, offToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_microwave_troubleshooting, container, false);

        // generate the spannable text for the flashing wifi led
        SpannableString flashingSpannableString = buildSpannableText(R.string.microwave_troubleshooting_internal_wifi_flash,
                R.drawable.img_commissioning_wifi_icon);
        ((TextView) rootView.findViewById(R.id.image_led_flashing_text)).setText(flashingSpannableString);

        // generate the spannable text for the solid wifi led
        SpannableString solidSpannableString = buildSpannableText(R.string.microwave_troubleshooting_internal_wifi_solid,
                R.drawable.img_commissioning_wifi_icon);
        ((TextView) rootView.findViewById(R.id.image_led_solid_text)).setText(solidSpannableString);

        // retrieve the expandable/collapsable content controls
        flashingContent = rootView.findViewById(R.id.troubleshooting_led_flashing_content);
        offContent = rootView.findViewById(R.id.troubleshooting_led_off_content);

        // retrieve the controls that toggle expansion/collapse of the content view
        flashingToggle = (ImageView) rootView.findViewById(R.id.image_led_flashing_toggle);
        offToggle = (ImageView) rootView.findViewById(R.id.image_led_off_toggle);

        // Each header toggles its section and swaps the arrow: "more" when collapsed, "less" when
        // expanded.
        rootView.findViewById(R.id.header_led_flashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashingContent.getVisibility() == View.VISIBLE) {
                    flashingContent.setVisibility(View.GONE);
                    flashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    flashingContent.setVisibility(View.VISIBLE);
                    flashingToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        rootView.findViewById(R.id.header_led_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offContent.getVisibility() == View.VISIBLE) {
                    offContent.setVisibility(View.GONE);
                    offToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    offContent.setVisibility(View.VISIBLE);
                    offToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        // Both sections start collapsed whatever the layout declares, which keeps the arrows in
        // step with the initial state.
        offContent.setVisibility(View.GONE);
        offToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);

        flashingContent.setVisibility(View.GONE);
        flashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);

        // configure the button to open remove/flashing LED Procedure
        rootView.findViewById(R.id.button_remove_flash_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ReInstallConnectPlus.class);
            }
        });

        // configure the button to open remove/solid LED Procedure
        rootView.findViewById(R.id.button_remove_solid_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both solid LED buttons open the same removal screen.
                openActivity(com.ge.cafe.applianceUI.microwave.MicrowaveRemoveApplianceActivity.class);
            }
        });

        // configure the button to open remove/solid LED Procedure
        rootView.findViewById(R.id.button_remove_solid_cat1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(com.ge.cafe.applianceUI.microwave.MicrowaveRemoveApplianceActivity.class);
            }
        });

        return rootView;
    }

    /**
     * The following method creates spannable text strings where the 'A' placeholder is replaced
     * with a graphic icon in the final spannable text string
     *
     * @param textId The id of the string resource source text
     * @param drawId The id of the graphic resource to apply
     * @return The spannable text string in which the placeholder is replaced with a graphic icon.
     */
    private SpannableString buildSpannableText(int textId, int drawId) {
        // The text must contain 'A'. Otherwise indexOf returns -1 and setSpan rejects the negative
        // start.
        String text = getString(textId);
        SpannableString wpsSpannableString, spannableString;

        // replace the 'A' placeholder in the source string with the given graphic
        spannableString = new SpannableString(text);
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawId);
        // The width dimension is used for both sides, so the icon is square.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        // Only the first 'A' is replaced; any later 'A' stays as text.
        int start = text.indexOf('A');
        int end = start + 1;
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // copy the result and apply the wifi icon graphic at the same 'A' position
        wpsSpannableString = new SpannableString(spannableString);
        Drawable wpsDrawable = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        wpsDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int wpsStart = text.indexOf('A');
        int wpsEnd = wpsStart + 1;
        wpsSpannableString.setSpan(new ImageSpan(wpsDrawable, ImageSpan.ALIGN_BASELINE), wpsStart, wpsEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // return the spannable text string, with icons represented as graphics.
        return wpsSpannableString;
    }

    /**
     * Passes the host activity's "SelectedJid" extra along. The removal screen wires its buttons
     * only when this extra is present.
     */
    private void openActivity(Class<?> cls) {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("SelectedJid", jid);
        startActivity(intent);
    }
}
