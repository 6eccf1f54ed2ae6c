/*
 * Shows the outcome of a model check taken from the boolean "check_result" extra. When the check
 * failed, the title, text and link switch to the "no" strings; otherwise the layout's own text
 * stays. The link opens one of two URL string resources in a viewing app, chosen by the same flag.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;

public class CommissioningModelCheckResultActivity extends Activity {

	private TextView titleView;
	private TextView linkView;
	private TextView textView;

	/**
	 * Read once in onCreate. The link's click listener consults it later to pick the URL, so both
	 * the text and the link target follow the same result.
	 */
	private boolean checkPassed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commissioning_model_check_result);

		ActivityHelper.applyForwardTransition(this);

		checkPassed = getIntent().getExtras().getBoolean("check_result");

		titleView = (TextView) findViewById(R.id.commissioning_modelcheck_result_title);
		linkView = (TextView) findViewById(R.id.commissioning_modelcheck_result_link);
		textView = (TextView) findViewById(R.id.commissioning_modelcheck_result_text);

		if (!checkPassed){
			titleView.setText(R.string.commissioning_model_check_no_title);
			textView.setText(R.string.commissioning_model_check_no_text);
			linkView.setText(R.string.commissioning_model_check_no_link);
		}

		linkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				if(checkPassed)
					url = getString(R.string.url_connect_plus);
				else
					url = getString(R.string.url_ge_appliances);
				// ACTION_VIEW with the parsed URL lets the system choose an app, usually a
				// browser, to open the page.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed() has finished the activity, as the counterpart of the
		// forward transition set in onCreate.
		ActivityHelper.applyBackwardTransition(this);
	}
}
