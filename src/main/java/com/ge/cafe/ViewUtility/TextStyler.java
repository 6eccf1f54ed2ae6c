package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app font to a text view, or to every text view inside a view tree.
 */
public class TextStyler {

    private static final String FONT_PATH = "fonts/Proxima-Nova-Regular.otf";

    /**
     * Like the Styled widgets, keeps the current typeface when the font asset cannot be loaded.
     */
    public static void applyStyle(Context context, View view) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        } catch (Exception e) {
            return;
        }
        applyTypeface(view, typeface);
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
