/*
 * Draws a dashboard appliance card. applyAttributes inflates view_card_improved into this view and
 * binds its children. The nickname setters copy the name into the title view, and a device-type
 * code picks the image. The theme resource sets the nickname background. refreshView switches
 * between the online and offline looks using the inherited isOnline flag. The four setters each
 * show one optional text line and hide it when empty.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.cafe.R;

public class ImprovedCardView extends ApplianceCardView {

    @BindView(R.id.thumbnail_icon)
    ImageView applianceImage;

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

    public ImprovedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void applyAttributes(AttributeSet attrs) {
        // The order is required. Inflating adds the children that bind() looks up, and bind() also
        // sets transparent, so setBackgroundColor before bind() would use 0.
        LayoutInflater.from(getContext()).inflate(R.layout.view_card_improved, this);
        ButterKnife.bind(this);
        setBackgroundColor(transparent);
    }

    @Override
    public void setNickName(int nickNameResourceId) {
        super.setNickName(nickNameResourceId);
        // Shows the inherited nickName field, which the superclass call is relied on to fill from
        // the resource id.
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

    /**
     * Each known code string selects a dashboard drawable. An unknown code leaves the id at 0, and
     * 0 is passed to setImageResource. A null deviceType throws a NullPointerException at the
     * switch.
     */
    @Override
    public void setApplianceImage(String deviceType) {
        int imageResourceId = 0;
        switch (deviceType) {
            case "0f":
                imageResourceId = R.drawable.dashboard_hood;
                break;
            case "07":
                imageResourceId = R.drawable.dashboard_oven;
                break;
            case "11":
                imageResourceId = R.drawable.dashboard_cooktop;
                break;
            case "06":
                imageResourceId = R.drawable.dashboard_dishwasher;
                break;
            case "03":
                imageResourceId = R.drawable.dashboard_fridge;
                break;
            case "04":
                imageResourceId = R.drawable.dashboard_microwave;
                break;
        }
        applianceImage.setImageResource(imageResourceId);
    }

    @Override
    public void setImageColorFilter(int colorResourceId) {

    }

    @Override
    public void setThemeColor(int colorResourceId) {
        // The parameter is used as a drawable resource id. API 23 and above use the theme-aware
        // overload with a null theme, and older versions use the single-argument call. The result
        // becomes the nickname background.
        Drawable draw;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            draw = getContext().getResources().getDrawable(colorResourceId, null);
        else
            draw = getContext().getResources().getDrawable(colorResourceId);
        nickNameView.setBackground(draw);
    }

    @Override
    public void refreshView() {
        // The offline look dims the image to 20% opacity and shows the OFFLINE label in the off
        // color. The online look hides the label and restores full opacity. The field texts are
        // not touched either way.
        if (isOnline) {
            isOnlineText.setVisibility(GONE);
            applianceImage.setAlpha((float) 1);
        } else {
            isOnlineText.setVisibility(VISIBLE);
            applianceImage.setAlpha((float) 0.2);
            isOnlineText.setText(R.string.OFFLINE);
            isOnlineText.setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
        }
    }

    /**
     * Empty text uses GONE, so the line takes no space in the text area. text must be non-null,
     * because isEmpty() is called after setText and would throw on null. The three setters below
     * follow the same rule for fields 1 to 3.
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
}
