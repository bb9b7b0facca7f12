/*
 * Unit of work run against a FutureCompleter that returns an object to its caller.
 */
package unnamed;

public interface Task {
    Object execute(FutureCompleter completer);
}
