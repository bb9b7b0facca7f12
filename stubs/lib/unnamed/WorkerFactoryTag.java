package unnamed;

import androidx.work.Logger;

/** Stands in for the log tag of WorkManager's WorkerFactory (private there). */
public final class WorkerFactoryTag {
    public static final String TAG = Logger.tagWithPrefix("WorkerFactory");

    private WorkerFactoryTag() {
    }
}
