package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.commonframework.systemUtility.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommissioningSelectApplianceActivityTest {

  @Before
  public void setUp() {
    CommissioningRig.device();
  }

  @After
  public void tearDown() {
    CommissioningRig.leave();
  }

  @Test
  public void choosingAnApplianceStoresItsTypeAndOpensItsFlow() {
    CommissioningSelectApplianceActivity chooser = CommissioningRig.openFromDashboard();

    // ovens, second row
    clickChild(chooser, 1, 1);
    assertEquals(ApplianceType.Knob, CommissioningSelectApplianceActivity.loadSelectedAppliance(app()));
    assertEquals("Knob", DataManager.LoadDataFromLocal(app(), "applianceName"));
    follow(chooser, CommissioningWelcomeActivity.class);

    // fridges, second row: the cap-touch fridge has its own flow
    clickChild(chooser, 0, 1);
    assertEquals(ApplianceType.FridgeCapTouch, CommissioningSelectApplianceActivity.loadSelectedAppliance(app()));
    follow(chooser, CommissioningFridgeCapTouchMainActivity.class);
  }

  static void clickChild(CommissioningSelectApplianceActivity chooser, int group, int child) {
    ExpandableListView list = chooser.findViewById(R.id.el_choose_appliance);
    list.expandGroup(group);
    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    list.performItemClick(null, position, 0);
  }
}
