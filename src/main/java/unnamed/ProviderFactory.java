/*
 * Continuation that also binds an instance and creates one through a provider function.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;

public interface ProviderFactory extends Continuation {

    void bindInstance(Object instance);

    Object createInstance(Object factory, Function1 provider);
}
