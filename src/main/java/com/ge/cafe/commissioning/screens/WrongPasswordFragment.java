/*
 * Tells the user the Wi-Fi password was wrong and offers a Retry button that asks the host to go
 * to its next step. The '@' character in the content text is drawn as a help icon that also works
 * as a link, and tapping it opens a help dialog. The host is taken from the activity in onAttach
 * and cleared in onDetach.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class WrongPasswordFragment extends ScreenTrackingFragment {
    private CommissioningHost host;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout
		View view = inflater.inflate(R.layout.activity_commissioning, container, false);
		
		// Set title
		((TextView) view.findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning_captouch_wrong_password_title);

		// Set image
		ImageView image = (ImageView) view.findViewById(R.id.commissioning_circle_image);
		image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioning_cc7_1));

		// Replace the @ symbol in the content with a clickable help icon
		TextView content = (TextView) view.findViewById(R.id.commissioning_text_content);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan set
		// below.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		String txt = getResources().getString(R.string.commissioning_captouch_wrong_password_content);
		SpannableString txtLinkable = new SpannableString(txt);
		Drawable d = getResources().getDrawable(R.drawable.img_commissioningimages_help48);
		// The icon is square, because the same dimension is used for both width and height.
		d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
		// The content string must contain '@', since indexOf otherwise returns -1 and setSpan
		// rejects the negative range. Example: in "Tap @ for help" atSign is 4, and both spans
		// cover [4, 5).
		int atSign = txt.indexOf('@');
		// The image span draws the icon in place of the '@', aligned to the text baseline, and the
		// clickable span on the same one-character range turns that icon into the link.
		txtLinkable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), atSign, atSign + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtLinkable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Show the help dialog
				LinkifyDialog popup = new LinkifyDialog(getActivity(),
						R.string.commissioning_captouch_wrong_password_popup_title, R.string.commissioning_captouch_wrong_password_popup_content,
						R.string.popup_button_OK, null);
				popup.show();
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// ClickableSpan underlines its range by default; turning that off keeps a line
				// from being drawn under the icon.
				ds.setUnderlineText(false);
			}
		}, atSign, atSign + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		content.setText(txtLinkable);
		content.setGravity(Gravity.START);


		// Set button text and action
		Button nextButton = (Button) view.findViewById(R.id.commissioning_button_next);
		nextButton.setText(R.string.popup_button_Retry);
        nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry only asks the host to advance; which screen follows is up to the host.
				host.goToNextStep();
			}
        });
		
		return view;
	}
	
	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		try {
			// If the cast fails, the exception is swallowed and host stays null.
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

}
