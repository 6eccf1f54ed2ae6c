/*
 * Shows a two-button screen whose text and image depend on the appliance type saved earlier in the
 * commissioning flow. Only Dishwasher changes the title, body and circle image, and every other
 * type keeps the layout's defaults. Yes opens CommissioningStep1of5Activity. No opens the hood
 * CommissioningActivity and passes the product type "connect_plus" as a string extra.
 */
package com.ge.cafe.commissioning;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.hood.CommissioningActivity;

public class CommissioningDishSelectActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate, and reading them before that call
     * finds them null.
     */
    @BindView(R.id.commissioning_text_title)
    TextView textTitle;
    @BindView(R.id.commissioning_circle_image)
    ImageView circleImage;
    @BindView(R.id.commissioning_text_content)
    TextView textContent;

    @OnClick(R.id.commissioning_button_yes)
    void onYesClicked() {
        Intent newIntent = new Intent(CommissioningDishSelectActivity.this,
                CommissioningStep1of5Activity.class);
        startActivity(newIntent);
    }

    @OnClick(R.id.commissioning_button_no)
    void onNoClicked() {
        Intent newIntent = new Intent(CommissioningDishSelectActivity.this,
                CommissioningActivity.class);
        // The string extra is how the next screen is told which product path was chosen.
        newIntent.putExtra("productType", "connect_plus");
        startActivity(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_2buttons);
        // Binding must follow setContentView, because the bound views are looked up in the layout
        // that call inflates.
        ButterKnife.bind(this);

        // The type is read from storage rather than from the intent, so it reflects whatever an
        // earlier screen last stored.
        ApplianceType applianceType =
                CommissioningSelectApplianceActivity
                        .loadSelectedAppliance(getBaseContext());
        switch (applianceType) {
            case Dishwasher:
                textTitle.setText(R.string.commissioningbeforewestart_Title);
                textContent.setText(R.string.commissioning_dish_CE0_content);
                // Glide loads the drawable resource id, boxed as an Integer, into the circle
                // image.
                com.bumptech.glide.Glide.with(this)
                        .load(Integer.valueOf(R.drawable.dishwasher_label_inside)).into(circleImage);
                break;
            default:
                break;
        }
    }

}
