package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The Kotlin runtime's continuation of a suspend function (kotlin.coroutines.jvm.internal.ContinuationImpl)
 * under the name the project's state-machine classes use: Kotlin code cannot name the stdlib's internal class.
 */
public abstract class ContinuationImpl extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    protected ContinuationImpl() {
        this(null);
    }

    public ContinuationImpl(Continuation<Object> completion) {
        super(completion);
    }
}
