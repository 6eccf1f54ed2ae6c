package com.ge.cafe.utility.control.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.HashMap;

/**
 * RulerView allows for displaying a scrollable and snapping ruler that can be used to represent fractional values via an horizontal scroll.
 */
public class RulerView  extends View {

    private Paint linePaint;
    private Paint textPaint;

    // Render setting
    private int textSizeDp = 25;

    // slide range default setting

    private float rangeMax = 100;
    private float rangeMin = 0;

    private int measuredHeight = 0;
    private int measuredWidth = 0;

    //刻度区分设定
    private int minorTickStep = 5;

    //区分Step对应刻度值乘数
    private int valueMultiplier = 1;
    //对应刻度值制定模式（１：对应值倍率设定，２：对应值设定设定）
    private int multipleMode = 1;
    //对应刻度值
    private int multipleValue = minorTickStep;

    //短刻度分割Level
    private int longTickDivisor = minorTickStep * 2;

    //short Value Flg
    private int mediumTickDivisor = longTickDivisor/2;

    //Label Draw Parameter
    private int labelHeightFactor = 3;

    // Draw mode (0: ticks, 2: labels)
    private int drawMode = 0;
    /**
     * Maps a tick value to the label text. It is read only by drawLabels in mode 2, which fails if
     * this was never set.
     */
    private HashMap<Integer,Integer> valueLabels;

    // 构造函数
    public RulerView(Context context) {

        super(context);

        // Initialize paint
        init(context);
    }

    /**
     * Initialize and apply defaults to the paint fields.
     * 初期化
     *
     * @param context The current context.
     */
    private void init(Context context) {

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#ffffff"));
        linePaint.setStrokeWidth(12);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        // デフォルト設定　テキスト表示
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScrollUtils.dpToPx(context, textSizeDp));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.isFakeBoldText();
        // createFromAsset throws if the font asset is missing, so construction needs this file to
        // be present.
        Typeface t = Typeface.createFromAsset(getContext().getAssets(),"fonts/Proxima-Nova-Regular.otf");
        textPaint.setTypeface(t);

        invalidate();
    }

    public RulerView withLabels(HashMap<Integer,Integer> valueLabels) {

        this.valueLabels = valueLabels;
        return this;
    }

    /**
     * ShowMode Method
     *
     * @param drawMode 0: Draw ticks. 2: Draw labels.
     * @return Instance of the current {@link RulerView}.
     */
    public RulerView withDrawMode(int drawMode) {

        this.drawMode = drawMode;
        return this;
    }

    /**
     * max value level（0＜value＜）
     * @param rangeMax Max value.
     * @return Instance of the current {@link RulerView}.
     */
    public RulerView withRangeMax(float rangeMax) {

        this.rangeMax = rangeMax;
        return this;
    }

    public RulerView withRangeMin(float rangeMin) {

        this.rangeMin = rangeMin;
        return this;
    }

    /**
     * 値重みづけ係数設定
     * @param valueMultiplier 重みづけ係数( 1 * valueMultiplier)
     * @return Instance of the current {@link RulerView}.
     */
    public RulerView withValueMultiplier(int valueMultiplier) {

        this.valueMultiplier = valueMultiplier;
        return this;
    }


    /**
     * 長刻度の表示位置対応する値設定
     * @param multipleValue label表示対応する値
     */
    public void setMultipleTypeValue(int multipleValue) {

        // In mode 2, a tick is long and labelled when its value is a multiple of multipleValue,
        // instead of at every fifth index.
        this.multipleMode = 2;
        this.multipleValue = multipleValue;
    }


    /**
     * Draw the view with the appropriate ticks or labels.
     *
     * @param canvas The current canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Any drawMode other than 0 or 2 draws nothing.
        switch (drawMode) {

            // Draw a tick ruler.
            case 0:
                drawTicks(canvas);
                break;
            // Draw labels.
            case 2:
                drawLabels(canvas);
                break;
        }

        super.onDraw(canvas);
    }

    /**
     * Draw a tick ruler.
     *
     * @param canvas The current canvas.
     */
    private void drawTicks(Canvas canvas) {

        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

        // Pixels per value unit. The end ticks at 0 and measuredWidth are drawn outside the loop,
        // which covers interior ticks only.
        float width = (measuredWidth / (rangeMax-rangeMin));
        //起点
        canvas.drawLine(0, 0, 0, measuredHeight / longTickDivisor * labelHeightFactor, linePaint);

        for (int i = 1; i < (rangeMax-rangeMin); ++i) {

            if(multipleMode == 2) {

                // For example, with rangeMin 270, multiplier 1 and multipleValue 25, long ticks
                // fall at i = 5 (275), 30 (300), and so on.
                int showValue = (int)((rangeMin)+i) * valueMultiplier;
                //中点判断
                if(showValue % multipleValue == 0){

                    // Long ticks are measuredHeight / 5 * 3 tall and short ticks are
                    // measuredHeight / 10 * 3. Integer division makes both 0 when the height is
                    // under 5 or 10 px respectively.
                    canvas.drawLine(width * i, 0, width * i, measuredHeight / mediumTickDivisor * labelHeightFactor, linePaint);

                    canvas.drawText("" + showValue, width * i, measuredHeight / mediumTickDivisor * labelHeightFactor + ScrollUtils.dpToPx(getContext(), 14), textPaint);

                }else{

                    canvas.drawLine(width * i, 0, width * i, measuredHeight / longTickDivisor * labelHeightFactor, linePaint);

                }

            }else{

                //中点判断
                if(i % 5 == 0){

                    canvas.drawLine(width * i, 0, width * i, measuredHeight / mediumTickDivisor * labelHeightFactor, linePaint);

                    canvas.drawText("" + (int)((rangeMin)+i) * valueMultiplier, width * i, measuredHeight / mediumTickDivisor * labelHeightFactor + ScrollUtils.dpToPx(getContext(), 14), textPaint);

                }else{

                    canvas.drawLine(width * i, 0, width * i, measuredHeight / longTickDivisor * labelHeightFactor, linePaint);
                }
            }
        }
        //终点
        canvas.drawLine(measuredWidth, 0, measuredWidth, measuredHeight / longTickDivisor * labelHeightFactor, linePaint);
    }

    /**
     * Draw the labels for the slider.
     *
     * @param canvas The current canvas.
     */
    private void drawLabels(Canvas canvas) {

        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

        float width = (measuredWidth / (rangeMax-rangeMin));

        // Inclusive bounds, so labels can also fall on both end positions. Mode 1 draws no labels.
        for (int i = 0; i <= (rangeMax-rangeMin); ++i) {

            if(multipleMode == 2) {

                int showValue = (int)((rangeMin)+i) * valueMultiplier;

                //中点判断
                if(showValue % multipleValue == 0){

                    if(valueLabels.containsKey(showValue)){
                        showValue = valueLabels.get(showValue);
                    }

                    // Labels sit one third of the way down plus the text size, so the baseline
                    // clears the glyphs.
                    canvas.drawText("" + showValue , width * i, measuredHeight / labelHeightFactor + ScrollUtils.dpToPx(getContext(), textSizeDp), textPaint);
                }

            }
        }
    }

}
