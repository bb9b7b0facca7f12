package unnamed;

/**
 * Stands in for androidx.core AutoScrollHelper's private ClampedScroller: the ramp times, the
 * target velocity, and the ramp value at a given time.
 */
public class ScrollerState {
    public long startTime = Long.MIN_VALUE;
    public long stopTime = -1L;
    public long deltaTime;
    public float stopValue;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public float velocity;

    public float getValueAt(long currentTime) {
        if (currentTime < startTime) {
            return 0.0f;
        }
        if (stopTime < 0 || currentTime < stopTime) {
            return 0.5f * Math.max(0.0f, Math.min(1.0f, (currentTime - startTime) / (float) rampUpDuration));
        }
        return (1.0f - stopValue) + stopValue * Math.max(0.0f, Math.min(1.0f, (currentTime - stopTime) / (float) rampDownDuration));
    }
}
