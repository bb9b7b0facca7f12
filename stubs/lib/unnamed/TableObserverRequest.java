package unnamed;

/** Stands in for dynamicanimation AnimationHandler's DurationScaleChangeListener33 holder: the registered listener. */
public class TableObserverRequest {
    public Object listener;
}
