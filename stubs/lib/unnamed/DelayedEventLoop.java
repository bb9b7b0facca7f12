package unnamed;

/**
 * Stands in for kotlinx.coroutines.EventLoopImplBase (internal): its completed flag, read through
 * Unsafe at completedFlagOffset.
 */
public abstract class DelayedEventLoop {
    public static int stateMarker;
    public static final long completedFlagOffset;
    private volatile int _isCompleted;

    static {
        try {
            completedFlagOffset = UnsafeAccess.unsafe.objectFieldOffset(DelayedEventLoop.class.getDeclaredField("_isCompleted"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
