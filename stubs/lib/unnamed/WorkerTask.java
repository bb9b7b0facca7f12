package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

/**
 * Stands in for the runnable inside androidx.work's executeAsync (internal): unless the work was
 * cancelled, runs the block and completes the completer with its result or its failure.
 */
public final class WorkerTask implements Runnable {
    private final AtomicBoolean cancelled;
    private final FutureCompleter completer;
    private final Function0<?> block;

    public WorkerTask(AtomicBoolean cancelled, FutureCompleter completer, Function0<?> block, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.block = block;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            return;
        }
        try {
            completer.set(block.invoke());
        } catch (Throwable e) {
            completer.setException(e);
        }
    }
}
