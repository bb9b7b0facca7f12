package unnamed;

import kotlin.ResultKt;

/** The Kotlin runtime's helpers for a raw coroutine result (the value, or a failure), which Kotlin code cannot call. */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    /** Throws the failure that [result] holds; a value passes. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** The raw form of a failed result, as invokeSuspend receives it. */
    public static Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
