package unnamed;

/** Stands in for androidx.transition TransitionSet's package-private mStarted, mCurrentListeners and protected start()/end(). */
public abstract class TransitionGroup extends TransitionBase {
    public boolean started;
    public int runningCount;

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void end() {
        super.end();
    }
}
