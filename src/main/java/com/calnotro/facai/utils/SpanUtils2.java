package com.calnotro.facai.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

/**
 * Each helper mutates and returns the same builder for chaining. start..end must lie within the
 * text with start <= end, or setSpan throws. EXCLUSIVE_EXCLUSIVE means text inserted at either
 * edge is not styled.
 */
public class SpanUtils2 {
    /**
     * 设置绝对大小
     * {@link AbsoluteSizeSpan#AbsoluteSizeSpan(int, boolean)}
     *
     * @param builder    SpannableStringBuilder
     * @param size       大小(dp)
     * @param start      开始位置
     * @param end        结束位置
     */
    public static SpannableStringBuilder setAbsoluteSize(SpannableStringBuilder builder, int size, int start, int end) {
        // true means size is in dip, not pixels.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size, true);
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 设置前景色
     * {@link ForegroundColorSpan#ForegroundColorSpan(int)}
     *
     * @param builder    SpannableStringBuilder
     * @param color      颜色
     * @param start      开始位置
     * @param end        结束位置
     */
    public static SpannableStringBuilder setForegroundColor(SpannableStringBuilder builder, int color, int start, int end) {
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 删除线
     * {@link StrikethroughSpan#StrikethroughSpan()}
     *
     * @param builder    SpannableStringBuilder
     * @param start      开始位置
     * @param end        结束位置
     */
    public static SpannableStringBuilder setStrikethrough(SpannableStringBuilder builder, int start, int end) {
        StrikethroughSpan span = new StrikethroughSpan();
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 设置文字样式：正常，粗体，斜体，粗斜体
     * {@link StyleSpan#StyleSpan(int)}
     *
     * @param builder    SpannableStringBuilder
     * @param fontStyle  文字样式
     * @param start      开始位置
     * @param end        结束位置
     */
    public static SpannableStringBuilder setStyle(SpannableStringBuilder builder, int fontStyle, int start, int end) {
        // fontStyle takes Typeface style constants such as Typeface.BOLD.
        StyleSpan span = new StyleSpan(fontStyle);
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
