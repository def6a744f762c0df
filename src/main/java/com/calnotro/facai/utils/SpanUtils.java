/*
 * Builds styled text in one SpannableStringBuilder: append records where the new text starts, and
 * each setter spans from there to the current end. Setters after one append stack on the same
 * range, so they must follow the append they style.
 */
package com.calnotro.facai.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

/**
 * Span builder: each setter styles the text of the last append.
 */
public class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Index where the last appended text begins.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        // Taken before appending: after append("¥") then append("99"), start is 1 and setters
        // cover indexes 1 to 3.
        start = builder.length();
        builder.append(text);
        return this;
    }

    private SpanUtils span(Object span) {
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setFontSize(int size, boolean isDp) {
        return span(new AbsoluteSizeSpan(size, isDp));
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpanUtils setBold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    public SpanUtils setStrikethrough() {
        return span(new StrikethroughSpan());
    }

    /** The TextView needs LinkMovementMethod for the click to fire. */
    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        return span(clickSpan);
    }

    public SpannableStringBuilder create() {
        // Returns the live builder, not a copy, so later appends change the returned text.
        return builder;
    }
}
