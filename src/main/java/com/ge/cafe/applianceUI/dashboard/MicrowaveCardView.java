/*
 * Draws a microwave dashboard card using the improved layout, plus an add-30-seconds button. The
 * image is always the microwave drawable, whatever type code is passed. The theme drawable goes on
 * the nickname container rather than on the name text. When offline, the text area is hidden while
 * keeping its space, and the button is hidden as well. The button is shown again only through
 * setVisibilityForAdd30Seconds.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.cafe.R;

public class MicrowaveCardView extends ApplianceCardView {

    @BindView(R.id.thumbnail_icon)
    ImageView applianceImage;

    /**
     * Because this binding is required, the inflated layout must contain an add30Seconds button.
     */
    @BindView(R.id.add30Seconds)
    Button add30SecondsBtn;

    @BindView(R.id.nickName)
    TextView nickNameView;

    @BindView(R.id.textArea)
    LinearLayout textLayout;

    @BindView(R.id.field_0)
    TextView field0TextView;

    @BindView(R.id.field_1)
    TextView field1TextView;

    @BindView(R.id.field_2)
    TextView field2TextView;

    @BindView(R.id.field_3)
    TextView field3TextView;

    @BindView(R.id.tv_status)
    TextView isOnlineText;

    @BindColor(android.R.color.transparent)
    int transparent;

    public MicrowaveCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void applyAttributes(AttributeSet attrs) {
        // Reuses the improved card layout. Inflating must come before bind(), and bind() before
        // using transparent.
        LayoutInflater.from(getContext()).inflate(R.layout.view_card_improved, this);
        ButterKnife.bind(this);
        setBackgroundColor(transparent);
    }

    @Override
    public void setNickName(int nickNameResourceId) {
        super.setNickName(nickNameResourceId);
        nickNameView.setText(nickName);
    }

    @Override
    public void setNickName(String nickName) {
        super.setNickName(nickName);
        nickNameView.setText(nickName);
    }

    @Override
    public void setNickName(Spanned nickName) {
        super.setNickName(nickName);
        nickNameView.setText(nickName);
    }

    @Override
    public void setCardImage(int imageResourceId) {

    }

    @Override
    public void setApplianceImage(String deviceType) {
        // deviceType is ignored, so any code, including null, gives the microwave image.
        applianceImage.setImageResource(R.drawable.dashboard_microwave);
    }

    @Override
    public void setImageColorFilter(int colorResourceId) {

    }

    @Override
    public void setThemeColor(int colorResourceId) {
        Drawable draw;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            draw = getContext().getResources().getDrawable(colorResourceId, null);
        else
            draw = getContext().getResources().getDrawable(colorResourceId);
        // nickNameContainer is looked up on each call rather than bound. If the layout lacks it,
        // findViewById returns null and setBackground throws.
        findViewById(R.id.nickNameContainer).setBackground(draw);
    }

    @Override
    public void refreshView() {
        // Going online does not re-show the add-30-seconds button. It stays hidden until
        // setVisibilityForAdd30Seconds(true) is called.
        if (isOnline) {
            isOnlineText.setVisibility(GONE);
            applianceImage.setAlpha((float) 1);
            textLayout.setVisibility(VISIBLE);
        } else {
            isOnlineText.setVisibility(VISIBLE);
            applianceImage.setAlpha((float) 0.2);
            isOnlineText.setText(R.string.OFFLINE);
            isOnlineText.setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
            // INVISIBLE, unlike GONE, keeps the text area's space, so the card keeps its height
            // while offline.
            textLayout.setVisibility(INVISIBLE);
            add30SecondsBtn.setVisibility(GONE);
        }
    }

    /**
     * Empty text hides the line with GONE, and null text throws at isEmpty(). The same rule holds
     * for the next three setters.
     */
    public void setFirstField(String text) {
        field0TextView.setText(text);
        if (text.isEmpty()) {
            field0TextView.setVisibility(GONE);
        } else {
            field0TextView.setVisibility(VISIBLE);
        }
    }

    public void setSecondField(String text) {
        field1TextView.setText(text);
        if (text.isEmpty()) {
            field1TextView.setVisibility(GONE);
        } else {
            field1TextView.setVisibility(VISIBLE);
        }
    }

    public void setThirdField(String text) {
        field2TextView.setText(text);
        if (text.isEmpty()) {
            field2TextView.setVisibility(GONE);
        } else {
            field2TextView.setVisibility(VISIBLE);
        }
    }

    public void setFourthField(String text) {
        field3TextView.setText(text);
        if (text.isEmpty()) {
            field3TextView.setVisibility(GONE);
        } else {
            field3TextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Maps true to VISIBLE and false to GONE, and writes only when the value differs. For example,
     * calling with true while the button is already VISIBLE makes no call.
     */
    public void setVisibilityForAdd30Seconds(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        if (add30SecondsBtn.getVisibility() != visibility)
            add30SecondsBtn.setVisibility(visibility);
    }
}
