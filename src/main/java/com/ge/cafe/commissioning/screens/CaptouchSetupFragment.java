package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

/*
 * Fragment that implements functionality from the captouch setup step of the captouch commissioning workflow.
 */
public class CaptouchSetupFragment extends ScreenTrackingFragment {

    /**
     * Set by onAttach from the host activity. The Next click calls goToNextStep() on it and assumes it is
     * set.
     */
    private CommissioningHost flowCallback;

    /**
     * Builds the setup screen: title, image cc1, content text with an inline wifi icon, and a Next
     * button that advances the flow without passing data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View currentView = inflater.inflate(R.layout.activity_commissioning, container, false);

        ((TextView) currentView.findViewById(R.id.commissioning_text_title)).setText(R.string.commissioning_captouch_setup_appliance_title);

        ((ImageView) currentView.findViewById(R.id.commissioning_circle_image)).setImageBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioning_cc1));

        TextView tvContent = (TextView) currentView.findViewById(R.id.commissioning_text_content);
        LinearLayout llWelcome = (LinearLayout) currentView.findViewById(R.id.commissionwelcome);
        Button nextButton = (Button)currentView.findViewById(R.id.commissioning_button_next);

        String content = getResources().getString(R.string.commissioning_captouch_setup_appliance_content);
        SpannableString sContent = new SpannableString(content);

        // the '@' in the content is replaced by the wifi icon
        Drawable d = getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        // The icon is drawn square, using the width dimension for both sides.
        d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        // The content string must contain '@'. Otherwise idx is -1 and setSpan throws on the
        // negative start. Only the first '@' is replaced.
        int idx = content.indexOf('@');
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // The span covers exactly the one '@' character, from idx to idx + 1.
        sContent.setSpan(span, idx, idx + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(sContent);
        tvContent.setGravity(Gravity.START);

        nextButton.setText(R.string.Next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                flowCallback.goToNextStep();
            }
        });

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
