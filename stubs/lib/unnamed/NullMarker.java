package unnamed;

/**
 * Stand-in for kotlinx.coroutines' internal NULL symbol (the "no value yet" marker of its flow
 * operators), which the library keeps internal.
 */
public final class NullMarker {
    public static final Object NULL = new Object();
}
