package unnamed;

/** Stands in for kotlinx.coroutines.channels.ChannelResult.Closed (internal). */
public class WrappedValue {
}
