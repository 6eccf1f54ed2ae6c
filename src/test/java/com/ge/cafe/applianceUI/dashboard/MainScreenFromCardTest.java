package com.ge.cafe.applianceUI.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ShellAppliances;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * For each appliance type: a tap on its dashboard card opens its main screen, which shows the
 * status the appliance reports in its cache reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenFromCardTest {
  private ShellAppliances appliances;

  @Before
  public void setUp() {
    appliances = new ShellAppliances();
  }

  @After
  public void tearDown() throws Exception {
    ShellAppliances.close();
  }

  /** Opens the dashboard, taps the only card, and answers the opened screen's cache request. */
  private Activity openFromCard(String type, String erds) throws Exception {
    String jid = appliances.add(type, "available");
    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    Intent intent = ShellAppliances.tapCard(dashboard, 0);
    assertEquals(jid, intent.getStringExtra("SelectedJid"));
    Activity screen = ShellAppliances.start(intent);
    appliances.answerCache(jid, type, erds);
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }

  private static String text(Activity screen, int id) {
    return text(screen.findViewById(android.R.id.content), id);
  }

  @Test
  public void fridgeShowsItsTemperatures() throws Exception {
    // the stand-in fridge's set points: 0x25 = 37 °F refrigerator, 0x00 freezer
    Activity screen = openFromCard("03", "");
    assertEquals("37 °F", text(screen, R.id.statusTempRefrigerator));
    assertEquals("0 °F", text(screen, R.id.statusTempFreezer));
  }

  @Test
  public void microwaveShowsItsProgramAndPower() throws Exception {
    // on, popcorn, door closed, power 8
    Activity screen = openFromCard("04", ",\"0x5c11\":\"01020008\"");
    assertEquals("Popcorn", text(screen, R.id.microwave_main_state));
    assertEquals("Power level 8", text(screen, R.id.microwave_power_level));
  }

  @Test
  public void ovenShowsItsModeAndTemperature() throws Exception {
    // upper oven in mode 2 at 0x015e = 350 °F
    Activity screen = openFromCard("07", ",\"0x5007\":\"ff\",\"0x5101\":\"02\",\"0x5100\":\"01015e0000015e\"");
    assertEquals("On", text(screen, R.id.label_upper_status));
    assertEquals("350", text(screen.findViewById(R.id.layoutUpper), R.id.circle_temp_value));
  }

  @Test
  public void dishwasherShowsItsCycleState() throws Exception {
    // running mode 4: paused
    Activity screen = openFromCard("06", ",\"0x3001\":\"04\"");
    assertEquals(screen.getString(R.string.status_paused), text(screen, R.id.text_cycle_status));
  }

  @Test
  public void cooktopShowsItsBurnersOn() throws Exception {
    // the stand-in cooktop powered, zone mask 01 with six zones
    Activity screen = openFromCard("11", ",\"0x5520\":\"01010500000000000000000000\"");
    assertEquals("On", text(screen, R.id.label_cooktop_status));
  }

  @Test
  public void hoodShowsItsFanSpeed() throws Exception {
    Activity screen = openFromCard("0f", ",\"0x5b00\":\"03\"");
    assertEquals("HIGH", text(screen, R.id.fan_status_view));
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
