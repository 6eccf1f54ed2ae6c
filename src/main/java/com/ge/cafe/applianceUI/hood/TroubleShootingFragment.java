/*
 * Shows the hood's troubleshooting screen: two collapsible help sections, a customer support text
 * with clickable web and phone links, and two buttons that act on the selected appliance's Wi-Fi
 * connection. onCreateView binds the views and fills the labels from HTML string resources. The
 * toggle handlers then show or hide each section's content. The action buttons need the host to be
 * a HoodMainActivity, which supplies the selected id and performs appliance removal.
 */
package com.ge.cafe.applianceUI.hood;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.DisconnectWiFiModule;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.utility.ResourceImageGetter;

/**
 * Hood TroubleShooting Fragment.
 */
public class TroubleShootingFragment extends ScreenTrackingFragment {

    @BindView(R.id.flash_expand_button)
    ImageView flashLabelIcon;
    @BindView(R.id.flash_text_label)
    TextView flashTextLabel;
    @BindView(R.id.flash_content_layout)
    View flashContentLayout;

    @BindView(R.id.no_wifi_expand_button)
    ImageView noWifiLabelIcon;
    @BindView(R.id.no_wifi_text_label)
    TextView noWifiTextLabel;
    @BindView(R.id.no_wifi_content_layout)
    View noWifiContentLayout;

    @BindView(R.id.text_customer_support)
    TextView customerSupportText;

    @BindDrawable(R.drawable.vector_ic_arrow_down_black_24dp)
    Drawable expandIcon;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trouble_shooting, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Any img tags in the label HTML are resolved through ResourceImageGetter at the
        // commissioning content size.
        Spanned error = Html.fromHtml(getString(com.ge.cafe.R.string.trouble_flashing_label), new ResourceImageGetter(getActivity(), com.ge.cafe.R.dimen.commissioning_content_size), null);
        flashTextLabel.setText(error);

        error = Html.fromHtml(getString(com.ge.cafe.R.string.trouble_no_wifi_label), new ResourceImageGetter(getActivity(), com.ge.cafe.R.dimen.commissioning_content_size), null);
        noWifiTextLabel.setText(error);

        customerSupportText.setText(Html.fromHtml(getString(R.string.trouble_shooting_customer_support_number)));
        // findViewById returns the same view as customerSupportText. Linkify turns web addresses
        // and phone numbers in its text into tappable links.
        Linkify.addLinks((TextView) view.findViewById(R.id.text_customer_support), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @OnClick(R.id.flash_expand_button)
    void toggleFlashErrorDescriptions() {
        // The content's visibility is the only state. A visible section collapses and its arrow
        // returns to 0 degrees; otherwise the section opens and the arrow turns 180 degrees.
        if (flashContentLayout.getVisibility() == View.VISIBLE) {
            flashContentLayout.setVisibility(View.GONE);
            flashLabelIcon.setRotation(0);
        } else {
            flashContentLayout.setVisibility(View.VISIBLE);
            flashLabelIcon.setRotation(180);
        }
    }

    @OnClick(R.id.no_wifi_expand_button)
    void toggleFNoWifiErrorDescriptions() {
        // Same toggle as the flash section, applied to the no Wi-Fi section and its arrow.
        if (noWifiContentLayout.getVisibility() == View.VISIBLE) {
            noWifiContentLayout.setVisibility(View.GONE);
            noWifiLabelIcon.setRotation(0);
        } else {
            noWifiContentLayout.setVisibility(View.VISIBLE);
            noWifiLabelIcon.setRotation(180);
        }
    }


    @OnClick(R.id.disconnect_reconnect_module_button)
    void onClickedDisconnectAndReconnectModuleButton() {
        // The selected appliance id is passed under the SelectedJid extra key.
        String applianceId = ((HoodMainActivity) getActivity()).getSelectedJid();

        Intent intent = new Intent(getActivity(), DisconnectWiFiModule.class);
        intent.putExtra("SelectedJid", applianceId);
        startActivity(intent);
    }


    /**
     * The appliance is removed first, and then the commissioning screen starts so that it can be
     * set up again.
     */
    @OnClick(R.id.reconnect_wifi_button)
    void onClickedReconnectButton() {
        ((HoodMainActivity) getActivity()).removeAppliance();

        // Bring up commissioning activity
        Intent intent = new Intent(getActivity(), CommissioningSelectApplianceActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task before the commissioning
        // activity starts, so back does not return to the removed hood's screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
