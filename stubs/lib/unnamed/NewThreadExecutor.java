package unnamed;

import java.util.concurrent.Executor;

/** Stands in for appcompat AppCompatDelegate.ThreadPerTaskExecutor (package-private). */
public final class NewThreadExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        new Thread(command).start();
    }
}
