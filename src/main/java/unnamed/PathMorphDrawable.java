/*
 * Draws a filled shape that morphs between two paths. The constructor samples each path into a
 * list of MorphPoint values marked where contours begin. draw pairs points from the two lists by
 * relative position and interpolates them by progress. It then scales them from the size
 * coordinate space into the bounds and fills the result with the tint colour. progress is a plain
 * field, and writing it does not call invalidateSelf.
 */
package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ListIterator;

public final class PathMorphDrawable extends Drawable {
    public final Path path;
    public final Paint paint;
    public final int intrinsicSize;
    public final List startPoints;
    public final List endPoints;
    public final int pointCount;
    public float progress;
    public final float size;
    public ColorStateList tintList;
    /** The alpha given through setAlpha, applied over the colour's own on each draw. */
    public int alpha = 255;

    public PathMorphDrawable(Path startPath, Path endPath, float size, int intrinsicSize) {
        super();
        // getClass acts as a null check on both paths.
        startPath.getClass();
        endPath.getClass();
        this.size = size;
        this.intrinsicSize = intrinsicSize;
        this.startPoints = samplePoints(startPath);
        this.endPoints = samplePoints(endPath);
        // Every contour yields at least 4 samples, so pointCount is at least 4 and draw never
        // divides by zero.
        this.pointCount = Math.max(startPoints.size(), endPoints.size());
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        // Even-odd filling makes a contour inside another cut a hole rather than fill over it.
        path.setFillType(Path.FillType.EVEN_ODD);
        this.path = path;
    }

    public static List samplePoints(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        List contourLengthsList = CollectionsKt.createListBuilder();
        // First pass records each contour's length; PathMeasure starts on the first contour, so
        // the do-while measures it before advancing.
        do {
            contourLengthsList.add(Float.valueOf(pathMeasure.getLength()));
        } while (pathMeasure.nextContour());
        List contourLengths = CollectionsKt.build(contourLengthsList);
        contourLengths.getClass();
        float totalLength = 0.0f;
        ListIterator iterator = contourLengths.listIterator(0);
        while (true) {
            if (iterator.hasNext()) {
                float contourLength = ((Number) iterator.next()).floatValue();
                totalLength += contourLength;
            } else {
                // A new PathMeasure restarts at the first contour for the sampling pass.
                PathMeasure pathMeasure2 = new PathMeasure(path, false);
                float[] tempPoint = new float[2];
                List resultList = CollectionsKt.createListBuilder();
                ListIterator iterator2 = contourLengths.listIterator(0);
                while (true) {
                    if (iterator2.hasNext()) {
                        float contourLength = ((Number) iterator2.next()).floatValue();
                        // Each contour gets a share of 480 samples proportional to its length, at least 4
                        int pointsForContour = (int) ((contourLength / totalLength) * 480.0f);
                        // E.g. contours of length 300 and 100 get 360 and 120 samples; a path of
                        // total length 0 gives 0/0, which is NaN, casts to 0 and is raised here to
                        // 4.
                        if (pointsForContour < 4) {
                            pointsForContour = 4;
                        }
                        for (int i = 0; i < pointsForContour; i++) {
                            // Samples are evenly spaced from distance 0 and stop one step short of
                            // the end, with the closing edge drawn by close() in draw; only sample
                            // 0 marks a contour start.
                            float distance = (contourLength * i) / pointsForContour;
                            pathMeasure2.getPosTan(distance, tempPoint, null);
                            resultList.add(new MorphPoint(tempPoint[0], tempPoint[1], i == 0));
                        }
                        pathMeasure2.nextContour();
                    } else {
                        return CollectionsKt.build(resultList);
                    }
                }
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        boolean moveTo;
        canvas.getClass();
        Path morphPath = path;
        morphPath.rewind();
        // Both axes use the width-based scale, e.g. width 48 over size 24 gives 2.
        float scale = getBounds().width() / size;
        float currentProgress = progress;
        boolean wroteMoveTo = false;
        for (int i = 0; i < pointCount; i++) {
            // Indices spread each list across pointCount steps, e.g. 480 start and 484 end points
            // map i 0 to 0 and i 483 to 479, so some start points repeat; index 0 starts a contour
            // in both lists, so the first point is always a moveTo.
            int startIndex = (startPoints.size() - 1) * i / (pointCount - 1);
            MorphPoint startPoint = (MorphPoint) startPoints.get(startIndex);
            int endIndex = (endPoints.size() - 1) * i / (pointCount - 1);
            MorphPoint endPoint = (MorphPoint) endPoints.get(endIndex);
            float x = getBounds().left + ((((endPoint.x - startPoint.x) * currentProgress) + startPoint.x) * scale);
            float y = getBounds().top + ((((endPoint.y - startPoint.y) * currentProgress) + startPoint.y) * scale);
            // Contour breaks follow the start path until halfway, then the end path.
            if (currentProgress < 0.5f) {
                moveTo = startPoint.startsContour;
            } else {
                moveTo = endPoint.startsContour;
            }
            if (moveTo) {
                // The previous contour is closed before the next starts; the last one is closed
                // after the loop.
                if (wroteMoveTo) {
                    morphPath.close();
                }
                morphPath.moveTo(x, y);
                wroteMoveTo = true;
            } else {
                morphPath.lineTo(x, y);
            }
        }
        morphPath.close();

        ColorStateList tint = tintList;
        int color;
        if (tint != null) {
            int[] state = getState();
            color = tint.getColorForState(state, tint.getDefaultColor());
        } else {
            color = Color.BLACK;
        }
        paint.setColor(color);
        // setColor also sets the paint alpha, so the stored alpha is applied after it; e.g. colour
        // alpha 128 with alpha 128 gives 128*128/255 = 64.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        canvas.drawPath(morphPath, paint);
    }

    @Override
    public final int getIntrinsicHeight() {
        return intrinsicSize;
    }

    @Override
    public final int getIntrinsicWidth() {
        return intrinsicSize;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final boolean isStateful() {
        ColorStateList tint = tintList;
        return tint != null && tint.isStateful();
    }

    @Override
    public final boolean onStateChange(int[] state) {
        state.getClass();
        ColorStateList colorTintList = tintList;
        // Returns true for a stateful tint so the drawable is redrawn; draw looks up the colour
        // for the new state.
        return colorTintList != null && colorTintList.isStateful();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final void setTintList(ColorStateList colorStateList) {
        tintList = colorStateList;
        invalidateSelf();
    }
}
