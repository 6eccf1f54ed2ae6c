/*
 * Shows the dishwasher Wi-Fi troubleshooting screen, built once in onCreateView from a layout with
 * two collapsible help sections and two action buttons. Each section header toggles its body
 * between VISIBLE and GONE and swaps its arrow icon to match, and both sections start collapsed.
 * One button forwards the appliance id from the host activity's intent to DisconnectWiFiModule;
 * the other restarts commissioning in a fresh task. The support message is linkified so web
 * addresses and phone numbers in it can be tapped.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.DisconnectWiFiModule;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class DishwasherTroubleshootingFragment extends ScreenTrackingFragment {

    /**
     * Bodies of the two collapsible sections; each is paired with the arrow icon below that shows
     * whether it is open.
     */
    private View wifiFlashingContent;
    private View wifiOffContent;

    private ImageView wifiFlashingToggle;
    private ImageView wifiOffToggle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dishwasher_troubleshooting, container, false);

        wifiFlashingContent = rootView.findViewById(R.id.troubleshooting_wifi_flashing_content);
        wifiOffContent = rootView.findViewById(R.id.troubleshooting_wifi_off_content);

        wifiFlashingToggle = (ImageView) rootView.findViewById(R.id.image_wifi_flashing_toggle);
        wifiOffToggle = (ImageView) rootView.findViewById(R.id.image_wifi_off_toggle);

        rootView.findViewById(R.id.header_wifi_flashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's visibility is the only record of whether the section is open, so a
                // tap collapses an open section and expands it in any other state.
                if (wifiFlashingContent.getVisibility() == View.VISIBLE) {
                    wifiFlashingContent.setVisibility(View.GONE);
                    wifiFlashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    wifiFlashingContent.setVisibility(View.VISIBLE);
                    wifiFlashingToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        rootView.findViewById(R.id.header_wifi_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiOffContent.getVisibility() == View.VISIBLE) {
                    wifiOffContent.setVisibility(View.GONE);
                    wifiOffToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    wifiOffContent.setVisibility(View.VISIBLE);
                    wifiOffToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        // Both sections start collapsed with the expand-more arrow, whatever the layout declares,
        // so the first header tap opens them.
        wifiOffContent.setVisibility(View.GONE);
        wifiOffToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
        wifiFlashingContent.setVisibility(View.GONE);
        wifiFlashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);


        rootView.findViewById(R.id.button_remove_reinstall_connectplus1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the hosting activity's launching intent, not from fragment
                // arguments, so the host must have been started with a SelectedJid extra for a
                // value to be passed on.
                String SelectedJid = getActivity().getIntent().getStringExtra("SelectedJid");

                Intent intenttoPass = new Intent(getActivity(), DisconnectWiFiModule.class);
                intenttoPass.putExtra("sort", "06");
                intenttoPass.putExtra("SelectedJid", SelectedJid);
                startActivity(intenttoPass);
            }
        });

        rootView.findViewById(R.id.button_reconnect_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intenttoPass = new Intent(getActivity(), CommissioningSelectApplianceActivity.class);
                intenttoPass.putExtra("sort", "06");
                // NEW_TASK together with CLEAR_TASK discards the current back stack, so pressing
                // back from commissioning does not return to this screen.
                intenttoPass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intenttoPass);
            }
        });

        ((TextView) rootView.findViewById(R.id.txt_customer_support_msg)).setText(getResources().getString(R.string.trouble_shooting_customer_support));

        // Runs after setText because Linkify scans the text already in the view; matched web URLs
        // and phone numbers become clickable spans.
        Linkify.addLinks(((TextView) rootView.findViewById(R.id.txt_customer_support_msg)), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

        return rootView;
    }
}
