/*
 * Abstract base that combines the Lifecycle2 and ChangeObserver contracts and adds no members of
 * its own.
 */
package unnamed;

public abstract class AbstractCallback implements Lifecycle2, ChangeObserver {}
