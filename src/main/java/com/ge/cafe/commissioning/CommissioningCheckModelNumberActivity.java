/*
 * Commissioning step where the user enters an appliance model number. Butter Knife binds the field
 * and the button and routes text changes and clicks to the annotated methods. The button is
 * enabled only for alphanumeric text. Next shows a wait dialog and queries the model information.
 * A valid result saves the number, stores it as a length-prefixed hex attribute "0x0001" and
 * records the returned capabilities. After one second the activity navigates on and finishes. An
 * invalid result or an error shows a popup or another screen, and every path dismisses the dialog.
 * An XMPP listener is added in onCreate and removed in onDestroy.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.MainThreadUtil;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;

import rx.Observer;

/**
 * Display the page for Check Model Number.
 */
public class CommissioningCheckModelNumberActivity extends Activity {

    @BindView(R.id.commissioning_check_model_number_edit_text)
    EditText modelNumberEditText;
    @BindView(R.id.commissioning_check_model_number_next_button)
    Button nextButton;

    @OnTextChanged(R.id.commissioning_check_model_number_edit_text)
    void onChangedModelNumber(Editable s) {
        String modelNumberStr = s.toString();
        // Needs at least one character, all ASCII letters or digits: "AB12" enables the button,
        // while "AB-12", "AB 12" or an empty field disables it.
        nextButton.setEnabled(modelNumberStr.matches("[A-Za-z0-9]+"));
    }

    @OnClick(R.id.commissioning_check_model_number_next_button)
    void onClickNextButton() {
        //hide keyboard
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(modelNumberEditText.getWindowToken(), 0);

        // The dialog is created on the first tap and reused on later taps.
        if (progressDialog == null) {
            progressDialog = new ActivityDialog(this, getString(R.string.popup_please_wait), getString(R.string.popup_checking_model_number_content));
        }

        progressDialog.show();
        // The dialog is shown before the lookup starts; every result path in checkModelNumber
        // dismisses it.
        checkModelNumber();
    }

    /**
     * selectedJid chooses which appliance's registry entries are read and updated; sourceActivity
     * decides where navigateAfterCheck goes.
     */
    private String selectedJid = "";
    private String sourceActivity = "";
    private ActivityDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_check_model_number);

        // Bind Butter Knife
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // The launch intent must carry an extras bundle; a missing "SourceActivity" leaves
        // sourceActivity null, and navigateAfterCheck handles that case.
        selectedJid = extras.getString("SelectedJid");
        sourceActivity = extras.getString("SourceActivity");

        modelNumberEditText.setSingleLine();

        // Only allow upper case letters
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        // setFilters replaces any filters already on the field, so AllCaps is the only one.
        modelNumberEditText.setFilters(filterArray);

        // Stays disabled until onChangedModelNumber sees valid text.
        nextButton.setEnabled(false);

        // For type code "06" the help image becomes the dishwasher model number picture; every
        // other type keeps the image from the layout.
        if (ApplianceRegistry.getInstance().getTypeCode(selectedJid).equals("06")) {
            ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
            imageView1.setImageResource(R.drawable.dishwasher_model_number);
        }

        // Set up XMPP Listener
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Presence is set only when a connection already exists; otherwise nothing is sent.
        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().setPresence("available");
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate, so the manager does not keep calling back into a
        // destroyed activity.
        XmppManager.getInstance().removeListener(xmppListener);
        super.onDestroy();
    }

    public void showOopsPopup() {
        LinkifyDialog dialog = new LinkifyDialog(CommissioningCheckModelNumberActivity.this, R.string.popup_modelNumberOops, R.string.popup_modelNumberOops_contents, R.string.popup_button_OK, null);
        dialog.show();
    }

    private void navigateAfterCheck() {

        // Launch the Destination Activity passed as a string
        if (sourceActivity != null && (sourceActivity.equals("DashboardActivity") || sourceActivity.equals("NavigationDrawerFragment"))) {
            // Must be a fully qualified class name for Class.forName. If the lookup or the start
            // throws, the exception is caught and no activity is started.
            String className = getIntent().getExtras().getString("DestinationActivity");

            try {
                Class<?> destinationActivity = Class.forName(className);
                Intent intent = new Intent(this, destinationActivity);

                intent.putExtra("SelectedJid", getIntent().getExtras().getString("SelectedJid"));
                intent.putExtra("SelectedPresence", getIntent().getExtras().getString("SelectedPresence"));
                // Theme and color fall back to AppTheme and colorPrimary when the extras lack
                // them.
                intent.putExtra("SelectedTheme", getIntent().getIntExtra("SelectedTheme", R.style.AppTheme));
                intent.putExtra("SelectedColor", getIntent().getIntExtra("SelectedColor", R.color.colorPrimary));
                // Reads the DRS feature from the registry, which setFeatures has just filled from
                // the model information.
                intent.putExtra("drsStatus", ApplianceRegistry.getInstance().getFeature(selectedJid, "DRS"));

                startActivity(intent);
            }
            catch (Exception ex) {
            }
        }
        else {
            // Otherwise show the connected screen
            Intent intent = new Intent(this, CommissioningConnectedActivity.class);

            // Clear the back stack so "back" does not return to this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
        }
    }

    private void checkModelNumber() {
        // Final, so the anonymous observer can use it after this method returns.
        final String modelNumber = modelNumberEditText.getText().toString();

        ModelInfoRepository.fetchModelInformation(modelNumber, new Observer<ModelInformation>() {
            @Override
            public void onNext(ModelInformation modelInformation) {
                boolean checkResult = modelInformation.valid;

                if (checkResult) {
                    // The number is hex-encoded, then length-prefixed, and stored as appliance
                    // attribute "0x0001"; UnitConverter defines the exact encoding.
                    String modelNumberHex = UnitConverter.toHexString(modelNumber);
                    String modelNumberHexLengthPrefixed = UnitConverter.toLengthPrefixedHex(modelNumberHex);

                    ModelInfoRepository.saveModelNumber(selectedJid, modelNumber);
                    ApplianceRegistry.getInstance().setApplianceAttribute(
                            selectedJid,
                            "0x0001",
                            modelNumberHexLengthPrefixed
                    );
                    ApplianceRegistry.getInstance().setFeatures(selectedJid, modelInformation.capabilities);

                    // After a one-second delay, the runnable navigates first, then finishes this
                    // activity, then closes the wait dialog, which stays visible during the delay.
                    MainThreadUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateAfterCheck();

                            // Don't go back to this activity if user presses "back" button!
                            CommissioningCheckModelNumberActivity.this.finish();

                            if(progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 1000);
                } else {
                    //Check model failed
                    //Display the popup
                    showOopsPopup();
                    // Clearing the field fires onChangedModelNumber with empty text, which fails
                    // the pattern and disables the button again.
                    modelNumberEditText.setText("");
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                int statusCode = HttpManager.getInstance().getStatusCode(e);
                Intent intent;
                // 401 opens the welcome screen, 1000 opens the invalid certificate screen, and any
                // other code shows the same popup as showOopsPopup.
                switch (statusCode) {
                    case 401:
                        intent = new Intent(CommissioningCheckModelNumberActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                        break;

                    case 1000:
                        intent = new Intent(CommissioningCheckModelNumberActivity.this, InvalidCertificateActivity.class);
                        startActivity(intent);
                        break;

                    default:
                        LinkifyDialog dialog = new LinkifyDialog(CommissioningCheckModelNumberActivity.this, R.string.popup_modelNumberOops, R.string.popup_modelNumberOops_contents, R.string.popup_button_OK, null);
                        dialog.show();
                        break;
                }

                // Runs after every branch, so the wait dialog closes whether the user is sent
                // elsewhere or shown a popup.
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse response) {
            String payloadJid = response.getJid();
            String uri = response.getUri();
            String erd = response.getErdValue();
            String method = response.getMethod();
        }

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> response) {
        }

        @Override
        public void onError(XmppError error) {
        }
    };
}
