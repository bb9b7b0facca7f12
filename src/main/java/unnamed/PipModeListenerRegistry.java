package unnamed;

/**
 * Adds and removes listeners for picture-in-picture mode changes.
 */
public interface PipModeListenerRegistry {
    void addOnPictureInPictureModeChangedListener(PipModeChangedListener onPictureInPictureModeChangedListener);

    void removeOnPictureInPictureModeChangedListener(PipModeChangedListener onPictureInPictureModeChangedListener);
}
