/*
 * Each control on this screen writes one ApplianceRegistry attribute for the selected appliance:
 * "0x0007" for the unit, "0x0009" for sabbath, "0x100f" for turbo cool and "0x100e" for turbo
 * freeze. onCreateView wires the unit dialog and the three switch listeners, then calls updateUi
 * once to draw the stored values. While the fragment is resumed, the XMPP listener calls updateUi
 * again. The updatingUi flag, shared between updateUi and the switch listeners, keeps those
 * redraws from being sent back to the appliance as user changes.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ListDialog;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.typed.StringSetting;
import com.ge.cafe.appliance.model.LabelValue;
import com.ge.cafe.appliance.model.NamedValue;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

/**
 * Settings screen for the appliance named by the "SelectedJid" intent extra: temperature unit,
 * sabbath, turbo cool and turbo freeze. Every change is written through ApplianceRegistry, and the screen
 * redraws from ApplianceRegistry's values.
 */
public class ProductSettingsFragment extends ScreenTrackingFragment {
    private Switch sabbathSwitch;
    private Switch turboCoolSwitch;
    private Switch turboFreezeSwitch;
    private View turboCoolLayout;
    private View turboFreezeLayout;
    private View sabbathLayout;
    private ListDialog temperatureUnitDialog;
    private TextView temperatureUnitText;
    /**
     * This is true only while updateUi sets the switches. Every switch listener returns early
     * while it is set.
     */
    private boolean updatingUi;

    /**
     * Redraws on any response whose URI contains "cache" or whose method is "publish" in any
     * letter case. It is added in onResume() and removed in onPause(), so updates only arrive between those
     * calls.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            if (xmppDataResponse.getUri().contains("cache") ||
                    xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
                updateUi();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.build_navigation_product_settings));

        final View view = inflater.inflate(R.layout.fragment_fridge_product_settings, container, false);

        turboCoolLayout = view.findViewById(R.id.layoutTurboCool);
        turboFreezeLayout = view.findViewById(R.id.layoutTurboFreeze);

        // The font is loaded from assets on each view creation and applied to all three switches.
        Typeface mediumTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BentonSans-Medium.otf");

        RelativeLayout layoutTemperature = (RelativeLayout) view.findViewById(R.id.layoutTemperature);
        temperatureUnitText = (TextView) view.findViewById(R.id.temperatureUnit);
        layoutTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jid and unit are read at click time, so the dialog preselects whatever unit
                // is stored at that moment.
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                ApplianceRegistry state = ApplianceRegistry.getInstance();
                String unit = state.getAttribute(jid, "0x0007");
                // "00" preselects the first choice, which writes Fahrenheit. Any other value
                // preselects the second.
                int unitIndex = unit.equals("00") ? 0 : 1;
                // A new dialog is built on every click and replaces the one held in
                // temperatureUnitDialog.
                temperatureUnitDialog = new ListDialog(getActivity(), R.string.popup_temperature_unit, R.array.array_temperature_unit,
                        unitIndex, R.string.popup_button_OK, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

                        // Index 0 writes "00"; 1 or any other index writes "01". The label is
                        // updated here at once rather than waiting for an XMPP redraw.
                        if (which == 0) {
                            ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0007", "00");
                            temperatureUnitText.setText(" °F");

                        } else {
                            ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0007", "01");
                            temperatureUnitText.setText(" °C");
                        }

                        // Returning true lets MaterialDialog accept the chosen item.
                        return true;
                    }
                });
                temperatureUnitDialog.show();
            }
        });

        sabbathSwitch = (Switch)view.findViewById(R.id.sabbathValue);
        sabbathSwitch.setTypeface(mediumTypeface);
        // This listener is attached before updateUi runs. Changes made by updateUi's setChecked
        // are not written back, so only user changes are sent. The turbo switches below
        // behave the same way.
        sabbathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingUi) {
                    return;
                }
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                // Checked sends "01" and unchecked sends "00", the same encoding both turbo
                // switches use.
                String qValue = isChecked ? "01" : "00";
                ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0009", qValue);
            }
        });

        turboCoolSwitch = (Switch)view.findViewById(R.id.turboCoolValue);
        turboCoolSwitch.setTypeface(mediumTypeface);
        turboCoolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingUi) {
                    return;
                }
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                String qValue = isChecked ? "01" : "00";
                // Turbo cool is written to "0x100f" and turbo freeze, below, to "0x100e". These
                // are the same keys updateUi reads.
                ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x100f", qValue);
            }
        });

        turboFreezeSwitch = (Switch)view.findViewById(R.id.turboFreezeValue);
        turboFreezeSwitch.setTypeface(mediumTypeface);
        turboFreezeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingUi) {
                    return;
                }
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                String qValue = isChecked ? "01" : "00";
                ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x100e", qValue);
            }
        });

        // This must be assigned before the updateUi call below, because updateUi shows or hides
        // this layout.
        sabbathLayout = view.findViewById(R.id.layout_sabbath_mode);

        // Every view field is assigned by this point, and updateUi is what fills them. Because
        // updateUi raises updatingUi around its setChecked calls, this first draw writes nothing
        // back.
        updateUi();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onPause(). Change both together.
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Responses that arrive while paused are not drawn. The screen only catches up on the next
        // matching response after onResume.
        XmppManager.getInstance().removeListener(xmppListener);
    }

    /**
     * Re-reads every value from ApplianceRegistry on each call. Each cast must match the type
     * StatusDecoder returns for that key, or a ClassCastException is thrown.
     */
    private void updateUi() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        ApplianceRegistry state = ApplianceRegistry.getInstance();
        String unit = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");
        String settings = state.getAttribute(jid, "0x0009");
        String turboCoolStatus = state.getAttribute(jid, "0x100f");
        String turboFreezeStatus = state.getAttribute(jid, "0x100e");

        // Each attribute is decoded with its own key, and the value field of each result is
        // compared with StatusDecoder's constants below.
        StringSetting valueSabbath = (StringSetting) StatusDecoder.decodeByType("0x0009", settings);
        NamedValue valueTurboCool = (NamedValue) StatusDecoder.decodeByType("0x100f", turboCoolStatus);
        LabelValue valueTurboFreeze = (LabelValue) StatusDecoder.decodeByType("0x100e", turboFreezeStatus);

        // "00" shows °F and every other value shows °C, the same mapping the unit dialog uses.
        if (unit.equals("00")) {
            temperatureUnitText.setText(" °F");
        } else {
            temperatureUnitText.setText(" °C");
        }

        updatingUi = true;
        // Each setting follows the same rule: fridgeNotApplicable hides its row. Otherwise the row
        // is shown, and the switch is on only when the value equals fridgeEnable, so any other
        // value shows it off.
        if (valueSabbath.value.equals(StatusDecoder.fridgeNotApplicable)) {
            sabbathLayout.setVisibility(View.GONE);
        } else {
            sabbathLayout.setVisibility(View.VISIBLE);
            sabbathSwitch.setChecked(valueSabbath.value.equals(StatusDecoder.fridgeEnable));
        }

        if (valueTurboCool.value.equals(StatusDecoder.fridgeNotApplicable)) {
            turboCoolLayout.setVisibility(View.GONE);
        } else {
            turboCoolLayout.setVisibility(View.VISIBLE);
            turboCoolSwitch.setChecked(valueTurboCool.value.equals(StatusDecoder.fridgeEnable));
        }

        if (valueTurboFreeze.value.equals(StatusDecoder.fridgeNotApplicable)) {
            turboFreezeLayout.setVisibility(View.GONE);
        } else {
            turboFreezeLayout.setVisibility(View.VISIBLE);
            turboFreezeSwitch.setChecked(valueTurboFreeze.value.equals(StatusDecoder.fridgeEnable));
        }
        // The flag is cleared after the last setChecked, so later taps by the user are written
        // again.
        updatingUi = false;
    }
}
