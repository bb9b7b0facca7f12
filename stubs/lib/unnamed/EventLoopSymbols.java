package unnamed;

/** Stands in for the private DISPOSED_TASK symbol of kotlinx.coroutines EventLoop.common.kt. */
public final class EventLoopSymbols {
    public static final MarkerSymbol REMOVED_TASK = new MarkerSymbol("REMOVED_TASK");

    private EventLoopSymbols() {
    }
}
