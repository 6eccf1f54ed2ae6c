/*
 * Applies a font named by the first StyledTextView styleable attribute, loaded from assets as that
 * name plus ".otf", in the two constructors that receive attributes; the one-argument constructor
 * keeps the default font.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ge.cafe.R;

public class StyledRadioButton extends RadioButton {

    public StyledRadioButton(final Context context) {
        super(context);
    }

    public StyledRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray ss = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        // Index 0 is the first attribute in that styleable. If the attribute is absent, getString
        // gives null, which string concatenation turns into "null.otf".
        final String familyFont = ss.getString(0);
        loadTypeface(context, familyFont + ".otf");
        ss.recycle();

    }

    public StyledRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);

    }

    private void applyCustomFont(final Context context, final AttributeSet attrs) {
        final TypedArray ss = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        final String familyFont = ss.getString(0);
        loadTypeface(context, familyFont + ".otf");

        ss.recycle();
    }

    /**
     * Any load failure, such as a missing asset, returns false and keeps the current typeface;
     * true means the new typeface was applied.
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
