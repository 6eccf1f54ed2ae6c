package com.ge.cafe.utility.control.scrollview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollingValuePickerForHestanCueTest {

  // 1000 px wide picker: the ruler is 3000 px for the 185 values from 270 to 455.
  private static final float PX_PER_VALUE = 3000f / 185f;

  private ScrollingValuePickerForHestanCue picker;
  private final List<Integer> snapped = new ArrayList<>();

  @Before
  public void showPicker() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    picker = new ScrollingValuePickerForHestanCue(activity);
    picker.configure(true);
    picker.setListener(new ScrollingValuePickerForHestanCue.ValueListener() {
      @Override
      public void onValueChanged(int value) {
      }

      @Override
      public void onValueSnapped(int value, boolean snap) {
        snapped.add(value);
      }
    });
    activity.setContentView(picker, new ViewGroup.LayoutParams(1000, 200));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Scrolls to the middle of the span a ruler value covers. */
  private void scrollToValue(int value) {
    picker.getScrollView().scrollTo(Math.round((value - 270 + 0.5f) * PX_PER_VALUE), 0);
  }

  private int lastSnapped() {
    return snapped.get(snapped.size() - 1);
  }

  @Test
  public void startsOnTheFirstTickReportedAsTheLowestSetting() {
    assertEquals(Math.round(5 * PX_PER_VALUE), picker.getScrollView().getScrollX());
    assertEquals(250, lastSnapped());
  }

  @Test
  public void scrollPositionsMapToSteppedValuesAndTheEndsToTheRangeLimits() {
    scrollToValue(350);
    assertEquals(350, lastSnapped());

    // Between ticks the value rounds down to the step below.
    scrollToValue(340);
    assertEquals(325, lastSnapped());

    // The first tick, 275, and the margin left of it stand for 250.
    scrollToValue(275);
    assertEquals(250, lastSnapped());
    picker.getScrollView().scrollTo(0, 0);
    assertEquals(250, lastSnapped());

    // The margin right of the last tick stands for 450.
    picker.getScrollView().scrollTo(3000, 0);
    assertEquals(3000, picker.getScrollView().getScrollX());
    assertEquals(450, lastSnapped());
  }

  @Test
  public void aFingerLiftSnapsToTheNearestStepOnceTheScrollHasStopped() {
    scrollToValue(340);
    snapped.clear();

    picker.getScrollView().checkScrollSettled();
    // The scroll has not moved since the lift, so the first check, 100 ms later, settles it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    assertTrue("settled value " + snapped, snapped.contains(350));
  }
}
