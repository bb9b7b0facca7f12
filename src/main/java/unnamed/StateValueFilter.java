package unnamed;

/**
 * A FlowOperator that matches a snapshot only when the subclass's state check and its test of the
 * source's current value both pass.
 */
public abstract class StateValueFilter implements FlowOperator {
    public final StateSource source;

    public StateValueFilter(final StateSource source) {
        this.source = source;
    }

    @Override
    public final ChannelFlowImpl fuse(TrackingRequest request) {
        request.getClass();
        return new ChannelFlowImpl(new BackgroundCoroutine(this, null, 0), UnconfinedDispatcher.INSTANCE, -2, OverflowPolicy.SUSPEND);
    }

    public abstract int getRank();

    @Override
    public final boolean matches(SnapshotState state) {
        // The value is read only after the state check passes.
        return matchesState(state) && testValue(this.source.getValue());
    }

    public abstract boolean testValue(Object obj);
}
