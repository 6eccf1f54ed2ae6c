/*
 * A clickable span that keeps a string and passes it, along with the clicked view, to the
 * subclass's onSpanClick on every click.
 */
package com.ge.cafe.utility;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class StringClickableSpan extends ClickableSpan {

    private final String text;

    public StringClickableSpan(final String text) {
        this.text = text;
    }

    @Override
    public void onClick(View widget) {
        onSpanClick(widget, text);
    }

    public abstract void onSpanClick(View widget, String text);
}
