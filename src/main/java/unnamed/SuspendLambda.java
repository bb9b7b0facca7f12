package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The Kotlin runtime's suspend-lambda base (kotlin.coroutines.jvm.internal.SuspendLambda) under the
 * name the project's coroutine classes use: Kotlin code cannot name the stdlib's internal class.
 */
public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda {
    public SuspendLambda(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }
}
