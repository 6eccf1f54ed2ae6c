package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Status ring: a full back ring with an arc in the circle colour that turns while spinning. When
 * stopped the ring shows empty, or full in the circle colour once showReady is called.
 */
public class SpinningCircleView extends View {

    protected RectF circleBounds = new RectF();

    protected Paint circlePaint = new Paint();
    protected Paint circleBackPaint = new Paint();

    protected int borderInset = 5;

    private int circleColor;
    private int circleBackColor;

    protected boolean spinning = false;
    protected boolean ready = false;
    protected int spinAngle = 0;
    protected int spinStep = 6;
    protected int spinSweep = 90;
    protected int spinDelay = 16;

    public SpinningCircleView(Context context) {
        super(context);
    }

    public SpinningCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinningCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The largest square centred in the view, inset by half the stroke so it stays inside.
        int size = Math.min(w, h);
        circleBounds = new RectF((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        circleBounds.inset(borderInset, borderInset);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        preparePaint(circleBackPaint, circleBackColor);
        preparePaint(circlePaint, circleColor);

        canvas.drawArc(circleBounds, 0, 360, false, circleBackPaint);

        if (spinning) {
            canvas.drawArc(circleBounds, spinAngle - 90, spinSweep, false, circlePaint);

            // Each spinning draw schedules the next one until stopSpinning clears the flag.
            spinAngle = (spinAngle + spinStep) % 360;
            postInvalidateDelayed(spinDelay);
        } else if (ready) {
            canvas.drawArc(circleBounds, 0, 360, false, circlePaint);
        }
    }

    private void preparePaint(Paint paint, int color) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderInset * 2);
    }

    public void setCirclePaint(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCircleBackPaint(int color) {
        circleBackColor = color;
        invalidate();
    }

    public void startSpinning() {
        ready = false;
        if (!spinning) {
            spinning = true;
            postInvalidate();
        }
    }

    public void stopSpinning() {
        spinning = false;
        // The arc starts again from the top next time.
        spinAngle = 0;
        postInvalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void showHeating() {
        startSpinning();
    }

    public void showNotHeating() {
        ready = false;
        stopSpinning();
    }

    public void showReady() {
        ready = true;
        stopSpinning();
    }
}
