/*
 * Shows sound and sabbath switches for the selected appliance, both stored inside the hex string
 * of registry attribute "0x3007". Sound is the first bit of the first hex digit and sabbath the
 * second bit of the fifth digit; each toggle rewrites only that digit and saves the whole string
 * with setApplianceAttribute. updateSwitches reads the same digits back and sets the switches
 * while updatingUi is raised. It reruns whenever the XMPP listener, registered only between
 * onResume and onPause, sees a cache URI or a publish message.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ge.cafe.R;
import com.ge.cafe.appliance.status.ApplianceStatus;
import com.ge.cafe.appliance.status.EnableStatus;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

import java.math.BigInteger;

public class DishwasherSettingsFragment extends ScreenTrackingFragment {
    private View soundsLayout;
    private View sabbathLayout;
    private Switch soundSwitch;
    private Switch sabbathSwitch;
    /**
     * True while updateSwitches sets the switches; both listeners return early then, so registry
     * values are not written back.
     */
    private boolean updatingUi;

    private String applianceJid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dishwasher_product_settings, container, false);

        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");

        soundsLayout = rootView.findViewById(R.id.layoutSounds);
        sabbathLayout = rootView.findViewById(R.id.layoutSabbathMode);

        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNovaMedium.otf");

        sabbathSwitch = (Switch)rootView.findViewById(R.id.sabbathValue);
        sabbathSwitch.setTypeface(font);
        sabbathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingUi) {
                    return;
                }

                String full = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x3007");
                if (full == null || full.equals("")) {
                    return;
                }

                String valueString = full.trim().substring(4, 5);

                valueString = hexDigitToBits(valueString);

                String newSabbath = isChecked ? "1" : "0";
                // Only bit index 1 of the four changes. For example, digit "A" gives "1010", and
                // checking gives "1110", which is "E".
                valueString = valueString.substring(0, 1) + newSabbath + valueString.substring(2,valueString.length());

                String bitstring = valueString.trim();
                // %21X left-pads the value 0 to 15 to 21 characters; the trim() below keeps just
                // the single uppercase hex digit.
                String hex = String.format("%21X", Long.parseLong(bitstring, 2));

                String newFull = full.substring(0, 4) + hex.trim() + full.substring(5, full.length());

                ApplianceRegistry.getInstance().setApplianceAttribute (applianceJid, "0x3007", newFull.trim());
            }
        });

        soundSwitch = (Switch)rootView.findViewById(R.id.soundValue);
        // Starts checked and stays checked if the attribute is missing, since updateSwitches then
        // changes nothing.
        soundSwitch.setChecked(true);
        soundSwitch.setTypeface(font);
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingUi) {
                    return;
                }

                String full = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x3007");
                if (full == null || full.equals("")) {
                    return;
                }

                String valueString = full.trim().substring(0, 1);

                valueString = hexDigitToBits(valueString);

                // Sound is stored inverted: checked writes 0. For example, digit "9" gives "1001",
                // and checking gives "0001", which is "1".
                String newSound = isChecked ? "0" : "1";
                valueString = newSound + valueString.substring(1,valueString.length());

                String bitstring = valueString.trim();
                String hex = String.format("%21X", Long.parseLong(bitstring, 2));

                // hex still carries its left padding here; the trim() on newFull removes it from
                // the front.
                String newFull = hex + full.substring(1, full.length());

                ApplianceRegistry.getInstance().setApplianceAttribute (applianceJid, "0x3007", newFull.trim());
            }
        });

        // The listeners are attached before this call. Changes made by updateSwitches' setChecked
        // are not written back, so only user changes are sent.
        updateSwitches();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adding the listener here is paired with removing it in onPause(). Updates are received only
        // between those calls.
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    private void updateSwitches() {

        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        String hex = ApplianceRegistry.getInstance().getAttribute(jid, "0x3007");

        if (hex == null || hex.equals("")) { // Does not exist

        } else { // Exists
            updatingUi = true;
            String valueString = hex.substring(0,1);
            valueString = hexDigitToBits(valueString);

            EnableStatus decodedSound = (EnableStatus)ApplianceStatus.decode("0x3007", valueString);

            soundSwitch.setChecked(decodedSound.firstFlag.equals(ApplianceStatus.ENABLE) ? true : false);

            valueString = hex.substring(4,5);
            valueString = hexDigitToBits(valueString);

            EnableStatus decodedSabbath = (EnableStatus)ApplianceStatus.decode("0x3007", valueString);

            sabbathSwitch.setChecked(decodedSabbath.middleFlag.equals(ApplianceStatus.ENABLE) ? true : false);
            updatingUi = false;
        }
    }

    private XmppListener xmppListener = new XmppListener() {

        @Override
        public void onReceivedData(XmppDataResponse response) {

            // Any cache URI or publish method triggers a full reread, whatever attribute changed.
            if (response.getUri().contains("cache") || response.getMethod().toLowerCase().equals("publish")) {

                updateSwitches();
            }
        }
    };

    /**
     * Turns one hex digit into four bit characters. For example, "5" gives binary "101", which is
     * parsed as the decimal 101 and padded by %04d to "0101". Callers pass a single digit, which
     * keeps the binary text small enough to parse as an int.
     */
    private String hexDigitToBits(String hexString) {

        BigInteger bi = new BigInteger(hexString, 16);
        return String.format("%04d", Integer.parseInt(bi.toString(2)));
    }
}
