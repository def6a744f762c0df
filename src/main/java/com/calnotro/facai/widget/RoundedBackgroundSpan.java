/*
 * Draws a run of text as a rounded-corner tag with its own background color, text color and text
 * size. getSize and draw both measure width through getTagWidth at mTextSize, so the space set
 * aside in the line matches the drawn tag. The tag's height is the text size plus a fixed padding
 * above and below, measured down from the line's top.
 */
package com.calnotro.facai.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.blankj.utilcode.util.SizeUtils;

public class RoundedBackgroundSpan extends ReplacementSpan {
    /**
     * dp2px runs once when the class loads, so these sizes are fixed pixel values for the screen
     * density at that time.
     */
    private static final int CORNER_RADIUS = SizeUtils.dp2px(4);
    private static final float PADDING_X = SizeUtils.dp2px(3);
    /**
     * Raises the text baseline by this amount above the bottom padding.
     */
    private static final float MAGIC_NUMBER = SizeUtils.dp2px(2);
    private static final float PADDING_Y = 0;
    private int mBackgroundColor;
    private int mTextColor;
    private float mTextSize;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, float textSize) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
        mTextSize = textSize;
    }

    private int getTagWidth(CharSequence text, int start, int end, Paint paint) {
        String tagString = text.subSequence(start, end).toString();
        // The width is the text width plus PADDING_X on each side; for example, 40 px of text with
        // PADDING_X of 6 px gives 52.
        return Math.round(paint.measureText(tagString) + PADDING_X + PADDING_X);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // A copy is used so the caller's paint keeps its own size and color.
        Paint paintBg = new Paint(paint);
        paintBg.setTextSize(mTextSize);
        paintBg.setColor(mBackgroundColor);
        // vertical space between the tag border and the text
        float textPadding = SizeUtils.dp2px(3);
        // PADDING_Y is zero, so the bottom is top + 2 × textPadding + mTextSize; for example, 0 +
        // 6 + 24 + 6 = 36.
        float topRange = top + textPadding + PADDING_Y + mTextSize + PADDING_Y + textPadding;
        float right = x + getTagWidth(text, start, end, paintBg);
        RectF rect = new RectF(x, top + PADDING_Y, right, topRange);
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paintBg);
        paintBg.setColor(mTextColor);
        // With the numbers above and MAGIC_NUMBER at 4 px, the baseline is 36 − 6 − 4 = 26.
        canvas.drawText(text, start, end, x + PADDING_X, topRange - PADDING_Y - textPadding - MAGIC_NUMBER, paintBg);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint paintBg = new Paint(paint);
        paintBg.setTextSize(mTextSize);
        return getTagWidth(text, start, end, paintBg);
    }
}
