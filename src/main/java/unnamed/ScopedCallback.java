package unnamed;

import kotlin.jvm.functions.Function2;

public final class ScopedCallback implements FutureResolver {
    public final Function2 body;
    public final ScopeContext coroutineContext;
    public final StartMode dispatcher;

    public ScopedCallback(ScopeContext context, StartMode startMode, Function2 block) {
        this.coroutineContext = context;
        this.dispatcher = startMode;
        this.body = block;
    }

    /**
     * Adds the job listener to the completer's future before the body is launched. If the
     * completer has no future, no listener is added and the launch still happens.
     */
    @Override
    public final Object attach(FutureCompleter completer) {
        JobHandle job = (JobHandle) this.coroutineContext.get(ForegroundWatcher.KEY);
        DelegatingRunnable delegatingRunnable = new DelegatingRunnable(14, job);
        PendingFuture future = completer.future;
        if (future != null) {
            future.addListener(delegatingRunnable, CallerThreadExecutor.INSTANCE);
        }
        LaunchScope scope = RuntimeHelpers.scopeOf(this.coroutineContext);
        // The body receives the completer, so it can resolve the same completer that attach was
        // given.
        SuspendTask suspendTask = new SuspendTask(this.body, completer, null, 7);
        return CoroutineBuilders.launch(scope, null, this.dispatcher, suspendTask, 1);
    }
}
