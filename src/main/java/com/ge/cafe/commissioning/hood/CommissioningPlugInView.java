/*
 * A plug-in instructions page with an image, a description and a Next button, and no Show Me How
 * link. initViews inflates the layout and binds its three views, and a Next click goes to
 * nextListener with this page. Unlike the other pages, setNextButtonEnable shows or hides the
 * button instead of enabling it.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.cafe.R;

public class CommissioningPlugInView extends CommissioningPageView {
    @BindView(R.id.commissioning_image_view)
    ImageView mainImageView;

    @BindView(R.id.description)
    TextView descriptionText;

    @BindView(R.id.next_button)
    Button nextButton;

    public CommissioningPlugInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initViews() {
        // This layout is not tagged here, so any tag it carries comes from outside this class.
        LayoutInflater.from(getContext()).inflate(R.layout.view_commissioning_plug_in_how, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setImageResourceId(int resourceId) {
        // The image is loaded with Glide into mainImageView.
        com.bumptech.glide.Glide.with(getContext()).load(resourceId).into(mainImageView);
    }

    @Override
    public void setDescription(int resourceId) {

        // The link movement method makes links in the description clickable; each overload sets it
        // before the text.
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionText.setText(resourceId);
    }

    @Override
    public void setDescription(String text) {
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionText.setText(text);
    }

    @Override
    public void setDescription(Spanned text) {
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionText.setText(text);
    }

    @Override
    public void setNextButtonText(int resourceId) {
        nextButton.setText(resourceId);
    }

    @Override
    public void setNextButtonText(String text) {
        nextButton.setText(text);
    }

    /**
     * This layout has no Show Me How link, so the call does nothing.
     */
    @Override
    public void setVisibleShowMeHow(boolean isVisible) { }

    @Override
    public void setNextButtonEnable(boolean isEnable) {
        // false hides the button with GONE, so the user cannot move on until it is called again
        // with true.
        if (isEnable)
            nextButton.setVisibility(View.VISIBLE);
        else
            nextButton.setVisibility(View.GONE);
    }

    @OnClick(R.id.next_button)
    public void next() {
        if (nextListener != null) {
            // Does nothing when no Next listener has been set.
            nextListener.onClickNextButton(CommissioningPlugInView.this);
        }
    }
}
