package unnamed;

import androidx.transition.Transition;

/**
 * Static throw helpers, and (kinds 25..28) androidx.transition
 * Transition.TransitionNotification ON_END, ON_CANCEL, ON_PAUSE and ON_RESUME.
 */
public final class CoroutineErrors implements TransitionNotification {
    public final int kind;

    public CoroutineErrors(int kind) {
        this.kind = kind;
    }

    @Override
    public void notifyListener(Transition.TransitionListener listener, Transition transition) {
        switch (kind) {
            case 25:
                listener.onTransitionEnd(transition);
                return;
            case 26:
                listener.onTransitionCancel(transition);
                return;
            case 27:
                listener.onTransitionPause(transition);
                return;
            default:
                listener.onTransitionResume(transition);
        }
    }

    /** Always throws a NullPointerException. */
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
