/*
 * A general pager page showing an image, a description, a Next button, an optional Show Me How
 * link and an optional flashing image. initViews inflates the layout, binds the views and attaches
 * the flash animation. Clicks on Next go to the base class's nextListener, and clicks on Show Me
 * How go to listener, each passing this page so the receiver can read its tag. Images are loaded
 * with Glide.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.cafe.R;

public class CommissioningCommonView extends CommissioningPageView {

    @BindView(R.id.commissioning_image_view)
    ImageView mainImageView;

    @BindView(R.id.description)
    TextView descriptionView;

    @BindView(R.id.next_button)
    Button nextButton;

    @BindView(R.id.show_me_how_button)
    TextView showMeHowButton;

    @BindView(R.id.commissioning_flashing_image)
    ImageView flashImage;

    /**
     * Implemented by CommissioningActivity, which branches on the tag of the page it is given.
     */
    protected interface ShowMeHowListener {
        void onShowMeHowClickListener(View v);
    }

    public ShowMeHowListener listener;
    /**
     * Set to true only by setFlashImageResourceId. setupFlashAnimation starts the animation only
     * if this is already true when it runs, and setting it later does not start the animation.
     */
    boolean flashEnabled = false;

    public CommissioningCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_commissioning_common, this);
        ButterKnife.bind(this);
        setupFlashAnimation(getContext());
    }

    @Override
    public void setImageResourceId(int resourceId) {
        com.bumptech.glide.Glide.with(getContext()).load(resourceId).into(mainImageView);
    }

    @Override
    public void setDescription(int resourceId) {

        // The link movement method makes links in the description clickable; each setDescription
        // overload sets it again before setting the text.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(resourceId);
    }

    @Override
    public void setDescription(Spanned text) {
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(text);
    }

    @Override
    public void setDescription(String text) {
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(text);
    }

    @Override
    public void setNextButtonText(int resourceId) {
        nextButton.setText(resourceId);
    }

    @Override
    public void setNextButtonText(String text) {
        nextButton.setText(text);
    }

    @Override
    public void setNextButtonEnable(boolean isEnable) {
        nextButton.setEnabled(isEnable);
        // Invalidates the button so its enabled or disabled look is redrawn at once.
        nextButton.invalidate();
    }

    @Override
    public void setVisibleShowMeHow(boolean isVisible) {
        // GONE also frees the link's space in the layout, unlike INVISIBLE.
        if (isVisible == true)
            showMeHowButton.setVisibility(View.VISIBLE);
        else
            showMeHowButton.setVisibility(View.GONE);
    }

    @OnClick(R.id.next_button)
    public void next() {
        if (nextListener != null) {
            // Does nothing when no Next listener has been set.
            nextListener.onClickNextButton(CommissioningCommonView.this);
        }
    }

    public void setShowMeHowListener(ShowMeHowListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.show_me_how_button)
    public void showMeHow() {
        if (listener != null) {
            listener.onShowMeHowClickListener(CommissioningCommonView.this);
        }
    }

    public void setShowMeHowText(Spanned text) {
        showMeHowButton.setText(text);
    }

    public void setShowMeHowText(String text) {
        showMeHowButton.setText(text);
    }

    //Animation for flashing image
    public Animation createFlashAnimation(Context c){
        Animation flashAnim = AnimationUtils.loadAnimation(c, R.anim.flashing_led);
        return flashAnim;
    }

    public void setupFlashAnimation(Context c){
        Animation flashAnim = createFlashAnimation(c);
        // setAnimation only attaches the animation; it runs only through startAnimation when
        // flashEnabled is true.
        flashImage.setAnimation(flashAnim);
        if(flashEnabled){
            flashImage.startAnimation(flashAnim);
        }
    }

    public void setFlashImageResourceId(int resourceId) {
        // Makes the flashing image visible and sets flashEnabled before loading the picture into
        // it.
        flashImage.setVisibility(View.VISIBLE);
        flashEnabled = true;
        com.bumptech.glide.Glide.with(getContext()).load(resourceId).into(flashImage);
    }
}
