/*
 * Edits one weekly hot-water schedule for a fridge and hands it back to the caller as an activity
 * result. onCreate reads the ScheduleEntry, where null means no schedule, and wires the day boxes,
 * the on/off switch, and the time and temperature rows; refreshFromSchedule then copies the entry
 * into the widgets and rebuilds the temperature list. The switch creates a default entry or drops
 * it, and each edit enables Save. Save checks the days, writes the widgets back into the entry as
 * a hex temperature and an H:M time, and finishes with RESULT_OK.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.KCupStatus;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FridgeHotWaterSchedulePopup extends AppCompatActivity {
    /**
     * Public intent extra keys; MAX_VALUE_KEY, SCHEDULE_INFO_KEY and SCHEDULE_NAME_KEY are read
     * from the launching intent, and the last two also carry the result back.
     */
    public static String MAX_VALUE_KEY = "maxValue";
    public static String TEMP_TIME_KEY = "strTempTime";
    public static String SCHEDULE_INFO_KEY = "ScheduleInfo";
    public static String SCHEDULE_NAME_KEY = "";

    /**
     * Highest selectable temperature; 185 is kept when the intent has no MAX_VALUE_KEY extra, and
     * the value is read again on every refreshFromSchedule.
     */
    private int maxTemp = 185;

    /**
     * Parallel arrays rebuilt by refreshFromSchedule: tempValues holds the raw step values such as
     * "90" and "95", displayTemps the labels shown for the same entries, and selectedTempIndex
     * points into both.
     */
    private String[] tempValues = null;
    private String[] displayTemps = null;
    private int selectedTempIndex = 0;
    private ScheduleEntry schedule = null;
    /**
     * Only the hour and minute are used, to build the saved time string and the time label.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm aa", Locale.US);

    private String jid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fridge_hot_water_schedule);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // A null schedule makes refreshFromSchedule start the switch off with the day boxes
        // disabled.
        schedule = getIntent().getExtras().getParcelable(SCHEDULE_INFO_KEY);
        jid = getIntent().getStringExtra("SelectedJid");
        saveButton = (Button) findViewById(R.id.saveButton);
        // Starts disabled; each day-box change, time change, temperature pick and switch toggle
        // enables it again.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // success turns false only when the switch is on and no day is checked, and then
                // the activity stays open.
                boolean success = true;
                if (switchOnOff.isChecked()) {
                    if (anyDaySelected()) {
                        String temp = "";
                        // K-Cup status is read at save time, so the value sent depends on the
                        // appliance's state now rather than on the temperature row.
                        KCupStatus trademarkStatus = (KCupStatus) StatusDecoder.decode(jid, "0x1010");

                        // In these two brand states the temperature row is hidden, and the value
                        // is forced to 190, which %02x writes as be.
                        if (trademarkStatus.brand.equals(KCupStatus.PRESENT) || trademarkStatus.brand.equals(KCupStatus.NOT_PRESENT)) {
                            temp = String.format("%02x", 190);
                        } else {

                            temp = tempValues[selectedTempIndex];
                            // The K-Cup entry is sent as 0xbe
                            if (temp.equals(StatusDecoder.fridgeKcup))
                                temp = String.format("%02x", 190);
                            else
                                temp = String.format("%02x", Integer.parseInt(temp));
                        }
                        schedule.value = temp;
                        // Written without padding, e.g. 7:05 becomes 7:5; refreshFromSchedule
                        // splits on the colon and parseInt reads each side, so the round trip
                        // still works.
                        schedule.weeklyTime = String.format("%d:%d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                        schedule.weeklyMonday = checkMon.isChecked();
                        schedule.weeklyTuesday = checkTue.isChecked();
                        schedule.weeklyWednesday = checkWed.isChecked();
                        schedule.weeklyThursday = checkThu.isChecked();
                        schedule.weeklyFriday = checkFri.isChecked();
                        schedule.weeklySaturday = checkSat.isChecked();
                        schedule.weeklySunday = checkSun.isChecked();
                    } else {
                        success = false;

                        new LinkifyDialog(FridgeHotWaterSchedulePopup.this, null, getString(R.string.popup_please_select_at_least_one_day),getString(R.string.popup_button_OK), new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Don't do anything
                            }
                        }).show();
                        // Save stays disabled until a day box changes, since each day listener
                        // turns it back on.
                        setSaveEnabled(false);
                    }
                }

                // With the switch off nothing is checked, so the current schedule is returned as
                // is, which is null if the switch was turned off.
                if (success) {
                    Intent data = getIntent();
                    data.putExtra(SCHEDULE_INFO_KEY, schedule);
                    data.putExtra(SCHEDULE_NAME_KEY, scheduleName.getText());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        tempLayout = findViewById(R.id.layoutTemp);
        tempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTempPicker();
            }
        });

        tempStatus = (TextView) findViewById(R.id.statusTemp);

        findViewById(R.id.layoutTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        timeStatus = (TextView) findViewById(R.id.statusTime);

        scheduleName = (TextView) findViewById(R.id.nameSchedule);

        switchOnOff = (Switch) findViewById(R.id.switchOnOff);

        checkMon = (CheckBox) findViewById(R.id.checkMon);
        checkTue = (CheckBox) findViewById(R.id.checkTue);
        checkWed = (CheckBox) findViewById(R.id.checkWed);
        checkThu = (CheckBox) findViewById(R.id.checkThu);
        checkFri = (CheckBox) findViewById(R.id.checkFri);
        checkSat = (CheckBox) findViewById(R.id.checkSat);
        checkSun = (CheckBox) findViewById(R.id.checkSun);

        scheduleName.setText(getIntent().getStringExtra(SCHEDULE_NAME_KEY));

        Typeface proximanovaMediumFont = Typeface.createFromAsset(getAssets(), "fonts/ProximaNovaMedium.otf");

        checkMon.setTypeface(proximanovaMediumFont);
        checkTue.setTypeface(proximanovaMediumFont);
        checkWed.setTypeface(proximanovaMediumFont);
        checkThu.setTypeface(proximanovaMediumFont);
        checkFri.setTypeface(proximanovaMediumFont);
        checkSat.setTypeface(proximanovaMediumFont);
        checkSun.setTypeface(proximanovaMediumFont);

        // Each of the seven day listeners only enables Save; the checked state itself is read when
        // Save is pressed.
        checkMon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSaveEnabled(true);
            }
        });

        checkTue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSaveEnabled(true);
            }
        });

        checkWed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSaveEnabled(true);
            }
        });

        checkThu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSaveEnabled(true);
            }
        });

        checkFri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSaveEnabled(true);
            }
        });

        checkSat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSaveEnabled(true);
            }
        });

        checkSun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSaveEnabled(true);
            }
        });

        // switchListener is attached only at the end of refreshFromSchedule, after the switch has
        // been set from the schedule.
        switchOnOff.setOnCheckedChangeListener(null);

        refreshFromSchedule();
        // refreshFromSchedule calls setChecked on the day boxes, which fires their listeners and
        // enables Save, so it is disabled again here.
        setSaveEnabled(false);
    }

    /**
     * Turning on creates a fresh entry with the current name and the maximum temperature in hex,
     * e.g. 185 as b9, which refreshFromSchedule then selects as the last list entry; turning off
     * discards the entry.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                String currentName = ((TextView) findViewById(R.id.nameSchedule)).getText().toString();
                schedule = new ScheduleEntry(currentName, String.format("%x", maxTemp));
                setDaysEnabled(true);
            } else {
                schedule = null;
                setDaysEnabled(false);
            }
            setSaveEnabled(true);
            // refreshFromSchedule detaches this listener before it calls setChecked on the switch,
            // so this call does not recurse.
            refreshFromSchedule();
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // Fixed US h:mm AM/PM format, e.g. 19:05 shows as 7:05 PM.
            timeStatus.setText(timeFormat.format(calendar.getTime()));
            setSaveEnabled(true);
        }
    };

    private void showTimePicker() {
        // The time and temperature pickers open only while the switch is on.
        if (switchOnOff.isChecked()) {
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int min = calendar.get(Calendar.MINUTE);
            TimePickerDialog timeDialog = new TimePickerDialog(this,R.style.fridgeDialogTheme, timeSetListener,hour, min, false);
            timeDialog.show();
        }
    }

    private NumberPicker tempPicker;

    private void showTempPicker() {
        if (switchOnOff.isChecked()) {
            MaterialDialog dialog = new MaterialDialog.Builder(this).title("Set Temperature")
                    .customView(R.layout.dialog_set_temp, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The picker value is an index into displayTemps and tempValues, not a
                            // temperature.
                            selectedTempIndex = tempPicker.getValue();
                            updateTempLabel();
                            setSaveEnabled(true);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Do nothing
                        }
                    })
                    .build();

            tempPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.pickerTemp);
            // Blocks the picker's editable field so the value can only be chosen from the
            // displayed labels.
            tempPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // The range 0 to length - 1 must match the displayed-values array set below.
            tempPicker.setMaxValue(displayTemps.length - 1);
            tempPicker.setMinValue(0);
            tempPicker.setValue(selectedTempIndex);
            tempPicker.setDisplayedValues(displayTemps);
            tempPicker.setWrapSelectorWheel(false);

            TextView tempUnit = (TextView) dialog.getCustomView().findViewById(R.id.tempUnit);
            /* Get the units  */
            String units = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");
            // Any unit value other than "01" shows °F.
            if (units.equals("01")) {
                tempUnit.setText(" \u00B0C");
            } else {
                tempUnit.setText(" \u00B0F");
            }
            dialog.show();
        }
    }

    private boolean anyDaySelected() {
        return checkMon.isChecked() || checkTue.isChecked() || checkWed.isChecked() || checkThu.isChecked() || checkFri.isChecked() || checkSat.isChecked() || checkSun.isChecked();
    }

    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    private Button saveButton;

    private void updateTempLabel() {
        String units = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");
        String temp = displayTemps[selectedTempIndex];

        // The K-Cup entry is shown as its label alone, without a unit.
        if (!temp.equals(StatusDecoder.fridgeKcup)) {
            if (units.equals("01")) {
                temp += " \u00B0C";
            } else {
                temp += " \u00B0F";
            }
        }
        tempStatus.setText(temp);
    }

    private void refreshFromSchedule() {
        maxTemp = getIntent().getIntExtra(MAX_VALUE_KEY, maxTemp);
        // With no schedule, temp stays at maxTemp, so for a maxTemp on the 5-degree grid from 90
        // the last entry is selected.
        int temp = maxTemp;
        // Detached while the switch is set from the schedule so switchListener is not triggered;
        // it is attached again after the list is rebuilt.
        switchOnOff.setOnCheckedChangeListener(null);

        // Default 7:00 when there is no schedule; overwritten by schedule.weeklyTime otherwise.
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);

        /* Get the units  */
        String units = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");

        if (schedule == null) {
            switchOnOff.setChecked(false);
            checkMon.setEnabled(false);
            checkTue.setEnabled(false);
            checkWed.setEnabled(false);
            checkThu.setEnabled(false);
            checkFri.setEnabled(false);
            checkSat.setEnabled(false);
            checkSun.setEnabled(false);
        } else {
            switchOnOff.setChecked(true);
            checkMon.setEnabled(true);
            checkTue.setEnabled(true);
            checkWed.setEnabled(true);
            checkThu.setEnabled(true);
            checkFri.setEnabled(true);
            checkSat.setEnabled(true);
            checkSun.setEnabled(true);

            // schedule.value is hex, e.g. b9 gives 185; it is matched against the list below to
            // pick the selected entry.
            temp = Integer.parseInt(schedule.value, 16);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(schedule.weeklyTime.split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(schedule.weeklyTime.split(":")[1]));
            checkMon.setChecked(schedule.weeklyMonday);
            checkTue.setChecked(schedule.weeklyTuesday);
            checkWed.setChecked(schedule.weeklyWednesday);
            checkThu.setChecked(schedule.weeklyThursday);
            checkFri.setChecked(schedule.weeklyFriday);
            checkSat.setChecked(schedule.weeklySaturday);
            checkSun.setChecked(schedule.weeklySunday);
        }

        ArrayList<String> tempList = new ArrayList<String>();
        ArrayList<String> tempFList = new ArrayList<String>();
        // Reset so that a temperature off the 5-degree grid, or above maxTemp, falls back to the
        // first entry.
        selectedTempIndex = 0;
        int index = 0;

        // One entry per 5 degrees from 90 to maxTemp inclusive, e.g. 20 entries for 185 and 21 for
        // 190. The entry 190 is labeled with the K-Cup text; the others pass through UnitConverter
        // with the unit attribute.
        for (int i = 90; i <= maxTemp; i += 5) { //Mapping to the display values if 0xbe is present
            if (i == 190) {
                tempList.add("" + i);
                tempFList.add(StatusDecoder.fridgeKcup);
            } else {
                tempList.add("" + i);
                tempFList.add(UnitConverter.toCelsiusIfUnit(units, i) + "");
            }

            if (i == temp) {
                selectedTempIndex = index;
            }
            index++;
        }
        displayTemps = tempFList.toArray(new String[tempFList.size()]);
        tempValues = tempList.toArray(new String[tempList.size()]);

        // Needs displayTemps and selectedTempIndex, both set just above.
        updateTempLabel();

        switchOnOff.setOnCheckedChangeListener(switchListener);

        timeStatus.setText(timeFormat.format(calendar.getTime()));

		/* The temperature row is hidden for these K-Cup states */
        KCupStatus trademarkStatus = (KCupStatus) StatusDecoder.decode(jid, "0x1010");

        // Matches the save logic: in these brand states the row is hidden and Save sends 190
        // whatever index is selected.
        if (trademarkStatus.brand.equals(KCupStatus.PRESENT) || trademarkStatus.brand.equals(KCupStatus.NOT_PRESENT)) {
            tempLayout.setVisibility(View.GONE);
        } else {
            tempLayout.setVisibility(View.VISIBLE);
        }
    }

    private TextView timeStatus;
    private TextView tempStatus;
    private TextView scheduleName;
    private View tempLayout;
    private Switch switchOnOff;

    private CheckBox checkMon;
    private CheckBox checkTue;
    private CheckBox checkWed;
    private CheckBox checkThu;
    private CheckBox checkFri;
    private CheckBox checkSat;
    private CheckBox checkSun;

    /**
     * Only enables or disables the day boxes; their checked state is left as it is.
     */
    private void setDaysEnabled(boolean enabled) {
        checkMon.setEnabled(enabled);
        checkTue.setEnabled(enabled);
        checkWed.setEnabled(enabled);
        checkThu.setEnabled(enabled);
        checkFri.setEnabled(enabled);
        checkSat.setEnabled(enabled);
        checkSun.setEnabled(enabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kitchen_popup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close item ends the activity with RESULT_CANCELED and no schedule.
        if (id == R.id.close) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public with a View parameter so it can be named as an onClick handler in a layout; it shows
     * the hot-water help text with an OK button.
     */
    public void onClickInfo(View v) {

        new LinkifyDialog(this, null, getString(R.string.hot_water_popup_content), getString(R.string.popup_button_OK), null).show();
    }
}
