package unnamed;

import android.view.Choreographer;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

/**
 * Stands in for dynamicanimation's AnimationHandler (package-private there): the running spring
 * animators of this thread, their delayed start times, the frame callback that advances them and
 * the animator duration scale.
 */
public class AnimationFrameHandler {
    private static final ThreadLocal<AnimationFrameHandler> INSTANCE = new ThreadLocal<>();

    public final Dispatcher dispatcher = new Dispatcher(this);
    public final ArrayList animationCallbacks = new ArrayList();
    public final SimpleArrayMap delayedStartTimes = new SimpleArrayMap();
    public final TableObserverRequest listenerHolder = new TableObserverRequest();
    public final FrameProvider frameProvider = new FrameProvider();
    public final DelegatingRunnable frameRunnable = new DelegatingRunnable(0, this);
    public boolean listDirty;
    public float durationScale = 1.0f;

    public static AnimationFrameHandler getInstance() {
        AnimationFrameHandler handler = INSTANCE.get();
        if (handler == null) {
            handler = new AnimationFrameHandler();
            INSTANCE.set(handler);
        }
        return handler;
    }

    /** The frame runnable's owner. */
    public static final class Dispatcher {
        public final Object handler;

        Dispatcher(AnimationFrameHandler handler) {
            this.handler = handler;
        }
    }

    /** The choreographer that posts the frames. */
    public static final class FrameProvider {
        public final Object choreographer = Choreographer.getInstance();
    }
}
