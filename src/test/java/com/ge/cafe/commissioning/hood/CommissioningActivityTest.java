package com.ge.cafe.commissioning.hood;

import static com.ge.cafe.commissioning.CommissioningCloud.awaitAsTimePasses;
import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.CommissioningCloud;
import com.ge.cafe.commissioning.CommissioningFridgeCE5ShowMeHowActivity;
import com.ge.cafe.commissioning.CommissioningRig;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.commissioning.CommissioningStepHomeNetworkList;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.systemUtility.DataManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.StandIns;
import standin.devices.ApplianceStandIn;
import standin.wifimodule.WifiModuleStandIn;

/** The pager flow of ranges, hoods, cooktops, LCD ovens and microwaves. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommissioningActivityTest {

  @BeforeClass
  public static void startStandIns() throws Exception {
    CommissioningCloud.start();
  }

  @AfterClass
  public static void stopStandIns() throws Exception {
    CommissioningCloud.stop();
  }

  @Before
  public void setUp() {
    CommissioningRig.device();
    CommissioningRig.joinWifi("Home");
    // The selected appliance is stored before any pager opens, in the same type the hood tests
    // pass as productType.
    CommissioningSelectApplianceActivity.storeSelectedAppliance(app(), ApplianceType.Hood);
  }

  @After
  public void tearDown() {
    CommissioningRig.leave();
  }

  @Test
  public void startPageWaitsForTheModulesWifiAndShowsHowToJoinIt() {
    CommissioningActivity pager = open(ApplianceType.Hood);
    // Two pages of instructions come before the password page.
    next(pager);
    next(pager);
    EditText password = currentPage(pager).findViewById(R.id.password_view);
    password.setText("BCDFGHJ");
    // A password the module does not accept leaves the next button disabled.
    assertFalse(currentPage(pager).findViewById(R.id.next_button).isEnabled());
    password.setText(StandIns.MODULE_PASSWORD);
    next(pager);
    assertEquals("start_commissioning", currentPage(pager).getTag());
    // The start page stays blocked while the phone is still on the "Home" network set up in setUp.
    assertFalse(currentPage(pager).findViewById(R.id.next_button).isEnabled());

    CommissioningRig.joinWifi("GE_MODULE_A6");
    assertTrue(currentPage(pager).findViewById(R.id.next_button).isEnabled());

    currentPage(pager).findViewById(R.id.show_me_how_button).performClick();
    CommissioningFridgeCE5ShowMeHowActivity showMeHow = follow(pager, CommissioningFridgeCE5ShowMeHowActivity.class);
    // The show-me-how screen receives the same productType extra the pager was opened with.
    assertEquals(ApplianceType.Hood.toString(), showMeHow.getIntent().getStringExtra("productType"));
    showMeHow.findViewById(R.id.showmehowExit).performClick();
    assertTrue(showMeHow.isFinishing());
  }

  @Test
  public void hoodModuleGivesItsNetworksAndMacThenTheHomeNetworkListOpens() throws Exception {
    CommissioningActivity pager = toStartPage("BCDFGHJK");
    CommissioningRig.joinWifi("GE_MODULE_A6");
    next(pager);

    awaitAsTimePasses("the home network list", () -> shadowOf(pager).peekNextStartedActivity() != null);
    CommissioningStepHomeNetworkList list = follow(pager, CommissioningStepHomeNetworkList.class);
    ListView networks = list.findViewById(R.id.commissioning_list);
    assertEquals(3, networks.getAdapter().getCount());
    assertEquals("Home", ((WifiNetworkInfo) networks.getAdapter().getItem(0)).getSsid());
    assertEquals("Guest", ((WifiNetworkInfo) networks.getAdapter().getItem(1)).getSsid());
    // The module's MAC is stored under "macid" for the steps that follow.
    assertEquals("D828C90000A6", DataManager.LoadDataFromLocal(app(), "macid"));
    assertEquals("BCDFGHJK", DataManager.LoadDataFromLocal(app(), "ACMPWD"));
  }

  @Test
  public void wrongModulePasswordShowsItsPageAndRetryAsksForItAgain() throws Exception {
    // "BCDFGHJL" differs from the accepted "BCDFGHJK" in its last letter, so the password page
    // takes it but the module rejects it.
    CommissioningActivity pager = toStartPage("BCDFGHJL");
    CommissioningRig.joinWifi("GE_MODULE_A6");
    next(pager);

    awaitAsTimePasses("the wrong password page", () -> "wrong_password".equals(currentPage(pager).getTag()));
    next(pager);
    assertEquals("password", currentPage(pager).getTag());
    // Retrying returns to the password page with the field cleared.
    assertEquals("", ((EditText) currentPage(pager).findViewById(R.id.password_view)).getText().toString());
    // A rejected password never gets as far as the home network list.
    assertNull(shadowOf(pager).peekNextStartedActivity());
  }

  @Test
  public void ovenModuleWithoutPasswordGivesItsNetworksThenTheHomeNetworkListOpens() throws Exception {
    WifiModuleStandIn module = CommissioningCloud.standIns.module;
    ApplianceStandIn before = module.appliance();
    module.setAppliance(new ApplianceStandIn("D828C90000A7", "07", "CT9070SHSS", "SN90000A7"), null);
    try {
      CommissioningActivity pager = open(ApplianceType.Range);
      next(pager); // "No": the remote-enable branch's page
      // The range flow has no password page: two nexts reach the start page.
      next(pager);
      assertEquals("start_commissioning", currentPage(pager).getTag());
      // The oven module is reached through a Wi-Fi name of its own, not the hood's "GE_MODULE_A6".
      CommissioningRig.joinWifi("GE_OVEN_A7");
      next(pager);

      awaitAsTimePasses("the home network list", () -> shadowOf(pager).peekNextStartedActivity() != null);
      CommissioningStepHomeNetworkList list = follow(pager, CommissioningStepHomeNetworkList.class);
      ListView networks = list.findViewById(R.id.commissioning_list);
      assertEquals("Home", ((WifiNetworkInfo) networks.getAdapter().getItem(0)).getSsid());
      assertEquals("D828C90000A7", DataManager.LoadDataFromLocal(app(), "macid"));
    } finally {
      module.setAppliance(before, StandIns.MODULE_PASSWORD);
    }
  }

  /** Through the instructions and the module password to the page that starts commissioning. */
  static CommissioningActivity toStartPage(String modulePassword) {
    CommissioningActivity pager = open(ApplianceType.Hood);
    next(pager);
    next(pager);
    ((EditText) currentPage(pager).findViewById(R.id.password_view)).setText(modulePassword);
    next(pager);
    return pager;
  }

  /** As the welcome screen's start button opens it. */
  static CommissioningActivity open(ApplianceType type) {
    Intent intent = new Intent(app(), CommissioningActivity.class).putExtra("productType", type.toString());
    // setup() runs the activity through create, start and resume, so its pages exist when the test
    // reads them.
    return Robolectric.buildActivity(CommissioningActivity.class, intent).setup().get();
  }

  static CommissioningPageView currentPage(CommissioningActivity pager) {
    ViewPager viewPager = pager.findViewById(R.id.commissioning_pager);
    // The page is looked up by index in the adapter because the pager's child views need not be in
    // page order.
    return ((CommissioningPagerAdapter) viewPager.getAdapter()).getPage(viewPager.getCurrentItem());
  }

  static void next(CommissioningActivity pager) {
    currentPage(pager).findViewById(R.id.next_button).performClick();
    // Without idling, the page change or enablement triggered by the click would not have run when
    // the caller checks the page.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
