/*
 * Opens MicrowaveMainActivity on a cooking microwave, sending the COOKING ERDs in the cache before
 * and after the screen opens. KitchenWire drops REST requests here. Tests drive the main section's
 * views and check the text shown and the ERD values written. KitchenWire.written returns only the
 * last value posted for an ERD, so each assertion sees the latest write.
 */
package com.ge.cafe.applianceUI.microwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The microwave's main section as the dashboard opens it, driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class MicrowaveMainFragmentTest {
  /**
   * Shared with MicrowaveSectionsTest so both classes drive the same appliance entry.
   */
  static final String MW = "d828c9000004_1234@xmpp.test";
  // on, timed cooking, door closed, power 5; +30 s offered; no kitchen timer (as the stand-in's)
  static final String COOKING = ",\"0x5c11\":\"01010005\",\"0x5c1a\":\"02\"";

  private KitchenWire kitchen;
  private MicrowaveMainActivity activity;

  @Before
  public void setUp() throws Exception {
    kitchen = new KitchenWire();
    kitchen.appliance(MW, "04", COOKING);
    activity = KitchenWire.open(MicrowaveMainActivity.class, MW);
    kitchen.cache(MW, "04", COOKING);
  }

  @After
  public void tearDown() throws Exception {
    kitchen.close();
  }

  private TextView text(int id) {
    return activity.findViewById(id);
  }

  @Test
  public void statusShowsCookModeAndPowerLevelThenDoorOpenWhenPaused() throws Exception {
    assertEquals(activity.getString(R.string.microwave_cook_mode_timed), text(R.id.microwave_main_state).getText().toString());
    assertEquals("Power level 5", text(R.id.microwave_power_level).getText().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_turn_off_microwave).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.add_30_seconds).getVisibility());

    // paused with the door open
    ApplianceWire.receive(MW, ApplianceWire.publish("0x5c11", "02010105"));

    assertEquals(activity.getString(R.string.fragment_microwave_main_state_paused), text(R.id.microwave_main_state).getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.add_30_seconds).getVisibility());
    assertEquals(activity.getString(R.string.popup_door_open_microwave_message), KitchenWire.dialog().getContentView().getText().toString());
  }

  @Test
  public void turnOffWritesTheCookStatusOffAfterTheWait() {
    KitchenWire.click(activity.findViewById(R.id.btn_turn_off_microwave));
    KitchenWire.press(DialogAction.POSITIVE);
    // Right after confirming, nothing has been written yet; the off write goes out only after the
    // screen's delay.
    assertEquals(null, kitchen.written("0x5c11"));

    // Five seconds of looper time let the delayed write run; it keeps COOKING's value of 0x5c11
    // and only turns the first pair from 01 to 00.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

    assertEquals("00010005", kitchen.written("0x5c11"));
  }

  @Test
  public void add30SecondsWritesANewCounterEachPress() {
    KitchenWire.click(activity.findViewById(R.id.add_30_seconds));
    String first = kitchen.written("0x5c10");
    KitchenWire.click(activity.findViewById(R.id.add_30_seconds));
    String second = kitchen.written("0x5c10");

    // Each press writes 0x5c10 as "001e" plus two hex digits, and the two presses must differ, so
    // those last digits change with every press.
    assertTrue(first, first.matches("001e[0-9a-f]{2}"));
    assertTrue(second, second.matches("001e[0-9a-f]{2}"));
    assertTrue(!first.equals(second));
  }

  @Test
  public void kitchenTimerClearsTheModeThenWritesMinutesAndSeconds() {
    // Tapping the switch container shows the picker; the values are then set on the pickers
    // directly rather than by swiping.
    KitchenWire.click(activity.findViewById(R.id.kitchen_timer_switch_container));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.kitchen_timer_picker_container).getVisibility());
    ((NumberPicker) activity.findViewById(R.id.microwave_kitchen_timer_minute_picker)).setValue(2);
    ((NumberPicker) activity.findViewById(R.id.microwave_kitchen_timer_second_picker)).setValue(30);

    KitchenWire.click(activity.findViewById(R.id.microwave_start_kitchen_timer));

    // Starting clears 0x5020 to zeros, then writes 0x5c19 as minutes and seconds, one hex byte
    // each: 2 min 30 s becomes "02" and "1e".
    assertEquals("00000000", kitchen.written("0x5020"));
    assertEquals("021e", kitchen.written("0x5c19"));
    assertEquals("Kitchen timer 2:30", text(R.id.microwave_main_kitchen_timer).getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.kitchen_timer_picker_container).getVisibility());
  }
}
