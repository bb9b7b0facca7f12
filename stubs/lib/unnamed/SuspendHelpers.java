package unnamed;

import kotlin.coroutines.Continuation;

/** Stands in for the unidentified library suspend function that ResumeContinuation resumes. */
public final class SuspendHelpers {
    private SuspendHelpers() {
    }

    public static Object runSuspending(Object first, Object second, boolean option, Continuation continuation) {
        throw new UnsupportedOperationException();
    }
}
