package unnamed;

import androidx.concurrent.futures.ResolvableFuture;

import java.util.concurrent.Executor;

/**
 * Stands in for androidx.concurrent.futures.CallbackToFutureAdapter.Completer, whose tag, future,
 * cancellationFuture and attemptedSetting are package-private or private there.
 */
public final class FutureCompleter {
    public Object tag;
    public SafeFuture future;
    public ResolvableFuture cancellationFuture = ResolvableFuture.create();
    public boolean attemptedSetting;

    /**
     * Unlike the library, a successful set here does not clear tag, future and cancellationFuture.
     */
    public boolean set(Object value) {
        attemptedSetting = true;
        return future != null && future.delegate.set(value);
    }

    public boolean setException(Throwable error) {
        attemptedSetting = true;
        return future != null && future.delegate.setException(error);
    }

    /** Stands in for CallbackToFutureAdapter.SafeFuture (package-private). */
    public static final class SafeFuture {
        public final ResolvableFuture delegate = ResolvableFuture.create();

        public void addListener(Runnable listener, Executor executor) {
            delegate.addListener(listener, executor);
        }
    }
}
