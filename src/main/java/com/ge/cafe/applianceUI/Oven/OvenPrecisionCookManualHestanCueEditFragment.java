/*
 * Screen for typing an exact oven temperature and starting a precision cook with it. onAttach
 * takes the hosting activity as the UiDelegate, reads the selected jid from its intent and builds
 * the PrecisionCookStarter. onCreateView then shows the preset temperature and reads the unit from
 * attribute 0x0007 of that jid, so it depends on onAttach having run. Pressing start checks the
 * cook state and the range, converts the typed value, and hands it to the starter with the current
 * cook mode. The soft keyboard is hidden on done, pause and view destruction.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.Oven.OvenPrecisionCookRecipeListFragment.UiDelegate;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

public class OvenPrecisionCookManualHestanCueEditFragment extends ScreenTrackingFragment {
	/**
	 * The hosting activity, set in onAttach; it supplies the cook state, the range dialog and the
	 * not-ready message.
	 */
	protected UiDelegate uiDelegate;

	@BindView(R.id.temperatureText)
	EditText temperatureText;

	@BindView(R.id.idTemperatureUnit)
	TextView idTemperatureUnit;

	private Unbinder unbinder = null;
	private String tag = this.getClass().toString();

	private String jid = "";

	private PrecisionCookStarter cookingController;

	/**
	 * Inclusive bounds used by isTemperatureValid; the Fahrenheit or Celsius pair is chosen by
	 * fahrenheit.
	 */
	private final int minTempF=100;
	private final int maxTempF=500;
	private final int minTempC=38;
	private final int maxTempC=260;
	private int temperature=100;
	/**
	 * Decides which bounds apply, which unit label is shown, and what flag goes to the converter
	 * before starting.
	 */
	private boolean fahrenheit=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oven_precision_cooking_manual_hestan_cue_edit, container, false);
	    unbinder = ButterKnife.bind(this, view);

		// setTemperature must have been called before the view is created for a preset to appear
		// here; otherwise the default 100 is shown.
		temperatureText.setText("" + temperature );

		// Attribute value "00" selects Fahrenheit; any other value selects the Celsius bounds and
		// label.
		fahrenheit = ApplianceRegistry.getInstance().getAttribute(jid , "0x0007").equals("00");
		idTemperatureUnit.setText( fahrenheit ? R.string.tempUnitF : R.string.tempUnitC);

	    return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!( context instanceof UiDelegate)) {
			throw new IllegalStateException("Activity must implement UiDelegate !");
		}
		uiDelegate = (UiDelegate) context;

		// Read before the starter is built, because the starter is given this jid.
		jid = getActivity().getIntent().getStringExtra("SelectedJid");

		cookingController = new PrecisionCookStarter(getActivity(), uiDelegate, jid);
	}

	@Override
	public void onPause() {
		hideKeyboard();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
		}
		hideKeyboard();
	}

	/**
	 * Checks isAcceptingText first because toggleSoftInput toggles rather than only hiding, so it
	 * is called only while an input is active.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
		}
	}

	/**
	 * Capture when the user presses done on the keyboard and dismiss the keyboard.
	 * @param v The calling view, unused.
	 * @param actionId The action performed by the keyboard, only capture the DONE action.
	 * @return Silence notifier, always false.
	 */
	@OnEditorAction(R.id.temperatureText)
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			hideKeyboard();
		}
		// Returning false leaves the action unconsumed, so the editor's own handling still runs
		// after the keyboard is hidden.
		return false;
	}

	/**
	 * Only affects the display if called before onCreateView; the manual fragment does this right
	 * after constructing the edit screen.
	 */
	public void setTemperature(int t){
		temperature = t;
	}

	@OnClick(R.id.btn_start)
	public void onClickStart() {
		// With no cook state the click ends without any message.
		ClosedLoopDeviceInfo info = uiDelegate.getCookState();
		if (info != null) {
			// the device accepts settings once its state reaches 2
			if (info.size >= 2) {
				if( isTemperatureValid() ) {
					// This parse cannot fail, because isTemperatureValid has just parsed the same
					// text.
					int temperatureF = Integer.parseInt( temperatureText.getText().toString());
					temperatureF= UnitConverter.toFahrenheitIfNeeded( fahrenheit , temperatureF);
					// The unit flag and value go to toFahrenheitIfNeeded, and the result is what
					// the starter receives along with the device's cook mode.
					cookingController.startCooking(temperatureF, info.cookMode);

				}else {
					uiDelegate.showTemperatureRangeDialog( fahrenheit );
				}
			} else {
				uiDelegate.showNotReady();
			}
		}
	}

	/**
	 * Inclusive check: in Fahrenheit 100 and 500 pass and 501 fails, and in Celsius 38 to 260
	 * pass. Empty or non-numeric text makes parseInt throw, which is caught and counted as
	 * invalid, so the range dialog is shown.
	 */
	private boolean isTemperatureValid(){
		try {
			int temp = Integer.parseInt(temperatureText.getText().toString());
			int minTemp = fahrenheit ? minTempF : minTempC;
			int maxTemp = fahrenheit ? maxTempF : maxTempC;
			if( minTemp <= temp && temp <= maxTemp){
				return true;
			}
		}catch(Exception e){}

		return false;
	}
}
