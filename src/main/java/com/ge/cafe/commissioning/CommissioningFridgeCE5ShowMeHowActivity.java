/*
 * Shows a six-page swipeable guide in a ViewPager, with a row of six dot images where the filled
 * dot marks the current page. onCreate must run first, because it builds the pager and finds the
 * dots, and the page-change listener and onBackPressed both rely on those fields. Swiping fires
 * onPageSelected, which redraws all six dots. The exit view reads the saved appliance type and
 * either finishes this screen or returns to CommissioningStepGEnetwork. Back steps to the previous
 * page until page 0, then leaves the activity.
 */
package com.ge.cafe.commissioning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class CommissioningFridgeCE5ShowMeHowActivity extends FragmentActivity {

    /**
     * Assigned in onCreate. onBackPressed reads its current item, so the field is non-null only
     * after onCreate has run.
     */
    private ViewPager pager;

    /**
     * The positions mapped here, the count returned by getCount() and the six dot views must stay in
     * step. Adding a page means changing all three.
     */
    private class ShowMeHowPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The support FragmentManager is passed on. FragmentStatePagerAdapter may destroy
         * off-screen page fragments and later rebuild them through getItem(int).
         */
        public ShowMeHowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Six, matching cases 0 to 5 in getItem(int) and the six dot views.
            return 6;
        }

        @Override
        public Fragment getItem(int position) {
            ScreenTrackingFragment f;
            switch (position) {
                case 0:
                    f = new FridgeCe5Page2Fragment();
                    break;
                case 1:
                    f = new FridgeCe5Page3Fragment();
                    break;
                case 2:
                    f = new FridgeCe5Page4Fragment();
                    break;
                case 3:
                    f = new FridgeCe5Page5Fragment();
                    break;
                case 4:
                    f = new FridgeCe5Page6Fragment();
                    break;
                case 5:
                    f = new FridgeCe5Page7Fragment();
                    break;
                // Positions outside 0 to 5 return null. This is reached only if getCount() grows without
                // a matching case here.
                default:
                    f = null;
                    break;
            }
            return f;
        }
    }

    /**
     * These are null until onCreate looks them up. Pager position i corresponds to the (i+1)-th
     * dot here, so position 0 is firstDot and position 5 is sixthDot.
     */
    ImageView firstDot = null;
    ImageView secondDot = null;
    ImageView thirdDot = null;
    ImageView fourthDot = null;
    ImageView fifthDot = null;
    ImageView sixthDot = null;

    /**
     * Reads the "productType" string extra of the launching intent and compares it with the string
     * form of four ApplianceType values. A missing extra yields null, which matches none of them,
     * so the result is false.
     */
    public boolean isControlPanelProduct() {
        final String productTypeString = getIntent().getStringExtra("productType");
        if (ApplianceType.Range.toString().equals(productTypeString)
                ||ApplianceType.OvenLCD.toString().equals(productTypeString)
                ||ApplianceType.Knob.toString().equals(productTypeString)
                ||ApplianceType.Touch.toString().equals(productTypeString)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_show_me_how);

        pager = (ViewPager) findViewById(R.id.pager);
        // A new pager starts at position 0, which is why firstDot is the one filled below.
        pager.setAdapter(new ShowMeHowPagerAdapter(this.getSupportFragmentManager()));

        firstDot = (ImageView) findViewById(R.id.dot1);
        secondDot = (ImageView) findViewById(R.id.dot2);
        thirdDot = (ImageView) findViewById(R.id.dot3);
        fourthDot = (ImageView) findViewById(R.id.dot4);
        fifthDot = (ImageView) findViewById(R.id.dot5);
        sixthDot = (ImageView) findViewById(R.id.dot6);
        // The page-change listener is attached only further down, so nothing runs for the starting
        // page. Its dot state has to be set by hand here.
        firstDot.setImageResource(R.drawable.img_dot_filled);
        secondDot.setImageResource(R.drawable.img_dot_empty);
        thirdDot.setImageResource(R.drawable.img_dot_empty);
        fourthDot.setImageResource(R.drawable.img_dot_empty);
        fifthDot.setImageResource(R.drawable.img_dot_empty);
        sixthDot.setImageResource(R.drawable.img_dot_empty);

        View textViewexit = findViewById(R.id.showmehowExit);
        textViewexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hood, OvenLCD, Microwave, CookTop and Range close this screen and go back to
                // whatever launched it. Any other value, including one matching none of these,
                // opens the GE network step instead.
                ApplianceType appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
                if (appliance==ApplianceType.Hood
                        || appliance==ApplianceType.OvenLCD
                        || appliance==ApplianceType.Microwave
                        || appliance==ApplianceType.CookTop || appliance==ApplianceType.Range){
                    finish();
                } else {
                    Intent intent = new Intent(CommissioningFridgeCE5ShowMeHowActivity.this, CommissioningStepGEnetwork.class);
                    // With CLEAR_TOP, if CommissioningStepGEnetwork is already in the task, the
                    // activities above it (this one included) are closed and that instance comes
                    // forward. Without the flag, a second copy would be stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Left empty. The interface requires all three callbacks, but only the selected
            // position matters for the dots.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        firstDot.setImageResource(R.drawable.img_dot_filled);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 1:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_filled);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 2:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_filled);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 3:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_filled);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 4:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_filled);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 5:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_filled);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {

        // From page 4, for example, Back shows page 3. Starting on the last page (position 5),
        // five presses reach page 0 and the sixth press leaves the activity.
        if (pager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
}
