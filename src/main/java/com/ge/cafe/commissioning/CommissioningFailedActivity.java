/*
 * Shows a fixed failure message in the bundled Proxima Nova font, the commissioning text colour
 * and a size of 19. It turns web URLs and phone numbers in that message into tappable links. Back
 * presses are swallowed, so the user cannot return to the previous screen from here.
 */
package com.ge.cafe.commissioning;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityHelper;

public class CommissioningFailedActivity extends Activity {

    private TextView contentView;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_failed);
        // Applied right after the layout is set, so the entry animation runs for this screen.
        ActivityHelper.applyForwardTransition(this);

        String content = getResources().getString(R.string.commissioningfailed_Contents);
        contentView = (TextView) findViewById(R.id.commissioningFailedContent);
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/Proxima-Nova-Regular.otf" );
        contentView.setTypeface(font);
        contentView.setTextColor(getResources().getColor(R.color.commissioning_contenttext_color));
        // The single-argument setTextSize takes scaled pixels, so 19 follows the user's font-size
        // setting.
        contentView.setTextSize(19);
        contentView.setText(content);
        // Runs after setText because Linkify scans the text already in the view; text set
        // afterwards would have no links.
        Linkify.addLinks(contentView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
    }

}
