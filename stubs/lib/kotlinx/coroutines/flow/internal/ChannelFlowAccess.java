package kotlinx.coroutines.flow.internal;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.ProducerScope;

/** Stand-in for the call of ChannelFlow's protected collectTo that kotlinx makes from its own package. */
public final class ChannelFlowAccess {
    private ChannelFlowAccess() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object collectTo(ChannelFlow flow, ProducerScope scope, Continuation continuation) {
        return flow.collectTo(scope, continuation);
    }

}
