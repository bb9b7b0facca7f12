package unnamed;

import java.lang.ref.Reference;

/** Stands in for material MaterialContainerTransformSharedElementCallback's private static capturedSharedElement. */
public final class ActivityTransitions {
    public static Reference sharedViewRef;
}
