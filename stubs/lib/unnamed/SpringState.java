package unnamed;

/** Stands in for dynamicanimation's package-private DynamicAnimation.MassState. */
public class SpringState {
    public float value;
    public float velocity;
}
