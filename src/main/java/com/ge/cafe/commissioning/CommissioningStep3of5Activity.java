/*
 * Drives the step that reaches the module. The commissioning service connector reports Wi-Fi state
 * and request progress through the listener callbacks below. onConnectionChanged turns Next on or
 * off and records the module SSID prefix. Next sends the stored module password and starts
 * commissioning. Networks collect in homeNetworks, and onMacIdStored then opens the home network
 * list for request 1018. onError sends the user either to the password entry or to the error step.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.hood.CommissioningListener;
import com.ge.cafe.commissioning.hood.CommissioningServiceConnector;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.systemUtility.DataManager;

import java.util.ArrayList;

/**
 * Step 3 of 5 of the step-by-step flow: the phone joins the Wi-Fi of the appliance's module
 * (GE_MODULE_ or GE_OVEN_), then the module's version, networks and MAC are read through the
 * commissioning service, as the pager flow's start page does. Next is enabled only while the
 * phone is on the module's Wi-Fi. With the MAC stored, the home network list opens; a module that
 * refuses the password leads back to the password entry.
 */
public class CommissioningStep3of5Activity extends Activity implements CommissioningListener {

    /**
     * Prefix of the module SSID the phone joined ("GE_OVEN_" or "GE_MODULE_"); the connecting
     * screen words its texts by it.
     */
    public static String statusMessage = "";

    private CommissioningServiceConnector controller;
    /**
     * Holds the networks from the latest onNetworksReceived, replaced whole each time. This list
     * is handed to the network list screen in onMacIdStored.
     */
    private final ArrayList<WifiNetworkInfo> homeNetworks = new ArrayList<>();
    /**
     * Created on the first onRequestStarted and reused by later requests. onMacIdStored and
     * onError dismiss it.
     */
    private ActivityDialog waitDialog = null;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_ge_network);
        ActivityHelper.applyForwardTransition(this);

        ((TextView) findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning3of5_Title);
        ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_c5_oven);
        ((TextView) findViewById(R.id.comissiongeconnectcontent)).setText(R.string.commissioning3of5_Content);

        nextButton = (Button) findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.Next);
        // Stays disabled until onConnectionChanged reports that the phone is on the module's
        // Wi-Fi.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password saved under ACMPWD by the password entry is set as pending before
                // beginCommissioning starts the module requests.
                controller.setPendingPassword(DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD"));
                controller.beginCommissioning();
            }
        });

        findViewById(R.id.textshowmehow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommissioningStep3of5Activity.this, CommissioningFridgeCE5ShowMeHowActivity.class);
                ApplianceType appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
                // With no saved appliance, the productType extra is left out.
                if (appliance != null) {
                    intent.putExtra("productType", appliance.toString());
                }
                startActivity(intent);
            }
        });

        controller = new CommissioningServiceConnector(this);
        controller.setListener(this);
        controller.resetReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the Wi-Fi state every time the screen returns, for example after the user joins
        // the module's network elsewhere, so Next matches the current connection.
        controller.refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.stopMonitoring();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1018 is the request code for both the network list and the error step. Result 48 is
        // handed on to this step's own caller, and this step then finishes.
        if (requestCode == 1018 && resultCode == 48) {
            setResult(48);
            finish();
        } else {
            // Result 24 (retry) and the rest leave this step showing, ready for Next again.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.applyBackwardTransition(this);
    }

    @Override
    public void onRequestStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built lazily and then reused, so repeated requests show the same dialog instead
                // of stacking new ones.
                if (waitDialog == null) {
                    waitDialog = new ActivityDialog(CommissioningStep3of5Activity.this, getString(R.string.popup_please_wait),
                            getString(R.string.popup_waiting_content_communicate_with_appliance));
                }
                waitDialog.show();
            }
        });
    }

    @Override
    public void onNetworksReceived(ArrayList<WifiNetworkInfo> networks) {
        // Filled under the list's own lock, since the other callbacks here move their work to the
        // UI thread with runOnUiThread and this one does not.
        synchronized (homeNetworks) {
            homeNetworks.clear();
            homeNetworks.addAll(networks);
        }
    }

    @Override
    public void onMacIdStored() {
        // The service is stopped as soon as the MAC is stored. The network list opens afterwards,
        // on the UI thread.
        controller.stopCommissioningService();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog.dismiss();
                Intent intent = new Intent(CommissioningStep3of5Activity.this, CommissioningStepHomeNetworkList.class);
                intent.putExtra("homeNetworks", homeNetworks);
                // Started for result 1018, so the list's outcome comes back through
                // onActivityResult.
                startActivityForResult(intent, 1018);
            }
        });
    }

    @Override
    public void onError(String message) {
        controller.stopCommissioningService();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog.dismiss();
                // The match is by substring: any message containing 900, such as "error 900", is
                // treated as a refused password.
                if (message.contains("900")) {
                    // Not authorized: the module refused the password, which is asked for again.
                    Intent intent = new Intent(CommissioningStep3of5Activity.this, CommissioningStepAcmPasswordInputActivity.class);
                    intent.putExtra("wrongPassword", true);
                    // CLEAR_TOP removes this step and everything else above an existing password
                    // entry in the back stack, so the flow resumes from there.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // Started for result so that the error step's Retry finishes it and returns
                    // here, rather than opening another module step.
                    startActivityForResult(new Intent(CommissioningStep3of5Activity.this, CommissioningStep4of5ErrorActivity.class), 1018);
                }
            }
        });
    }

    @Override
    public void onConnectionChanged(String ssid, boolean connectedToModule) {
        if (connectedToModule) {
            // For example, "GE_OVEN_1234" gives "GE_OVEN_", and any other module SSID gives
            // "GE_MODULE_". A disconnect keeps the last value.
            statusMessage = ssid.startsWith("GE_OVEN_") ? "GE_OVEN_" : "GE_MODULE_";
        }
        nextButton.setEnabled(connectedToModule);
    }
}
