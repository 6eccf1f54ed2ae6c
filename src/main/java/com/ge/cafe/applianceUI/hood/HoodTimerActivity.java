package com.ge.cafe.applianceUI.hood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;
import com.ge.commonframework.appliance.ApplianceRegistry;

/**
 * Lets the user set the hood timer in minutes and seconds. It receives the remaining seconds as the
 * "timer" extra (-1 for no timer) and returns the choice the same way with RESULT_OK; -1 clears the
 * timer.
 */
public class HoodTimerActivity extends AppCompatActivity {
    @BindView(R.id.app_bar)
    Toolbar toolbar;
    @BindView(R.id.timer_minute_picker)
    StyledNumberPicker minutePicker;
    @BindView(R.id.timer_second_picker)
    StyledNumberPicker secondPicker;

    @OnClick(R.id.timer_set_button)
    void onClickSetButton() {
        // A zero time sets no timer.
        int timer = minutePicker.getValue() * 60 + secondPicker.getValue();
        returnTimer(timer > 0 ? timer : -1);
    }

    @OnClick(R.id.timer_clear_button)
    void onClickClearButton() {
        returnTimer(-1);
    }

    private void returnTimer(int timer) {
        Intent data = new Intent();
        data.putExtra("timer", timer);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hood_timer);
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.appliance_menu_back);
        setSupportActionBar(toolbar);
        // setTitle is overridden to write into nick_name_label.
        setTitle(ApplianceRegistry.getInstance().getApplianceType(getIntent().getStringExtra("SelectedJid")));

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        // -1 (no timer) and 0 (running at 0:00) both start the pickers at zero.
        int timer = getIntent().getIntExtra("timer", -1);
        if (timer > 0) {
            minutePicker.setValue(timer / 60);
            secondPicker.setValue(timer % 60);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView nicknameText = (TextView) findViewById(R.id.nick_name_label);
        nicknameText.setText(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back. No result is set, so the caller receives RESULT_CANCELED.
        onBackPressed();
        return true;
    }
}
