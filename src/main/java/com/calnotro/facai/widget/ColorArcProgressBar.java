/*
 * Draws a gauge as two arcs over the same oval: a full 270° grey track, then a gradient arc whose
 * sweep is currentValues / maxValues of 270°. Both setters store a value and invalidate, and
 * onDraw derives the oval and gradient from the current size each time.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270° arc gauge: a grey track with a coloured arc for currentValues out of maxValues.
 */
public class ColorArcProgressBar extends View {

    /**
     * Android angles run clockwise from 3 o'clock, so 135° starts at the lower left; with a 270°
     * sweep the arc ends at 405°, that is 45° at the lower right, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Default maximum of 100.
     */
    private float maxValues = 100;
    private float curValues;

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp stroke: at density 2 that is 16 px.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        // Both paints share style, cap and width, so the progress lies exactly over the track.
        for (Paint paint : new Paint[]{trackPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            // Round caps give both arcs rounded ends.
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(stroke);
        }
        trackPaint.setColor(0xffe5e5e5);
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setCurrentValues(float currentValues) {
        this.curValues = currentValues;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the stroke is not clipped at the edges: 200 px wide with a
        // 16-px stroke gives an oval from 8 to 192; a non-square view gives an elliptical arc.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // Rebuilt each draw because the centre depends on the view size; the first and last
        // colours match, so the sweep wraps without a seam.
        SweepGradient gradient = new SweepGradient(oval.centerX(), oval.centerY(),
                new int[]{0xff21b8f5, 0xff2f7ded, 0xfff54748, 0xff21b8f5}, null);
        // The gradient starts where the arc starts.
        Matrix matrix = new Matrix();
        // Rotates by 125°, so the first colour sits 10° before the arc start.
        matrix.setRotate(START_ANGLE - 10, oval.centerX(), oval.centerY());
        gradient.setLocalMatrix(matrix);
        progressPaint.setShader(gradient);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Nothing to show without a positive maximum; more than the maximum fills the arc.
        float ratio = maxValues > 0 ? Math.max(0, Math.min(curValues / maxValues, 1)) : 0;
        if (ratio > 0) {
            // With current 30 and maximum 120 the ratio is 0.25 and the arc sweeps 67.5°.
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * ratio, false, progressPaint);
        }
    }
}
