package com.ge.cafe.commissioning.hood;

import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.CommissioningFridgeCE5ShowMeHowActivity;
import com.ge.cafe.commissioning.CommissioningRig;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pager flow of ranges, hoods, cooktops, LCD ovens and microwaves. */
@RunWith(RobolectricTestRunner.class)
public class CommissioningActivityTest {

  @Before
  public void setUp() {
    CommissioningRig.device();
    CommissioningRig.joinWifi("Home");
    CommissioningSelectApplianceActivity.storeSelectedAppliance(app(), ApplianceType.Hood);
  }

  @Test
  public void startPageWaitsForTheModulesWifiAndShowsHowToJoinIt() {
    CommissioningActivity pager = open(ApplianceType.Hood);
    next(pager);
    next(pager);
    EditText password = currentPage(pager).findViewById(R.id.password_view);
    password.setText("BCDFGHJ");
    assertFalse(currentPage(pager).findViewById(R.id.next_button).isEnabled());
    password.setText("BCDFGHJK");
    next(pager);
    assertEquals("start_commissioning", currentPage(pager).getTag());
    assertFalse(currentPage(pager).findViewById(R.id.next_button).isEnabled());

    CommissioningRig.joinWifi("GE_MODULE_A6");
    assertTrue(currentPage(pager).findViewById(R.id.next_button).isEnabled());

    currentPage(pager).findViewById(R.id.show_me_how_button).performClick();
    CommissioningFridgeCE5ShowMeHowActivity showMeHow = follow(pager, CommissioningFridgeCE5ShowMeHowActivity.class);
    assertEquals(ApplianceType.Hood.toString(), showMeHow.getIntent().getStringExtra("productType"));
    showMeHow.findViewById(R.id.showmehowExit).performClick();
    assertTrue(showMeHow.isFinishing());
  }

  /** As the welcome screen's start button opens it. */
  static CommissioningActivity open(ApplianceType type) {
    Intent intent = new Intent(app(), CommissioningActivity.class).putExtra("productType", type.toString());
    return Robolectric.buildActivity(CommissioningActivity.class, intent).setup().get();
  }

  static CommissioningPageView currentPage(CommissioningActivity pager) {
    ViewPager viewPager = pager.findViewById(R.id.commissioning_pager);
    return ((CommissioningPagerAdapter) viewPager.getAdapter()).getPage(viewPager.getCurrentItem());
  }

  static void next(CommissioningActivity pager) {
    currentPage(pager).findViewById(R.id.next_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
