/*
 * Runs a block of work on the calling thread and reports success or failure both to
 * MutableLiveData as an Operation state and to a future's Completer, inside a trace section when
 * tracing is on.
 */
package unnamed;

import android.os.Trace;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Operation;
import androidx.work.Tracer;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class TracedTaskRunnable implements Runnable {
    public final Tracer tracer;
    public final String label;
    public final Function0 block;
    public final MutableLiveData liveData;
    public final CallbackToFutureAdapter.Completer callback;

    public TracedTaskRunnable(Tracer tracer, String label, Function0 block, MutableLiveData liveData, CallbackToFutureAdapter.Completer callback) {
        this.tracer = tracer;
        this.label = label;
        this.block = block;
        this.liveData = liveData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String sectionLabel = label;
        Function0 task = block;
        MutableLiveData mutableLiveData = liveData;
        CallbackToFutureAdapter.Completer resultCallback = callback;
        tracer.getClass();
        // Checked once and kept in a local so endSection in finally runs only when beginSection
        // did.
        boolean tracingEnabled = androidx.tracing.Trace.isEnabled();
        try {
            if (tracingEnabled) {
                // Section names are cut to 127 characters with take, the most android.os.Trace
                // accepts.
                Trace.beginSection(StringsKt.take(sectionLabel, 127));
            }
            try {
                task.invoke();
                mutableLiveData.postValue(Operation.SUCCESS);
                resultCallback.set(Operation.SUCCESS);
            } catch (Throwable th) {
                mutableLiveData.postValue(new Operation.State.FAILURE(th));
                resultCallback.setException(th);
            }
        } finally {
            if (tracingEnabled) {
                Trace.endSection();
            }
        }
    }
}
