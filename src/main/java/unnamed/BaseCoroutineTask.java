/*
 * Empty abstract continuation base that adds no state or behaviour of its own.
 */
package unnamed;

public abstract class BaseCoroutineTask extends ContinuationImpl {
}
