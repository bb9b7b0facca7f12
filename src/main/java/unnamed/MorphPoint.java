package unnamed;

/** A sampled outline point of PathMorphDrawable; startsContour marks the first of a contour. */
public final class MorphPoint {
    public final float x;
    public final float y;
    public final boolean startsContour;

    public MorphPoint(float x, float y, boolean startsContour) {
        this.x = x;
        this.y = y;
        this.startsContour = startsContour;
    }
}
