/*
 * Shows the third guide of step 1 and collects an eight-letter access point password, which Next
 * passes to the host through setApplianceAddress before advancing. Input filters upper-case the
 * text and cap it at eight characters. A TextWatcher then revalidates on each change, colouring
 * the text red and disabling Next until the value is exactly eight allowed letters. Tapping the
 * password row or its label focuses the field and shows the keyboard, and the Done key hides it
 * again.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

import java.util.regex.Pattern;

/*
 * Fragment that shows the third guide of step 1 of the captouch commissioning workflow,
 * where the access point password is entered.
 */
public class PasswordFragment extends ScreenTrackingFragment {

    /**
     * The host activity. The Next click calls it without a null check, so the fragment must be
     * attached to a CommissioningHost while it is shown.
     */
    private CommissioningHost flowCallback;
    private EditText passwordInput;
    /**
     * Only upper-case consonants match, so vowels and digits fail. Lower case never reaches the
     * check because of the AllCaps filter.
     */
    private final String passwordPattern = "^[BCDFGHJKLMNPQRSTVWXYZ]+$";
    /**
     * Both the LengthFilter cap and the exact-length test in validatePassword use this value, so a
     * valid password has exactly eight characters.
     */
    private final int maxPasswordLength = 8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View currentView = inflater.inflate(R.layout.activity_commissioning_with_password, container, false);

        ((TextView) currentView.findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning_captouch_step1_title);

        ((ImageView) currentView.findViewById(R.id.commissioning_circle_image)).setImageBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioning_cc4));

        TextView tvContent = (TextView) currentView.findViewById(R.id.commissioning_text_content);
        tvContent.setText(R.string.commissioning_captouch_step1_guide3_content);

        Button nextButton = (Button)currentView.findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.Next);
        // Starts disabled; only validatePassword enables it.
        nextButton.setEnabled(false);

        passwordInput = (EditText) currentView.findViewById(R.id.commissioning_ap_password_input);

        // AllCaps upper-cases text as it is entered, and LengthFilter drops anything past eight
        // characters. Validation then only has to reject vowels, non-letters and short input.
        passwordInput.setFilters(new InputFilter[]
                {
                        new InputFilter.AllCaps(),
                        new InputFilter.LengthFilter(maxPasswordLength)
                });

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String password = passwordInput.getText().toString();
                if (password == null) password = "";

                // Only the access point password goes to the host, and it is set before goToNextStep() so
                // the following step can read it.
                flowCallback.setApplianceAddress(password);
                flowCallback.goToNextStep();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Validation runs here and again in afterTextChanged on the same full text, so
                // both calls give the same result.
                validatePassword(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                validatePassword(s.toString());
            }

            private void validatePassword(String password)
            {
                // Example: BCDFGHJK matches and has length 8, so it turns black and Next is
                // enabled. BCDFGHJ fails the length test and BCDFGHJA fails the pattern, so both
                // show red with Next disabled. An empty string fails because of the +.
                boolean passwordValid = Pattern.compile(passwordPattern).matcher(password).matches();
                boolean passwordValidLength = password.length() == maxPasswordLength;

                if (passwordValid && passwordValidLength) {
                    passwordInput.setTextColor(Color.BLACK);
                    nextButton.setEnabled(true);
                } else {
                    passwordInput.setTextColor(Color.RED);
                    nextButton.setEnabled(false);
                }
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action is handled: the keyboard is hidden, focus is cleared and
                // true consumes the event. Other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                    passwordInput.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // The password row and its label share this listener, so tapping either one moves focus to
        // the input and asks for the keyboard without forcing it.
        View.OnClickListener focusPasswordListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                passwordInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
            }
        };

        LinearLayout llPassword = (LinearLayout) currentView.findViewById(R.id.commissioning_ap_password_layout);
        llPassword.setOnClickListener(focusPasswordListener);

        TextView tvPassword = (TextView) currentView.findViewById(R.id.commissioning_text_ap_password);
        tvPassword.setOnClickListener(focusPasswordListener);

        return currentView;
    }

    /*
     * When the fragment is first attached to its containing activity, keep the activity as the
     * CommissioningHost that takes the flow callbacks. If the activity is not a CommissioningHost,
     * flowCallback stays unset.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try{
            this.flowCallback = (CommissioningHost) getActivity();
        } catch(ClassCastException cce) {
        }
    }

    /*
     * Clears the reference to the CommissioningHost object
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        this.flowCallback = null;
    }
}
