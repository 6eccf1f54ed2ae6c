package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;

import com.ge.cafe.R;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The warming drawer's heat level, set from a tap on the drawer oval of the monitor screen. */
@RunWith(RobolectricTestRunner.class)
public class WarmingDrawerHeatPopupTest {
  private ApplianceWire wire;

  @Before
  public void setUp() {
    wire = OvenWire.connect();
  }

  @After
  public void tearDown() {
    OvenWire.close();
  }

  @Test
  public void pickedLevelIsWrittenToTheDrawer() throws Exception {
    // the range's warming drawer, on low
    OvenWire.standIn = OvenWire.RANGE;
    OvenMainActivity activity = OvenWire.openFromDashboard();
    // Only the oval inside layoutLower is tapped; that click makes the screen start the popup.
    activity.findViewById(R.id.layoutLower).findViewById(R.id.circle_root).performClick();
    WarmingDrawerHeatPopup popup = OvenWire.openNext(activity, WarmingDrawerHeatPopup.class);
    NumberPicker heat = (NumberPicker) popup.findViewById(R.id.picker_heat);
    assertEquals(1, heat.getValue());
    // Cleared here so only the write from the save is compared below.
    wire.sent.clear();

    heat.setValue(3);
    popup.findViewById(R.id.btn_save).performClick();

    // Level 3 is written to 0x5009 as the two-digit value 03.
    assertEquals(Arrays.asList("0x5009=03"), OvenWire.writes(wire));
  }

  @Test
  public void drawerThatIsOffCannotBeSetFromTheApp() throws Exception {
    OvenWire.standIn = OvenWire.RANGE;
    // With 0x5009 at 00 in the screen's cache reply, the tap starts no activity and shows the
    // remote-enable message instead.
    OvenMainActivity activity = OvenWire.openFromDashboard("0x5009", "00");

    activity.findViewById(R.id.layoutLower).findViewById(R.id.circle_root).performClick();

    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(activity.getString(R.string.popup_drawer_remote_enable_content), OvenWire.dialogText());
  }
}
