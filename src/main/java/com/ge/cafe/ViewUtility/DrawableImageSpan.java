/*
 * Provides an ImageSpan that draws its drawable inline with text without changing the line's
 * height. The drawable is cached through a weak reference so that getSize and draw can reuse it.
 * getSize reports the width and copies the paint's font metrics, and draw shifts the canvas before
 * drawing.
 */
package com.ge.cafe.ViewUtility;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class DrawableImageSpan extends ImageSpan {

    /**
     * The reference is weak, so the cached drawable can be collected; getCachedDrawable fetches it
     * again from getDrawable() when that happens.
     */
    private WeakReference<Drawable> drawableRef;

    public DrawableImageSpan(final Drawable drawable, final int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text,
                       final int start, final int end, final Paint.FontMetricsInt fm) {
        final Drawable d = getCachedDrawable();
        final Rect rect = d.getBounds();

        if (fm != null) {
            final Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Copying the text's own metrics keeps the line as tall as plain text would be,
            // whatever the drawable's height.
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }

        // The span width is the right edge of the drawable's bounds: bounds from 0 to 32 give a
        // width of 32.
        return rect.right;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text,
                     final int start, final int end, final float x,
                     final int top, final int y, final int bottom, final Paint paint) {
        final Drawable d = getCachedDrawable();

        canvas.save();

        // Centres the drawable inside its intrinsic height: intrinsic 40 and bounds bottom 24 give
        // a shift of 8 below the line's top.
        final int transY = top + (d.getIntrinsicHeight() - d.getBounds().bottom) / 2;

        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
