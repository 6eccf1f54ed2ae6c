/*
 * Lets the user pick fridge and freezer set temperatures for the appliance named by the activity
 * intent's "SelectedJid" extra. onCreateView binds the views, and loadValues reads the allowed
 * range ("0x100b") and the current settings ("0x1005") from ApplianceRegistry to fill both
 * pickers. On save, the picker values are normalized with the unit attribute "0x0007", clamped to
 * that range and written back as one hex string under "0x1005". The temperatureRange field set by
 * loadValues is what the save handler clamps against, so loadValues must run before any save.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.Bounds;
import com.ge.cafe.appliance.model.Dimensions;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class FridgeTemperatureFragment extends ScreenTrackingFragment {
    private static final String TAG = FridgeTemperatureFragment.class.getSimpleName();

    private NumberPicker fridgePicker;
    private StyledNumberPicker freezerPicker;
    private TextView fridgeUnitText;
    private TextView freezerUnitText;
    private Button saveButton;
    private TextView recommendedFridgeText;
    private TextView recommendedFreezerText;
    /**
     * These limits are in the units the pickers show, taken from temperatureRange in loadValues.
     * freezerMin is also the offset between the freezer picker's index and its temperature.
     */
    private int fridgeMax = 0;
    private int fridgeMin = 0;
    
    private int freezerMax = 0;
    private int freezerMin = 0;

    /**
     * This holds the decoded "0x100b" value before unit conversion. top and left are the fridge
     * maximum and minimum, and bottom and right are the freezer maximum and minimum.
     */
    Bounds temperatureRange;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_fridge_temperature, container, false);
        fridgePicker = (NumberPicker)view.findViewById(R.id.referPicker);
        freezerPicker = (StyledNumberPicker)view.findViewById(R.id.freezPicker);
        saveButton = (Button)view.findViewById(R.id.saveButton);
        recommendedFridgeText = (TextView)view.findViewById(R.id.textRecommendedFF);
        recommendedFreezerText = (TextView)view.findViewById(R.id.textRecommendedFZ);
        fridgeUnitText = (TextView) view.findViewById(R.id.referPickerUnit);
        freezerUnitText = (TextView)view.findViewById(R.id.freezPickerUnit);

        // This is only a starting range. loadValues, called just below, replaces both ranges with
        // the appliance's limits.
        fridgePicker.setMinValue(0);
        fridgePicker.setMaxValue(100);

        freezerPicker.setMinValue(0);
        freezerPicker.setMaxValue(100);

        loadValues();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");

                String unit = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");
                int fridgeTemp = UnitConverter.normalizeTemperature(unit, fridgePicker.getValue());
                // The freezer picker holds an index starting at 0, so freezerMin is added back to
                // get the temperature. For example, with freezerMin -6, index 2 means -4.
                int freezerTemp = UnitConverter.normalizeTemperature(unit, freezerPicker.getValue() + freezerMin);

                // The clamp uses the raw range from "0x100b": the fridge value is kept within
                // left..top, and the freezer value below within right..bottom.
                if(fridgeTemp > temperatureRange.top) {
                    fridgeTemp = temperatureRange.top;
                }
                else if(fridgeTemp < temperatureRange.left) {
                    fridgeTemp = temperatureRange.left;
                }

                if(freezerTemp > temperatureRange.bottom) {
                    freezerTemp = temperatureRange.bottom;
                }
                else if(freezerTemp < temperatureRange.right) {
                    freezerTemp = temperatureRange.right;
                }

                // The result is two hex bytes, fridge first and then freezer. The freezer value is
                // masked to one byte, so a negative temperature is written in two's complement:
                // fridge 37 and freezer -4 give "25FC".
                String settings = String.format("%02X%02X", Integer.valueOf(fridgeTemp), Integer.valueOf(freezerTemp & 0xff));

                ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x1005", settings);

                // The screen returns to the previous one as soon as the write is issued, without
                // waiting for any response.
                getFragmentManager().popBackStack();
            }
        });

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be an ApplianceMainActivity, or a ClassCastException is thrown. The drawer
        // icon is turned off and the back drawable is shown in its place.
        ApplianceMainActivity activity = (ApplianceMainActivity)getActivity();
        android.support.v7.app.ActionBarDrawerToggle toolbar = activity.getDrawerToggle();
        toolbar.setDrawerIndicatorEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setHomeAsUpIndicator(R.drawable.appliance_menu_back);
    }

    private void loadValues() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        ApplianceRegistry state = ApplianceRegistry.getInstance();
        String settingsString = state.getAttribute(jid, "0x1005");

        temperatureRange = (Bounds)StatusDecoder.decodeByType("0x100b", state.getAttribute(jid, "0x100b"));
        Dimensions settings = (Dimensions)StatusDecoder.decodeByType("0x1005",settingsString);

        String unit = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");
        fridgeMax = UnitConverter.toCelsiusIfUnit(unit, temperatureRange.top);
        fridgeMin = UnitConverter.toCelsiusIfUnit(unit, temperatureRange.left);
        freezerMax = UnitConverter.toCelsiusIfUnit(unit, temperatureRange.bottom);
        freezerMin = UnitConverter.toCelsiusIfUnit(unit, temperatureRange.right);

        // For the recommended temperature, Fahrenheit is by default
        if (unit.equals("01")) {
            // Only "01" selects Celsius labels and the fixed recommendations 3 and -18. Every
            // other unit value, "00" included, falls to the Fahrenheit branch with 37 and 0.
            recommendedFridgeText.setText(String.format(getString(R.string.fridge_format_temperature_celsius), " 3"));
            recommendedFreezerText.setText(String.format(getString(R.string.fridge_format_temperature_celsius), " -18"));
            fridgeUnitText.setText(" °C");
            freezerUnitText.setText(" °C");
        } else {
            recommendedFridgeText.setText(String.format(getString(R.string.fridge_format_temperature_fahrenheit), " 37"));
            recommendedFreezerText.setText(String.format(getString(R.string.fridge_format_temperature_fahrenheit), " 0"));
            fridgeUnitText.setText(" °F");
            freezerUnitText.setText(" °F");
        }

        // One label is built per whole degree from fridgeMin to fridgeMax inclusive. This makes
        // the array exactly as long as the picker's range, which setDisplayedValues relies on.
        List<String> tempList = new ArrayList<>();

        for(int i = fridgeMin; i <= fridgeMax; ++i) {
            tempList.add("" + i);
        }
        String[] fridgeTempText = tempList.toArray(new String[tempList.size()]);

        // The fridge picker's value is the temperature itself. Its limits are set before the
        // labels, and the current setting settings.width is converted the same way as the limits.
        fridgePicker.setMinValue(fridgeMin);
        fridgePicker.setMaxValue(fridgeMax);
        fridgePicker.setWrapSelectorWheel(false);
        fridgePicker.setDisplayedValues(fridgeTempText);
        fridgePicker.setValue(UnitConverter.toCelsiusIfUnit(unit, settings.width));

        tempList.clear();
        for(int i = freezerMin; i <= freezerMax; ++i) {
            tempList.add("" + i);
        }
        String[] freezerTempText = tempList.toArray(new String[tempList.size()]);

        // Android's NumberPicker rejects a negative minimum, so the freezer picker runs from 0 to
        // freezerMax - freezerMin and shows the labels built above. For example, limits -6 to 5
        // give indices 0 to 11, labelled "-6" to "5".
        freezerPicker.setMinValue(0);
        freezerPicker.setMaxValue(freezerMax - freezerMin);
        freezerPicker.setWrapSelectorWheel(false);
        freezerPicker.setDisplayedValues(freezerTempText);
        // The current freezer setting settings.height is converted, then freezerMin is subtracted
        // to turn it into an index. This is the reverse of the save handler.
        freezerPicker.setValue(UnitConverter.toCelsiusIfUnit(unit, settings.height) - freezerMin);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_fridge, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here. Returning false lets other handlers process the selection.
        return false;
    }
}
