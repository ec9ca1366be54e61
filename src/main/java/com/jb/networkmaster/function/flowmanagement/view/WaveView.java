/*
 * Custom view that draws a filled ball in three layers: a circle background, water clipped to the
 * circle, then a border ring. The drawn water height is waterRatio scaled by waterLevelRatio, so
 * animating that property makes the water rise to its ratio. When the wave is shown, buildWave
 * makes two sine-edged polygons a quarter wave length apart as the surface; otherwise a flat
 * rectangle is drawn. Every setter only stores its value and calls invalidate, and onDraw
 * recomputes everything from the fields.
 */
package com.jb.networkmaster.function.flowmanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round ball filled with water to a ratio (0..1). While the wave is shown the water surface is
 * drawn as two shifted sine waves; WaveAnimationController animates the float properties
 * waveShiftRatio, waterLevelRatio and amplitudeRatio through their setters.
 */
public class WaveView extends View {

    /** Full value of waterLevelRatio, where the drawn level reaches the water ratio. */
    private static final float LEVEL_RISE = 0.2f;

    /**
     * Set only through setWaterRatio, which keeps it in 0..1.
     */
    private float waterRatio = 0f;
    /** Animated 0..0.2: the water rises from (1 - 0.2) of its ratio up to the ratio. */
    private float waterLevelRatio = LEVEL_RISE;
    /** Horizontal shift of the wave, in wave lengths (0..1). */
    private float waveShiftRatio = 0f;
    /** Wave height as a part of the ball's diameter. */
    private float amplitudeRatio = 0.04f;
    private boolean showWave = false;

    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path wavePath = new Path();

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ballPaint.setColor(Color.parseColor("#3A8FD0"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        frontPaint.setColor(Color.parseColor("#0E4F85"));
        backPaint.setColor(Color.parseColor("#1B64A3"));
    }

    /** Share of the ball filled with water, clamped to 0..1. */
    public void setWaterRatio(float ratio) {
        waterRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float size = Math.min(width, height);
        // A view that is not laid out yet, with zero width or height, draws nothing.
        if (size <= 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        float radius = size / 2f;
        float left = cx - radius;
        float bottom = cy + radius;

        canvas.drawCircle(cx, cy, radius, ballPaint);

        // Example: waterRatio 0.5 gives 0.5 * 0.8 = 0.4 when waterLevelRatio is 0, and 0.5 * 1.0 =
        // 0.5 when it is 0.2. Values outside 0..0.2 are clamped.
        float level = waterRatio * (1f - LEVEL_RISE + Math.max(0f, Math.min(LEVEL_RISE, waterLevelRatio)));
        // Level is a share of the diameter, measured up from the bottom of the ball; with size 200
        // and level 0.4 the surface sits 80 px above the bottom.
        float waterTop = bottom - size * level;

        // restore undoes the circle clip, so the border drawn afterwards is not clipped.
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // A full ball (level 1) has no visible surface, so it falls through to the rectangle,
        // which then covers the whole circle.
        if (showWave && level < 1f) {
            // With the default ratio 0.04 and size 200, crests rise 8 px above waterTop and
            // troughs fall 8 px below it.
            float amplitude = size * amplitudeRatio;
            // The back wave is shifted a quarter wave length and drawn first, so the front wave
            // covers it except where the two curves differ.
            buildWave(left, size, bottom, waterTop, amplitude, waveShiftRatio + 0.25f);
            canvas.drawPath(wavePath, backPaint);
            buildWave(left, size, bottom, waterTop, amplitude, waveShiftRatio);
            canvas.drawPath(wavePath, frontPaint);
        } else if (level > 0f) {
            canvas.drawRect(left, waterTop, left + size, bottom, frontPaint);
        }
        canvas.restore();

        // The stroke width scales with the ball and is at least 2 px; size 300 gives 5 px.
        borderPaint.setStrokeWidth(Math.max(2f, size / 60f));
        // The radius is reduced by half the stroke so the whole ring stays inside the view and is
        // not cut at its edges.
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
    }

    /**
     * Builds a closed polygon in wavePath: the bottom-left corner, 49 points along one full sine
     * period across the ball's width, then the bottom-right corner. shift is in wave lengths, so
     * 0.25 moves the crest a quarter of the width.
     */
    private void buildWave(float left, float size, float bottom, float waterTop, float amplitude,
                           float shift) {
        wavePath.reset();
        wavePath.moveTo(left, bottom);
        int steps = 48;
        for (int i = 0; i <= steps; i++) {
            float x = left + size * i / steps;
            // i / steps runs from 0 to 1, so the angle covers exactly 2π and the first and last
            // points have the same height.
            double angle = 2 * Math.PI * ((double) i / steps + shift);
            wavePath.lineTo(x, waterTop + (float) (amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(left + size, bottom);
        wavePath.close();
    }
}
