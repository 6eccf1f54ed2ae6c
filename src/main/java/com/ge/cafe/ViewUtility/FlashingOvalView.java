/*
 * Draws a pill outline: two half-circle caps in h-by-h squares at each end, joined by straight top
 * and bottom lines, with a grey outline and a translucent white fill. While flashing is on, each
 * onDraw paints a colored outline over this base with a pulsing alpha and calls advanceFlash. That
 * call schedules the next redraw, so the pulse keeps itself running until stopFlashing clears the
 * flag. Geometry and paints are built in onSizeChanged, so setCirclePaint must come before the
 * view is sized to change the highlight color.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ge.cafe.R;

public class FlashingOvalView extends View {

    protected int viewWidth;
    protected int viewHeight;

    protected RectF leftCap = new RectF();
    protected RectF rightCap = new RectF();
    protected RectF middleBounds = new RectF();

    protected Paint ovalPaint = new Paint();
    protected Paint dividerPaint = new Paint();
    protected Paint fillPaint = new Paint();

    /**
     * Used as the inset of the cap squares and the straight edges, and also as half the stroke
     * width, so strokes stay inside the view.
     */
    protected int borderInset = 5;

    private int circleColor;

    /**
     * Runs past 0..255; only its clamped value becomes the alpha.
     */
    protected int flashProgress = 0;
    protected boolean flashing = true;
    protected int flashStep = 5;
    protected int flashDelay = 0;
    private int alpha = 255;

    public FlashingOvalView(Context context) {
        super(context);
    }

    public FlashingOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashingOvalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        leftCap = new RectF(0,0, h, h);
        leftCap.inset(borderInset, borderInset);

        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setAlpha(230);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(0);

        rightCap = new RectF(w-h, 0, w, h);
        rightCap.inset(borderInset, borderInset);

        // The straight part runs between the two cap centers, and its top and bottom are inset by
        // borderInset to meet the top and bottom of the inset cap arcs.
        middleBounds = new RectF(h/2, 0, w-(h/2), h);
        middleBounds.inset(0, borderInset);

        ovalPaint.setColor(circleColor);
        ovalPaint.setAntiAlias(true);
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setStrokeWidth(borderInset*2);

        dividerPaint.setColor(this.getResources().getColor(R.color.colorDivider));
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(borderInset*2);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //grey base
        canvas.drawArc(leftCap, 90, 180, false, dividerPaint);
        // With fill style and no center, each 180-degree arc fills its half disc.
        canvas.drawArc(leftCap, 90, 180, false, fillPaint);
        canvas.drawArc(rightCap, -90, 180, false, dividerPaint);
        canvas.drawArc(rightCap, -90, 180, false, fillPaint);
        canvas.drawLine(middleBounds.left, middleBounds.top, middleBounds.right, middleBounds.top, dividerPaint);
        canvas.drawLine(middleBounds.left, middleBounds.bottom, middleBounds.right, middleBounds.bottom, dividerPaint);
        canvas.drawRect(middleBounds, fillPaint);

        if(flashing){
            //draw highlight
            ovalPaint.setAlpha(alpha);

            canvas.drawArc(leftCap, 90, 180, false, ovalPaint);
            canvas.drawArc(rightCap, -90, 180, false, ovalPaint);
            canvas.drawLine(middleBounds.left, middleBounds.top, middleBounds.right, middleBounds.top, ovalPaint);
            canvas.drawLine(middleBounds.left, middleBounds.bottom, middleBounds.right, middleBounds.bottom, ovalPaint);

            advanceFlash();
        }

    }

    private void advanceFlash() {
        // Progress bounces. With step 5 it climbs past 300 to 305, the step flips to -5, and it
        // falls to -5 before flipping again. Values from 255 to 305 clamp to full opacity, so the
        // highlight holds solid briefly at the top of each cycle.
        flashProgress+=flashStep;

        if(flashProgress>300||flashProgress<0){
            flashStep = -flashStep;
        }
        alpha = Math.min(255, Math.max(0, flashProgress));
        // A delay of 0 asks for the next frame as soon as possible, so the pulse speed follows the
        // frame rate.
        postInvalidateDelayed(flashDelay);
    }

    public void stopFlashing(){
        this.flashing = false;
        // Resets progress but not the step direction or alpha, and startFlashing resumes from
        // those values.
        flashProgress = 0;
        postInvalidate();
    }

    public void startFlashing(){
        this.flashing = true;
        postInvalidate();
    }

    public void setCirclePaint(int color){
        circleColor = color;
    }

}
