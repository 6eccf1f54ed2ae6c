/*
 * Shows and edits oven product settings for the appliance whose jid arrives as the activity's
 * "SelectedJid" extra. Each setting is read as a string attribute from ApplianceRegistry, and each
 * change is written back through setApplianceAttribute. onCreateView binds the views, builds the
 * fixed offset label table and calls refreshVisibility. That call either reveals the settings and
 * fills them through refreshValues, or, when an oven or the drawer is not off, shows a popup that
 * sends the user to navigation item 0. Switches write as soon as they are toggled, and the other
 * rows open dialogs that write on selection or OK. An XMPP listener, registered between onResume
 * and onPause, reruns refreshVisibility when data for this jid arrives, and the updatingUi flag
 * keeps those refreshes from being written back.
 */
package com.ge.cafe.applianceUI.Oven;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.ListDialog;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.BurnerFlags;
import com.ge.cafe.appliance2.CodeSetting;
import com.ge.cafe.appliance2.NameSetting;
import com.ge.cafe.appliance2.OvenDrawerSetting;
import com.ge.cafe.appliance2.OvenModeSetting;
import com.ge.cafe.appliance2.RackSetting;
import com.ge.cafe.appliance2.SensorSetting;
import com.ge.cafe.appliance2.StringSetting;
import com.ge.cafe.appliance.typed.IntSetting;
import com.ge.cafe.appliance.typed.IntStatus;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

// Oven Product Settings Fragment
public class OvenProductSettingsFragment extends ScreenTrackingFragment {

    /**
     * Holds the mode-change popup; null means none is showing, which lets showModeChangePopup
     * avoid stacking a second popup when XMPP updates keep arriving.
     */
    private LinkifyDialog dialog;
    /**
     * Appliance id used as the registry key for every read and write; it is replaced from the
     * intent in onCreateView, so it is empty only before the view exists.
     */
    private String jid = "";

    private TextView temperatureUnitText;
    private Switch shutoffSwitch;
    private View clockLayout;
    private TextView clockText;
    private TextView timeToneText;
    private TextView toneVolumeText;
    private Switch sabbathSwitch;
    private View lightBarLayout;
    private Switch lightBarSwitch;
    private Switch autoConversionSwitch;
    private TextView adjustText;
    /**
     * Assigned in showAdjustDialog and read back in that dialog's OK callback; the lower picker is
     * only assigned on the double-oven path, and only that path reads it.
     */
    private NumberPicker upperAdjustPicker;
    private NumberPicker lowerAdjustPicker;
    /**
     * Raised and cleared within refreshValues; every switch listener returns early while it is
     * set.
     */
    private boolean updatingUi;

    private View rootLayout;

    /**
     * Bounds of the temperature offset in whole degrees; picker index i maps to offset upperLimit
     * - i, so index 0 is +35, index 35 is 0 and index 70 is -35.
     */
    private final int upperLimit = 35;
    private final int lowerLimit = -35;
    /**
     * Built on each view creation, 71 entries long, and shared by both adjust pickers as their
     * displayed values.
     */
    private String[] offsetLabels = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_oven_product_settings,
                container, false);

        // Set the font
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNovaMedium.otf");

        // Read once here; the XMPP listener reads the extra again from the intent instead of using
        // this field.
        jid = getActivity().getIntent().getStringExtra("SelectedJid");

        // Do temperature unit
        RelativeLayout layoutTemp = (RelativeLayout) rootView.findViewById(R.id.layoutTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.temperatureUnit);
        layoutTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTemperatureUnitPicker();
            }
        });

        // Do shutoff timer
        shutoffSwitch = (Switch) rootView.findViewById(R.id.shoutoffValue);
        shutoffSwitch.setTypeface(font);
        // Each switch listener writes "01" or "00" straight to the registry, except while
        // updatingUi shows the change came from refreshValues.
        shutoffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                if (updatingUi) {
                    return;
                }
                setShutoffEnabled(value);
            }
        });

        // Do clock
        clockLayout = rootView.findViewById(R.id.layoutClock);
        clockText = (TextView) rootView.findViewById(R.id.clockValue);
        // The listener goes on the layout looked up by id a second time, which is the same view
        // already stored in clockLayout.
        rootView.findViewById(R.id.layoutClock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClockPicker();
            }
        });

        // Do time tone
        timeToneText = (TextView) rootView.findViewById(R.id.timeToneValue);
        rootView.findViewById(R.id.layoutTimerTone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeTonePicker();
            }
        });

        // Do tone volume
        toneVolumeText = (TextView) rootView.findViewById(R.id.toneVolumeValue);
        rootView.findViewById(R.id.layoutToneVolume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToneVolumePicker();
            }
        });

        // Do Sabbath
        sabbathSwitch = (Switch) rootView.findViewById(R.id.sabbathValue);
        sabbathSwitch.setTypeface(font);
        sabbathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                if (updatingUi) {
                    return;
                }
                setSabbathEnabled(value);
            }
        });

        // Do light bar
        lightBarLayout = rootView.findViewById(R.id.layout_lightbar);
        lightBarSwitch = (Switch) rootView.findViewById(R.id.lightBarValue);
        lightBarSwitch.setTypeface(font);
        lightBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                if (updatingUi) {
                    return;
                }
                setLightBarEnabled(value);
            }
        });

        // Do auto conversion
        autoConversionSwitch = (Switch) rootView.findViewById(R.id.autoConversionValue);
        autoConversionSwitch.setTypeface(font);
        autoConversionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                if (updatingUi) {
                    return;
                }
                setAutoConversionEnabled(value);
            }
        });

        // Do temp adjust
        adjustText = (TextView) rootView.findViewById(R.id.adjustValue);
        rootView.findViewById(R.id.layoutAdjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdjustDialog();
            }
        });

        rootLayout = rootView.findViewById(R.id.layout_root);

        // Fixed Label for Temperature Offset. Doing this since its needed by Number Picker.
        offsetLabels = new String[upperLimit - lowerLimit + 1];
        int off = upperLimit;
        for (int i = 0; i < offsetLabels.length; i++) {
            offsetLabels[i] = String.format("%+03d", off);
            off--;
        }

        // Must come after every view and offsetLabels are assigned, because refreshValues writes
        // into the views looked up above.
        refreshVisibility();

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Dismisses the popup along with the view and clears the field, so a recreated view can
        // show the popup again.
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The null check lets repeated calls from XMPP refreshes show at most one popup; OK switches
     * the host, cast to OvenMainActivity, to navigation item 0, and clearing the field afterwards
     * lets a later refresh show the popup again.
     */
    private void showModeChangePopup() {
        if (dialog == null) {
            dialog = new LinkifyDialog(getActivity(), R.string.popup_product_setting_nochange_content,
                    R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {

                    ((OvenMainActivity) getActivity()).selectNavigationItem(0);

                    dialog.dismiss();
                    OvenProductSettingsFragment.this.dialog = null;
                }
            });
            dialog.show();
        }
    }

    // Handles change temperature unit option
    private void showTemperatureUnitPicker() {

        // Get value from registry
        String data = ApplianceRegistry.getInstance().getAttribute(jid, "0x0007");

        // Only exactly "00" selects the first entry, shown as °F below; any other stored value,
        // including "01", selects the second.
        int curSelect = (data.equals("00") ? 0 : 1);

        new ListDialog(getActivity(), R.string.popup_temperature_unit,
                R.array.array_temperature_unit, curSelect, R.string.popup_button_OK,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int myInteger, CharSequence charSequence) {

                        // Update registry
                        if (myInteger == 0) {
                            ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0007", "00");

                            // Update UI
                            temperatureUnitText.setText(" \u00B0F");

                        } else {
                            ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0007", "01");

                            // Update UI
                            temperatureUnitText.setText(" \u00B0C");
                        }

                        // Returning true accepts the chosen item.
                        return true;
                    }
                }).show();
    }

    private void setShutoffEnabled(boolean enabled) {
        final String key = "0x5000";
        String value = (enabled ? "01" : "00");

        ApplianceRegistry.getInstance().setApplianceAttribute(jid, key, value);
    }

    // Handles clock option
    private void showClockPicker() {

        // Get value from registry
        String key = "0x0006";
        String data = ApplianceRegistry.getInstance().getAttribute(jid, key);

        // Get selected index
        IntSetting setting = (IntSetting) StatusDecoder.decodeByType(key, data);
        // The decoded integer is used directly as the list index, so the stored value must lie
        // inside oven_setting_clocks.
        final int curSelect = setting.value;

        new ListDialog(getActivity(), R.string.popup_setting_clock_title,
                R.array.oven_setting_clocks, curSelect, R.string.popup_button_OK,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int myInteger, CharSequence charSequence) {

                        // Update registry
                        String key = "0x0006";
                        // The chosen index is written back as two decimal digits, e.g. index 2
                        // becomes "02", matching how the value is read back as an index above.
                        String value = String.format("%02d", myInteger);

                        ApplianceRegistry.getInstance().setApplianceAttribute(jid, key, value);

                        // Update UI
                        clockText.setText(charSequence);

                        return true;
                    }
                }).show();
    }

    // Handles time tone option
    private void showTimeTonePicker() {

        // Get value from registry
        String key = "0x5001";
        String data = ApplianceRegistry.getInstance().getAttribute(jid, key);

        // Get selected index
        SensorSetting setting = (SensorSetting) StatusDecoder.decodeByType(key, data);
        int curSelect = setting.value;

        // Any stored value that is not a valid index into oven_time_tones falls back to the first
        // entry, the same fallback refreshValues uses.
        if (getResources().getStringArray(R.array.oven_time_tones).length > (curSelect)) {
        } else {
            curSelect = 0;
        }

        new ListDialog(getActivity(), R.string.popup_setting_end_tone_title,
                R.array.oven_time_tones, curSelect, R.string.popup_button_OK,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int myInteger, CharSequence charSequence) {

                        // Update registry
                        String key = "0x5001";
                        String value = String.format("%02d", myInteger);

                        ApplianceRegistry.getInstance().setApplianceAttribute(jid, key, value);

                        // Update UI
                        timeToneText.setText(charSequence);

                        return true;
                    }
                }).show();
    }

    // Handles tone volume option
    private void showToneVolumePicker() {

        // Get value from registry
        String key = "0x000a";
        String data = ApplianceRegistry.getInstance().getAttribute(jid, key);

        // Get selected index
        IntStatus status = (IntStatus) StatusDecoder.decodeByType(key, data);
        // The list shows the levels in the reverse order of the stored value, so index =
        // levelCount - 1 - value in both directions; with four levels, stored 0 preselects index
        // 3, and picking index 1 stores "02".
        final int levelCount = getResources().getStringArray(R.array.sound_levels).length;

        new ListDialog(getActivity(), R.string.popup_setting_tone_volume_title,
                R.array.sound_levels,
                getResources().getStringArray(R.array.sound_levels).length - 1 - status.value,
                R.string.popup_button_OK,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int myInteger, CharSequence charSequence) {

                        // Update registry
                        String key = "0x000a";
                        String value = String.format("%02d", levelCount - 1 - myInteger);

                        ApplianceRegistry.getInstance().setApplianceAttribute(jid, key, value);

                        // Update UI
                        toneVolumeText.setText(charSequence);

                        return true;
                    }
                }).show();
    }

    private void setSabbathEnabled(boolean enabled) {
        final String key = "0x0009";
        String value = (enabled ? "01" : "00");

        ApplianceRegistry.getInstance().setApplianceAttribute(jid, key, value);
    }

    private void setLightBarEnabled(boolean enabled) {
        final String key = "0x5002";
        String value = (enabled ? "01" : "00");

        ApplianceRegistry.getInstance().setApplianceAttribute(jid, key, value);
    }

    private void setAutoConversionEnabled(boolean enabled) {
        final String key = "0x5003";
        String value = (enabled ? "01" : "00");

        ApplianceRegistry.getInstance().setApplianceAttribute(jid, key, value);
    }

    // Handles temp adjustment
    private void showAdjustDialog() {

        // Get double oven flag
        BurnerFlags flags = (BurnerFlags) StatusDecoder.decodeByType("0x5007",
                ApplianceRegistry.getInstance().getAttribute(jid, "0x5007"));
        // flag4 of the decoded 0x5007 attribute picks the two-picker layout and decides whether
        // the lower offset under 0x5206 is read and written at all.
        final boolean isDoubleOven = flags.flag4;

        // Show Dialog
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.popup_setting_adjust_temp_title)
                .customView(isDoubleOven ? R.layout.dialog_temp_adjust_double
                        : R.layout.dialog_temp_adjust_single, true)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {

                        if (isDoubleOven) {

                            // Do upper oven
                            byte upperVal = (byte) (upperLimit - upperAdjustPicker.getValue());
                            // %02x on a negative byte prints its two's complement, so -5 is stored
                            // as "fb" and +5 as "05"; the byte cast keeps the result to two hex
                            // digits.
                            String data = String.format("%02x", upperVal);

                            ApplianceRegistry.getInstance().setApplianceAttribute(
                                    jid, "0x5106", data);

                            // Do lower oven
                            byte lowerVal = (byte) (upperLimit - lowerAdjustPicker.getValue());
                            data = String.format("%02x", lowerVal);

                            ApplianceRegistry.getInstance().setApplianceAttribute(
                                    jid, "0x5206", data);

                            // Update UI
                            String ss = "";
                            // Rebuilds the summary from the offsets just written, using the upper
                            // and lower label strings, without reading the registry again.
                            ss += OvenProductSettingsFragment.this.getString(R.string.oven_upper);
                            ss += String.format("%+03d\n", upperVal);
                            ss += OvenProductSettingsFragment.this.getString(R.string.oven_lower);
                            ss += String.format("%+03d", lowerVal);

                            adjustText.setText(ss);
                        } else {

                            // Do single oven
                            byte data1 = (byte) (upperLimit - upperAdjustPicker.getValue());
                            String data2 = String.format("%02x", data1);

                            ApplianceRegistry.getInstance().setApplianceAttribute(
                                    jid, "0x5106", data2);

                            // Update UI
                            String ss = String.format("%+03d", data1);
                            adjustText.setText(ss);
                        }
                    }
                })
                .build();
        // Get value from registry
        String key = "0x5106";
        // The dialog is built first because the pickers live inside its custom view; they must be
        // configured before show() so OK can read them.
        String data = ApplianceRegistry.getInstance().getAttribute(jid, key);

        // Get selected position
        RackSetting setting = (RackSetting) StatusDecoder.decodeByType(key, data);
        // Inverts the index mapping: a stored offset of +5 gives position 30, whose label is
        // "+05".
        int pos = upperLimit - setting.value;

        // Get a handle on number picker
        upperAdjustPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.picker_adjust1);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes only by scrolling.
        upperAdjustPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        upperAdjustPicker.setMaxValue(offsetLabels.length - 1);
        upperAdjustPicker.setMinValue(0);
        upperAdjustPicker.setValue(pos);
        // The range 0..70 set just above matches the 71 labels given here.
        upperAdjustPicker.setDisplayedValues(offsetLabels);
        // Wrapping is off, so scrolling stops at +35 and -35 instead of jumping from one to the
        // other.
        upperAdjustPicker.setWrapSelectorWheel(false);

        if (isDoubleOven) {

            // Get value from registry
            key = "0x5206";
            data = ApplianceRegistry.getInstance().getAttribute(jid, key);

            // Get selected position
            setting = (RackSetting) StatusDecoder.decodeByType(key, data);
            pos = upperLimit - setting.value;

            // Get a handle on number picker
            lowerAdjustPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.picker_adjust2);
            lowerAdjustPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            lowerAdjustPicker.setMaxValue(offsetLabels.length - 1);
            lowerAdjustPicker.setMinValue(0);
            lowerAdjustPicker.setValue(pos);
            lowerAdjustPicker.setDisplayedValues(offsetLabels);
            lowerAdjustPicker.setWrapSelectorWheel(false);
        }

        dialog.show();
    }

    private void refreshVisibility() {

        // Get product mode
        String key = "0x5101";
        // The upper and lower oven modes count as off when their label is the off or dash label;
        // the drawer counts as off only with its off label.
        OvenModeSetting upperOvenSetting = (OvenModeSetting) StatusDecoder.decode(jid, key);

        key = "0x5201";
        OvenModeSetting lowerOvenSetting = (OvenModeSetting) StatusDecoder.decode(jid, key);

        key = "0x5009";
        OvenDrawerSetting drawerSetting = (OvenDrawerSetting) StatusDecoder.decode(jid, key);

        // Do oven check
        boolean ovenOff = (upperOvenSetting.label.equals(OvenModeSetting.offLabel)
                || upperOvenSetting.label.equals(OvenModeSetting.dashLabel));

        boolean ovenIsOff = (lowerOvenSetting.label.equals(OvenModeSetting.offLabel)
                || lowerOvenSetting.label.equals(OvenModeSetting.dashLabel));

        // Do drawer check
        boolean drawerIsOff = (drawerSetting.label.equals(OvenDrawerSetting.offLabel));

        // Settings are shown and filled only when both ovens and the drawer are off; otherwise the
        // views keep their current values and the mode-change popup is shown instead, on every
        // matching XMPP update.
        if (ovenOff && ovenIsOff && drawerIsOff) {

            // Show entire content area
            rootLayout.setVisibility(View.VISIBLE);

            refreshValues();
        } else {

            // Show mode change popup
            showModeChangePopup();
        }
    }

    /**
     * Reads every attribute first, then decodes each one with decodeByType and pushes it into its
     * view; called only from refreshVisibility once the ovens and the drawer are off.
     */
    private void refreshValues() {

        ApplianceRegistry registry = ApplianceRegistry.getInstance();
        String key;

        // Get temperature unit data
        key = "0x0007";
        final String moduleTemperatureUnit = registry.getAttribute(jid, key);

        // Get shutoff data
        key = "0x5000";
        final String moduleShutoff = registry.getAttribute(jid, key);

        // Get clock data
        key = "0x0006";
        final String moduleClock = registry.getAttribute(jid, key);

        // Get time tone data
        key = "0x5001";
        final String moduleTimeTone = registry.getAttribute(jid, key);

        // Get tone volume data
        key = "0x000a";
        final String moduleToneVolume = registry.getAttribute(jid, key);

        // Get sabbath data
        key = "0x0009";
        final String moduleSabbath = registry.getAttribute(jid, key);

        // Get light bar data
        key = "0x5002";
        final String moduleLightBar = registry.getAttribute(jid, key);

        // Get auto conversion data
        key = "0x5003";
        final String moduleAutoConversion = registry.getAttribute(jid, key);

        // Get burner flags
        final BurnerFlags flags = (BurnerFlags) StatusDecoder.decode(jid, "0x5007");

        // Do temperature unit
        if (moduleTemperatureUnit.equals("00")) {
            temperatureUnitText.setText(" \u00B0F");
        } else {
            temperatureUnitText.setText(" \u00B0C");
        }

        updatingUi = true;
        // Do shutoff timer
        StringSetting setting = (StringSetting) StatusDecoder.decodeByType("0x5000", moduleShutoff);
        // setChecked fires the listener set in onCreateView when the state changes. The flag keeps
        // that call from writing the refreshed value back through setShutoffEnabled. The other
        // switches below behave the same way.
        shutoffSwitch.setChecked(setting.value.equals(StatusDecoder.fridgeEnable));

        // Do clock
        IntSetting clockSetting;
        clockSetting = (IntSetting) StatusDecoder.decodeByType("0x0006", moduleClock);

        // A decoded clock value of 2 hides the clock row; any other value is used as an index into
        // oven_setting_clocks.
        if (clockSetting.value == 0x02) {

            clockLayout.setVisibility(View.GONE);
        } else {

            // Show current clock value
            clockLayout.setVisibility(View.VISIBLE);
            String[] array = getResources().getStringArray(R.array.oven_setting_clocks);
            clockText.setText(array[clockSetting.value]);
        }

        // Do time tone
        SensorSetting toneSetting;
        toneSetting = (SensorSetting) StatusDecoder.decodeByType("0x5001", moduleTimeTone);

        // Uses the same fallback as showTimeTonePicker: out-of-range values display the first
        // tone.
        if (toneSetting.value < getResources().getStringArray(R.array.oven_time_tones).length) {
            String[] array = getResources().getStringArray(R.array.oven_time_tones);
            timeToneText.setText(array[toneSetting.value]);
        } else {
            String[] array = getResources().getStringArray(R.array.oven_time_tones);
            timeToneText.setText(array[0]);
        }

        // Do tone volume
        IntStatus volumeSetting = (IntStatus) StatusDecoder.decodeByType("0x000a", moduleToneVolume);
        // Uses the same inverted mapping as showToneVolumePicker, so the label shown here matches
        // the item preselected in that dialog.
        int volume = getResources().getStringArray(R.array.sound_levels).length - 1 - volumeSetting.value;
        String[] array = getResources().getStringArray(R.array.sound_levels);
        toneVolumeText.setText(array[volume]);

        // Do sabbath
        com.ge.cafe.appliance.typed.StringSetting s = (com.ge.cafe.appliance.typed.StringSetting)
                StatusDecoder.decodeByType("0x0009", moduleSabbath);
        sabbathSwitch.setChecked(s.value.equals(StatusDecoder.fridgeEnable));

        // Do light bar
        if (flags.flag3) {

            // Show light bar switch
            lightBarLayout.setVisibility(View.VISIBLE);
            NameSetting lightSetting = (NameSetting) StatusDecoder.decodeByType("0x5002", moduleLightBar);
            lightBarSwitch.setChecked(lightSetting.value.equals(StatusDecoder.fridgeEnable));
        } else {

            // Hide light bar switch
            lightBarLayout.setVisibility(View.GONE);
        }

        // Do auto conversion
        CodeSetting c = (CodeSetting) StatusDecoder.decodeByType("0x5003", moduleAutoConversion);
        autoConversionSwitch.setChecked(c.value.equals(StatusDecoder.fridgeEnable));
        // Cleared before the adjust text is set, since that row has no change listener.
        updatingUi = false;

        // Do temp adjust
        if (flags.flag4) {

            // Get upper adjust
            String dataUpper = registry.getAttribute(jid, "0x5106");

            // Get lower adjust
            String dataLower = registry.getAttribute(jid, "0x5206");

            // Set UI
            RackSetting high = (RackSetting) StatusDecoder.decodeByType("0x5106", dataUpper);
            RackSetting low = (RackSetting) StatusDecoder.decodeByType("0x5206", dataLower);

            String result = (String.format("Upper: %+03d\nLower: %+03d", high.value, low.value));
            adjustText.setText(result);
        } else {

            // Get upper adjust
            String dataUpper = registry.getAttribute(jid, "0x5106");

            // Set UI
            RackSetting high = (RackSetting) StatusDecoder.decodeByType("0x5106", dataUpper);
            String result = (String.format("%+03d", high.value));
            adjustText.setText(result);
        }
    }

    /**
     * The XMPP listener is added in onResume and removed in onPause; keep the two paired.
     */
    @Override
    public void onResume() {

        super.onResume();

        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {

        super.onPause();

        XmppManager.getInstance().removeListener(xmppListener);
    }

    /**
     * Kept in a field so the same instance is added in onResume and removed in onPause.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {

            // Only responses whose URI contains "cache", or whose method is publish, and whose jid
            // matches the intent extra trigger a refresh; all others are ignored.
            if (xmppDataResponse.getUri().contains("cache") ||
                    xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
                if (getActivity().getIntent().getStringExtra("SelectedJid").equals(xmppDataResponse.getJid())) {

                    refreshVisibility();
                }
            }
        }
    };
}
