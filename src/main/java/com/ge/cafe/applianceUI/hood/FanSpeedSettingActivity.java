/*
 * Lets the user choose a hood fan speed from the speeds the caller marks as available, and returns
 * the chosen speed's index formatted with the hex_format_1byte string. onCreate reads a boolean
 * availability array and the current speed index from the intent. It fills the picker with only
 * the available labels and keeps speedValues in the same order, so a picker position maps to a
 * formatted index. A scroll listener shows the boost description when the settled choice is the
 * last speed of the full list, and the Set button returns the choice and finishes.
 */
package com.ge.cafe.applianceUI.hood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;
import com.ge.cafe.utility.ResourceImageGetter;
import com.ge.commonframework.appliance.ApplianceRegistry;

import java.util.ArrayList;

public class FanSpeedSettingActivity extends AppCompatActivity {
    @BindView(R.id.app_bar)
    Toolbar toolbar;
    @BindView(R.id.speed_picker)
    StyledNumberPicker speedPicker;
	@BindView(R.id.boost_description)
	TextView boostDescriptionView;
    @BindColor(R.color.colorOvensPrimary)
    int themeColor;
    /**
     * The full label list from resources, indexed by speed number whether or not that speed is
     * available.
     */
    private String[] speedLabels = null;
    /**
     * One formatted speed index per available speed, in picker order.
     */
    private ArrayList<String> speedValues = new ArrayList<>();

	@OnClick(R.id.speed_set_button)
	void onClickSetButton() {
		// The picker value is a position among available speeds; with availability {true, false,
		// true, true}, positions 0, 1 and 2 map to indexes 0, 2 and 3.
		String speed = speedValues.get(speedPicker.getValue());
		Intent data = new Intent();
		data.putExtra("fanSpeed", speed);
		// The result extra "fanSpeed" is a String, while the incoming extra of the same name is
		// read as an int.
		setResult(RESULT_OK, data);
		finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hood_fan_speed);
        ButterKnife.bind(this);
		TextView nicknameText = (TextView) findViewById(R.id.nick_name_label);
		nicknameText.setText(R.string.label_fan);
		toolbar.setNavigationIcon(R.drawable.appliance_menu_back);
        setSupportActionBar(toolbar);
        // setTitle is overridden to write into nick_name_label, so the appliance's nickname
        // replaces the label_fan text set above.
        setTitle(ApplianceRegistry.getInstance().getApplianceType(getIntent().getStringExtra("SelectedJid")));
	    Spanned msg = Html.fromHtml(getString(R.string.description_boost), new ResourceImageGetter(this, R.dimen.description_text_size), null);
	    boostDescriptionView.setText(msg);

        // generate fan speed static label array
		boolean[] avail = getIntent().getBooleanArrayExtra("fanSpeedAvailability");
        speedLabels = getResources().getStringArray(R.array.fan_speed_set);
        ArrayList<String> availSpeedLabels = new ArrayList<>();
	    // The loop runs over the availability array's length and uses i as the index into
	    // speedLabels.
	    for(int i = 0; i< avail.length; i++) {
		    if (avail[i]) {
			    String value = getString(R.string.hex_format_1byte, i);
			    speedValues.add(value);
			    availSpeedLabels.add(speedLabels[i]);
		    }
	    }
	    speedPicker.setMinValue(0);
	    speedPicker.setMaxValue(availSpeedLabels.size() - 1);
        speedPicker.setDisplayedValues(availSpeedLabels.toArray(new String[0]));
        speedPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
	            // Visibility changes only once scrolling settles, not during a fling.
	            if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
		            // Boost is the last speed of the full list, whatever its place among the
		            // available ones.
		            if (speedValues.get(speedPicker.getValue()).equals(getString(R.string.hex_format_1byte, speedLabels.length - 1))) {
			            boostDescriptionView.setVisibility(View.VISIBLE);
		            } else {
			            boostDescriptionView.setVisibility(View.INVISIBLE);
		            }
	            }
            }
        });
	    // The caller gives an index into the full speed list; the picker counts available speeds only.
	    int currentSpeed = getIntent().getIntExtra("fanSpeed", 0);
	    // indexOf returns -1 when the current speed is not among the available ones.
	    speedPicker.setValue(speedValues.indexOf(getString(R.string.hex_format_1byte, currentSpeed)));
		// Hidden at the start whatever the initial choice, because the listener fires only after a
		// scroll; opening on boost keeps the text hidden until the user scrolls.
		boostDescriptionView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView nicknameText = (TextView) findViewById(R.id.nick_name_label);
        nicknameText.setText(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back, so the activity finishes without calling setResult.
        onBackPressed();
        return true;
    }

}
