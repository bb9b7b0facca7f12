package unnamed;

import androidx.transition.Transition;

/**
 * R8-merged helper: static throw helpers, and (kinds 25..28) androidx.transition
 * Transition.TransitionNotification ON_END, ON_CANCEL, ON_PAUSE and ON_RESUME.
 */
public final class CoroutineErrors implements ActionHandler {
    public final int kind;

    public CoroutineErrors(int kind) {
        this.kind = kind;
    }

    @Override
    public void handle(Transition.TransitionListener request, Transition callback) {
        switch (kind) {
            case 25:
                request.onTransitionEnd(callback);
                return;
            case 26:
                request.onTransitionCancel(callback);
                return;
            case 27:
                request.onTransitionPause(callback);
                return;
            default:
                request.onTransitionResume(callback);
        }
    }

    /** Stands for R8's {@code throw null}: always throws. */
    public static void fail() {
        throw new NullPointerException();
    }

    /** Kotlin's error(): throws IllegalArgumentException with the parts joined as its message. */
    public static void fail(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            message.append(part);
        }
        throw new IllegalArgumentException(message.toString());
    }

    /** Throws IllegalStateException (an unsupported use of a library container). */
    public static void unsupported(String message) {
        throw new IllegalStateException(message);
    }

    /** Kotlin's failed require(). */
    public static void requireFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Kotlin's failed check(). */
    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }
}
