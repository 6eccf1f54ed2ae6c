/*
 * Checks the appliance chooser opened from the dashboard. Choosing a row stores the appliance type
 * and name and opens that type's first screen. A second test checks that no string resource whose
 * name marks it as screen text reads as its own name. clickChild expands a group of the expandable
 * list and clicks a child by its flat position, as a tap would.
 */
package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
    // openFromDashboard grants location permission, taps add appliance, stops the dashboard and
    // follows to the chooser.
    CommissioningSelectApplianceActivity chooser = CommissioningRig.openFromDashboard();

    // ovens, second row
    clickChild(chooser, 1, 1);
    assertEquals(ApplianceType.Knob, CommissioningSelectApplianceActivity.loadSelectedAppliance(app()));
    // The type is read back with loadSelectedAppliance, and the name is stored under the key
    // applianceName as plain text.
    assertEquals("Knob", DataManager.LoadDataFromLocal(app(), "applianceName"));
    // follow consumes the started intent, so the second choice below is checked on its own.
    follow(chooser, CommissioningWelcomeActivity.class);

    // fridges, second row: the cap-touch fridge has its own flow
    clickChild(chooser, 0, 1);
    assertEquals(ApplianceType.FridgeCapTouch, CommissioningSelectApplianceActivity.loadSelectedAppliance(app()));
    follow(chooser, CommissioningFridgeCapTouchMainActivity.class);
  }

  @Test
  public void noTextReadsAsItsResourceName() throws Exception {
    // a step, popup or button whose text is its id in words ("Popup button YES") tells the user nothing
    List<String> named = new ArrayList<>();
    // Walks every field of R.string by reflection; each field holds a string resource id.
    for (Field field : R.string.class.getFields()) {
      String name = field.getName();
      // Example: cl_popup_button_yes becomes popupbuttonyes. A text of "Popup button YES", reduced
      // to lower-case letters and digits, is also popupbuttonyes, so it contains the name and is
      // listed.
      String words = name.replaceFirst("^cl_", "").replace("_", "").toLowerCase();
      String text = app().getString(field.getInt(null)).replaceAll("[^A-Za-z0-9]", "").toLowerCase();
      // Only names that start with cl_ or contain one of these words (case ignored) are checked.
      if (name.matches("cl_.*|(?i).*(commission|comission|popup|content|title|button|text|body|comment|link|question|message).*")
          && text.contains(words)) {
        named.add(name);
      }
    }
    // Comparing with an empty list makes a failure print every offending name.
    assertEquals(new ArrayList<String>(), named);
  }

  static void clickChild(CommissioningSelectApplianceActivity chooser, int group, int child) {
    ExpandableListView list = chooser.findViewById(R.id.el_choose_appliance);
    list.expandGroup(group);
    // The flat position also counts group headers and the children of expanded groups above, so a
    // child's row is not its child index.
    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    list.performItemClick(null, position, 0);
  }
}
