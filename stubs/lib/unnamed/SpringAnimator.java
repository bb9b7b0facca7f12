package unnamed;

import java.util.ArrayList;

/**
 * Stands in for dynamicanimation SpringAnimation's package-private state (mValue, mVelocity,
 * mLastFrameTime, mSpring, mPendingPosition, mEndRequested, mRunning, mStartValueIsSet,
 * mEndListeners) and its property setter.
 */
public class SpringAnimator {
    public long lastFrameTime;
    public float value;
    public float velocity;
    public boolean endRequested;
    public float pendingPosition = Float.MAX_VALUE;
    public SpringSpec spring = new SpringSpec();
    public boolean running;
    public boolean startValueSet;
    public final ArrayList endListeners = new ArrayList();
    /** Receives each new value (DynamicAnimation's FloatPropertyCompat.setValue). */
    public java.util.function.DoubleConsumer property;

    public void setPropertyValue(float value) {
        if (property != null) {
            property.accept(value);
        }
    }
}
