package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The oven's monitor screen, opened from the dashboard and fed by the oven's cache replies. */
@RunWith(RobolectricTestRunner.class)
public class OvenMainFragmentTest {
  private ApplianceWire wire;

  @Before
  public void setUp() {
    wire = OvenWire.connect();
  }

  @After
  public void tearDown() {
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
  }

  @Test
  public void eachCavityShowsItsOwnStatus() throws Exception {
    // upper: bake (05) at 350 (015e) with 1 h 35 left (005f); lower: conv bake preheating (02) to 400
    OvenMainActivity activity = OvenWire.openFromDashboard(
        "0x5100", "05015e00000000000000000000", "0x5101", "05", "0x5104", "005f",
        "0x5200", "02019000000000000000000000", "0x5201", "02");

    View upper = activity.findViewById(R.id.layoutUpper);
    View lower = activity.findViewById(R.id.layoutLower);
    assertEquals("350", text(upper, R.id.circle_temp_value));
    assertEquals("Bake", text(upper, R.id.circle_mode));
    assertEquals("1", text(upper, R.id.circle_hour_value));
    assertEquals("35", text(upper, R.id.circle_minute_value));
    assertEquals(View.VISIBLE, upper.findViewById(R.id.circle_section_time).getVisibility());
    assertEquals("400", text(lower, R.id.circle_temp_value));
    assertEquals(View.VISIBLE, lower.findViewById(R.id.circle_section_preheat).getVisibility());
    assertEquals(View.GONE, lower.findViewById(R.id.circle_section_time).getVisibility());
  }

  @Test
  public void cavityTurnedOffShowsOff() throws Exception {
    OvenMainActivity activity = OvenWire.openFromDashboard("0x5101", "00", "0x5201", "00");

    View lower = activity.findViewById(R.id.layoutLower);
    assertEquals(View.VISIBLE, lower.findViewById(R.id.circle_section_off).getVisibility());
    assertEquals("Off", text(activity.findViewById(R.id.layoutUpper), R.id.label_upper_status));
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
