package com.ge.cafe.applianceUI;

import android.os.Bundle;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHaveAcmActivity;

/**
 * Reinstall the Wi-Fi module, then commission: the have-module commissioning screen, titled by the
 * optional "Title" extra.
 */
public class ReInstallConnectPlus extends CommissioningHaveAcmActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("Title");
        if (title != null) {
            ((TextView) findViewById(R.id.commissioning_text_title)).setText(title);
        }
    }
}
