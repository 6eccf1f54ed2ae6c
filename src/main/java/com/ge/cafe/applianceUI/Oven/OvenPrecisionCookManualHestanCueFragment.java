/*
 * Manual precision-cook screen. A scrolling value picker chooses a temperature, which is shown as
 * text and passed to a child fragment that lists matching recipes, and the start button sends the
 * displayed number to the oven. onAttach sets the delegate, the jid and the PrecisionCookStarter.
 * onCreateView then binds the views, runs setupViews in a fixed order and adds the child fragment.
 * In Celsius mode, snapped picker values are translated through temperatureMap for display. The
 * edit icon opens the edit screen preset with the displayed number.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.Oven.OvenPrecisionCookRecipeListFragment.UiDelegate;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.utility.control.scrollview.ScrollingValuePickerForHestanCue;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

public class OvenPrecisionCookManualHestanCueFragment extends ScreenTrackingFragment {
	protected UiDelegate uiDelegate;

	@BindView(R.id.scrollViewArea)
	RelativeLayout scrollViewArea;

	@BindView(R.id.myScrollingValuePicker)
	ScrollingValuePickerForHestanCue scrollingValuePicker;

	@BindView(R.id.backgroundImageScroll)
	ImageView backgroundImageScroll;

	@BindView(R.id.horizontalScroll1)
	HorizontalScrollView horizontalScroll1;

	@BindView(R.id.btn_start)
	Button btn_start;

	@BindView(R.id.idTemperatureUnit)
	TextView idTemperatureUnit;

	@BindView(R.id.imageEdit)
	ImageView imageEdit;

	/**
	 * Created in onCreateView and called by the picker listener on each snap; that call sits
	 * inside a try that swallows any exception.
	 */
	private OvenPrecisionCookManualHestanCueChildFragment childFragment;

	@BindView(R.id.child_recipe_fragment_container)
	FrameLayout recipeFrameLayout;

	@BindView(R.id.scrollview1)
	ScrollView scrollview1;

	@BindView(R.id.temperatureDisplayText)
	TextView temperatureDisplayText;

	private Unbinder unbinder = null;
	private String tag = this.getClass().toString();

	private String jid = "";

	private PrecisionCookStarter cookingController;

	/**
	 * Set by loadUnit from attribute 0x0007; it chooses the unit label, the picker configuration
	 * and the converter flag used at start.
	 */
	private boolean fahrenheit = true;

	/**
	 * Keys are picker values and values are the Celsius figures shown. The map is filled before
	 * setupPicker, so it exists before the listener can fire.
	 */
	private SparseIntArray temperatureMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the temperature back from the displayed text, so in Celsius mode it is the mapped
	 * Celsius figure that goes through toFahrenheitIfNeeded.
	 */
	@OnClick(R.id.btn_start)
	public void onClickStart() {
		ClosedLoopDeviceInfo info = uiDelegate.getCookState();
		if (info != null) {
			// the device accepts settings once its state reaches 2
			if (info.size >= 2) {
				int temperatureF = Integer.parseInt( temperatureDisplayText.getText().toString());
				temperatureF= UnitConverter.toFahrenheitIfNeeded( fahrenheit , temperatureF);
				cookingController.startCooking(temperatureF, info.cookMode);
			} else {
				uiDelegate.showNotReady();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateLayout(inflater, container);
		// setupViews uses the bound views and the jid, so it must follow inflateLayout and relies
		// on onAttach having run.
		setupViews();

		childFragment = new OvenPrecisionCookManualHestanCueChildFragment();

		// replace puts the recipe list into the container, and commit schedules the transaction
		// rather than running it immediately.
		getChildFragmentManager().beginTransaction().replace(R.id.child_recipe_fragment_container , childFragment).commit();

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

	/**
	 * Binding the fields is a side effect of this method; an override must keep it, because
	 * setupViews and the click handlers use those fields.
	 */
	protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_oven_precision_cooking_manual_hestan_cue, container, false);
	    unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	/**
	 * Order matters: loadUnit sets fahrenheit before the picker is configured and the label is
	 * written, and the map is built before the picker listener is installed.
	 */
	protected void setupViews(){
		loadUnit();
		setupTemperatureMap();
		setupPicker();
		setupScrollArea();
		updateTitleAndUnit();
	}

	private void loadUnit(){
		fahrenheit = ApplianceRegistry.getInstance().getAttribute( jid  , "0x0007").equals("00");
	}

	private void updateTitleAndUnit(){
		uiDelegate.setTitle( getString(R.string.precision_cooking_manual_control));
		idTemperatureUnit.setText( fahrenheit ? R.string.tempUnitF : R.string.tempUnitC);
	}

	/**
	 * getRealSize is tried first, and getSize is used if that method is missing at runtime. Only
	 * the width is used, to size the background image.
	 */
	private void setupScrollArea(){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		try{
			display.getRealSize(screenSize);
		}catch(NoSuchMethodError e){
			display.getSize(screenSize);
		}
		int screenWidth = screenSize.x;
		int screenHeigh = screenSize.y;
		scrollview1.setHorizontalScrollBarEnabled(true);
		ViewGroup.LayoutParams layoutParams = backgroundImageScroll.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives a 2160-pixel-wide background.
		layoutParams.width = 2* screenWidth;
	}

	private void setupPicker(){
		scrollingValuePicker.configure(fahrenheit);

		scrollingValuePicker.setListener(new ScrollingValuePickerForHestanCue.ValueListener(){
			@Override
			public void onValueChanged(int v) {
				try{
					// Uses the picker value as the horizontal pixel offset; any failure while
					// scrolling is swallowed.
					horizontalScroll1.smoothScrollTo(v, 0);
				}catch(Exception e){}
			}

			@Override
			public void onValueSnapped(int v, boolean isF) {
				try {
					// In Fahrenheit the value is shown as is; otherwise it is looked up in the
					// map, so 350 shows 177. A key that is not in the map shows 0, the
					// SparseIntArray default.
					temperatureDisplayText.setText((isF ? v : temperatureMap.get(v)) + "");
					// The child receives the raw picker value, not the displayed Celsius figure.
					childFragment.showRecipesForTemperature( v );
				} catch (Exception e) {}
			}
		});

	}

	@OnClick(R.id.imageEdit)
	public void onEditStart() {
		OvenPrecisionCookManualHestanCueEditFragment editFrag = new OvenPrecisionCookManualHestanCueEditFragment();
		// The edit screen receives the number exactly as displayed, which is in the current unit.
		editFrag.setTemperature( Integer.parseInt( temperatureDisplayText.getText().toString()) );
		uiDelegate.pushFragment( editFrag );
	}

	// Fahrenheit picker values mapped to their Celsius display values
	private void setupTemperatureMap(){
		temperatureMap = new SparseIntArray();
		// append is used because keys are added in ascending order, which SparseIntArray can store
		// at the end without re-sorting.
		temperatureMap.append( 250 , 121 );
		temperatureMap.append( 300 , 149 );
		temperatureMap.append( 325 , 163 );
		temperatureMap.append( 350 , 177 );
		temperatureMap.append( 375 , 191 );
		temperatureMap.append( 400 , 204 );
		temperatureMap.append( 425 , 218 );
		temperatureMap.append( 450 , 232 );
	}
}
