/*
 * Runs a two-argument block as a coroutine in the given context and start mode, on behalf of a
 * FutureCompleter. The result is tied to the completer's future.
 */
package unnamed;

import androidx.work.DirectExecutor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function2;

public final class ScopedCallback implements Task {
    public final Function2 body;
    public final CoroutineContext coroutineContext;
    public final CoroutineStart start;

    public ScopedCallback(CoroutineContext context, CoroutineStart startMode, Function2 block) {
        this.coroutineContext = context;
        this.start = startMode;
        this.body = block;
    }

    @Override
    public final Object execute(FutureCompleter completer) {
        // Gets the context's Job (null when the context has none) and wraps it in a
        // DelegatingRunnable of kind 14.
        Job job = this.coroutineContext.get(Job.Key);
        DelegatingRunnable delegatingRunnable = new DelegatingRunnable(14, job);
        FutureCompleter.SafeFuture future = completer.future;
        // Without a future, no listener is attached; DirectExecutor runs the listener on whichever
        // thread completes the future.
        if (future != null) {
            future.addListener(delegatingRunnable, DirectExecutor.INSTANCE);
        }
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(this.coroutineContext);
        SuspendTask2 suspendTask = new SuspendTask2(this.body, completer, null, 7);
        // Returns the launched Job; the block is wrapped in SuspendTask2 along with the completer,
        // so it can reach the completer.
        return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, this.start, suspendTask);
    }
}
