package unnamed;

import android.os.Trace;

import androidx.lifecycle.MutableLiveData;

/**
 * Runs the block and reports its result both to the LiveData and to the callback.
 */
public final class TracedTaskRunnable implements Runnable {
    public final ForegroundWatcher tracer;
    public final String label;
    public final TaskBlock block;
    public final MutableLiveData liveData;
    public final CoroutineScope2 callback;

    public TracedTaskRunnable(ForegroundWatcher tracer, String label, TaskBlock block, MutableLiveData liveData, CoroutineScope2 callback) {
        this.tracer = tracer;
        this.label = label;
        this.block = block;
        this.liveData = liveData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String sectionLabel = label;
        TaskBlock task = block;
        MutableLiveData mutableLiveData = liveData;
        CoroutineScope2 resultCallback = callback;
        tracer.getClass();
        boolean tracingEnabled = Tracing.isEnabled();
        // Beginning and ending the section share one captured flag, so they always pair.
        try {
            if (tracingEnabled) {
                Trace.beginSection(TraceLabels.shorten(sectionLabel));
            }
            try {
                task.invoke();
                // postValue may be called from any thread.
                mutableLiveData.postValue(Results.SUCCESS);
                resultCallback.onSuccess(Results.SUCCESS);
            } catch (Throwable th) {
                mutableLiveData.postValue(new Failure(th));
                resultCallback.onFailure(th);
            }
        } finally {
            if (tracingEnabled) {
                Trace.endSection();
            }
        }
    }
}
