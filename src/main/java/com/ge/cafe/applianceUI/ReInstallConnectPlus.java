package com.ge.cafe.applianceUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHaveAcmActivity;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;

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

        // Commissioning's first step reads the appliance type stored by the select screen; with
        // none stored (the dashboard clears it), Next goes to that screen first.
        if (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()) == null) {
            findViewById(R.id.commissioning_button_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ReInstallConnectPlus.this, CommissioningSelectApplianceActivity.class));
                }
            });
        }
    }
}
