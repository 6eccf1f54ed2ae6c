/*
 * Robolectric tests of the precision-cooking recipe screen, each built from a PrecisionOven
 * holding given ERD values and a PrecisionScreen that drives the activity its intent opens. Most
 * tests open it as the oven screen would, through oven.fromOvenScreen(); the others use
 * PrecisionOven.probeIntent() after probeReady, whose argument is 01 in the Celsius test and 00
 * elsewhere. Taps walk through recipes, quick start, favourites or the pan's manual control, then
 * oven.writes() is compared in order: for the probe the temperature on 0x5672 comes before the
 * time on 0x5674, while a pan quick start writes the time before its setpoint ERD, which ends in
 * SETPOINT_TAIL.
 */
package com.ge.cafe.applianceUI.Oven;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.ge.cafe.R;
import com.ge.cafe.utility.control.scrollview.ScrollingValuePickerForHestanCue;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The precision-cooking jobs from the recipe activity as the oven screen opens it: the probe
 * (extra SelectedJid) or a closed-loop pan (plus ClosedLoopCookingSelectedDeviceInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class OvenPrecisionCookRecipeActivityTest {
  // TemperatureSetpoint's fixed tail after the temperature
  private static final String SETPOINT_TAIL = "016400FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

  private PrecisionOven oven;
  private PrecisionScreen screen;

  @After
  public void tearDown() {
    // Every test assigns oven before anything that can fail, which this close relies on.
    oven.close();
  }

  @Test
  public void panPickedOnTheOvenScreenTakesAQuickStartAsTimeThenSetpoint() throws Exception {
    // the induction range with a Paragon pan, ready, in the second pan slot in place of its Hestan Cue
    oven = new PrecisionOven(OvenWire.INDUCTION_RANGE, "0x5771", "00000000", "0x5772", "0102abcd");
    // Opened as the oven screen opens it; with the ready pan the list starts on Sous Vide.
    screen = new PrecisionScreen(oven.fromOvenScreen());
    assertTrue(screen.shows("Sous Vide"));
    screen.tap("Manual Control");
    // The cook-time switch is turned on and its pickers are left alone, so the time sent is their
    // default of 60 minutes.
    screen.tap(R.id.cook_time_switch);
    // Start writes the time first, 003c being 60 minutes on 0x5674, then 008c, which is 140, on
    // 0x5779, the second pan's setpoint ERD, followed by the fixed tail.
    screen.tap("Start");

    // one hour, then 140 °F on the second pan's setpoint ERD
    assertEquals(asList("0x5674=003c", "0x5779=008c" + SETPOINT_TAIL), oven.writes());
    // isFinishing shows that Start also closes the recipe screen once the commands are out.
    assertTrue(screen.activity().isFinishing());
  }

  @Test
  public void recipeWithThicknessAndDonenessStartsProbeCooking() throws Exception {
    oven = new PrecisionOven(OvenWire.RANGE);
    screen = new PrecisionScreen(oven.fromOvenScreen());

    screen.tap("Beef");
    assertEquals("Beef", screen.title());
    screen.tap("Steak");
    ((SeekBar) screen.view(R.id.doness_slider)).setProgress(1);
    ((SeekBar) screen.view(R.id.thickness_slider)).setProgress(5);
    // Doneness progress 1 reads Medium and thickness progress 5 reads 1.5in; together they set 140
    // °F and 2 hr 15 min.
    assertEquals("Medium", screen.text(R.id.precision_cooking_doness_value));
    assertEquals("1.5in", screen.text(R.id.precision_cooking_thickness_value));
    assertEquals("140 °F", screen.text(R.id.precision_cooking_target_temperature));
    assertEquals("2 hr 15 min", screen.text(R.id.precision_cooking_cook_time));
    // Temperature then time: 008c is 140 and 0087 is 135 minutes, the 2 hr 15 min shown.
    screen.tap("Start");

    // 140 °F and 135 minutes
    assertEquals(asList("0x5672=008c", "0x5674=0087"), oven.writes());
    assertTrue(screen.activity().isFinishing());
  }

  @Test
  public void recipeWithoutADonenessChoiceTakesTheCookTimeOfTheThickness() throws Exception {
    oven = new PrecisionOven(OvenWire.RANGE);
    screen = new PrecisionScreen(oven.fromOvenScreen());

    screen.tap("Poultry");
    screen.tap("Chicken Breast");
    ((SeekBar) screen.view(R.id.thickness_slider)).setProgress(5);
    // With no doneness chosen here, thickness alone sets the time, and progress 5 gives 2 hr 30
    // min.
    assertEquals("2 hr 30 min", screen.text(R.id.precision_cooking_cook_time));
    // Index 1 of the writes is the time, since the temperature is written first; 0096 is 150
    // minutes.
    screen.tap("Start");

    // 150 minutes
    assertEquals("0x5674=0096", oven.writes().get(1));
  }

  @Test
  public void quickStartOnACelsiusOvenSendsTheChosenTemperatureInFahrenheit() throws Exception {
    // With probeReady("01") the oven reports Celsius, as the °C unit checked below shows.
    oven = PrecisionOven.probeReady("01");
    screen = new PrecisionScreen(PrecisionOven.probeIntent());

    screen.tap("Quick Start");
    assertEquals(" °C", screen.text(R.id.tempUnit));
    NumberPicker temperature = screen.view(R.id.temperature_picker);
    // The picker's value is an index into its displayed strings, so the index of "70" is looked up
    // rather than setting 70 directly.
    temperature.setValue(asList(temperature.getDisplayedValues()).indexOf("70"));
    screen.tap(R.id.cook_time_switch);
    ((NumberPicker) screen.view(R.id.picker_hour)).setValue(2);
    ((NumberPicker) screen.view(R.id.picker_min)).setValue(30);
    // 70 °C × 9/5 + 32 = 158 °F = 009e, and 2 h 30 is 150 minutes = 0096; the probe target goes
    // out in Fahrenheit even on a Celsius oven.
    screen.tap("Start");

    // 70 °C is 158 °F; 2 h 30 is 150 minutes
    assertEquals(asList("0x5672=009e", "0x5674=0096"), oven.writes());
  }

  @Test
  public void favouriteSavedFromQuickStartIsListedThenDeleted() throws Exception {
    oven = PrecisionOven.probeReady("00");
    screen = new PrecisionScreen(PrecisionOven.probeIntent());

    saveFavourite("Sunday roast", "slow");
    // After Save the screen is back on a list where the new favourite's name appears.
    assertTrue(screen.shows("Sunday roast"));

    screen.tap("Sunday roast");
    // saveFavourite changes only the name, the note and the time switch, so the favourite keeps
    // quick start's defaults of 140 °F and, with the switch on, 1 hr.
    assertEquals("140 °F", screen.text(R.id.precision_cooking_target_temperature));
    assertEquals("1 hr", screen.text(R.id.precision_cooking_cook_time));
    assertEquals("slow", screen.text(R.id.favorite_note_description));
    // Delete removes it and returns to the list, which shows its empty message once no favourite
    // is left.
    screen.tap("Delete");

    assertFalse(screen.shows("Sunday roast"));
    assertTrue(screen.text(R.id.list_empty_message).startsWith("You have no favorites yet."));
  }

  @Test
  public void favouriteStartsCookingWithItsTemperatureAndTime() throws Exception {
    oven = PrecisionOven.probeReady("00");
    screen = new PrecisionScreen(PrecisionOven.probeIntent());
    saveFavourite("Eggs", "");

    screen.tap("Eggs");
    screen.tap("Start");

    // The favourite's 140 °F and 60 minutes go out as 008c then 003c, temperature first as with
    // recipes.
    assertEquals(asList("0x5672=008c", "0x5674=003c"), oven.writes());
    assertTrue(screen.activity().isFinishing());
  }

  @Test
  public void hestanCueManualStartWritesThePanSetpoint() throws Exception {
    oven = new PrecisionOven(OvenWire.INDUCTION_RANGE);
    screen = new PrecisionScreen(oven.fromOvenScreen());

    screen.tap("Manual Control");
    // the finger moves the ruler 75 degrees on and lifts; the picker snaps to the nearest step
    ScrollingValuePickerForHestanCue picker = screen.view(R.id.myScrollingValuePicker);
    // setScroll moves the ruler 75 degrees from its start, as a drag would.
    picker.setScroll(75);
    // the ruler's scroll animates (more than 250 ms after the last): a frame draws it where it ends
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    // The first idle passes the 250 ms window after the last scroll; computeScroll then draws the
    // ruler where it ends and checkScrollSettled snaps it to the nearest step, and the second idle
    // runs the update that shows 350.
    picker.getScrollView().computeScroll();
    picker.getScrollView().checkScrollSettled();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals("350", screen.text(R.id.temperatureDisplayText));
    assertTrue(screen.shows("Chicken breast"));
    screen.tap("Start");

    // 350 °F = 0x15e, and no cook time
    assertEquals(singletonList("0x5778=015e" + SETPOINT_TAIL), oven.writes());
    // A manual pan start writes only the setpoint: 015e for 350 on 0x5778 rather than the second
    // pan's 0x5779, and no time ERD.
    assertTrue(screen.activity().isFinishing());
  }

  @Test
  public void hestanCueEditedTemperatureWritesThePanSetpoint() throws Exception {
    oven = new PrecisionOven(OvenWire.INDUCTION_RANGE);
    screen = new PrecisionScreen(oven.fromOvenScreen());

    screen.tap("Manual Control");
    screen.tap(R.id.imageEdit);
    // The edit icon opens typed entry prefilled with 250.
    assertEquals("250", screen.text(R.id.temperatureText));
    // the refusal names the range the page takes: 501 is refused, 500 goes through
    ((EditText) screen.view(R.id.temperatureText)).setText("501");
    // 501 is one past the 100 to 500 range, so Start shows the refusal and nothing is written; 500
    // sits on the top edge and is sent as 01f4.
    screen.tap("Start");
    assertEquals("Enter a temperature between 100 and 500 °F.", OvenWire.dialogText());
    assertTrue(oven.writes().isEmpty());
    ((EditText) screen.view(R.id.temperatureText)).setText("500");
    screen.tap("Start");

    assertEquals(singletonList("0x5778=01f4" + SETPOINT_TAIL), oven.writes());
  }

  @Test
  public void recipesStillListAfterReCreationAndAVariantLeadsToItsSettings() throws Exception {
    oven = PrecisionOven.probeReady("00");
    screen = new PrecisionScreen(PrecisionOven.probeIntent());
    // recreate destroys and rebuilds the activity as a configuration change would, and idle runs
    // the rebuild's posted work before the recipe taps.
    screen.controller.recreate();
    PrecisionScreen.idle();

    screen.tap("Eggs");
    screen.tap("Poached");
    assertEquals("Poached", screen.title());
    screen.tap("Firm");

    // The Firm variant sets 165 °F and 45 min; shows("Thickness") being false confirms this recipe
    // has no thickness row.
    assertEquals("165 °F", screen.text(R.id.precision_cooking_target_temperature));
    assertEquals("45 min", screen.text(R.id.precision_cooking_cook_time));
    assertFalse(screen.shows("Thickness"));
  }

  @Test
  public void anEleventhFavouriteIsRefused() throws Exception {
    oven = PrecisionOven.probeReady("00");
    screen = new PrecisionScreen(PrecisionOven.probeIntent());
    // Ten saves fill the list; after each one the whole back stack is popped so the next
    // saveFavourite starts again from the recipe list.
    for (int i = 0; i < 10; i++) {
      saveFavourite("Dish " + i, "");
      screen.activity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      PrecisionScreen.idle();
    }

    // The eleventh save is refused with a toast; the adapter still holds ten items and the new
    // name is not listed.
    saveFavourite("One more", "");

    assertEquals("Maximum limit to save has reached !", ShadowToast.getTextOfLatestToast());
    assertEquals(10, ((RecyclerView) screen.view(R.id.list_favorite)).getAdapter().getItemCount());
    assertFalse(screen.shows("One more"));
  }

  /**
   * Starts from the recipe list by tapping Quick Start, asserts Save stays disabled until a name
   * is typed, and turns the cook-time switch on so the favourite keeps a 60-minute time.
   */
  private void saveFavourite(String name, String note) {
    screen.tap("Quick Start");
    screen.tap(R.id.favorite);
    assertFalse("Save before a name is typed", screen.view(R.id.btn_save).isEnabled());
    ((EditText) screen.view(R.id.favorite_name_edit_field)).setText(name);
    ((EditText) screen.view(R.id.favorite_note_edit_field)).setText(note);
    screen.tap(R.id.cook_time_switch);
    screen.tap("Save");
  }
}
