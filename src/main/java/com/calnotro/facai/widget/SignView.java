/*
 * Draws one circle and one label per entry on a grid sized from the view's own width and height,
 * with the entry at list index i shown as day i + 1. Both paints are shared across cells and reset
 * for every entry. setData swaps the list and redraws.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in calendar of the month, seven days a row: signed days show the points earned, missed days
 * are grey, today is ringed and later days are plain numbers.
 */
public class SignView extends View {

    private static final int COLUMNS = 7;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<SignEntity> data = new ArrayList<>();

    /**
     * state: 1 signed (value = points), 2 missed, 3 a later day, 4 today.
     */
    public static class SignEntity {
        public int state;
        public int value;

        public SignEntity(int state, int value) {
            this.state = state;
            this.value = value;
        }
    }

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setData(List<SignEntity> data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows round up, e.g. 31 entries give (31 + 6) / 7 = 5 rows; the max keeps at least one
        // row for an empty list.
        int rows = Math.max(1, (data.size() + COLUMNS - 1) / COLUMNS);
        float cellW = getWidth() / (float) COLUMNS;
        float cellH = getHeight() / (float) rows;
        // The circle fills 80 % of the smaller cell side, and the label size is 70 % of the
        // radius.
        float radius = Math.min(cellW, cellH) * 0.4f;
        textPaint.setTextSize(radius * 0.7f);
        for (int i = 0; i < data.size(); i++) {
            SignEntity entity = data.get(i);
            // Index 9 falls in column 2 and row 1, centred at 2.5 cell widths and 1.5 cell
            // heights.
            float cx = (i % COLUMNS + 0.5f) * cellW;
            float cy = (i / COLUMNS + 0.5f) * cellH;
            String text = String.valueOf(i + 1);
            // Fill style and white text are restored each time so that a stroked today circle or
            // grey text doesn't carry over to the next cell.
            circlePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(0xffffffff);
            if (entity.state == 1) {
                circlePaint.setColor(0xffff9900);
                text = "+" + entity.value;
            } else if (entity.state == 2) {
                circlePaint.setColor(0xffcccccc);
            } else if (entity.state == 4) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(0xfff54748);
                textPaint.setColor(0xfff54748);
                text = "今";
            } else {
                // Any state other than 1, 2 or 4, including 3, draws a light circle with a grey
                // day number.
                circlePaint.setColor(0xfff2f2f2);
                textPaint.setColor(0xff999999);
            }
            canvas.drawCircle(cx, cy, radius, circlePaint);
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // cy.
            canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
