/*
 * Checks how the cooktop's main panel renders burner state from the cache reply, with no cloud
 * involved. open registers the cooktop with extra ERD fragments, opens the activity and answers
 * its cache with the same fragments. label reads BurnerCircleView's private label field by
 * reflection, and shown returns a view's visibility.
 */
package com.ge.cafe.applianceUI.cooktop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.BurnerCircleView;
import com.ge.cafe.applianceUI.microwave.KitchenWire;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cooktop's burner panel as the dashboard opens it. */
@RunWith(RobolectricTestRunner.class)
public class CooktopMainFragmentTest {
  /**
   * CooktopSectionsTest reuses this jid.
   */
  static final String CT = "d828c9000011_1234@xmpp.test";
  // burners: left front at 40 %, left rear on, no centre burners, right front present but off,
  // right rear at 40 %
  static final String BURNERS = "01" + "4128" + "4100" + "0000" + "0000" + "0100" + "4128";

  private KitchenWire kitchen;
  private CooktopMainActivity activity;

  @Before
  public void setUp() {
    kitchen = new KitchenWire();
  }

  @After
  public void tearDown() throws Exception {
    kitchen.close();
  }

  /** Opens the screen on the stand-in cooktop (powered, all burners off) with these ERDs changed. */
  private void open(String erds) throws Exception {
    kitchen.appliance(CT, "11", erds);
    activity = KitchenWire.open(CooktopMainActivity.class, CT);
    kitchen.cache(CT, "11", erds);
  }

  /**
   * setAccessible is needed because the field is private; the result is the text the circle draws,
   * such as 40% or On.
   */
  private String label(int burner) throws Exception {
    Field label = BurnerCircleView.class.getDeclaredField("label");
    label.setAccessible(true);
    return (String) label.get(activity.findViewById(burner));
  }

  private int shown(int id) {
    return activity.findViewById(id).getVisibility();
  }

  @Test
  public void burnerStatusShowsEachBurnerPresentWithItsLevel() throws Exception {
    // Each ERD fragment begins with a comma so it can follow the default ERDs in the JSON.
    open(",\"0x5520\":\"" + BURNERS + "\"");

    assertEquals(activity.getString(R.string.on), ((TextView) activity.findViewById(R.id.label_cooktop_status)).getText().toString());
    assertEquals(View.VISIBLE, shown(R.id.cooktopPanel));
    assertEquals("40%", label(R.id.LeftFrontBurner));
    assertEquals(activity.getString(R.string.on), label(R.id.LeftRearBurner));
    assertEquals(View.VISIBLE, shown(R.id.RightFrontBurner));
    assertEquals(View.GONE, shown(R.id.LayoutCenterBurner));
  }

  @Test
  public void panelGivesWayToTheNoticeForAnUnknownMaskAndHidesWithoutPower() throws Exception {
    // The first byte is swapped from 01 to ff, so the mask is not recognised; the panel hides and
    // the notice shows instead.
    open(",\"0x5520\":\"ff" + BURNERS.substring(2) + "\"");
    assertEquals(View.GONE, shown(R.id.cooktopPanel));
    assertEquals(View.VISIBLE, shown(R.id.textNotice));

    // This opens a second activity with 0x551c at 0000, the unpowered case, and both the panel and
    // its title bar are gone.
    open(",\"0x551c\":\"0000\"");
    assertEquals(View.GONE, shown(R.id.cooktopPanel));
    assertEquals(View.GONE, shown(R.id.layoutCooktopTitlebar));
  }
}
