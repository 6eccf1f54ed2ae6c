/*
 * Gives an AppCompatTextView a font taken from its XML attributes in both attribute-carrying
 * constructors, using the same styleable lookup and ".otf" asset loading as StyledRadioButton.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ge.cafe.R;

public class StyledTextView extends AppCompatTextView {

    public StyledTextView(final Context context) {
        super(context);
    }

    public StyledTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public StyledTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(final Context context, final AttributeSet attrs) {
        final TypedArray ss = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        final String familyFont = ss.getString(0);
        loadTypeface(context, familyFont + ".otf");

        // Recycling returns the TypedArray to the framework's pool, so it must come after the last
        // read from it.
        ss.recycle();
    }

    /**
     * This can also be called later to swap fonts; it returns false and leaves the font unchanged
     * when the asset cannot be opened.
     */
    public boolean loadTypeface(final Context context, final String fontName) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);

        } catch (final Exception e) {
            return false;
        }
        setTypeface(typeface);

        return true;
    }

}
