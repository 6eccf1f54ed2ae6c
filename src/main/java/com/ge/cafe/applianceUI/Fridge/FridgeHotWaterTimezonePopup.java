/*
 * Shows a picker of timezone labels passed in by the caller and returns the chosen position. The
 * caller supplies the label array under EXTRA_TIMEZONES and a starting index under
 * EXTRA_CURRENT_TIMEZONE. Save puts the picker position back under EXTRA_CURRENT_TIMEZONE with
 * RESULT_OK, while the close menu item ends with RESULT_CANCELED.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.ge.cafe.R;

public class FridgeHotWaterTimezonePopup extends AppCompatActivity {
    public static String EXTRA_TIMEZONES = "timezones";
    public static String EXTRA_CURRENT_TIMEZONE = "currentTimezone";
    private NumberPicker timezonePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fridge_hot_water_timezone);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        Bundle extras = getIntent().getExtras();
        // If the intent carries no extras or no label array, the reads here and below throw.
        String[] timezones = extras.getStringArray(EXTRA_TIMEZONES);
        int currentTimezone = getIntent().getIntExtra(EXTRA_CURRENT_TIMEZONE, 0);

        timezonePicker = (NumberPicker) findViewById(R.id.pickerTimezone);
        // Positions run from 0 to length-1, so each label maps to its own index; for three labels
        // the range is 0..2. The picker holds an index, not a label.
        timezonePicker.setMaxValue(timezones.length - 1);
        timezonePicker.setMinValue(0);
        timezonePicker.setValue(currentTimezone);
        timezonePicker.setDisplayedValues(timezones);
        timezonePicker.setWrapSelectorWheel(false);

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* Return the selected value to the caller */
                Intent data = getIntent();
                // The launching intent is reused as the result, so the caller reads the index back
                // with the same key it used to send the start value.
                data.putExtra(EXTRA_CURRENT_TIMEZONE, timezonePicker.getValue());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_kitchen_popup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Any other menu item falls through to the superclass without ending the activity.
        if (id == R.id.close) {
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
