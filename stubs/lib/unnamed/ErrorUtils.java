package unnamed;

/** Stands in for appcompat MenuPopupHelper.show()'s throw when the popup has no anchor. */
public final class ErrorUtils {
    public static void logError(String message) {
        throw new IllegalStateException(message);
    }
}
