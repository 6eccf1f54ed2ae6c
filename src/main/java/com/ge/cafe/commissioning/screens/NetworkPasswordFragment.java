/*
 * Collects the Wi-Fi passphrase for commissioning and hands it to the host activity. The Next
 * button stays disabled until the input meets the length rule in updateButtonState, which runs
 * once when the view is built and again after every edit. Pressing Next stores the typed text with
 * setPassphrase and then asks the host to advance. Tapping the layout around the field or its hint
 * label focuses the field and requests the soft keyboard. onCreateView relies on host being set in
 * onAttach, because updateButtonState reads the security mode.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class NetworkPasswordFragment extends ScreenTrackingFragment {
    /**
     * Set from the activity in onAttach and cleared in onDetach; it stays null when the activity
     * is not a CommissioningHost.
     */
    private CommissioningHost host;
    private Button nextButton;
    private EditText passwordInput;
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout
		View view = inflater.inflate(R.layout.activity_commissioning_home_network_password, container, false);

		// Set description
		TextView title = (TextView) view.findViewById(R.id.commissioning_text_title);
		title.setText(R.string.commissioning_captouch_step3_title);

		TextView content = (TextView) view.findViewById(R.id.commissioning_text_content);
		content.setText(R.string.commissioning_captouch_step3_network_password_content);
        
		// UI components
		passwordInput = (EditText) view.findViewById(R.id.commissioning_ap_password_input);
        nextButton = (Button) view.findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.commissioning5of5_Button);
        // Initial state follows the same length rule that is re-checked after every text change.
        updateButtonState();
        
        nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host receives the passphrase before it is asked to move on, so the following
				// step can use it.
				String password = passwordInput.getText().toString();
				if (password == null) password = "";
				host.setPassphrase(password);
				
				host.goToNextStep();
			}
        });
        
		// Re-running the rule after every edit keeps the button in step with the text, including
		// deletions that drop it back under four characters.
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {
				updateButtonState();
			}
		});
		
		// One listener serves both the layout around the field and the hint label, so a tap on
		// either reaches the field.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Show keyboard
				passwordInput.requestFocus();
				FragmentActivity activity = getActivity();
				getContext();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The field is focused first because showSoftInput acts on the focused view;
				// SHOW_IMPLICIT makes this a soft request rather than a forced one.
				imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
			}
		};
		LinearLayout input = (LinearLayout) view.findViewById(R.id.commissioning_ap_password_layout);
		input.setOnClickListener(clickListener);
		TextView hint = (TextView) view.findViewById(R.id.commissioning_text_ap_password);
		hint.setOnClickListener(clickListener);
		
		return view;
	}
    
	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		try {
			host = (CommissioningHost) getActivity();
		} catch (ClassCastException ex) {
			// Host activity does not implement CommissioningHost
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		host = null;
	}

	// Enables the Next button once the password is long enough; at least four characters unless the security mode is "Disabled" (open)
	private void updateButtonState() {
		// Example: in a secured mode "abc" (3 chars) keeps Next off and "abcd" (4) enables it. In
		// "Disabled" (open) mode an empty field passes.
		int minimumLength = 0;
		// Only the exact string "Disabled" lifts the minimum; every other mode value requires four
		// characters.
		if (!host.getSecurityMode().equals("Disabled")) minimumLength = 4;
		String password = passwordInput != null ? passwordInput.getText().toString() : "";
		if (password.length() < minimumLength)
			nextButton.setEnabled(false);
		else
			nextButton.setEnabled(true);
	}

}
