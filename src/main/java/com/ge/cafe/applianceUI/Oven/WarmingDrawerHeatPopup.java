/*
 * Lets the user pick a warming-drawer heat level and writes it to attribute 0x5009 of the
 * appliance whose JID arrives in the intent extra SelectedJid. onCreate applies the theme from the
 * intent and wires the back arrow and the save button, and initPicker seeds the picker from the
 * decoded current setting. Save returns RESULT_OK, while the back arrow and the close menu item
 * return RESULT_CANCELED.
 */
package com.ge.cafe.applianceUI.Oven;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.OvenDrawerSetting;
import com.ge.commonframework.appliance.ApplianceRegistry;

public class WarmingDrawerHeatPopup extends android.support.v7.app.AppCompatActivity {

    private NumberPicker heatPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = getIntent().getIntExtra("SelectedTheme", R.style.ovenTheme);
        // setTheme must come before setContentView so the inflated layout uses the chosen theme.
        setTheme(theme);
        setContentView(R.layout.dialog_warming_drawer_heat_popup);

        Toolbar tb = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        heatPicker = (NumberPicker)findViewById(R.id.picker_heat);
        tb.setNavigationIcon(R.drawable.appliance_menu_back);

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String jid = getIntent().getStringExtra("SelectedJid");
                // The picker index is sent as two decimal digits, so 3 becomes "03".
                String heatLevel = String.format("%02d", heatPicker.getValue());
                ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x5009", heatLevel);

                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

        initPicker();
    }

    private void initPicker() {
        String jid = getIntent().getStringExtra("SelectedJid");
        OvenDrawerSetting drawerSetting = (OvenDrawerSetting)
                (StatusDecoder.decode(jid, "0x5009"));

        heatPicker.setMinValue(0);
        // The maximum is set before setDisplayedValues because NumberPicker needs the displayed
        // array to cover the whole min-to-max range; index i shows entry i.
        heatPicker.setMaxValue(getResources().getStringArray(R.array.warming_drawer_heat).length - 1);
        heatPicker.setDisplayedValues(getResources().getStringArray(R.array.warming_drawer_heat));
        // With wrapping off, setValue clamps a decoded value outside 0 to length-1 into range.
        heatPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's text field from taking focus and opening
        // the keyboard.
        heatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        heatPicker.setValue(drawerSetting.value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_warming_drawer_heat_popup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close) {
            // Unlike the back arrow, this result carries no intent data, and the call still falls
            // through to the superclass.
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
