package com.ge.cafe.applianceUI.Oven;

import static com.ge.commonframework.xmpp.ApplianceWire.publish;
import static com.ge.commonframework.xmpp.ApplianceWire.receive;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;

import com.ge.cafe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks before a probe start, through quick start: probe, knob, battery, low temperature. */
@RunWith(RobolectricTestRunner.class)
public class PrecisionCookStarterTest {
  private PrecisionOven oven;

  @After
  public void tearDown() {
    // Forgets the screens and detaches the wire, so listeners left by this test do not answer the
    // next test's events.
    oven.close();
  }

  @Test
  public void probeOutAndKnobAwayHoldTheStartAndLowBatteryAsksFirst() throws Exception {
    oven = PrecisionOven.probeReady("00");
    // This is published before the screen opens, and with it in place the first Start stops at the
    // probe alert.
    receive(PrecisionOven.JID, publish("0x5671", "00000101"));
    PrecisionScreen screen = quickStart(PrecisionOven.probeIntent(), "150");

    screen.tap("Start");
    assertTrue(screen.alertShows("The precision probe is not connected."));
    screen.answer("OK");

    // These two changes clear the probe alert and raise the knob alert in its place; 150 °F is
    // above the 140 °F of the low-temperature alert, so only these checks show.
    receive(PrecisionOven.JID, publish("0x5671", "00000102"));
    receive(PrecisionOven.JID, publish("0x5670", "00"));
    screen.tap("Start");
    assertTrue(screen.alertShows("Turn the cooktop knob to the app position to cook from the app."));
    screen.answer("OK");
    assertTrue(oven.writes().isEmpty());

    receive(PrecisionOven.JID, publish("0x5670", "01"));
    receive(PrecisionOven.JID, publish("0x5678", "01"));
    screen.tap("Start");
    assertTrue(screen.alertShows("The probe battery is low. Charge it soon."));
    screen.answer("Continue");
    // The write is sent only after Continue; 0096 is 150 written as four hex digits.
    assertEquals(asList("0x5672=0096"), oven.writes());
  }

  @Test
  public void lowTemperatureContinueCooksAndDoNotRemindAgainSilencesTheAlert() throws Exception {
    oven = PrecisionOven.probeReady("00");
    PrecisionScreen first = quickStart(PrecisionOven.probeIntent(), "120");
    first.tap("Start");
    assertTrue(first.alertShows("Cooking below 140 °F is not recommended for food safety. Continue?"));
    first.answer("Continue");
    // 0078 is 120 written as four hex digits, the temperature picked for this screen.
    assertEquals(asList("0x5672=0078"), oven.writes());

    PrecisionScreen second = quickStart(PrecisionOven.probeIntent(), "120");
    second.tap("Start");
    // Do Not Remind Again closes the alert without cooking: the write count stays at one, and the
    // next Start on this screen writes with no alert.
    second.answer("Do Not Remind Again");
    assertEquals(1, oven.writes().size());
    assertNull(second.alert());

    second.tap("Start");
    assertNull(second.alert());
    assertEquals(asList("0x5672=0078", "0x5672=0078"), oven.writes());
  }

  /** Opens quick start with the temperature picked (°F). */
  private static PrecisionScreen quickStart(android.content.Intent intent, String temperature) {
    PrecisionScreen screen = new PrecisionScreen(intent);
    screen.tap("Quick Start");
    NumberPicker picker = screen.view(R.id.temperature_picker);
    // The index in the displayed values is used as the picker value, so the temperature must be
    // one of the displayed values and the picker's values must start at 0.
    picker.setValue(asList(picker.getDisplayedValues()).indexOf(temperature));
    return screen;
  }
}
