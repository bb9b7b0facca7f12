/*
 * Lets callers add and remove consumers that receive PictureInPictureModeChangedInfo when the
 * picture-in-picture mode changes.
 */
package unnamed;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

public interface PipModeListenerRegistry {
    void addOnPictureInPictureModeChangedListener(Consumer<PictureInPictureModeChangedInfo> onPictureInPictureModeChangedListener);

    void removeOnPictureInPictureModeChangedListener(Consumer<PictureInPictureModeChangedInfo> onPictureInPictureModeChangedListener);
}
