package unnamed;

import kotlin.coroutines.Continuation;

public interface ProviderFactory extends Continuation {

    void bindInstance(Object instance);

    /**
     * Returns a handle for an instance built from the given factory and predicate.
     */
    InstanceHandle createInstance(Object factory, BooleanPredicate provider);
}
