/*
 * Lets the user pick a value from 250 to 450 in steps of 25, but reports the tick at 275 as 250.
 * configure sets label drawing, a ruler three times the view width and a scroll range of 270 to
 * 455, then adds the scroll and touch handlers. While scrolling, each change reports a raw offset
 * and a truncated step value. When the finger lifts, a settle check waits until scrolling stops,
 * then snaps to the nearest step and reports the value again.
 */
package com.ge.cafe.utility.control.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

public class ScrollingValuePickerForHestanCue extends ScrollingValuePicker {


    /**
     * onValueChanged gets a continuous offset during scrolling. onValueSnapped gets a step value
     * together with the snap flag that was passed to configure.
     */
    public interface ValueListener {
        void onValueChanged(int value);
        void onValueSnapped(int value,boolean snap);
    }

    private String tag = this.getClass().toString();

    private int minValue = 250;
    private int startValue = 275;
    private int maxValue = 450;
    /**
     * The scroll range extends five units past 275 and past 450, so positions slightly outside the
     * labelled ticks still map into the range.
     */
    private float minPosition = startValue-5;
    private float maxPosition = maxValue+5;

    private int step = 25;

    private int valueOffset = 0;

    private ValueListener listener;

    public ScrollingValuePickerForHestanCue(Context context) {
        super(context);
    }
    public ScrollingValuePickerForHestanCue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScrollingValuePickerForHestanCue(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }
    public ScrollingValuePickerForHestanCue(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }


    /**
     * Setup: draw ruler, set up the ranges of possible values, add listening behavior to the scrollview
     */
    public void configure(final boolean snap) {

        setChangeShowValue(createValueMap(snap));

        // initialize the RulerView (2: draw labels)
        setDrawFlg(2);

        // init rulerview width
        setViewMultipleSize(3);

        // These values are used to determine the scroll distance mapping
        setInitValue(startValue);
        setValueRange(minPosition, maxPosition);
        setValueTypeMultiple(step);


        // Returning false leaves the touch for the scroll view to handle. On ACTION_UP,
        // checkScrollSettled polls scroll X until it stops changing and then fires
        // onScrollSettled.
        getScrollView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getScrollView().checkScrollSettled();
                }
                return false;
            }
        });

        setOnScrollChangedListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrolled(ObservableScrollView view, int x, int y) {

                // Get the value that surrounds the current scroll position.
                int absX = Math.round(ScrollUtils.getValueFromScroll(getScrollView(), x, y, maxPosition,minPosition));
                // This is the ruler width in pixels. Dividing it by the 185-unit range gives the
                // whole pixels per unit that scale the offset passed to onValueChanged.
                valueOffset = Math.round(getScrollView().getWidth() * getViewMultipleSize());
                int viewMultipleSize = Math.round(valueOffset / (maxPosition - minPosition));
                // absX / step is integer division, so this truncates rather than rounds. For
                // example, absX 299 gives 275, which the branch below turns into 250.
                int showValue = Math.round(absX / step) * step;
                if (absX < startValue) {
                    showValue = minValue;
                } else if (absX > maxValue) {
                    showValue = maxValue;
                } else {
                    if (showValue == startValue) {
                        showValue = minValue;
                    }
                }

                if (listener != null) {
                    // Notify the active callbacks of the change.
                    listener.onValueChanged((absX - (int) minPosition)*viewMultipleSize );
                    listener.onValueSnapped(showValue,snap);
                }
            }

            @Override
            public void onScrollSettled(int x, int y) {

                // Scroll to the next closest value (if needed) after the scroll is settled
                int absX = 0;
                // snapToValue also starts a smooth scroll to the nearest whole unit. If it throws,
                // nothing is reported for this settle.
                try {
                    absX = ScrollUtils.snapToValue(getScrollView(), x, y, maxPosition, minPosition, getViewMultipleSize());
                } catch (Exception e) {
                    return;
                }

                // Example: absX 290 has offset 15, which is above 12, so it goes up to 300 with
                // setScroll(10). absX 310 has offset 10, so it goes down to 300 with
                // setScroll(-10).
                int offset = absX % step;
                int snapped;
                // Any value at or below 275 is held at 275, which the check below then reports as
                // 250.
                if (absX <= startValue) {

                    setScroll(startValue - absX) ;
                    snapped = startValue;

                } else if (absX > maxValue) {

                    setScroll(maxValue - absX);
                    snapped = maxValue;

                } else if (offset > (step / 2)) {
                    //所定TICKT位置でない
                    int resX = step - offset;
                    snapped = absX + resX;
                    setScroll(resX);
                } else {
                    snapped = absX - offset;
                    setScroll(-offset);
                }
                if (snapped == startValue) {
                    snapped = minValue;
                }

                if (listener != null) {
                    // Notify the active callbacks of the change.
                    listener.onValueSnapped(snapped, snap);
                }
            }
        });

    }


    /**
     * With snap set, only the 275 tick gets a replacement label, 250. Otherwise each tick from 275
     * to 450 is paired with a different number to show in its place.
     */
    private HashMap<Integer,Integer> createValueMap(boolean snap) {

        HashMap<Integer,Integer> map = new HashMap<Integer,Integer>();

        if(snap){

            map.put(275, 250);

        }
        else{

            map.put(275, 121);
            map.put(300,149);
            map.put(325,163);
            map.put(350,177);
            map.put(375,191);
            map.put(400,204);
            map.put(425, 218);
            map.put(450,232);
        }

        return map;

    }

}
