/*
 * Draws a short wavy stroke that travels around a pill-shaped outline. onSizeChanged builds the
 * outline into the shared PathMeasure and picks a wave number, and onDraw samples part of that
 * outline and pushes each point sideways by a sine. A looping animator moves progress from 0 to 1
 * every 1.6 seconds, redraws each frame, and runs only while the view is visible.
 */
package com.norlavik.shizuwall.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norlavik.shizuwall.R;

import com.google.android.material.color.MaterialColors;
import unnamed.CoroutineErrors;

public final class WavyBorderView extends View {

    public static final int STABILITY;

    static {
        STABILITY = 0;
    }

    public final float density = getResources().getDisplayMetrics().density;
    /**
     * Peak sideways offset in pixels, also added to the inset so the crests stay inside the view.
     */
    public final float amplitude = 1.5f * density;
    public final Paint strokePaint;
    public final PathMeasure pathMeasure;
    public final Path wavePath;
    public final float[] position;
    public final float[] tangent;
    public final ValueAnimator animator;
    /**
     * Radians of sine per pixel of outline; zero until the first size change.
     */
    public float waveNumber;
    public float progress;

    public WavyBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3f * density);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(MaterialColors.getColor(
                this, R.attr.colorPrimary));
        strokePaint = p;
        pathMeasure = new PathMeasure();
        wavePath = new Path();
        position = new float[2];
        tangent = new float[2];

        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(1600L);
        a.setRepeatCount(ValueAnimator.INFINITE);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });

        animator = a;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float length = pathMeasure.getLength();
        // The stroke covers 40% of the outline, and its leading end moves once around the loop per
        // animation cycle.
        float wavyLength = length * 0.4f;
        float shift = progress * length;
        // Three full sine cycles per loop make the waves ripple while the segment travels.
        float phase = progress * 6f * (float) Math.PI;
        Path path = wavePath;
        path.reset();

        boolean first = true;

        // One sample per dp, so at density 2 a point is taken every 2 pixels.
        for (float d = 0f; d <= wavyLength; d += density) {
            // Wrap the distance around the closed border path
            float distance = (shift - wavyLength + d + length) % length;

            pathMeasure.getPosTan(distance, position, tangent);
            float x = position[0];
            float y = position[1];
            // Rotating the tangent by 90 degrees gives the normal the wave is offset along.
            float nx = -tangent[1];
            float ny = tangent[0];
            float offset = (float) Math.sin(waveNumber * distance - phase) * amplitude;
            float px = x + nx * offset;
            float py = y + ny * offset;

            if (first) {
                path.moveTo(px, py);
                first = false;
                continue;
            }

            path.lineTo(px, py);
        }

        canvas.drawPath(path, strokePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Half the stroke width plus the amplitude keeps the widest stroke inside the bounds.
        float inset = (strokePaint.getStrokeWidth() / 2f) + amplitude;
        RectF rect = new RectF(inset, inset, (float) w - inset, (float) h - inset);
        Path path = new Path();
        // A radius of half the height turns the short sides into semicircles.
        float radius = rect.height() / 2f;
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        pathMeasure.setPath(path, true);

        // Fit a whole number of waves around the border
        float desiredWaves = pathMeasure.getLength() / (10f * density);
        if (Float.isNaN(desiredWaves)) {
            CoroutineErrors.fail("Cannot round NaN value.");
            return;
        }
        // With a 600 px outline at density 2, desiredWaves is 30, so the sine matches where the
        // distance wraps to zero.
        float waves = (float) Math.round(desiredWaves);

        waveNumber = (float) (2.0 * Math.PI * waves / pathMeasure.getLength());
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Cancelling while hidden stops frame updates and redraws.
        if (isVisible) {
            animator.start();
        } else {
            animator.cancel();
        }
    }
}
