/*
 * Collects the home-network password. The connect button starts disabled and is enabled once the
 * typed text reaches the minimum length for the security type passed in. On connect, the text is
 * returned under "password" with RESULT_OK and the activity finishes; the list activity reads it
 * for request 1024. Tapping the field's layout or its label moves focus to the input and raises
 * the keyboard.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.ViewUtility.ActivityHelper;

public class CommissioningStepHomeNetworkPassword extends Activity {
    @BindView(R.id.commissioning_text_title)
    TextView titleView;
    @BindView(R.id.commissioning_text_content)
    TextView contentView;
    @BindView(R.id.commissioning_ap_password_input)
    EditText homePassword;
    @BindView(R.id.commissioning_button_next)
    Button connectButton;
    /**
     * Holds the "securityType" extra. Any value other than "Disabled" requires at least four
     * characters.
     */
    private String securityType = "";

    @OnClick(R.id.commissioning_button_next)
    void onClickConnectButton() {
        String password = homePassword.getText().toString();

        Intent intent = new Intent();

        intent.putExtra("password", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Example: for "WPA2", "abc" (length 3) leaves the button off and "abcd" (length 4) turns it
     * on. For "Disabled" the minimum is 0, so any text enables it, even after everything is
     * deleted.
     */
    @OnTextChanged(R.id.commissioning_ap_password_input)
    void checkPassword(Editable editable) {
        int len = 0;
        if(!securityType.equals("Disabled")) {
            len = 4;
        }
        connectButton.setEnabled((editable.length() >= len));
    }

    @OnClick({R.id.commissioning_ap_password_layout, R.id.commissioning_text_ap_password})
    void byPass() {
        homePassword.requestFocus();
        // SHOW_IMPLICIT asks for the keyboard as a hint rather than forcing it open.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(homePassword, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window, and so the typed password, out of screenshots and off
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_commissioning_home_network_password);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The list activity fills this extra with the security mode of the network that was
        // tapped.
        securityType = intent.getStringExtra("securityType");

        ActivityHelper.applyForwardTransition(this);
        ApplianceType type = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        switch (type) {
            case FridgeLCD:
            case OvenLCD:
            case Hood:
                titleView.setText(R.string.commissioningE3of3_Title);
                break;
            case FridgeConnectPlus:
            case Dishwasher:
            case Knob:
            case Touch:
            case Range:
                titleView.setText(R.string.commissioning5of5_Title);
                break;
            default:
                break;
        }
        contentView.setText(R.string.commissioning5of5_Contents);
        connectButton.setText(R.string.commissioning5of5_Button);
        // The button starts disabled even for an open network. checkPassword only runs when the
        // text changes, so the button stays off until the first edit.
        connectButton.setEnabled(false);
    }
}
