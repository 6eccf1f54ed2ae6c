package com.ge.cafe.utility.control.scrollview;

import android.content.Context;

/**
 * Common scrollable view utility methods.
 */
public class ScrollUtils {

    /**
     * Uses scaledDensity, so the result follows the user's font scale. Adding 0.5 rounds positive
     * results to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)((dp * scale) + 0.5f);
    }

    /**
     * Given a scroll position for a {@link ObservableScrollView}, determine
     * which value the position corresponds to.
     *
     * @param scrollView A scroll view.
     * @param x The scroll position to be mapped to a value.
     */
    public static float getValueFromScroll(ObservableScrollView scrollView, int x, int y, float maxPosition,float minPosition) {

        // The 3 assumes the ruler is three view widths wide, matching setViewMultipleSize(3). For
        // example, width 1000 over a span of 185 gives about 16.2 px per value.
        float unitWidth = (scrollView.getWidth()*3/(maxPosition-minPosition));
        // Truncates toward the tick on the left, then clamps to the position range.
        int position = ((int)(x / unitWidth)+ (int) minPosition);
        if (position > maxPosition) {
            position = (int) maxPosition;
        } else if (position < minPosition) {
            position = (int) minPosition;
        }
       return position;
    }

    /**
     * For a given value, snap to the nearest scroll position and return the value it represents.
     *
     * @param scrollView The scroll view.
     * @param x The scroll position used to find the next value.
     * @param y The scroll position used to find the next value.
     * @return  The value at the new scroll position.
     */
    public static int snapToValue(ObservableScrollView scrollView, int x, int y, float maxPosition,float minPosition,float viewMultipleSize) {
        return snapToValueScaled(scrollView, x, y, maxPosition,minPosition, viewMultipleSize, 1);
    }

    /**
     * For a given value, snap to the nearest scroll position and return the value it represents.
     *
     * @param scrollView The scroll view.
     * @param x The scroll position used to find the next value.
     * @param y The scroll position used to find the next value.
     * @return The value at the new scroll position.
     */
    public static int snapToValueScaled(ObservableScrollView scrollView, int x, int y, float maxPosition,float minPosition,float viewMultipleSize, int scale) {
        float unitWidth = (scrollView.getWidth()*viewMultipleSize/(maxPosition-minPosition));
        int position = ((int)(x / unitWidth)+ (int) minPosition);
        int nextScroll = (int)(x % unitWidth);

        //中点判断
        if (nextScroll > (unitWidth / 2.0f)) {
            position = position + 1;
            scrollView.smoothScrollBy((int)unitWidth-nextScroll,0);
        } else {
            scrollView.smoothScrollBy(-nextScroll,0);
        }

        // Only the upper end is clamped. A non-negative x cannot go below minPosition.
        if (position > maxPosition) {
            position = (int) maxPosition;
        }

        return position * scale;
    }

    /**
     * For a given value, scroll to the scroll position it represents.
     *
     * @param scrollView The scroll view.
     * @param value The value to scroll to.
     */
    public static void scrollToValue(ObservableScrollView scrollView, float value, float maxPosition,float minPosition,float viewMultipleSize) {

        float unitWidth = (scrollView.getWidth()*viewMultipleSize/(maxPosition-minPosition));

        // scrollBy is relative, so this lands on value only when starting from scroll position 0.
        int nextScroll = (int)( unitWidth * (value-minPosition));
        scrollView.scrollBy(nextScroll, 0);
    }

    /**
     * For a given value, scroll to the scroll position it represents.
     *
     * @param scrollView The scroll view.
     * @param value The value to scroll to.
     */
    public static void smoothScrollToValue(ObservableScrollView scrollView, float value, float maxPosition,float minPosition,float viewMultipleSize) {

        float unitWidth = (scrollView.getWidth()*viewMultipleSize/(maxPosition-minPosition));

        // Here value is used as a distance in value units, not as an offset from minPosition.
        int nextScroll = (int)( unitWidth * (value));
        scrollView.smoothScrollBy(nextScroll,0);
    }
}
