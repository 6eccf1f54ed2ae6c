/*
 * A NumberPicker whose text field gets a fixed font and size. Each addView overload styles an
 * EditText child as it is added, and the two overloads that take layout params also block focus
 * for descendants, so the field cannot take focus. getValue and setValue shift by valueOffset in
 * opposite directions.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public class StyledNumberPicker extends NumberPicker {

    /**
     * Zero in the code shown, which makes the shift do nothing; with offset k, setValue(v) stores
     * v - k and getValue returns v.
     */
    private int valueOffset = 0;

    public StyledNumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void addView(View child)
    {
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
        styleEditText(child);
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void addView(View child, int width, int height)
    {
        super.addView(child, width, height);
        styleEditText(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params)
    {
        super.addView(child, params);
        styleEditText(child);
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void styleEditText(View child) {
        if (child instanceof EditText) {
            Typeface t = null;
            try{
                // If loading fails, t stays null, which setTypeface treats as the default
                // typeface.
                t = Typeface.createFromAsset(this.getContext().getAssets(),"fonts/BentonSans-Medium.otf");
            }catch (Exception e){ }
            ((EditText) child).setTypeface(t);
            ((EditText) child).setTextSize(22);
        }
    }

    @Override
    public int getValue() {
        // Adds back the offset that setValue subtracted, so a value set is the value read.
        return super.getValue()+valueOffset;
    }

    @Override
    public void setValue(int value) {
        super.setValue(value-valueOffset);
    }

}
