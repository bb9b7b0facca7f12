package unnamed;

/**
 * Stands in for dynamicanimation SpringForce's package-private fields and updateValues: a damped
 * harmonic oscillator towards finalPosition (SpringForce's defaults: medium stiffness 1500, medium
 * bouncy damping ratio 0.5).
 */
public class SpringSpec {
    /**
     * Defaults to 0 and is never checked here, while the library's starts unset and updateValues
     * throws IllegalStateException until it is set.
     */
    public double finalPosition;
    public double stiffness = 1500.0;
    public double dampingRatio = 0.5;
    public double valueThreshold = 0.00075;
    public double velocityThreshold = 0.00075 * 62.5;
    private final SpringState state = new SpringState();

    public SpringState updateValues(double lastDisplacement, double lastVelocity, long timeElapsed) {
        double omega = Math.sqrt(stiffness);
        double zeta = dampingRatio;
        double t = timeElapsed / 1000.0;
        double x0 = lastDisplacement - finalPosition;
        double displacement;
        double velocity;
        if (zeta > 1) {
            double root = omega * Math.sqrt(zeta * zeta - 1);
            double gammaPlus = -zeta * omega + root;
            double gammaMinus = -zeta * omega - root;
            double coeffB = (gammaMinus * x0 - lastVelocity) / (gammaMinus - gammaPlus);
            double coeffA = x0 - coeffB;
            displacement = coeffA * Math.exp(gammaMinus * t) + coeffB * Math.exp(gammaPlus * t);
            velocity = coeffA * gammaMinus * Math.exp(gammaMinus * t) + coeffB * gammaPlus * Math.exp(gammaPlus * t);
        } else if (zeta == 1) {
            double coeffB = lastVelocity + omega * x0;
            displacement = (x0 + coeffB * t) * Math.exp(-omega * t);
            velocity = (x0 + coeffB * t) * Math.exp(-omega * t) * -omega + coeffB * Math.exp(-omega * t);
        } else {
            double dampedFreq = omega * Math.sqrt(1 - zeta * zeta);
            double sinCoeff = (zeta * omega * x0 + lastVelocity) / dampedFreq;
            double decay = Math.exp(-zeta * omega * t);
            displacement = decay * (x0 * Math.cos(dampedFreq * t) + sinCoeff * Math.sin(dampedFreq * t));
            velocity = displacement * -omega * zeta
                    + decay * (-dampedFreq * x0 * Math.sin(dampedFreq * t) + dampedFreq * sinCoeff * Math.cos(dampedFreq * t));
        }
        state.value = (float) (displacement + finalPosition);
        state.velocity = (float) velocity;
        return state;
    }
}
