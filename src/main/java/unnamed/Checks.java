package unnamed;

/** Kotlin's failed require(): throws IllegalArgumentException with the message. */
public final class Checks {
    private Checks() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
