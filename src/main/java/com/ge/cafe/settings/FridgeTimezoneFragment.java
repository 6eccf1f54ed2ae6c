/*
 * Shows a wheel of time zone labels from the shared TimeZoneManager, starting on its selected
 * index; Save writes the chosen index back and pops this screen off the back stack. The host must
 * be an AppCompatActivity with a support action bar when the view is built, and a
 * SettingsMainActivity on resume, or the casts fail.
 */
package com.ge.cafe.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.TimeZoneManager;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class FridgeTimezoneFragment extends ScreenTrackingFragment {

    private NumberPicker timezonePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View fridgeTimezone = inflater.inflate(R.layout.dialog_fridge_hot_water_timezone, container, false);
        setHasOptionsMenu(true);

        // The layout has its own app bar, which is hidden here so that only the host's action bar,
        // with its up arrow, shows.
        fridgeTimezone.findViewById(R.id.app_bar).setVisibility(View.GONE);

        String[] timezones = TimeZoneManager.getInstance().getTimeZoneLabels();

        timezonePicker = (NumberPicker) fridgeTimezone.findViewById(R.id.pickerTimezone);
        // The range is set before the labels because NumberPicker rejects a label array shorter
        // than max - min + 1; with 5 labels the range becomes 0..4 first.
        timezonePicker.setMaxValue(timezones.length - 1);
        timezonePicker.setMinValue(0);
        timezonePicker.setValue(TimeZoneManager.getInstance().getSelectedIndex());
        timezonePicker.setDisplayedValues(timezones);
        // With wrapping off, the first and last zones stay at the ends of the wheel instead of
        // looping round.
        timezonePicker.setWrapSelectorWheel(false);

        fridgeTimezone.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimeZoneManager.getInstance().setSelectedIndex(timezonePicker.getValue());
                getFragmentManager().popBackStack();
            }
        });

        return fridgeTimezone;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Update navigation icon
        ((SettingsMainActivity) getActivity()).updateNavigationIcon();
    }
}
