/*
 * Screen where the user types a model number and checks it with the server before continuing. The
 * check button depends on two flags: a text watcher keeps hasInput current and a broadcast
 * receiver keeps isNetworkAvailable current, and both feed updateButtonState. The mode read from
 * the launch extras picks the behaviour. In "buyACM" mode a tappable help icon is added to the
 * description, and every valid or invalid result opens the result screen. In "withPopup" mode the
 * invalid-number popup shows on open and again after an invalid result. The receiver is registered
 * in onCreate and onResume and unregistered in onPause.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.systemUtility.NetworkUtils;

import rx.Observer;

public class CommissioningBuyAcmModelCheckActivity extends Activity {
    private EditText modelNumberEditText;
    private TextView titleText, descriptionText;
    private Button checkButton;

    /**
     * True once the field holds at least one character; only emptiness is tested, so a field of
     * spaces also counts.
     */
    private boolean hasInput = false;
    /**
     * Compared only against "buyACM" and "withPopup"; any other value gets neither the help icon
     * nor the opening popup, and back presses are ignored.
     */
    private String mode = "";

    private NetworkStateReceiver networkReceiver;
    /**
     * Starts false, so the button stays disabled until a broadcast reports Wi-Fi or mobile data.
     */
    private boolean isNetworkAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_buy_acm_model_check);
        ActivityHelper.applyForwardTransition(this);
        networkReceiver = new NetworkStateReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(networkReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        Bundle extras = getIntent().getExtras();
        mode = extras.getString("");

        titleText = (TextView) findViewById(R.id.commissioning_modelcheck_title);

        modelNumberEditText = (EditText) findViewById(R.id.commissioning_modelcheck_edit);
        InputFilter[] filterArray = new InputFilter[1];
        // AllCaps upper-cases typed letters, so the text sent for checking is upper case.
        filterArray[0] = new InputFilter.AllCaps();
        modelNumberEditText.setFilters(filterArray);
        modelNumberEditText.setSingleLine();
        modelNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button state follows the field as the user types
                // or deletes.
                hasInput = !s.toString().isEmpty();
                updateButtonState();
            }
        });

        checkButton = (Button) findViewById(R.id.commissioning_modelcheck_button);
        // Starts disabled; only updateButtonState turns it on, once both flags are true.
        checkButton.setEnabled(false);
        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard before the lookup starts.
                imm.hideSoftInputFromWindow(modelNumberEditText.getWindowToken(), 0);

                String modelNumberStr = modelNumberEditText.getText().toString();
                // The text is sent as typed, with no trimming or format check.
                checkModelNumber(modelNumberStr);
            }
        });

        //Set the Spannable text

        if (mode.equals("buyACM")) {
            descriptionText = (TextView) findViewById(R.id.commissioning_modelcheck_text);

            String textToSpan = descriptionText.getText().toString();
            SpannableString spannableString = new SpannableString(textToSpan);
            Drawable buttonImage = (Drawable) getResources().getDrawable(R.drawable.img_commissioningimages_help48);
            // Both sides use the width dimension, so the icon is drawn square.
            buttonImage.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
            // The icon covers only the second-to-last character. For example, a 30-character text
            // gives start 28 and end 29. The text needs at least two characters, or the start
            // index is negative and setSpan throws.
            int buttonPosStart = textToSpan.length() - 2;
            int buttonPosEnd = textToSpan.length() - 1;

            ImageSpan imageSpan = new ImageSpan(buttonImage, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, buttonPosStart, buttonPosEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Placed on the same one-character range as the image, so tapping the icon opens the
            // model number help dialog.
            ClickableSpan cs = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //Display the Popup window
                    LinkifyDialog dialog = new LinkifyDialog(CommissioningBuyAcmModelCheckActivity.this, R.string.popup_modelNumber, R.string.popup_modelNumber_contents, R.string.popup_button_OK, null);
                    dialog.show();
                }

                @Override
                public void updateDrawState(TextPaint _textPaint) {
                    super.updateDrawState(_textPaint);
                    // Turns off the underline that a ClickableSpan draws by default, so the icon
                    // looks like an image and not a link.
                    _textPaint.setUnderlineText(false);
                }
            };
            spannableString.setSpan(cs, buttonPosStart, buttonPosEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            descriptionText.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());


        } else if (mode.equals("withPopup")) {
            //Display the popup
            showOopsPopup();
        }
    }

    public void showOopsPopup() {
        LinkifyDialog dialog = new LinkifyDialog(CommissioningBuyAcmModelCheckActivity.this, R.string.popup_modelNumberOops, R.string.popup_modelNumberOops_contents, R.string.popup_button_OK, null);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Only in buyACM mode does back leave the screen, with the backward transition; in every
        // other mode the press is swallowed.
        if (mode.equals("buyACM")) {
            super.onBackPressed();
            ActivityHelper.applyBackwardTransition(this);
        }
    }

    public void updateButtonState() {
        // Called from both the text watcher and the network receiver; the button is enabled only
        // when both conditions hold at the same time.
        checkButton.setEnabled(isNetworkAvailable && hasInput);
    }

    @Override
    public void onPause() {
        // Unregistered here and registered again in onResume, so no network broadcasts arrive
        // while the screen is paused.
        unregisterReceiver(networkReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(networkReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        super.onResume();
    }

    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The description must exactly match one of two texts. Any other text, including one
            // for no connection, marks the network as unavailable and disables the button.
            String networkStatus = NetworkUtils.getConnectionDescription(context);
            if (networkStatus.equals("Wifi enabled") || networkStatus.equals("Mobile data enabled")) {
                isNetworkAvailable = true;
                updateButtonState();
            } else {
                isNetworkAvailable = false;
                updateButtonState();
            }
        }
    }

    public void checkModelNumber(String modelNumber) {
        // The repository reports back through the Observer: onNext receives the parsed model
        // information, and onError receives any failure.
        ModelInfoRepository.fetchModelInformation(modelNumber, new Observer<ModelInformation>() {
            @Override
            public void onNext(ModelInformation modelInformation) {
                boolean checkResult = modelInformation.valid;

                // Outcomes: valid in buyACM mode opens the result screen with true; valid in any
                // other mode does nothing; invalid in buyACM mode opens the result screen with
                // false; invalid in any other mode shows the invalid-number popup.
                if (checkResult) {
                    if (mode.equals("buyACM")) {
                        // navigate to the results page
                        Intent intent = new Intent(CommissioningBuyAcmModelCheckActivity.this, CommissioningModelCheckResultActivity.class);
                        // The "check_result" extra carries the boolean outcome to the result
                        // screen.
                        intent.putExtra("check_result", checkResult);
                        startActivity(intent);
                    }
                } else {
                    //Check model failed
                    //Display the popup
                    if (mode.equals("buyACM")) {
                        // navigate to the results page
                        Intent intent = new Intent(CommissioningBuyAcmModelCheckActivity.this, CommissioningModelCheckResultActivity.class);
                        intent.putExtra("check_result", checkResult);
                        startActivity(intent);
                    } else {
                        showOopsPopup();
                    }
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                int statusCode = HttpManager.getInstance().getStatusCode(e);
                // As on the model check screen: 401 returns to the welcome screen, 1000 opens the
                // invalid certificate screen, and any other code shows the invalid model popup.
                if (statusCode == 401) {
                    startActivity(new Intent(CommissioningBuyAcmModelCheckActivity.this, WelcomeActivity.class));
                } else if (statusCode == 1000) {
                    startActivity(new Intent(CommissioningBuyAcmModelCheckActivity.this, InvalidCertificateActivity.class));
                } else {
                    showOopsPopup();
                }
            }
        });
    }
}
