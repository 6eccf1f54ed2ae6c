/*
 * Quick-start screen that picks a temperature and an optional cook time, then either starts
 * precision cooking or opens the save-favorite screen with the same choices. onAttach sets the
 * delegate, the jid and the PrecisionCookStarter. onCreateView binds the views and fills the
 * pickers, and onDetach drops the delegate and the starter. Temperatures are held as display
 * strings in the unit read from attribute 0x0007 and are converted with the Fahrenheit flag only
 * when cooking starts.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;
import com.ge.cafe.ViewUtility.StyledTextView;
import com.ge.cafe.applianceUI.Oven.OvenPrecisionCookRecipeListFragment.UiDelegate;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;

public class OvenPrecisionCookQuickStartFragment extends ScreenTrackingFragment {
	protected UiDelegate uiDelegate;

	@BindView(R.id.tempUnit)
	StyledTextView tempUnit;

	@BindView(R.id.picker_hour)
	StyledNumberPicker pickerHour;

	@BindView(R.id.picker_min)
	StyledNumberPicker pickerMin;

	@BindView(R.id.temperature_picker)
	StyledNumberPicker temperaturePicker;

	@BindView(R.id.cook_time_switch)
	Switch cookTimeSwitch;

	private Unbinder unbinder = null;

	private String jid = "";

    private PrecisionCookStarter cookingController;

    /**
     * One string per whole degree from min to max, indexed by the temperature picker's value.
     */
    private String[] temperatureOptions;

    /**
     * Raw value of attribute 0x0007; "01" is treated as Celsius.
     */
    protected String unit = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflateLayout(inflater, container);
	    setupPickers();
	    return view;
	}

	protected void setupPickers() {
		    // For getting Temperature Unit
		unit = ApplianceRegistry.getInstance().getAttribute(jid , "0x0007");

		// The bounds and default start as the Fahrenheit values 80, 200 and 140, and each is
		// passed through toCelsiusIfUnit together with the unit.
		int min = com.ge.commonframework.systemUtility.UnitConverter.toCelsiusIfUnit(unit, 80);
		int max = com.ge.commonframework.systemUtility.UnitConverter.toCelsiusIfUnit(unit, 200);
		int defaultVal = com.ge.commonframework.systemUtility.UnitConverter.toCelsiusIfUnit(unit, 140);

		// The label is changed only for Celsius; otherwise the layout's own text stays.
		if(unit.equals("01")) {
			tempUnit.setText(" °C");
		}

		// Example in Fahrenheit: 80 to 200 gives 121 entries, and 140 lands at index 60.
		int numberOfValues = max - min +1;
		temperatureOptions = new String[numberOfValues];
		int defaultIndex = 0;
		for(int i=0;i<numberOfValues;i++){
			// If no entry matches the default, index 0 stays selected.
			if(min == defaultVal){
				defaultIndex = i;
			}
			temperatureOptions[i] = String.valueOf(min);
			min = min + 1;
		}
		temperaturePicker.setMinValue(0);
		temperaturePicker.setMaxValue(temperatureOptions.length-1);
		temperaturePicker.setDisplayedValues(temperatureOptions);
		temperaturePicker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard.
		temperaturePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		temperaturePicker.setValue( defaultIndex );

		pickerHour.setMinValue(0);
		pickerHour.setMaxValue(72);
		pickerHour.setWrapSelectorWheel(false);
		pickerHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		pickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// At 0 hours the minutes start at 1, so a timed cook can't total zero minutes.
				// NumberPicker raises the current minute value when it falls below the new
				// minimum.
				if (newVal == 0){
					pickerMin.setMinValue(1);
				}else {
					pickerMin.setMinValue(0);
				}
			}
		});


		pickerMin.setMinValue(0);
		pickerMin.setMaxValue(59);
		pickerMin.setWrapSelectorWheel(false);
		pickerMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		pickerMin.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Zero-pads the minutes, so 5 is shown as "05".
				return String.format("%02d", value);
			}
		});


		// Starts at 1 hour 0 minutes. setValue does not fire the change listener, and minute 0 is
		// allowed at 1 hour anyway.
		pickerHour.setValue(1);
		pickerMin.setValue(0);

		// Unchecking disables both time pickers, and getCookTimeMinutes then ignores their values.
		cookTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pickerHour.setEnabled(isChecked);
				pickerMin.setEnabled(isChecked);
			}
		});
	}

	protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
	    View view = inflater.inflate(R.layout.fragment_oven_precision_cooking_quick_start, container, false);
	    unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!( context instanceof UiDelegate)) {
			throw new IllegalStateException("Activity must implement UiDelegate !");
		}
		uiDelegate = (UiDelegate) context;

		jid = getActivity().getIntent().getStringExtra("SelectedJid");

		cookingController = new PrecisionCookStarter(getActivity(), uiDelegate, jid);
	}

	@Override
	public void onDetach(){
		super.onDetach();
		// Cleared so the fragment no longer holds the activity or the starter after detaching.
		uiDelegate = null;
		cookingController = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	@OnClick(R.id.favorite)
	public void onFavoriteClicked() {
		// getValue is an index into temperatureOptions, and that index is what the favorite screen
		// receives.
		int temperature = temperaturePicker.getValue();
		uiDelegate.pushFragment(OvenPrecisionCookSaveFavoriteFragment.newInstanceForPickers(temperature, pickerHour.getValue(), pickerMin.getValue()));
	}

	@OnClick(R.id.btn_start)
	@Optional
	public void onStartCookClicked() {
		int temperatureF = getSelectedTemperature();
		int cookTimeM = getCookTimeMinutes();
			// A cook time of -1 means no time was set.
			cookingController.startCooking(temperatureF, cookTimeM);
	}

	protected int getCookTimeMinutes() {
		// Example: 2 hours 15 minutes gives 135, while an unchecked switch gives -1 whatever the
		// pickers show.
		return cookTimeSwitch.isChecked() ? pickerHour.getValue() * 60 + pickerMin.getValue() : - 1;
	}

	protected int getSelectedTemperature() {
		// Stays -1 if the index falls outside the options.
		int tempF = -1;
		int temperatureIndex = temperaturePicker.getValue();
		if (temperatureOptions.length > temperatureIndex) {
			tempF = Integer.valueOf(temperatureOptions[temperatureIndex]);
			// Any unit other than "01" passes true as the Fahrenheit flag to the converter.
			tempF = com.ge.commonframework.systemUtility.UnitConverter.toFahrenheitIfNeeded(!unit.equals("01"), tempF);
		}
		return tempF;
	}
}
