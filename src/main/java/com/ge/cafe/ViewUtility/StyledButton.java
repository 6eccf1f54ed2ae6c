/*
 * A Button whose font comes from a layout attribute: the two constructors that take attributes
 * read the first StyledTextView attribute, append ".otf" and load that asset as the typeface.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ge.cafe.R;

public class StyledButton extends Button {
    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(context, attrs);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs){
        TypedArray textStyle = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        // When the attribute is absent getString gives null, and the path becomes "null.otf".
        String fontName = textStyle.getString(0);  // first attribute holds the font asset path without extension
        loadTypeface(context, fontName+".otf");
        // recycle hands the TypedArray back, so it must not be read after this.
        textStyle.recycle();

    }

    /**
     * Returns false and keeps the current typeface when the asset can't be loaded; any exception
     * is swallowed.
     */
    public boolean loadTypeface(Context context, String typeface) {
        Typeface t;
        try {
            t = Typeface.createFromAsset(context.getAssets(), typeface);
        } catch (Exception e) {
            return false;
        }
        setTypeface(t);
        return true;
    }

}
