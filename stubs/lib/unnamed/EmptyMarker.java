package unnamed;

/** Stands in for kotlinx.coroutines.channels.ChannelResult.Failed (internal). */
public class EmptyMarker {
    @Override
    public String toString() {
        return "Failed";
    }
}
