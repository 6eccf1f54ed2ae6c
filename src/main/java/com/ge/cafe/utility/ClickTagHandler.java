/*
 * Handles tags that Html.fromHtml does not know. An opening tag leaves a zero-width marker at the
 * current end of the text. The closing tag finds the latest marker and puts the given clickable
 * span over the single character that starts there.
 */
package com.ge.cafe.utility;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;

import org.xml.sax.XMLReader;

public class ClickTagHandler implements Html.TagHandler {

    private final String markerText;
    private final StringClickableSpan clickSpan;

    public ClickTagHandler(final String markerText, final StringClickableSpan clickSpan) {
        this.markerText = markerText;
        this.clickSpan = clickSpan;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            output.setSpan(tag, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
        } else {
            Object lastTag = findLastMarker(output, String.class);
            int where = output.getSpanStart(lastTag);
            output.setSpan(clickSpan, where, where + 1, 0);
        }
    }

    /**
     * Walks the spans from last to first and returns the first one flagged SPAN_MARK_MARK, or null
     * if there is none.
     */
    private Object findLastMarker(Editable text, Class kind) {
        Object obj = null;

        Object[] spans = text.getSpans(0, text.length(), kind);

        if (spans.length == 0) {
            return obj;
        }

        for (int i = spans.length; i > 0; i--) {
            if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                obj = spans[i - 1];
                return obj;
            }
        }

        return obj;
    }

}
