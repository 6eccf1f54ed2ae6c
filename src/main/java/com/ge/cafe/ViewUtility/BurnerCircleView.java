/*
 * Draws a round status badge: a stroked ring with either a centered icon or a centered text label
 * inside. setData turns a StatusFlags value into visibility, ring color and label, and callers can
 * also set the label directly through setLabelAndColor. Both only change fields and invalidate,
 * and onDraw reads those fields on the next pass. onMeasure keeps the view square, onSizeChanged
 * sizes the ring from the final dimensions, and the icon bitmap is decoded on the first icon draw
 * and then reused.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ge.cafe.R;
import com.ge.cafe.appliance2.StatusFlags;

public class BurnerCircleView extends View{

    private RectF arcBounds = new RectF();
    private int viewWidth, viewHeight;
    private Paint arcPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Serves both as the ring's inset from the square's edge and as half the stroke width, so the
     * 12-pixel stroke centered on the inset path just reaches the edge.
     */
    private int strokeInset = 6;

    private int arcColor = this.getResources().getColor(R.color.colorDivider);
    /**
     * Opaque black until setLabelAndColor replaces it.
     */
    private int textColor = 0xFF000000;

    private String label = "";
    private boolean showIcon;

    public void setData(StatusFlags data){

        // The flags are checked in order: null data or bit0 off hides the view; bit6 off shows the
        // off state; bit4 shows the icon; otherwise the label is the on text when bit2 is set or
        // maskedValue is zero, else maskedValue as a percentage, so 40 gives "40%".
        showIcon = data != null && data.bit4;
        if(data!=null && data.bit0){
            setVisibility(VISIBLE);
            if(!data.bit6){
                // The empty label is discarded, because the off branch of setLabelAndColor always
                // uses the off string.
                setLabelAndColor("", false);
                return;
            }

            if(showIcon){
                // Only the ring color changes here; label and text color keep their old values,
                // which onDraw skips while showIcon is set.
                this.arcColor = getResources().getColor(R.color.dashboard_appliance_on);
                invalidate();
            } else {
                if(data.bit2||(data.maskedValue==0)){
                    setLabelAndColor(getResources().getString(R.string.on), true);
                } else {
                    setLabelAndColor(String.valueOf(data.maskedValue)+"%", true);
                }
            }
        } else{
            setVisibility(GONE);
        }
    }

    private Bitmap iconBitmap;
    private Rect textBounds = new Rect();

    public BurnerCircleView(Context context) {
        super(context);
    }

    public BurnerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BurnerCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = getMeasuredWidth();
        int desiredHeight = getMeasuredHeight();

        int widthSize = desiredWidth - getPaddingLeft() - getPaddingRight();
        int heightSize = desiredHeight - getPaddingTop() - getPaddingBottom();

        // For example, measured 200x150 with padding 10 on each side gives content 180x130; both
        // sides become 130, and the view measures 150x150.
        widthSize = (widthSize<=heightSize) ? widthSize : heightSize;

        setMeasuredDimension(widthSize+getPaddingLeft()+getPaddingRight(), widthSize+getPaddingTop()+getPaddingBottom());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        int size = Math.min(viewWidth, viewHeight);
        // The square sits at the top-left corner and does not account for padding.
        arcBounds = new RectF(0,0,size,size);
        arcBounds.inset(strokeInset, strokeInset);

        arcPaint.setColor(arcColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeInset*2);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reapplied on every draw because setData and setLabelAndColor change arcColor after
        // onSizeChanged first sets it.
        arcPaint.setColor(arcColor);
        //draw background ring
        canvas.drawArc(arcBounds, 0, 360, false, arcPaint);
        if(showIcon){
            Bitmap bitmap = getIconBitmap(arcBounds);
            // Integer division centers the bitmap, so an odd difference leaves it half a pixel off
            // center.
            canvas.drawBitmap(bitmap, (viewWidth - bitmap.getWidth())/2, (viewHeight - bitmap.getHeight())/2, null);
        } else { //text
            //draw text and only text
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(textColor);
            textPaint.setTextSize(80);
            // The typeface is loaded from assets again on every draw.
            textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/ProximaNovaMedium.otf"));
            drawLabel(canvas, textPaint, this.label);
        }
    }

    private Bitmap getIconBitmap(RectF bounds) {
        // Decoded once at half the ring's size at that moment; later size changes keep this first
        // bitmap.
        if(this.iconBitmap==null){
            this.iconBitmap = decodeSampledBitmap(getResources(), R.drawable.ic_thermostat_big, (int)bounds.width()/2, (int)bounds.height()/2);
        }
        return iconBitmap;
    }

    private void drawLabel(Canvas canvas, Paint paint, String label) {
        canvas.getClipBounds(textBounds);
        int cHeight = textBounds.height();
        int cWidth = textBounds.width();

        // Alignment switches to LEFT, overriding the CENTER set in onDraw, because x below already
        // centers the text by its measured bounds.
        paint.setTextAlign(Paint.Align.LEFT);
        // textBounds first held the clip rectangle and is now overwritten with the label's glyph
        // bounds.
        paint.getTextBounds(label, 0, label.length(), textBounds);
        float x = cWidth / 2f - textBounds.width() / 2f - textBounds.left;
        // For example, clip 200x200 and glyph bounds left 2, top -58, right 122, bottom 2 give x =
        // 100 - 60 - 2 = 38 and y = 100 + 30 - 2 = 128, so the glyphs span 70 to 130, centered on
        // 100.
        float y = cHeight / 2f + textBounds.height() / 2f - textBounds.bottom;
        canvas.drawText(label, x, y, paint);
    }

    public void setLabelAndColor(String label, boolean isOn){
        // When isOn is false the label argument is ignored, and the off string is shown in the
        // divider color.
        if(isOn){
            this.arcColor = this.getResources().getColor(R.color.dashboard_appliance_on);
            this.textColor = this.getResources().getColor(R.color.dashboard_appliance_on);
            this.label = label;
        } else {
            this.textColor = this.getResources().getColor(R.color.colorDivider);
            this.arcColor = this.getResources().getColor(R.color.colorDivider);
            this.label = this.getResources().getString(R.string.off);
        }
        invalidate();
    }

    private Bitmap decodeSampledBitmap(Resources res, int resId, int customWidth, int customHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int rawWidth = options.outWidth;
        int rawHeight = options.outHeight;

        int scale = 1;
        if (rawWidth > customWidth || rawHeight > customHeight) {
            // The loop compares raw width with the target height and raw height with the target
            // width. For a 400x400 resource with a 100x100 target, scale goes 1, 2, 4, 8 and stops
            // when 400/8 = 50 drops below 100, so the icon decodes at about 50x50.
            while ((rawWidth / scale >= customHeight) || (rawHeight / scale >= customWidth)){
                scale *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        return BitmapFactory.decodeResource(res, resId, options);
    }





}
