/*
 * Collects the module password. Input filters and a text watcher keep Next disabled until the
 * field holds an accepted password. Next then saves the password locally under ACMPWD and opens
 * the next step. When the activity is started with wrongPassword set to true, the guide text is
 * replaced by a not-accepted message. The window is marked secure.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.commonframework.systemUtility.DataManager;

/**
 * Module (ACM) password entry of the step-by-step flow, as PasswordFragment does it for the
 * cap-touch flow. The password is kept as "ACMPWD" for the module requests of the later steps;
 * Next leads to the step that joins the module's Wi-Fi.
 */
public class CommissioningStepAcmPasswordInputActivity extends Activity {

    /**
     * Only the listed uppercase consonants are accepted, exactly eight of them.
     */
    private final String passwordPattern = "^[BCDFGHJKLMNPQRSTVWXYZ]+$";
    /**
     * Both the LengthFilter cap and the enable check use this value, so the field can never exceed
     * it and Next needs it reached exactly.
     */
    private final int maxPasswordLength = 8;

    private EditText passwordInput;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // password is on screen.
        getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_commissioning_with_password);
        ActivityHelper.applyForwardTransition(this);

        ((TextView) findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning2of5_Title);
        ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_cc4);
        ((TextView) findViewById(R.id.commissioning_text_content)).setText(getIntent().getBooleanExtra("wrongPassword", false)
                ? R.string.commissioning_acm_password_not_accepted : R.string.commissioning_captouch_step1_guide3_content);

        nextButton = (Button) findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.Next);
        nextButton.setEnabled(false);

        passwordInput = (EditText) findViewById(R.id.commissioning_ap_password_input);
        // AllCaps uppercases typed letters before LengthFilter cuts input at eight characters, so
        // lowercase typing can still match the uppercase-only pattern.
        passwordInput.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(maxPasswordLength)
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                // Checked after every edit. "bcdfghjk" becomes "BCDFGHJK" and enables Next.
                // "BCDFGHJA" stays disabled because A is not in the pattern, and seven letters are
                // too few.
                nextButton.setEnabled(password.length() == maxPasswordLength && password.matches(passwordPattern));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the next step starts, because later steps read it back under the
                // same key, as CommissioningStep3of5Activity does when its Next is tapped.
                DataManager.StoreDataToLocal(getApplicationContext(), "ACMPWD", passwordInput.getText().toString());
                startActivity(new Intent(CommissioningStepAcmPasswordInputActivity.this, CommissioningStepGEnetwork.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The backward transition is applied after the finish, so leaving this step animates the
        // same way as the earlier steps.
        super.onBackPressed();
        ActivityHelper.applyBackwardTransition(this);
    }
}
