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

    @BindView
    ImageView flashLabelIcon;
    @BindView
    TextView flashTextLabel;
    @BindView
    View flashContentLayout;

    @BindView
    ImageView noWifiLabelIcon;
    @BindView
    TextView noWifiTextLabel;
    @BindView
    View noWifiContentLayout;

    @BindView
    TextView customerSupportText;

    @BindDrawable
    Drawable expandIcon;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trouble_shooting, container, false);
        unbinder = ButterKnife.bind(this, view);

        // ResourceImageGetter is passed as the Html.ImageGetter, so image tags in the string
        // render as drawables sized by the given dimension.
        Spanned error = Html.fromHtml(getString(com.ge.cafe.R.string.trouble_flashing_label), new ResourceImageGetter(m(), com.ge.cafe.R.dimen.commissioning_content_size), null);
        flashTextLabel.setText(error);

        error = Html.fromHtml(getString(com.ge.cafe.R.string.trouble_no_wifi_label), new ResourceImageGetter(m(), com.ge.cafe.R.dimen.commissioning_content_size), null);
        noWifiTextLabel.setText(error);

        customerSupportText.setText(Html.fromHtml(getString(R.string.trouble_shooting_customer_support_number)));
        // This id is the same view bound to customerSupportText. Linkify works on the current
        // text, so it has to run after setText. Setting the text again later would drop the links.
        Linkify.addLinks((TextView) view.findViewById(R.id.text_customer_support), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

        return view;
    }

    @Override
    public void g() {
        // Guards the case where binding never happened. A second unbind would throw.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.g();
    }

    @OnClick
    void toggleFlashErrorDescriptions() {
        // The first click flips whatever visibility the layout declares. The arrow is rotated 180
        // while the section is open and 0 while it is closed.
        if (flashContentLayout.getVisibility() == View.VISIBLE) {
            flashContentLayout.setVisibility(View.GONE);
            flashLabelIcon.setRotation(0);
        } else {
            flashContentLayout.setVisibility(View.VISIBLE);
            flashLabelIcon.setRotation(180);
        }
    }

    @OnClick
    void toggleFNoWifiErrorDescriptions() {
        if (noWifiContentLayout.getVisibility() == View.VISIBLE) {
            noWifiContentLayout.setVisibility(View.GONE);
            noWifiLabelIcon.setRotation(0);
        } else {
            noWifiContentLayout.setVisibility(View.VISIBLE);
            noWifiLabelIcon.setRotation(180);
        }
    }


    @OnClick
    void onClickedDisconnectAndReconnectModuleButton() {
        String applianceId = ((HoodMainActivity) m()).getApplianceId();

        Intent intent = new Intent(m(), DisconnectWiFiModule.class);
        // The key is a plain string, and the receiving activity has to read the same key.
        intent.putExtra("SelectedJid", applianceId);
        startActivity(intent);
    }


    @OnClick
    void onClickedReconnectButton() {
        ((HoodMainActivity) m()).startCacheWait();

        // Bring up commissioning activity
        Intent intent = new Intent(m(), CommissioningSelectApplianceActivity.class);
        // NEW_TASK with CLEAR_TASK finishes the existing task, so the commissioning screen becomes
        // the root and Back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
