package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stands in for the cancellation listener inside androidx.work's executeAsync (internal): marks the
 * work cancelled, so a WorkerTask that has not run yet does nothing.
 */
public final class CancellationListener implements Runnable {
    private final AtomicBoolean cancelled;

    public CancellationListener(AtomicBoolean cancelled, int kind) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        cancelled.set(true);
    }
}
