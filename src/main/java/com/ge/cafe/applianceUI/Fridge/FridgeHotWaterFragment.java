/*
 * Lets the user pick a hot water temperature for the appliance named by the activity's
 * "SelectedJid" extra and writes it to the appliance registry. onCreateView binds the views and
 * calls loadHotWaterState. That method either shows a dialog and leaves, when attribute 0x1018
 * reads "01", or fills the picker with 90 to 185 in steps of 5, shown in the current unit, plus a
 * K-Cup entry when one is loaded. The Start Now button encodes the chosen entry as two-digit hex,
 * writes it to attribute 0x1011 and pops this fragment off the back stack.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.KCupStatus;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class FridgeHotWaterFragment extends ScreenTrackingFragment {

    public FridgeHotWaterFragment() {
    }

    /**
     * The loop in loadHotWaterState runs from min to max inclusive in steps of 5, giving 20
     * entries, and the K-Cup choice is sent as maxTemperature + 5.
     */
    private final int maxTemperature = 185;
    private final int minTemperature = 90;

    private NumberPicker picker;
    /**
     * Picker labels indexed by picker value; stays null unless loadHotWaterState reaches the
     * branch that fills the picker.
     */
    private String[] temperatures = null;
    private TextView unitText;
    private TextView recommendText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fridge_hotwater, container, false);
        picker = (NumberPicker) view.findViewById(R.id.hotWaterPicker);
        unitText = (TextView) view.findViewById(R.id.text_temp_unit);
        recommendText = (TextView) view.findViewById(R.id.text_recommend);

        view.findViewById(R.id.buttonStartNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");

                // The picker value is an index into temperatures, not a temperature, because
                // setDisplayedValues maps indices 0..length-1 to the labels.
                int index = picker.getValue();
                String tempString = temperatures[index];
                String temperatureInHex = "";
                // A K-Cup pick is sent as 190, which formats to "be"; a numeric pick is sent as
                // its value, so 185 becomes "b9". An entry matching neither leaves the value
                // empty, and that empty string is still written.
                if (tempString.equals(StatusDecoder.fridgeKcup)) {
                    temperatureInHex = String.format("%02x", maxTemperature + 5);
                } else if (TextUtils.isDigitsOnly(tempString)) {
                    int temp = Integer.parseInt(tempString);
                    String unit = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");
                    // With unit "01" the label holds the value produced by toCelsiusIfUnit, so it
                    // goes through UnitConverter.normalizeTemperature before being encoded.
                    if (unit.equals("01")) {
                        tempString = String.valueOf(UnitConverter.normalizeTemperature("01", temp));
                    }
                    temperatureInHex = String.format("%02x", Integer.parseInt(tempString));
                }

                ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x1011",
                        temperatureInHex);

                // The fragment closes as soon as the attribute write call returns.
                getFragmentManager().popBackStack();
            }
        });

        loadHotWaterState();

        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplianceMainActivity mainActivity = (ApplianceMainActivity) getActivity();

        android.support.v7.app.ActionBarDrawerToggle toggle = mainActivity.getDrawerToggle();
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.appliance_menu_back);
    }

    private void loadHotWaterState() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        ApplianceRegistry ar = ApplianceRegistry.getInstance();
        // This status decides below whether the picker is set up at all.
        String status = ar.getAttribute(jid, "0x1018");

        // Get current unit we are using
        String unit = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");
        // Only "01" selects the Celsius label; any other value shows °F.
        if (unit.equals("01"))
            unitText.setText(" °C");
        else
            unitText.setText(" °F");

        // Show recommended drink temperature for current unit
        String recommended = String.format(getString(R.string.fridge_hot_water_recommended), UnitConverter.formatTemperature(unit, 150), UnitConverter.formatTemperature(unit, 170), UnitConverter.formatTemperature(unit, 185));
        // The three recommended values 150, 170 and 185 are passed raw to formatTemperature for
        // the current unit, and the resource string is parsed as HTML so its markup renders.
        recommendText.setText(Html.fromHtml(recommended));

        // Check if the hot water reservoir is available
        if ("01".equals(status)) {
            // In this branch the picker is never filled and temperatures stays null; OK pops this
            // fragment.
            new LinkifyDialog(getActivity(), null,
                    getString(R.string.popup_hot_water_available_content),
                    getString(R.string.popup_button_OK),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            getFragmentManager().popBackStack();
                        }
                    }).show();
        } else {
            String kcupValue = ar.getAttribute(jid, "0x1010");
            KCupStatus kcupStatus = (KCupStatus) StatusDecoder.decodeByType("0x1010", kcupValue);

            // Create range of values for the control
            List<String> items = new ArrayList<>();
            List<String> displayedValues = new ArrayList<>();

            // Picker values are shown in the current unit
            for (int index = minTemperature; index <= maxTemperature; index += 5) {
                items.add(index + "");
                // Each label is the raw loop value passed through toCelsiusIfUnit for the current
                // unit.
                displayedValues.add((UnitConverter.toCelsiusIfUnit(unit, index) + ""));
            }

            // Only add K-Cup text field if kcup is loaded
            if (!kcupStatus.brand.equals(StatusDecoder.fridgeNotApplicable) && !kcupStatus.description.equals(StatusDecoder.fridgeNotApplicable)) {
                displayedValues.add(StatusDecoder.fridgeKcup);
            }

            String[] stringArray = new String[displayedValues.size()];
            stringArray = displayedValues.toArray(stringArray);
            temperatures = displayedValues.toArray(new String[displayedValues.size()]);

            picker.setMaxValue(temperatures.length - 1);
            picker.setMinValue(0);
            // Starts on the last entry: the K-Cup choice when present, otherwise the highest
            // temperature. Wrapping is off so scrolling stops at both ends.
            picker.setValue(temperatures.length - 1);
            picker.setWrapSelectorWheel(false);
            picker.setDisplayedValues(stringArray);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items so only menu_fridge's items show.
        menu.clear();
        inflater.inflate(R.menu.menu_fridge, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves selections unconsumed so other handlers can process them.
        return false;
    }
}
