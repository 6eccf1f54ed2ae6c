/*
 * Shows an error screen that the back button does not close. When launched with the
 * BadPaddingException extra, it swaps in the bad-padding message and reveals a choice to close the
 * screen or to sign in again. Signing in again clears the "save" preferences, resets
 * SplashActivity.badPaddingException and opens WelcomeActivity.
 */
package com.ge.cafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.cafe.ViewUtility.TextStyler;

public class InvalidCertificateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_certificate);

        TextStyler.applyStyle(this, getWindow().getDecorView().getRootView());

        Intent intent = getIntent();
        // Without the extra, as the certificate paths in SplashActivity launch it, the layout's
        // own text and visibility stay as inflated.
        Boolean isBadPact = intent.getBooleanExtra("BadPaddingException", false);

        if (isBadPact) {
            showCertificateError();
        }
    }

    /**
     * super is not called, so back does not finish this activity; only finish() from a button
     * does.
     */
    @Override
    public void onBackPressed() {
    }

    public void showCertificateError() {
        TextView textView = (TextView) findViewById(R.id.InvalidCertificateContent);
        textView.setText(getString(R.string.error_seed_bad_padding_exception));

        LinearLayout layoutResignIn = (LinearLayout) findViewById(R.id.layoutResignIn);
        layoutResignIn.setVisibility(View.VISIBLE);

        Button buttonCloseApp = (Button) findViewById(R.id.buttonCloseApp);
        buttonCloseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonReSignin = (Button) findViewById(R.id.buttonReSignin);
        buttonReSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the "save" preferences and the static flag before opening
                // WelcomeActivity keeps a later SplashActivity in this process from routing back
                // here.
                SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("save", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();

                SplashActivity.badPaddingException = false;

                Intent intent = new Intent(InvalidCertificateActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
