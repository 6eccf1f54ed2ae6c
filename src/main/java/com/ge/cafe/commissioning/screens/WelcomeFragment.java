/*
 * First commissioning screen: it shows the welcome text and ring artwork and keeps Next disabled
 * while host.getApt() is empty. Every attach resets the host's setup. Each resume either enables
 * Next or, when nothing has been found, disables it and starts the host's network-type watch, and
 * each pause stops that watch. The host can also switch Next with setNextEnabled and raise or drop
 * a help dialog through showPopup and dismissPopup.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.FrameAnimWelcome;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class WelcomeFragment extends ScreenTrackingFragment {
    private CommissioningHost host;
    private Button nextButton;
    private LinkifyDialog popup;
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_commissioning_welcome2, container, false);
		TextView tvContent = (TextView) rootView.findViewById(R.id.comissionwelcomecontents);
		nextButton = (Button) rootView.findViewById(R.id.comissionwelcomebutton);
		tvContent.setText(R.string.commissioning_captouch_welcome_content);
		
		// Initially disabled
		setNextEnabled(false);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.goToNextStep();
			}
        });


		// Create popup in-case it's needed
		popup = new LinkifyDialog(getContext(),
				R.string.popup_modelNumberOops, R.string.popup_welcomeoops_contents,
				R.string.popup_button_OK, null);

		// Set ring backgrounds
        View anim1 = rootView.findViewById(R.id.imageView1);
        anim1.setBackgroundResource(R.drawable.img_welcomescreen_ring);
		View anim2 = rootView.findViewById(R.id.imageView2);
		anim2.setBackgroundResource(R.drawable.img_welcomescreen_ring);
        View anim3 = rootView.findViewById(R.id.imageView3);
        anim3.setBackgroundResource(R.drawable.img_welcomescreen_ring);

		FrameAnimWelcome fAnim = (FrameAnimWelcome) rootView.findViewById(R.id.comissionwelcomepage_anim);
		// The frame animation view starts in its non-animating state.
		fAnim.setAnimating(false);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		// The dialog is dismissed before the view is torn down, so it does not outlive the screen.
		dismissPopup();
        super.onDestroyView();
	}
	
	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		try {
			host = (CommissioningHost) getActivity();
			// The reset runs only when the cast succeeds; a ClassCastException skips it and leaves
			// host null.
			host.resetSetup();
		} catch (ClassCastException ex) {
			// Host activity does not implement CommissioningHost
		}
	}
	
	@Override
	public void onDetach() {
		host = null;
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Keep the next button disabled while no network has been found
		if (host.getApt().isEmpty()) {
			setNextEnabled(false);
			host.watchNetworkType();
		} else {
			setNextEnabled(true);
		}
	}

	@Override
	public void onPause() {
		// Stops the search that onResume() may have started before telling the host about the pause.
		host.stopNetworkTypeObserver();
		host.onWelcomeScreenPaused();
		super.onPause();
	}

	public void setNextEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void showPopup() {
		// The dialog is shown only when it is not already showing, so repeated calls do not stack
		// it.
		if (!popup.isShowing()) {
			popup.show();
		}
	}
	public void dismissPopup() {
		// Dropping the reference after dismissing makes a second call, such as the one from
		// onDestroyView, do nothing.
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

}
