/*
 * Lets the user toggle sounds and the control lock for the selected microwave. Current state is
 * read through StatusDecoder and changes are written with ApplianceRegistry.setApplianceAttribute.
 * The views refresh on creation, and while resumed they also refresh on every XMPP message that is
 * a cache read or a publish; the listener is added in onResume and removed in onPause. Each row is
 * hidden when its decoded value falls outside the range the code accepts.
 */
package com.ge.cafe.applianceUI.microwave;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.IntValue;
import com.ge.cafe.appliance.typed.IntReading;
import com.ge.cafe.appliance.typed.IntStatus;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

public class MicrowaveProductSettingsFragment extends ScreenTrackingFragment {

    @BindView(R.id.microwave_setting_product_sounds_container)
    LinearLayout soundsContainer;

    @BindView(R.id.microwave_setting_product_lock_control_container)
    LinearLayout lockControlContainer;

    @BindView(R.id.microwave_product_settings_sounds)
    Switch soundsSwitch;

    @BindView(R.id.microwave_product_settings_lock_control)
    Switch lockControlSwitch;

    private Unbinder binder;

    // JID of the selected appliance.
    private String applianceJid = "";

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            // A URI containing "cache" or a method equal to "publish" in any case triggers a full
            // refresh of both rows.
            String uri = xmppDataResponse.getUri();

            // When there is new data, update the view.
            if (uri.contains("cache") || xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
                refreshViews();
            }
        }
    };

    @OnClick(R.id.microwave_product_settings_sounds)
    public void onClickSoundsSwitch() {
        // Choose the sounds value from the bits set in 0x0051; "00" turns sounds off.
        IntValue chkval = (IntValue) StatusDecoder.decode(applianceJid, "0x0051");

        int attrVal = 0;

        if (this.soundsSwitch.isChecked()) {
            // Worked values when the switch is on: bit 8 set gives 3; bits 4 and 2 (value 6) give
            // 3; 4 alone gives 2; 2 alone gives 1; none of these bits leaves 0.
            if ((chkval.value & 8) == 8) {
                attrVal = 3;
            }
            else {
                if ((chkval.value & 4) == 4) {
                    if ((chkval.value & 2) == 2) {
                        attrVal = 3;
                    } else {
                        attrVal = 2;
                    }
                } else {
                    if ((chkval.value & 2) == 2) {
                        attrVal = 1;
                    }
                }
            }
        }

        // "%02x" writes two lowercase hex digits, so 3 becomes "03" and 0 becomes "00".
        ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, "0x000a", String.format("%02x", attrVal));
    }

    @OnClick(R.id.microwave_product_settings_lock_control)
    public void onClickLockControlSwitch() {
        int attrVal = 0;

        if (this.lockControlSwitch.isChecked()) {
            attrVal = 1;
        }

        // The lock is written as "01" when the switch is on and "00" when it is off.
        ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, "0x0004", String.format("%02x", attrVal));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_microwave_product_settings, container, false);
        binder = ButterKnife.bind(this, rootView);

        // Read before refreshViews, which decodes its status values using this JID.
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");

        refreshViews();

        return rootView;
    }

    private void refreshViews() {
        refreshSounds();
        refreshLockControl();
    }

    private void refreshSounds() {
        // Check Status 0x0051
        IntValue val = (IntValue) StatusDecoder.decode(applianceJid, "0x0051");
        // The sounds row appears only for 0x0051 values from 2 to 254 inclusive.
        boolean show = (val.value > 1 && val.value < 255); // Validation check - 0x0051

        int visibility = show ? View.VISIBLE : View.GONE;

        // Visibility is changed only when it differs, so repeated refreshes from XMPP messages
        // leave the layout alone.
        if (soundsContainer.getVisibility() != visibility) soundsContainer.setVisibility(visibility);

        if (show) {
            this.soundsSwitch.setChecked(this.isSoundsEnabled());
        }
    }

    private boolean isSoundsEnabled() {
        IntStatus value = (IntStatus) StatusDecoder.decode(applianceJid, "0x000a");
        // Any positive 0x000a value counts as sounds on, so 1, 2 and 3 all check the switch.
        return value.value > 0;
    }

    private void refreshLockControl() {
        IntReading val = (IntReading) StatusDecoder.decode(applianceJid, "0x0004");
        boolean locked = val.value == 1;
        // The lock row appears for values 0 to 254, and the switch is checked only for exactly 1.
        boolean show = (val.value >= 0 && val.value < 255);

        int visibility = show ? View.VISIBLE : View.GONE;

        if (lockControlContainer.getVisibility() != visibility) lockControlContainer.setVisibility(visibility);

        if (show) {
            lockControlSwitch.setChecked(locked);
        }
    }

	@Override
	public void onResume() {
		super.onResume();

        // Listen for updates in XmppManager
        XmppManager.getInstance().addListener(xmppListener);
	}

	@Override
	public void onPause() {
		super.onPause();

        // Stop listening for updates in XmppManager
        XmppManager.getInstance().removeListener(xmppListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

        if (binder != null) {
            binder.unbind();
        }
	}
}
