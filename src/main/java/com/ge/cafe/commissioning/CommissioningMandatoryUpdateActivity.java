/*
 * Shows a blocking screen that the user cannot leave with Back, with web addresses and phone
 * numbers in its text made tappable and an animation started. A Handler callback reschedules
 * itself every minute until onDestroy sets repeating. A receiver for "publishData" is registered
 * in onResume and removed in onPause and again in onDestroy. The null checks in those paths make
 * repeated or out-of-order calls harmless.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.ViewUtility.FrameAnimWelcome;

import java.util.Timer;

public class CommissioningMandatoryUpdateActivity extends Activity {
	private TextView contentText;
	public Timer timer;

	/**
	 * False while the screen is alive. The callback that is already queued when onDestroy sets
	 * this still runs once, then calls scheduleRefresh, which sees true and posts nothing more,
	 * ending the chain.
	 */
	public boolean repeating = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commissioning_mandatory_update);

		ActivityHelper.applyForwardTransition(this);

		contentText = (TextView) findViewById(R.id.commissioningMandatoryUpdatecontent);
		// Scans the current text, so it must run after the layout has set the content.
		Linkify.addLinks(contentText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

		FrameAnimWelcome animView  = (FrameAnimWelcome) findViewById(R.id.commissioning_mandatory_anim);
		animView.setAnimating(true);
		animView.startLineAnimation();

		scheduleRefresh();

	}

	/**
	 * The delay is 1 * 60 * 1000 = 60000 ms. new Handler() binds to the calling thread's looper,
	 * here the main thread, because the first call comes from onCreate.
	 */
	public void scheduleRefresh(){
		if (!repeating) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scheduleRefresh();
				}
			}, 1 * 60 * 1000);
		}
	}

	@Override
	public void onBackPressed() {
		//Do nothing, not allowed to press back button
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Set after super.onDestroy() so the pending refresh callback stops rescheduling.
		repeating = true;
		unregisterPublishReceiver();
		if(timer != null){ cancelTimer(); }
	}

	/**
	 * Dereferences timer without a check, so callers must first confirm it is non-null, as
	 * onDestroy does.
	 */
	public void cancelTimer(){
		timer.cancel();
		timer = null;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// PUBLISH DATA

	private BroadcastReceiver publishReceiver = null;

	private void registerPublishReceiver(){
		// Only one receiver is kept at a time. A second onResume without a matching onPause does
		// not register a duplicate.
		if(publishReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("publishData");

			publishReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("publishData")) {
						String data = intent.getStringExtra("Message");
					}
				}
			};

			this.registerReceiver(publishReceiver, filter);
		}
	}

	private void unregisterPublishReceiver(){
		// Lets onPause and onDestroy both call this: the second call finds null and does nothing,
		// instead of unregistering twice.
		if(publishReceiver != null) {
			this.unregisterReceiver(publishReceiver);
			publishReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		registerPublishReceiver();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterPublishReceiver();
		super.onPause();
	}

	// END PUBLISH DATA
}
