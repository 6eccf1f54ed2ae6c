/*
 * Turns the src names of img tags in Html text into drawables from app resources. Any image larger
 * than a size read from a dimension resource is shrunk. The one-argument constructor uses the
 * spannable image button width as that size.
 */
package com.ge.cafe.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;

import com.ge.cafe.R;

public class ResourceImageGetter implements Html.ImageGetter {

    private final Context context;
    private final int maxSizeResId;

    public ResourceImageGetter(Context context) {
        this.context = context;
        this.maxSizeResId = R.dimen.spannable_img_btn_width;
    }

    public ResourceImageGetter(Context context, int maxSizeResId) {
        this.context = context;
        this.maxSizeResId = maxSizeResId;
    }

    @Override
    public Drawable getDrawable(String source) {
        Resources resources = context.getResources();
        Bitmap bitmap = null;

        // Names are matched exactly and case-sensitively; an unknown name leaves the bitmap null,
        // so the method returns null.
        if (source.equals("wifi")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_commissioning_wifi_icon);
        } else if (source.equals("question")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_commissioningimages_help48);
        } else if (source.equals("arrow")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_go_to_black);
        } else if (source.equals("info")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.fridge_info);
        } else if (source.equals("blink")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_commissioning_blink_icon);
        } else if (source.equals("uparrow")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.up_arrow);
        } else if (source.equals("downarrow")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.down_arrow);
        }

        BitmapDrawable drawable = null;

        if (bitmap != null) {
            // Width and height come from the same dimension, so the limit is always square and the
            // branch below keeps both sides equal.
            int width = context.getResources().getDimensionPixelSize(maxSizeResId);
            int height = context.getResources().getDimensionPixelSize(maxSizeResId);

            // Scale the image if it is bigger than the specified max size
            if (bitmap.getWidth() > width || bitmap.getHeight() > height) {

                // Make the dimensions the same
                if (width < height) {
                    height = width;
                } else {
                    width = height;
                }

                // An image over the limit on either side is scaled to exactly the limit on both
                // sides, whatever its aspect ratio. With a 48 px limit, a 96x64 bitmap becomes
                // 48x48, while a 40x30 one stays as it is.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            }

            drawable = new BitmapDrawable(resources, bitmap);
            // The bounds take the size of the possibly scaled bitmap, so the image is drawn at
            // that size within the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.setGravity(Gravity.TOP);
        }

        return drawable;
    }
}
