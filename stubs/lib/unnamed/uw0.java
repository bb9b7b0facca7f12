package unnamed;

import androidx.work.Logger;

/** Stands in for the log tag of WorkManager's WorkerFactory (private there), under the name the R8 build gives its holder. */
public final class uw0 {
    public static final String a = Logger.tagWithPrefix("WorkerFactory");

    private uw0() {
    }
}
