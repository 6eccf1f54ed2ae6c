/*
 * Lets the user choose a cooking mode, a temperature, and either a cook timer or a meat-probe
 * target for one oven cavity, then writes the choice to the appliance as hex-encoded attribute
 * strings. onCreate binds the views and listeners, then calls loadSettings. loadSettings reads the
 * cavity's mode, function list and button state, calls setupPickers to fill the pickers, and
 * restores the current values through setDefaultTimer, loadModeState or loadTimer, depending on
 * the mode label. Shared fields carry this state to the save handlers: the parallel mode and
 * temperature arrays, probeMode, manualMode, tempUnit and the probe tables. Save runs
 * saveProbeSettings or saveTimedSettings, and each ends with RESULT_OK; back and close end with
 * RESULT_CANCELED.
 */
package com.ge.cafe.applianceUI.Oven;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.BurnerFlags;
import com.ge.cafe.appliance2.ButtonState;
import com.ge.cafe.appliance2.HoldSetting;
import com.ge.cafe.appliance2.OvenFunctionList;
import com.ge.cafe.appliance2.OvenModeSetting;
import com.ge.cafe.appliance2.ProbeSetting;
import com.ge.cafe.appliance2.TripleValue;
import com.ge.cafe.appliance2.UnitSetting;
import com.ge.cafe.appliance2.ZoneRange;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.ArrayList;

/**
 * Runs as a popup activity and reads its setup from the launching intent: SelectedJid names the
 * appliance, SelectedOven chooses the cavity, and SelectedTheme is optional.
 */
public class OvenSetModeTempPopup extends AppCompatActivity {

    private NumberPicker modePicker;
    private NumberPicker tempPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker meatTypePicker;
    private NumberPicker donenessPicker;
    private Switch timerSwitch;
    /**
     * Each section (mode, temperature, timer, probe) has a detail layout holding its pickers and a
     * one-line summary text; setLayoutExpanded swaps which of the two is visible.
     */
    private View timerDetailLayout;
    private View probeDetailLayout;
    private View tempDetailLayout;
    private View modeDetailLayout;
    private View explanationLayout;
    private View modeLayout;
    private View tempLayout;
    private View timerLayout;
    private View probeLayout;
    private RadioGroup timerEndGroup;
    private TextView modeDetailText;
    private TextView tempDetailText;
    private TextView timerDetailText;
    private TextView probeDetailText;
    private View cycleInfoButton;

    //The fahrenheitTable and celsiusTable are in sync
    //Each item in the outer array contains temperatures for a type of meat (0 - item 0 empty, for the "Custom" option)
    //Within each "meat-type" array there is another array with temperatures corresponding to different donenesses
    //The donenessLabels provides individual labels for setting the Doneness picker (including temperature for informational purposes)
    int[][] fahrenheitTable = {{}, {160, 150, 140, 132, 125}, {180, 170}, {165, 150}, {160, 145}, {160, 145, 130}, {165, 165}};
    int[][] celsiusTable = {{}, {71, 66, 60, 56, 52}, {82, 77}, {74, 65}, {71, 63}, {71, 62, 54}, {73, 73}};
    /**
     * Built when the activity instance is created. setupPickers later appends a temperature to
     * every label in rows 1 onward and replaces row 0 with the custom range, so each row stays
     * index-aligned with the two temperature tables.
     */
    String[][] donenessLabels = {
            {}, //for custom meat position
            {
                    CafeApplication.getInstance().getString(R.string.oven_probe_well_done),
                    CafeApplication.getInstance().getString(R.string.oven_probe_medium_well),
                    CafeApplication.getInstance().getString(R.string.oven_probe_medium),
                    CafeApplication.getInstance().getString(R.string.oven_probe_medium_rare),
                    CafeApplication.getInstance().getString(R.string.oven_probe_rare)
            },
            {
                    CafeApplication.getInstance().getString(R.string.oven_probe_dark_meat),
                    CafeApplication.getInstance().getString(R.string.oven_probe_white_meat)
            },
            {
                    CafeApplication.getInstance().getString(R.string.oven_probe_well_done),
                    CafeApplication.getInstance().getString(R.string.oven_probe_medium)
            },
            {
                    CafeApplication.getInstance().getString(R.string.oven_probe_well_done),
                    CafeApplication.getInstance().getString(R.string.oven_probe_medium)
            },
            {
                    CafeApplication.getInstance().getString(R.string.oven_probe_well_done),
                    CafeApplication.getInstance().getString(R.string.oven_probe_medium),
                    CafeApplication.getInstance().getString(R.string.oven_probe_rare)
            },
            {
                    CafeApplication.getInstance().getString(R.string.oven_probe_casserole),
                    CafeApplication.getInstance().getString(R.string.oven_probe_meatloaf)
            },
    };

    /**
     * Starts true, so setLayoutExpanded(true) does nothing until something has collapsed the
     * layout, and the first call with false always redraws.
     */
    private boolean layoutExpanded = true;
    /**
     * Either " °C" or " °F", set in setupPickers; showProbeTemp and setupPickers choose between
     * the two tables by comparing against this exact string.
     */
    private String tempUnit = "";
    /**
     * modeNames and modeCodes come from the same function list and share indexes, both addressed
     * by the mode picker's value.
     */
    private String[] modeNames = null;
    private Integer[] modeCodes = null;
    /**
     * tempCodes and tempLabels share indexes with the temperature picker. Labels are in the
     * display unit; codes equal the labels except in Celsius, where they hold the Fahrenheit
     * equivalent used in commands.
     */
    private String[] tempCodes = null;
    private String[] tempLabels = null;
    /**
     * True only for the off and bake-family labels in loadSettings. When false, getModeCode keeps
     * the running mode, getTempCode returns 0, and the probe save writes nothing.
     */
    private boolean manualMode = false;
    /**
     * Copied from the button-state attribute; it decides whether the probe section or the timer
     * section is shown and which save path runs.
     */
    private boolean probeMode;

    private String applianceJid = "";
    /**
     * Taken from flag6 of the 0x5007 attribute; when set, loadSettings treats the cavity as having
     * no burner, which hides the stay-on option.
     */
    private boolean timerLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView, or the inflated views would not pick it
        // up.
        setTheme(getIntent().getIntExtra("SelectedTheme", R.style.ovenTheme));
        setContentView(R.layout.dialog_oven_set_mode_temp_probe);

        applianceJid = getIntent().getStringExtra("SelectedJid");
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);

        // An empty result falls back to the type code, so the label always shows one of the two
        // registry strings.
        String nickname = ApplianceRegistry.getInstance().getApplianceType(applianceJid);
        if (nickname.length() > 0) {
            showNickname(nickname);
        } else {
            String type = ApplianceRegistry.getInstance().getTypeCode(applianceJid);
            showNickname(type);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        toolbar.setNavigationIcon(R.drawable.appliance_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns the launching intent unchanged with RESULT_CANCELED, and nothing is
                // written to the appliance.
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();
            }
        });

        modePicker = (NumberPicker) findViewById(R.id.picker_mode);
        tempPicker = (NumberPicker) findViewById(R.id.picker_temp);
        hourPicker = (NumberPicker) findViewById(R.id.picker_hour);
        minutePicker = (NumberPicker) findViewById(R.id.picker_min);
        meatTypePicker = (NumberPicker) findViewById(R.id.picker_probe_meattype);
        donenessPicker = (NumberPicker) findViewById(R.id.picker_probe_doneness);

        timerSwitch = (Switch) findViewById(R.id.switch_timer_on);

        timerDetailLayout = findViewById(R.id.layout_timer_detail);
        tempDetailLayout = findViewById(R.id.layout_temp_detail);
        modeDetailLayout = findViewById(R.id.layout_mode_detail);
        probeDetailLayout = findViewById(R.id.layout_probe_detail);
        explanationLayout = findViewById(R.id.layout_explanation);
        modeLayout = findViewById(R.id.layout_mode);
        tempLayout = findViewById(R.id.layout_temp);
        timerLayout = findViewById(R.id.layout_timer);
        probeLayout = findViewById(R.id.layout_probe);

        timerEndGroup = (RadioGroup) findViewById(R.id.group_timer_end);

        modeDetailText = (TextView) findViewById(R.id.text_mode_detail);
        tempDetailText = (TextView) findViewById(R.id.text_temp_detail);
        timerDetailText = (TextView) findViewById(R.id.text_timer_detail);
        probeDetailText = (TextView) findViewById(R.id.text_probe_detail);

        // Blocking descendant focus keeps each picker's text field from taking focus, so values
        // change only by scrolling.
        modePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tempPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        meatTypePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        donenessPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Decoded once here, before loadSettings reads timerLocked.
        String status5007 = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x5007");
        BurnerFlags flags = (BurnerFlags) StatusDecoder.decodeByType("0x5007", status5007);
        timerLocked = flags.flag6;


        // The info button is hidden for mode codes 1 and 56 through 60 and shown for every other
        // code. cycleInfoButton is assigned further down, but this listener fires only on user
        // scrolling, which happens after onCreate.
        modePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                modeDetailText.setText(modeNames[newVal]);
                int modeCode = modeCodes[newVal];
                switch (modeCode) {
                    case 1:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                        cycleInfoButton.setVisibility(View.GONE);
                        break;
                    default:
                        cycleInfoButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        tempPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Refreshes the collapsed summary, for example "350 °F" when index 0 of a
                // Fahrenheit list starting at 350 is chosen.
                showTempDetail(newVal);
            }
        });
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The summary joins the two picker values with the hour and minute strings, for
                // example 1 and 30 for one hour thirty minutes.
                timerDetailText.setText(newVal + getString(R.string.space_hr) + minutePicker.getValue() + getString(R.string.minute_space_blank));
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timerDetailText.setText(hourPicker.getValue() + getString(R.string.space_hr) + newVal + getString(R.string.minute_space_blank));
            }
        });
        // Turning the timer on expands the timer pickers; turning it off collapses them only if
        // they are open. Either way the timer summary text ends up hidden, because the line after
        // the branch overrides what setLayoutExpanded set.
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setLayoutExpanded(true);
                } else {
                    if (layoutExpanded) {
                        setLayoutExpanded(false);
                    }
                }
                findViewById(R.id.text_timer_detail).setVisibility(View.GONE);
            }
        });
        meatTypePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new meat type rebuilds the doneness list and resets it to the first entry, so
                // the shown temperature is always row newVal, column 0.
                setDonenessValues(newVal);
                showProbeTemp(newVal, 0);
            }
        });
        donenessPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showProbeTemp(meatTypePicker.getValue(), newVal);
            }
        });

        // Tapping the mode or temperature section collapses the layout so their pickers show.
        // Tapping the timer section expands it only while the timer switch is on. Tapping the
        // probe section always expands it.
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutExpanded(false);
            }
        });
        tempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutExpanded(false);
            }
        });
        timerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerSwitch.isChecked()) {
                    setLayoutExpanded(true);
                }
            }
        });
        probeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutExpanded(true);
            }
        });

        // probeMode, fixed in loadSettings, chooses between the probe command and the mode/timer
        // commands.
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (probeMode) {
                    saveProbeSettings();
                } else {
                    saveTimedSettings();
                }
            }
        });

        cycleInfoButton = findViewById(R.id.btn_cycle_info);
        cycleInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only codes 18, 27 and 36 set a title and body; any other code passes 0 for both
                // to the dialog.
                int titie = 0;
                int content = 0;
                switch (modeCodes[modePicker.getValue()]) {
                    case 18: //Conv Bake
                        titie = R.string.popup_cycle_conv_bake_titie;
                        content = R.string.popup_cycle_conv_bake_content;
                        break;
                    case 27: //Conv Multi-Bake
                        titie = R.string.popup_cycle_conv_multi_bake_titie;
                        content = R.string.popup_cycle_conv_multi_bake_content;
                        break;
                    case 36: //Conv Roast
                        titie = R.string.popup_cycle_conv_roast_titie;
                        content = R.string.popup_cycle_conv_roast_content;
                        break;
                    default:
                        break;

                }
                new LinkifyDialog(OvenSetModeTempPopup.this, titie, content, R.string.popup_button_OK, null).show();
            }
        });

        // loadSettings must run after every view and listener is bound, because it sets picker
        // values and switch state, and setChecked can fire the timer switch listener.
        loadSettings();
        setLayoutExpanded(false);
    }

    /**
     * Clearing the displayed values first lets the range change without the old label array, which
     * may be shorter than the new range, being applied to it. The range is then 0 to rowLength-1;
     * for example, row 1 has five labels, giving 0..4.
     */
    private void setDonenessValues(int meattype) {
        donenessPicker.setDisplayedValues(null);
        donenessPicker.setMinValue(0);
        donenessPicker.setMaxValue(donenessLabels[meattype].length - 1);
        donenessPicker.setWrapSelectorWheel(false);
        donenessPicker.setDisplayedValues(donenessLabels[meattype]);
        donenessPicker.setValue(0);
    }

    /**
     * Writes the mode and timer choice to the selected cavity. The mode attribute takes mode code,
     * temperature code and, when the timer ends by turning off, the duration inline. The other
     * timer attribute (the one decoded as HoldSetting) takes a minute count for stay-on.
     */
    private void saveTimedSettings() {
        int modeCode = getModeCode();
        int tempCode = getTempCode();
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();
        boolean hasEnableTimer = timerSwitch.isChecked();
        int checked = timerEndGroup.getCheckedRadioButtonId();
        boolean turnoffChecked = checked == R.id.radio_turn_off;
        // The defaults address the second cavity; Upper or Single switches to the 0x51xx
        // attributes. The SelectedOven extra must be present, since it is compared with equals.
        String modeAttrName = "0x5200";
        String timerAttrName = "0x5205";
        TripleValue modeValue;
        UnitSetting timerValue;
        HoldSetting holdValue;
        if (getIntent().getStringExtra("SelectedOven").equals("Upper") || getIntent().getStringExtra("SelectedOven").equals("Single")) {
            modeAttrName = "0x5100";
            timerAttrName = "0x5105";
            modeValue = (TripleValue) StatusDecoder.decode(applianceJid, "0x5100");
            timerValue = (UnitSetting) StatusDecoder.decode(applianceJid, "0x5104");
            holdValue = (HoldSetting) HoldSetting.decode(applianceJid, "0x5105");
        } else {
            modeValue = (TripleValue) StatusDecoder.decode(applianceJid, "0x5200");
            timerValue = (UnitSetting) StatusDecoder.decode(applianceJid, "0x5204");
            holdValue = (HoldSetting) HoldSetting.decode(applianceJid, "0x5205");
        }

        // With the timer on and "turn off" selected, one mode write carries everything. With "stay
        // on", mode and timer go in separate writes.
        if (hasEnableTimer) {
            //set timer
            if (turnoffChecked) {
                // Layout: 2 hex digits for mode, 4 for temperature, 2 for hours, 2 for minutes,
                // then 16 zeros. Mode 18, 350, 1 h 30 min gives "12015e011e0000000000000000".
                ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, modeAttrName,
                        String.format("%02x%04x%02x%02x0000000000000000", modeCode, tempCode, hour, minute));
            } else
            {
                // The mode is rewritten only in manual mode and only when mode or temperature
                // differs from the current value; otherwise only the timer attribute below is
                // sent.
                if (manualMode && (modeValue.firstValue != modeCode || modeValue.secondValue != tempCode)) // do not update command if nothing changed
                {
                    ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, modeAttrName, String.format("%02x%04x00000000000000000000", modeCode, tempCode));
                }

                // The duration is sent in minutes as 4 hex digits: 1 h 30 min is 90, giving
                // "005a".
                int delaytime = hour * 60 + minute;
                ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, timerAttrName, String.format("%04x", delaytime));
            }
        }else{
            //no timer
            if(modeValue.firstValue != modeCode || modeValue.secondValue != tempCode)
            {
                ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, modeAttrName, String.format("%02x%04x00000000000000000000", modeCode, tempCode));
            }

            // Any timer or hold value still set on the appliance is cleared by writing "0000". In
            // manual mode the mode string is also resent with zeroed timer fields.
            if(timerValue.value != 0 || holdValue.value !=0)
            {
                if(manualMode)
                {
                    ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, modeAttrName, String.format("%02x%04x00000000000000000000", modeCode, tempCode));
                    ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, timerAttrName, "0000");

                }else
                    ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, timerAttrName, "0000");
            }
        }
        // The launching intent is returned as the result, unchanged.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Sends one combined command: the probe variant of the mode, the temperature code, and the
     * probe target. It is sent only in manual mode, and only when one of the three differs from
     * the cavity's current mode attribute.
     */
    private void saveProbeSettings() {
        String applianceId = getIntent().getStringExtra("SelectedJid");
        int modeCode = getModeCommandCode();
        int tempCode = getTempCode();
        // The probe target is sent in Fahrenheit, as the temperature codes are, whichever unit the
        // pickers show. Row 0 is the custom list that setupPickers fills, so this lookup works only
        // after setupPickers has run in probe mode.
        int probeTemp = fahrenheitTable[meatTypePicker.getValue()][donenessPicker.getValue()];
        String modeAttrName = "0x5200";

        TripleValue modeValue;
        if (getIntent().getStringExtra("SelectedOven").equals("Upper") || getIntent().getStringExtra("SelectedOven").equals("Single")) {
            modeAttrName = "0x5100";
            modeValue = (TripleValue) StatusDecoder.decode(applianceId, "0x5100");
        } else {
            modeValue = (TripleValue) StatusDecoder.decode(applianceId, "0x5200");
        }

        if(manualMode && (modeValue.firstValue != modeCode || modeValue.secondValue != tempCode || modeValue.thirdValue != probeTemp)) // do not update command if nothing changed
        {
            // Layout: 2 hex digits for mode, 4 for temperature, 4 zeros, 4 for probe target, 12
            // zeros. Bake code 1 maps to 2, so 350 with a 160 target gives
            // "02015e000000a0000000000000".
            ApplianceRegistry.getInstance().setApplianceAttribute(applianceId, modeAttrName, String.format("%02x%04x0000%04x000000000000", modeCode, tempCode, probeTemp));
        }

        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * In manual mode this looks up the picker's Fahrenheit-based code string and parses it;
     * otherwise it returns 0.
     */
    private int getTempCode() {
        int code = 0;
        if (manualMode) {
            code = Integer.parseInt(tempCodes[tempPicker.getValue()]);
        } else {
            code = 0;
        }
        return code;
    }

    /**
     * In manual mode the code comes from the picker; otherwise it is the cavity's current mode
     * code, so a timer-only save leaves the running mode in place.
     */
    private int getModeCode() {
        int modeCode = 0;
        if (manualMode) {
            modeCode = modeCodes[modePicker.getValue()];
        } else {
            String applianceId = getIntent().getStringExtra("SelectedJid");
            TripleValue modeValue;

            if (getIntent().getStringExtra("SelectedOven").equals("Upper") || getIntent().getStringExtra("SelectedOven").equals("Single")) {
                modeValue = (TripleValue) StatusDecoder.decode(applianceId, "0x5100");
            } else {
                modeValue = (TripleValue) StatusDecoder.decode(applianceId, "0x5200");
            }

            modeCode = modeValue.firstValue;
        }
        return modeCode;
    }

    //Maps the selected mode to the probe variant of that mode used in the probe command
    private int getModeCommandCode(){
        // Codes other than 1, 18, 27 and 36 pass through unchanged. loadModeState applies the
        // reverse mapping when reading a probe mode back.
        int modeCode = modeCodes[modePicker.getValue()];
        switch (modeCode) {
            case 1:
                modeCode = 2;
                break;
            case 18:
                modeCode = 19;
                break;
            case 27:
                modeCode = 28;
                break;
            case 36:
                modeCode = 37;
                break;
            default:
                break;
        }
        return modeCode;
    }

    /**
     * pos must be a valid index into tempLabels; the label gets the unit suffix, for example "175
     * °C".
     */
    private void showTempDetail(int pos) {
        String descriptor = tempLabels[pos] + tempUnit;
        tempDetailText.setText(descriptor);
    }

    //row = meattype, col = doneness
    private void showProbeTemp(int row, int col){
        String temp = "";
        // Both tables are indexed [meat type][doneness], so row and col must be in range for the
        // chosen row.
        if (tempUnit.equals(" \u00b0C"))
        {
            temp = celsiusTable[row][col] + "";
        }else{
            temp = fahrenheitTable[row][col] + "";
        }
        probeDetailText.setText(temp + tempUnit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_oven_set_mode_temp_popup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close cancels without returning the intent, unlike the back button, and still passes the
        // item to the superclass.
        if (item.getItemId() == R.id.close) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNickname(String nickname) {
        ((TextView) findViewById(R.id.nick_name_label)).setText(nickname);
    }

    /**
     * Reads the cavity's current state and chooses the screen layout. Upper or Single use the
     * 0x51xx attributes and always count as having a burner; other cavities read burner support
     * from flag5 of 0x5007. probeMode must be set before setupPickers, which branches on it. The
     * pickers must be filled before the mode branches below set values in them. A label matching
     * none of the branches leaves manualMode false and the layout as inflated.
     */
    private void loadSettings() {
        OvenFunctionList fcns;
        Boolean hasBurner;
        String applianceId = getIntent().getStringExtra("SelectedJid");
        OvenModeSetting modeValue;
        ButtonState buttonState;
        if (getIntent().getStringExtra("SelectedOven").equals("Upper") || getIntent().getStringExtra("SelectedOven").equals("Single")) {
            modeValue = (OvenModeSetting) StatusDecoder.decode(applianceId, "0x5101");
            fcns = (OvenFunctionList) StatusDecoder.decode(applianceId, "0x510b");
            buttonState = (ButtonState) StatusDecoder.decode(applianceId, "0x5107");
            ProbeSetting probeValue = (ProbeSetting) StatusDecoder.decode(applianceId, "0x5103");
            hasBurner = true;

        } else {
            modeValue = (OvenModeSetting) StatusDecoder.decode(applianceId, "0x5201");
            fcns = (OvenFunctionList) StatusDecoder.decode(applianceId, "0x520b");

            BurnerFlags flags = (BurnerFlags) StatusDecoder.decode(applianceId, "0x5007");
            hasBurner = flags.flag5;

            buttonState = (ButtonState) StatusDecoder.decode(applianceId, "0x5207");
            ProbeSetting probeValue = (ProbeSetting) StatusDecoder.decode(applianceId, "0x5203");
        }
        // A locked timer overrides burner support for both cavities.
        if (timerLocked)
            hasBurner = false;

        probeMode = buttonState.pressed;

        setupPickers(fcns, hasBurner);

        String modeLabel = modeValue.label;

        // Off: mode and temperature are editable, the timer ends by turning off, and the pickers
        // get the defaults from setDefaultTimer.
        if (modeLabel.equalsIgnoreCase(OvenModeSetting.offLabel)) {
            modeLayout.setVisibility(View.VISIBLE);
            tempLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_mode_temp).setVisibility(View.VISIBLE);
            findViewById(R.id.radio_turn_off).setVisibility(View.VISIBLE);
            timerEndGroup.check(R.id.radio_turn_off);
            explanationLayout.setVisibility(View.GONE);
            setLayoutExpanded(false);

            setDefaultTimer();
            manualMode = true;
        } else if (modeLabel.equalsIgnoreCase(OvenModeSetting.bakeLabel) ||
                modeLabel.equalsIgnoreCase(OvenModeSetting.convBakeLabel) ||
                modeLabel.equalsIgnoreCase(OvenModeSetting.convBakeMultiLabel) ||
                modeLabel.equalsIgnoreCase(OvenModeSetting.convRoastLabel) ||
                modeLabel.equalsIgnoreCase(OvenModeSetting.frozenPizzaLabel) ||
                modeLabel.equalsIgnoreCase(OvenModeSetting.frozenPizzaMultiLabel) ||
                modeLabel.equalsIgnoreCase(OvenModeSetting.frozenSnacksLabel) ||
                modeLabel.equalsIgnoreCase(OvenModeSetting.frozenSnacksMultiLabel) ||
                modeLabel.equalsIgnoreCase(OvenModeSetting.bakedGoodsLabel)) {
            // Bake-family modes show the same editable layout, but the pickers are loaded from the
            // cavity's current mode, temperature, timer and probe values.
            modeLayout.setVisibility(View.VISIBLE);
            tempLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_mode_temp).setVisibility(View.VISIBLE);
            findViewById(R.id.radio_turn_off).setVisibility(View.VISIBLE);
            timerEndGroup.check(R.id.radio_turn_off);
            explanationLayout.setVisibility(View.GONE);
            setLayoutExpanded(false);

            loadModeState(modeValue);
            manualMode = true;
        } else if (modeLabel.equalsIgnoreCase(OvenModeSetting.broilLabel)) {
            // Broil, and the convection broil, proof and warm branches below, hide mode and
            // temperature, so only the timer can change; manualMode false keeps the running mode
            // on save. Without a burner the timer and bottom areas become invisible.
            modeLayout.setVisibility(View.GONE);
            tempLayout.setVisibility(View.GONE);
            timerSwitch.setChecked(true);
            findViewById(R.id.divider_mode_temp).setVisibility(View.GONE);
            findViewById(R.id.radio_turn_off).setVisibility(View.GONE);
            timerEndGroup.check(R.id.radio_stay_on);
            if (!hasBurner) {
                findViewById(R.id.layout_bottom).setVisibility(View.INVISIBLE);
                findViewById(R.id.layout_timer).setVisibility(View.INVISIBLE);
            }
            explanationLayout.setVisibility(View.VISIBLE);
            timerDetailLayout.setVisibility(View.VISIBLE);
            // The layout may already count as expanded, in which case this call changes nothing
            // and onCreate's later collapse decides the final layout.
            setLayoutExpanded(true);
            ((TextView) findViewById(R.id.text_explanation)).setText(R.string.dialog_oven_set_mode_temp_expl_broil);

            loadTimer(modeValue);
            manualMode = false;
        } else if (modeLabel.equalsIgnoreCase(OvenModeSetting.convBroilLabel)) {
            modeLayout.setVisibility(View.GONE);
            tempLayout.setVisibility(View.GONE);
            timerSwitch.setChecked(true);
            findViewById(R.id.divider_mode_temp).setVisibility(View.GONE);
            findViewById(R.id.radio_turn_off).setVisibility(View.GONE);
            timerEndGroup.check(R.id.radio_stay_on);
            if (!hasBurner) {
                findViewById(R.id.layout_bottom).setVisibility(View.INVISIBLE);
                findViewById(R.id.layout_timer).setVisibility(View.INVISIBLE);
            }
            explanationLayout.setVisibility(View.VISIBLE);
            timerDetailLayout.setVisibility(View.VISIBLE);
            setLayoutExpanded(true);
            ((TextView) findViewById(R.id.text_explanation)).setText(R.string.dialog_oven_set_mode_temp_expl_conv_broil);

            loadTimer(modeValue);
            manualMode = false;
        } else if (modeLabel.equalsIgnoreCase(OvenModeSetting.proofLabel)) {
            modeLayout.setVisibility(View.GONE);
            tempLayout.setVisibility(View.GONE);
            timerSwitch.setChecked(true);
            findViewById(R.id.divider_mode_temp).setVisibility(View.GONE);
            findViewById(R.id.radio_turn_off).setVisibility(View.GONE);
            timerEndGroup.check(R.id.radio_stay_on);
            if (!hasBurner) {
                findViewById(R.id.layout_bottom).setVisibility(View.INVISIBLE);
                findViewById(R.id.layout_timer).setVisibility(View.INVISIBLE);
            }
            explanationLayout.setVisibility(View.VISIBLE);
            timerDetailLayout.setVisibility(View.VISIBLE);
            setLayoutExpanded(true);
            ((TextView) findViewById(R.id.text_explanation)).setText(R.string.dialog_oven_set_mode_temp_expl_proof);

            loadTimer(modeValue);
            manualMode = false;
        } else if (modeLabel.equalsIgnoreCase(OvenModeSetting.warmLabel)) {
            modeLayout.setVisibility(View.GONE);
            tempLayout.setVisibility(View.GONE);
            timerSwitch.setChecked(true);
            findViewById(R.id.divider_mode_temp).setVisibility(View.GONE);
            findViewById(R.id.radio_turn_off).setVisibility(View.GONE);
            timerEndGroup.check(R.id.radio_stay_on);
            if (!hasBurner) {
                findViewById(R.id.layout_bottom).setVisibility(View.INVISIBLE);
                findViewById(R.id.layout_timer).setVisibility(View.INVISIBLE);
            }
            explanationLayout.setVisibility(View.VISIBLE);
            timerDetailLayout.setVisibility(View.VISIBLE);
            setLayoutExpanded(true);
            ((TextView) findViewById(R.id.text_explanation)).setText(R.string.dialog_oven_set_mode_temp_expl_warm);

            loadTimer(modeValue);
            manualMode = false;
        }
    }

    /**
     * Fills every picker from appliance data: modes from the function list, temperatures from the
     * 0x5008 range in 5-degree steps, hours 0..9 and minutes 0..59. It also sets tempUnit and, in
     * probe mode, the probe tables. Must run before any method that reads modeNames, tempLabels,
     * tempCodes or the probe tables.
     */
    private void setupPickers(OvenFunctionList fcns, Boolean hasBurner) {
        String applianceId = getIntent().getStringExtra("SelectedJid");
        // A unit value of "01" means Celsius display in this method; any other value is treated as
        // Fahrenheit.
        String unitString = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x0007");
        ZoneRange tempRange = (ZoneRange) StatusDecoder.decode(applianceId, "0x5008");

        modeNames = fcns.labels.toArray(new String[fcns.labels.size()]);
        modeCodes = fcns.codes.toArray(new Integer[fcns.codes.size()]);

        modePicker.setDisplayedValues(modeNames);
        modePicker.setMinValue(0);
        modePicker.setMaxValue(modeNames.length - 1);
        modePicker.setWrapSelectorWheel(false);

        ArrayList<String> codeList = new ArrayList<String>();
        ArrayList<String> nameList = new ArrayList<String>();

        int minVal = UnitConverter.toCelsiusIfUnit(unitString, tempRange.minValue);
        int maxVal = UnitConverter.toCelsiusIfUnit(unitString, tempRange.maxValue);
        // The lower bound is rounded up to a multiple of 5, so 172 starts the list at 175, while
        // 170 stays 170.
        int curV = (int) (Math.ceil((float) minVal / 5) * 5);

        // The bound is inclusive: a range of 175 to 550 gives 76 entries, from 175 to 550.
        for (; curV <= maxVal; curV += 5) {
            //store Fahrenheit temp codes for payload, but display native appliance temp units
            if (unitString.equals("01")) {
                // In Celsius the label stays Celsius, but the code stored for commands is its
                // Fahrenheit conversion.
                codeList.add("" + UnitConverter.celsiusToFahrenheit(curV));
            }else{
                codeList.add("" + curV);
            }
            nameList.add("" + curV);
        }

        tempLabels = (nameList.toArray(new String[nameList.size()]));
        tempCodes = (codeList.toArray(new String[codeList.size()]));

        tempPicker.setMinValue(0);
        tempPicker.setMaxValue(tempLabels.length - 1);
        tempPicker.setDisplayedValues(tempLabels);
        tempPicker.setWrapSelectorWheel(false);
        tempPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Hours 0..9 and minutes 0..59 keep every value within the two hex digits each uses in the
        // mode command.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(9);
        hourPicker.setWrapSelectorWheel(false);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (unitString.equals("01")) {
            tempUnit = " \u00b0C";
        } else {
            tempUnit = " \u00b0F";
        }

        // Stay-on appears only for cavities counted as having a burner; without it, the timer can
        // only turn the oven off.
        if (hasBurner) {
            findViewById(R.id.radio_stay_on).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.radio_stay_on).setVisibility(View.GONE);
        }

        if (probeMode) {
            meatTypePicker.setMinValue(0);
            meatTypePicker.setMaxValue(getResources().getStringArray(R.array.probe_meat_type).length - 1);
            meatTypePicker.setDisplayedValues(getResources().getStringArray(R.array.probe_meat_type));
            meatTypePicker.setValue(0);
            meatTypePicker.setWrapSelectorWheel(false);
            meatTypePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            //Add temperature values to the doneness labels so they can be displayed appropriately in the DonenessPicker
            for (int row =1; row < donenessLabels.length; row++) {
                // Each label gains its temperature in the display unit, for example " 160" on the
                // first beef-style entry in Fahrenheit; this mutates the shared array once per
                // setup.
                for (int col = 0; col < donenessLabels[row].length; col++) {
                        if(tempUnit.equals(" \u00b0C")){
                            donenessLabels[row][col] += " " + celsiusTable[row][col];
                        }else{
                            donenessLabels[row][col] += " " + fahrenheitTable[row][col];
                        }
                    }
                }

            //Initialize the Custom Probe temperature entries.
            //The temperature range is dependent on the user's temperature unit preference
            if (tempUnit.equals(" \u00b0C")) {
                // The custom row covers 100 to 200 °F, converted to Celsius bounds here, with one
                // entry per whole degree; both tables are filled so that saving can always read
                // Fahrenheit.
                int lower = UnitConverter.fahrenheitToCelsius(100);
                int higher = UnitConverter.fahrenheitToCelsius(200);
                int index = 0;
                donenessLabels[0] = new String[higher - lower + 1];
                celsiusTable[0] = new int[higher - lower + 1];
                fahrenheitTable[0] = new int[higher - lower + 1];

                for (int val = lower; val <= higher; val++) {
                    donenessLabels[0][index] = val + "";
                    celsiusTable[0][index] = val;
                    fahrenheitTable[0][index] = UnitConverter.celsiusToFahrenheit(val);
                    index++;
                }
            } else {
                // Fahrenheit custom row: 100 to 200 inclusive gives 101 entries, each with its
                // Celsius conversion.
                int higher = 200;
                int index = 0;
                donenessLabels[0] = new String[higher - 100 + 1];

                fahrenheitTable[0] = new int[higher - 100 + 1];

                celsiusTable[0] = new int[higher - 100 + 1];

                for (int val = 100; val <= higher; val++) {
                    donenessLabels[0][index] = val + "";
                    fahrenheitTable[0][index] = val;
                    celsiusTable[0][index] = UnitConverter.fahrenheitToCelsius(val);
                    index++;
                }
            }

            // The probe pickers start on the custom row, first entry, which is the lowest custom
            // temperature.
            setDonenessValues(0);
            probeLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.GONE);
        } else {
            probeLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults for an oven that is off: first mode, 350 °F (converted and rounded up to a multiple
     * of 5 in Celsius), and a timer of 0 h 1 min with its summary hidden. If the default
     * temperature is not in the list, the temperature picker keeps its current value and the
     * detail text is not set.
     */
    private void setDefaultTimer() {
        String applianceId = getIntent().getStringExtra("SelectedJid");
        String unitString = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x0007");
        modePicker.setValue(0);
        modeDetailText.setText(modeNames[0]);
        int minVal = UnitConverter.toCelsiusIfUnit(unitString, 350);
        int curV = 0;
        int defaultValue = (int) (Math.ceil((float) minVal / 5) * 5);
        for (int i = 0; i < tempLabels.length; i++) {
            curV = Integer.parseInt(tempLabels[i]);
            if (curV == defaultValue) {
                tempPicker.setValue(i);
                showTempDetail(i);
                break;
            }
        }
        ((TextView) findViewById(R.id.text_temp_unit)).setText(tempUnit);
        ((TextView) findViewById(R.id.text_probe_temp_unit)).setText(tempUnit);
        hourPicker.setValue(0);
        minutePicker.setValue(1);
        timerDetailText.setText(hourPicker.getValue() + getString(R.string.space_hr) + minutePicker.getValue() + getString(R.string.minute_space_blank));
        timerDetailText.setVisibility(View.GONE);
    }

    /**
     * Loads pickers from the cavity's current mode attribute and timer attributes. The mode code
     * selects the mode entry, and the temperature, rounded down to a multiple of 5, selects the
     * temperature entry. A running timer means "turn off", a hold means "stay on", and in probe
     * mode the custom probe entry is selected too.
     */
    private void loadModeState(OvenModeSetting modeValue) {
        int hour = 0;
        int minute = 1;
        String applianceId = getIntent().getStringExtra("SelectedJid");
        String unitString = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x0007");
        TripleValue attrValue;
        HoldSetting holdValue;
        UnitSetting timerValue;
        if (getIntent().getStringExtra("SelectedOven").equals("Upper") || getIntent().getStringExtra("SelectedOven").equals("Single")) {
            timerValue = (UnitSetting) StatusDecoder.decode(applianceId, "0x5104");
            holdValue = (HoldSetting) StatusDecoder.decode(applianceId, "0x5105");
            attrValue = (TripleValue) StatusDecoder.decode(applianceId, "0x5100");
        } else {
            timerValue = (UnitSetting) StatusDecoder.decode(applianceId, "0x5204");
            holdValue = (HoldSetting) StatusDecoder.decode(applianceId, "0x5205");
            attrValue = (TripleValue) StatusDecoder.decode(applianceId, "0x5200");
        }

        //In probe mode, map the probe variant of the mode back to the mode shown in the picker
        int modeCode = attrValue.firstValue;
        // The appliance reports the probe variant of a mode, so it is mapped back to the picker's
        // code; unknown codes become 0, which selects nothing unless the function list contains 0.
        if (probeMode){
            switch(modeCode) {
                case 2:
                    modeCode = 1;
                    break;
                case 19:
                    modeCode = 18;
                    break;
                case 28:
                    modeCode = 27;
                    break;
                case 37:
                    modeCode = 36;
                    break;
                default:
                    modeCode = 0;
            }
        }

        // If no entry matches, the mode picker and its detail text keep their earlier values.
        for (int i = 0; i < modeCodes.length; i++) {
            if (modeCodes[i] == modeCode) {
                modePicker.setValue(i);
                modeDetailText.setText(modeNames[i]);
                break;
            }
        }

        // The division is on integers, so 178 gives 35 and then 175: this rounds down, unlike
        // setDefaultTimer's rounding up.
        int defaultValue = Math.round(UnitConverter.toCelsiusIfUnit(unitString, attrValue.secondValue) / 5) * 5;
        for (int i = 0; i < tempLabels.length; i++) {
            int curV = Integer.parseInt(tempLabels[i]);
            if (curV == defaultValue) {
                tempPicker.setValue(i);
                showTempDetail(i);
                break;
            }
        }
        ((TextView) findViewById(R.id.text_temp_unit)).setText(tempUnit);
        // A timer takes precedence over a hold: 135 minutes gives 2 h 15 min with "turn off". With
        // neither set, the switch goes off and the pickers show 0 h 1 min.
        if (timerValue.value > 0) {
            hour = timerValue.value / 60;
            minute = timerValue.value % 60;
            timerSwitch.setChecked(true);
            timerEndGroup.check(R.id.radio_turn_off);
            timerDetailText.setVisibility(View.VISIBLE);
        } else if (holdValue.value > 0) {
            hour = holdValue.value / 60;
            minute = holdValue.value % 60;
            timerSwitch.setChecked(true);
            timerEndGroup.check(R.id.radio_stay_on);
            timerDetailText.setVisibility(View.VISIBLE);
        } else {
            timerSwitch.setChecked(false);
            timerDetailText.setVisibility(View.GONE);
        }
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        timerDetailText.setText(hour + getString(R.string.space_hr) + minute + getString(R.string.minute_space_blank));

        if (probeMode) {
            int[] temperatureTmp;
            if (unitString.equals("01")) {
                temperatureTmp = celsiusTable[0];
            } else {
                temperatureTmp = fahrenheitTable[0];
            }
            // The first custom entry at or above the reported probe value is selected; if every
            // entry is lower, neither probe picker is changed.
            for (int i = 0; i < temperatureTmp.length; i++) {
                if (temperatureTmp[i] >= attrValue.thirdValue) {
                    showProbeTemp(0, i);
                    meatTypePicker.setValue(0);
                    donenessPicker.setValue(i);
                    return;
                }
            }
        }
    }

    /**
     * Timer state for broil-type modes, where only a hold can be edited. A running timer sets the
     * pickers to 0 h 0 min and leaves the switch as it was. A hold such as 75 minutes gives 1 h 15
     * min with stay-on. Otherwise the switch goes off at 0 h 1 min.
     */
    private void loadTimer(OvenModeSetting modeValue) {
        int hour = 0;
        int minute = 1;
        String applianceId = getIntent().getStringExtra("SelectedJid");
        UnitSetting timerValue;
        HoldSetting holdValue;
        if (getIntent().getStringExtra("SelectedOven").equals("Upper") || getIntent().getStringExtra("SelectedOven").equals("Single")) {
            timerValue = (UnitSetting) StatusDecoder.decode(applianceId, "0x5104");
            holdValue = (HoldSetting) StatusDecoder.decode(applianceId, "0x5105");
        } else {
            timerValue = (UnitSetting) StatusDecoder.decode(applianceId, "0x5204");
            holdValue = (HoldSetting) StatusDecoder.decode(applianceId, "0x5205");
        }

        if (timerValue.value > 0) {
            minute = 0;
        } else if (holdValue.value > 0) {
            hour = holdValue.value / 60;
            minute = holdValue.value % 60;
            timerSwitch.setChecked(true);
            timerEndGroup.check(R.id.radio_stay_on);
            timerDetailText.setVisibility(View.VISIBLE);
        } else {
            timerSwitch.setChecked(false);
            timerDetailText.setVisibility(View.GONE);
        }
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        timerDetailText.setText(hour + getString(R.string.space_hr) + minute + getString(R.string.minute_space_blank));
    }

    /**
     * Expanded shows the probe or timer pickers at weight 1, with mode and temperature reduced to
     * summary text. Collapsed shows the mode and temperature pickers at weight 1 each, with probe
     * or timer as summary. The equality check skips any redundant call.
     */
    public void setLayoutExpanded(boolean expanded) {
        if (probeMode) {
            if (layoutExpanded != expanded) {
                if (expanded) {
                    modeDetailText.setVisibility(View.VISIBLE);
                    tempDetailText.setVisibility(View.VISIBLE);
                    probeDetailText.setVisibility(View.GONE);
                    probeDetailLayout.setVisibility(View.VISIBLE);
                    modeDetailLayout.setVisibility(View.GONE);
                    tempDetailLayout.setVisibility(View.GONE);

                    modeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tempLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // A height of 0 with weight 1 makes this section fill the space left over by
                    // the wrap-content sections.
                    probeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.f));
                } else {
                    modeDetailText.setVisibility(View.GONE);
                    tempDetailText.setVisibility(View.GONE);
                    probeDetailText.setVisibility(View.VISIBLE);
                    probeDetailLayout.setVisibility(View.GONE);
                    modeDetailLayout.setVisibility(View.VISIBLE);
                    tempDetailLayout.setVisibility(View.VISIBLE);

                    modeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.f));
                    tempLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.f));
                    probeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // The flag is updated only after the views change, so the next call compares
                // against what is actually on screen.
                layoutExpanded = expanded;
            }
        } else {
            if (layoutExpanded != expanded) {
                if (expanded) {
                    modeDetailText.setVisibility(View.VISIBLE);
                    tempDetailText.setVisibility(View.VISIBLE);
                    timerDetailText.setVisibility(View.GONE);
                    timerDetailLayout.setVisibility(View.VISIBLE);
                    modeDetailLayout.setVisibility(View.GONE);
                    tempDetailLayout.setVisibility(View.GONE);

                    modeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tempLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    timerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.f));
                } else {
                    modeDetailText.setVisibility(View.GONE);
                    tempDetailText.setVisibility(View.GONE);
                    timerDetailText.setVisibility(View.VISIBLE);
                    timerDetailLayout.setVisibility(View.GONE);
                    modeDetailLayout.setVisibility(View.VISIBLE);
                    tempDetailLayout.setVisibility(View.VISIBLE);

                    modeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.f));
                    tempLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.f));
                    timerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                layoutExpanded = expanded;
            }
        }
    }
}
