/*
 * Wraps a caller-supplied View in a non-cancelable MaterialDialog with no title and a window size
 * fixed in dp. The static bindButtons fills a layout holding three buttons and a body text, and
 * routes each button to one method of OvenMainFragment.DialogButtonListener. Because bindButtons
 * only needs the view, it can prepare the view before it is handed to the constructor.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.Oven.OvenMainFragment;

public class CustomViewDialog extends MaterialDialog {
    private String contextName = "";

    public CustomViewDialog(final Context context, final View v) {
        super(new MaterialDialog.Builder(context).customView(v, true)
                .callback((MaterialDialog.ButtonCallback)null)
                .cancelable(false));
        // By default set dialog size to 450X250 dp
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        // applyDimension converts dp to pixels with the display density: 450 dp at density 2.0
        // gives 900 pixels for the height, and 250 dp gives 500 pixels for the width.
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,450, context.getResources().getDisplayMetrics());
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,250, context.getResources().getDisplayMetrics());

        // The params object is the window's own attributes cast back to
        // WindowManager.LayoutParams; setLayout then applies the same width and height.
        getWindow().setAttributes((WindowManager.LayoutParams) params);
        getWindow().setLayout(params.width, params.height);

        this.getTitleView().setVisibility(View.GONE);
        contextName = context.getClass().getSimpleName();
    }

    public static View bindButtons(final View v, final String contents, final String btn1,
                                   final String btn2, final String btn3, final OvenMainFragment.DialogButtonListener listener) {
        final Button firstButton = (Button) v.findViewById(R.id.firstButton);
        final Button secondButton =  (Button) v.findViewById(R.id.secondButton);
        final Button thirdButton =  (Button) v.findViewById(R.id.thirdButton);
        final TextView contentBody = (TextView) v.findViewById(R.id.contentBody);

        // A null label hides its button with GONE, so it takes no space, while an empty string
        // keeps the button visible.
        firstButton.setVisibility((btn1 == null ? View.GONE : View.VISIBLE));

        secondButton.setVisibility((btn2 == null ? View.GONE : View.VISIBLE));

        thirdButton.setVisibility((btn3 == null ? View.GONE : View.VISIBLE));

        firstButton.setText(btn1);
        secondButton.setText(btn2);
        thirdButton.setText(btn3);
        contentBody.setText(contents);

        // Each button reports to its own listener method. The listener must be non-null once any
        // button is clicked.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onFirstButton();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onSecondButton();

            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onThirdButton();
            }
        });

        return v;
    }
}
