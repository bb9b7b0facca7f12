package unnamed;

/**
 * Combines Operator and HostCallback into one type and adds no members.
 */
public interface ViewHostCallbacks extends Operator, HostCallback {
}
