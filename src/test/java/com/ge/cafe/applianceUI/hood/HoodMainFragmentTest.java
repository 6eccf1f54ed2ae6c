/*
 * Checks what the hood's main section writes and shows when the user changes fan speed, light,
 * delay off and the timer, and how it reacts to ERDs the hood publishes. setUp registers the hood
 * with the fan at low, opens HoodMainActivity and answers its cache. kitchen.written gives the
 * value written to an ERD, or null when nothing was written. pick drives a picker started for a
 * result and feeds that result back to the main activity.
 */
package com.ge.cafe.applianceUI.hood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.microwave.KitchenWire;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The hood's main section as the dashboard opens it; pickers are opened as the section opens them. */
@RunWith(RobolectricTestRunner.class)
public class HoodMainFragmentTest {
  static final String HD = "d828c900000f_1234@xmpp.test";
  // fan low; as the stand-in hood: speeds off/low/high/boost offered (no medium), delay off, three
  // light levels with the light off, timer kept in 0x5105 with none running
  static final String RUNNING = ",\"0x5b00\":\"01\"";

  private KitchenWire kitchen;
  private HoodMainActivity activity;

  @Before
  public void setUp() throws Exception {
    kitchen = new KitchenWire();
    // The same RUNNING fragment goes into both the registered appliance and the cache reply, so
    // both show the fan at low.
    kitchen.appliance(HD, "0f", RUNNING);
    activity = KitchenWire.open(HoodMainActivity.class, HD);
    kitchen.cache(HD, "0f", RUNNING);
  }

  @After
  public void tearDown() throws Exception {
    kitchen.close();
  }

  /** Runs the picker the main section started, as the user would, and hands its result back. */
  private <T extends Activity> void pick(Class<T> picker, java.util.function.Consumer<T> user) {
    // The class-name check fails if the click opened a different screen than the expected picker.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(picker.getName(), started.intent.getComponent().getClassName());
    // The picker is built from the recorded intent, so it sees the extras the main section passed.
    T screen = Robolectric.buildActivity(picker, started.intent).setup().get();
    user.accept(screen);
    KitchenWire.idle();
    // The picker must finish itself on Set; the result handed back below is read from it
    // afterwards.
    assertTrue(screen.isFinishing());
    // Passing the picker's result code and intent back is what makes the main section write the
    // chosen value.
    shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    KitchenWire.idle();
  }

  @Test
  public void fanSpeedPickedAmongTheOfferedSpeedsIsWritten() {
    assertEquals("LOW", ((TextView) activity.findViewById(R.id.fan_status_view)).getText().toString());

    KitchenWire.click(activity.findViewById(R.id.fan_status_view));
    pick(FanSpeedSettingActivity.class, fan -> {
      NumberPicker speeds = fan.findViewById(R.id.speed_picker);
      // off, low, high, boost: low is shown first
      assertEquals("Low", speeds.getDisplayedValues()[speeds.getValue()]);
      // Index 2 of off, low, high and boost is high, and 03 is written for it rather than the
      // index.
      speeds.setValue(2);
      KitchenWire.click(fan.findViewById(R.id.speed_set_button));
    });

    assertEquals("03", kitchen.written("0x5b00"));
    assertEquals("HIGH", ((TextView) activity.findViewById(R.id.fan_status_view)).getText().toString());
  }

  @Test
  public void lightLevelAndDelayOffAreWritten() {
    KitchenWire.click(activity.findViewById(R.id.light_high));
    // Clicking the high light level writes 02 to 0x5b02.
    assertEquals("02", kitchen.written("0x5b02"));

    KitchenWire.click(activity.findViewById(R.id.delay_switch));
    // With the fan running, turning the delay switch on writes 01 to 0x5b04.
    assertEquals("01", kitchen.written("0x5b04"));
  }

  @Test
  public void delayOffReportedByTheHoodIsShownAndNotSentBack() throws Exception {
    // The hood's own report checks the switch, and the null below shows this change was not
    // written back to the hood.
    ApplianceWire.receive(HD, ApplianceWire.publish("0x5b04", "01"));
    KitchenWire.idle();

    assertTrue(((android.widget.Switch) activity.findViewById(R.id.delay_switch)).isChecked());
    assertNull(kitchen.written("0x5b04"));
  }

  @Test
  public void delayOffIsRefusedWhileTheFanIsOff() throws Exception {
    // The fan goes to 00 first, so the delay click that follows is refused with the error dialog.
    ApplianceWire.receive(HD, ApplianceWire.publish("0x5b00", "00"));

    KitchenWire.click(activity.findViewById(R.id.delay_switch));
    assertEquals(activity.getString(R.string.hood_delay_error), KitchenWire.dialog().getContentView().getText().toString());
    KitchenWire.press(DialogAction.POSITIVE);

    // Confirming the error writes 00 to 0x5b04 and leaves the switch unchecked.
    assertEquals("00", kitchen.written("0x5b04"));
    assertFalse(((android.widget.Switch) activity.findViewById(R.id.delay_switch)).isChecked());
  }

  @Test
  public void timerStopsTheRunningOneThenWritesSecondsToTheTimerErd() {
    KitchenWire.click(activity.findViewById(R.id.timer_status));
    pick(HoodTimerActivity.class, timer -> {
      ((NumberPicker) timer.findViewById(R.id.timer_minute_picker)).setValue(5);
      ((NumberPicker) timer.findViewById(R.id.timer_second_picker)).setValue(30);
      KitchenWire.click(timer.findViewById(R.id.timer_set_button));
    });

    // Before the new time goes out, all zeros are written to 0x5020 to stop the running timer.
    assertEquals("000000000000", kitchen.written("0x5020"));
    // 5 minutes 30 seconds is 330 seconds, 0x014a in hex, written to 0x5105; the remaining-time
    // view keeps 330 as its tag.
    assertEquals("014a", kitchen.written("0x5105"));
    assertEquals(330, activity.findViewById(R.id.remaining_time_view).getTag());
  }

  @Test
  public void expiredTimerAsksOkThenClearsTheTimer() throws Exception {
    // 0x5205 holds the timer now; it ran out while the timer is still on
    ApplianceWire.receive(HD, ApplianceWire.publish("0x500f", "02"));
    // The order matters: 0x500f comes first, so 0x5205 is the timer when its 0000 arrives, and
    // 0x5020 then reports the timer as still on.
    ApplianceWire.receive(HD, ApplianceWire.publish("0x5205", "0000"));
    ApplianceWire.receive(HD, ApplianceWire.publish("0x5020", "01"));

    // The expired dialog appears from these reports alone, without any click.
    assertEquals(activity.getString(R.string.timer_expired), KitchenWire.dialog().getContentView().getText().toString());
    KitchenWire.press(DialogAction.POSITIVE);

    assertEquals("000000000000", kitchen.written("0x5020"));
    // Confirming writes zeros to 0x5020 and to 0x5205, the timer ERD now in use, not to 0x5105.
    assertEquals("0000", kitchen.written("0x5205"));
  }
}
