package com.ge.cafe.utility.control.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Horizontal value picker: a {@link RulerView} inside an {@link ObservableScrollView}. The ruler is
 * viewMultipleSize picker widths wide and has half a picker width of space at each end, so the
 * middle of the picker marks the value: scroll position 0 is the range minimum and the end of the
 * scroll is the maximum (see {@link ScrollUtils}).
 */
public class ScrollingValuePicker extends FrameLayout {

    private ObservableScrollView scrollView;
    private View leftSpacer;
    private RulerView rulerView;
    private View rightSpacer;

    private float minValue = 0;
    private float maxValue = 100;
    private int viewMultipleSize = 1;

    private float initValue = 0;
    private boolean initScrollPending = false;

    public ScrollingValuePicker(Context context) {
        super(context);
        init(context);
    }

    public ScrollingValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollingValuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScrollingValuePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        scrollView = new ObservableScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout rulerRow = new LinearLayout(context);
        rulerRow.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(rulerRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        leftSpacer = new View(context);
        rulerView = new RulerView(context);
        rightSpacer = new View(context);
        rulerRow.addView(leftSpacer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
        rulerRow.addView(rulerView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
        rulerRow.addView(rightSpacer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ruler and its end spaces follow the picker's width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        leftSpacer.getLayoutParams().width = width / 2;
        rulerView.getLayoutParams().width = width * viewMultipleSize;
        rightSpacer.getLayoutParams().width = width / 2;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The first scroll needs the laid-out width, so the initial value is applied here.
        if (initScrollPending && scrollView.getWidth() > 0) {
            initScrollPending = false;
            scrollView.scrollTo(0, 0);
            ScrollUtils.scrollToValue(scrollView, initValue, maxValue, minValue, viewMultipleSize);
        }
    }

    /**
     * Ruler values drawn as other numbers: key is the ruler value, value the label shown.
     */
    public void setChangeShowValue(HashMap<Integer, Integer> valueLabels) {
        rulerView.withLabels(valueLabels);
    }

    /**
     * Draw mode of the ruler (0: ticks, 2: labels).
     */
    public void setDrawFlg(int drawFlg) {
        rulerView.withDrawMode(drawFlg);
    }

    /**
     * Width of the ruler in picker widths.
     */
    public void setViewMultipleSize(int viewMultipleSize) {
        this.viewMultipleSize = viewMultipleSize;
        requestLayout();
    }

    public float getViewMultipleSize() {
        return viewMultipleSize;
    }

    /**
     * Value the picker shows once it is laid out.
     */
    public void setInitValue(int initValue) {
        this.initValue = initValue;
        initScrollPending = true;
        requestLayout();
    }

    public void setValueRange(float minValue, float maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        rulerView.withRangeMin(minValue).withRangeMax(maxValue);
    }

    /**
     * Ruler values that are a multiple of this get a long tick and a label.
     */
    public void setValueTypeMultiple(int multipleValue) {
        rulerView.setMultipleTypeValue(multipleValue);
    }

    public ObservableScrollView getScrollView() {
        return scrollView;
    }

    public void setOnScrollChangedListener(ObservableScrollView.ScrollListener listener) {
        scrollView.setOnScrollChangedListener(listener);
    }

    /**
     * Scrolls smoothly by a number of values (negative: towards the minimum).
     */
    public void setScroll(int valueDelta) {
        ScrollUtils.smoothScrollToValue(scrollView, valueDelta, maxValue, minValue, viewMultipleSize);
    }
}
