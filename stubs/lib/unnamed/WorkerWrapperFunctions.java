package unnamed;

import androidx.work.ListenableWorker;
import androidx.work.impl.WorkerWrapperKt;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.coroutines.Continuation;

/** Stand-in for WorkManager's internal awaitWithin (the worker's future, awaited and cancelled with the worker). */
public final class WorkerWrapperFunctions {
    private WorkerWrapperFunctions() {
    }

    public static <T> Object awaitWork(ListenableFuture<T> future, ListenableWorker worker, Continuation<? super T> continuation) {
        return WorkerWrapperKt.awaitWithin(future, worker, continuation);
    }
}
