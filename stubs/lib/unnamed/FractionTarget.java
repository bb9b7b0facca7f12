package unnamed;

/** Stands in for material MaterialContainerTransform's private TransitionDrawable (progress, setProgress). */
public abstract class FractionTarget {
    public float fraction;

    public abstract void setFraction(float fraction);
}
