package unnamed;

/** Stands in for androidx.activity's internal ReportFullyDrawnExecutor: the action waiting to run. */
public class ActionHolder {
    public Runnable pendingAction;
}
