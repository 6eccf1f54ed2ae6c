/*
 * Draws the older dashboard card layout, view_card. It binds the title, image, status label and
 * four status rows, each with key and value text views. The nickname and device-image behavior
 * matches the improved card. refreshView also shows or hides all four status rows together with
 * the online state. The card-image, color-filter and theme-color hooks have no effect here.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.ge.cafe.R;

import java.util.List;

public class LegacyCardView extends ApplianceCardView {

    @BindView(R.id.thumbnail_icon)
    ImageView applianceImage;

    @BindView(R.id.nickName)
    TextView nickNameView;

    /**
     * The rows are bound in order 1 to 4; the key and value lists follow the same order, so index
     * i refers to row i+1.
     */
    @BindViews({R.id.status1row, R.id.status2row, R.id.status3row, R.id.status4row})
    List<View> statusRows;

    @BindViews({R.id.status1key, R.id.status2key, R.id.status3key, R.id.status4key})
    List<TextView> statusKeyList;

    @BindViews({R.id.status1value, R.id.status2value, R.id.status3value, R.id.status4value})
    List<TextView> statusValueList;

    @BindView(R.id.tv_status)
    TextView isOnlineText;

    @BindColor(android.R.color.transparent)
    int transparent;


    public LegacyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void applyAttributes(AttributeSet attrs) {
        // Inflating must come before bind(), and bind() must come before setBackgroundColor,
        // because binding is what fills transparent.
        LayoutInflater.from(getContext()).inflate(R.layout.view_card, this);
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

    /**
     * The mapping is the same as in the improved card. An unknown code passes 0 to
     * setImageResource, and a null code throws at the switch.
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

    }

    /**
     * When offline, all status rows are set to GONE, so the card shrinks to the name, the dimmed
     * image and the OFFLINE label. Coming back online makes every row visible again.
     */
    @Override
    public void refreshView() {
        if (isOnline) {
            isOnlineText.setVisibility(GONE);
            applianceImage.setAlpha((float) 1);

            for (int i = 0; i < statusRows.size(); i++) {
                statusRows.get(i).setVisibility(VISIBLE);
            }
        } else {
            isOnlineText.setVisibility(VISIBLE);
            isOnlineText.setText(R.string.OFFLINE);
            isOnlineText.setTextColor(getResources().getColor(R.color.dashboard_appliance_off));
            applianceImage.setAlpha((float) 0.2);
            for (int i = 0; i < statusRows.size(); i++) {
                statusRows.get(i).setVisibility(GONE);
            }
        }
    }


}
