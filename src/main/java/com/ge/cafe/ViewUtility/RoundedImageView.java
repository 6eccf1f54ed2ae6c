/*
 * Shows its image cropped to a circle. onDraw replaces the ImageView drawing entirely: it copies
 * the drawable's bitmap and passes it to cropToCircle, which scales the copy to the view width,
 * centers it vertically in a square and masks it with a circle.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = this.getDrawable();

        // Nothing is drawn without a drawable or before layout gives a size. The drawable must be
        // a BitmapDrawable for the cast below.
        if (drawable == null || (this.getWidth() == 0) || (this.getHeight() == 0))
            return;
        Bitmap src = ((BitmapDrawable) drawable).getBitmap();
        // A mutable ARGB_8888 copy is made on every draw.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        
        Bitmap roundBitmap = cropToCircle(bitmap, getWidth());
        canvas.drawBitmap(roundBitmap, 0, 0, null);
    }

    public static Bitmap cropToCircle(Bitmap bitmap, int desiredWidth) {
        Paint paint = new Paint();
        Rect dstRet;
        Rect rect;

        float ratio = (float)desiredWidth / bitmap.getWidth();
        int imageHeight = (int) (ratio * bitmap.getHeight());
        // For example, a 200x100 bitmap at desired width 100 gives ratio 0.5 and imageHeight 50,
        // drawn from y 25 to 75.
        int dst_top = (desiredWidth - imageHeight) / 2;
        int dst_bot = dst_top + imageHeight;
        dstRet = new Rect(0, dst_top, desiredWidth, dst_bot);
        rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Bitmap canvasBitmap = Bitmap.createBitmap(desiredWidth, desiredWidth,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#FFFFFF"));

        canvas.drawCircle((desiredWidth / 2)+0.7f, (desiredWidth / 2)+0.7f,
                (desiredWidth / 2)+0.1f, paint);
        // After SRC_IN, the bitmap is kept only where the white circle was painted; outside it
        // stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, dstRet, paint);

        return canvasBitmap;
    }
}
