package unnamed;

import com.google.common.util.concurrent.ListenableFuture;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class WorkerBase {
    public final Context appContext;
    public final WorkerParameters workerParams;
    public final AtomicInteger stopReason;
    public boolean stopped;

    public WorkerBase(Context context, WorkerParameters workerParameters) {
        this.appContext = context;
        this.workerParams = workerParameters;
        // The stop reason is atomic so its value can be set and read from different threads; it
        // starts as not stopped.
        this.stopReason = new AtomicInteger(WorkInfo.STOP_REASON_NOT_STOPPED);
    }

    public abstract ListenableFuture startWork();

    public abstract ListenableFuture stopWork();
}
