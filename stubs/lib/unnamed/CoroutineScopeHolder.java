package unnamed;

/**
 * Stand-in for kotlinx.coroutines' internal DistinctFlowImpl, the flow that owns a
 * distinct-until-changed collector; the library keeps it internal.
 */
public interface CoroutineScopeHolder {
}
