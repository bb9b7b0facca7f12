/*
 * Work-constraint checker whose checks are chosen by kind. hasConstraint decides from a WorkSpec
 * whether the condition applies, isConstrained decides from the tracker's current value whether it
 * is unmet, and getReason gives the matching stop reason. The inherited isCurrentlyConstrained
 * combines the first two, so work is held only when it requires the condition and the tracked
 * state fails it.
 */
package unnamed;

import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * The kind selects both checks. Kinds 0 to 3 are handled explicitly, and any other kind tests
 * whether the work requires storage not low.
 */
public final class SnapshotPredicate extends BaseConstraintController {
    /**
     * 0 is charging, 1 battery not low, 2 validated network, 3 unmetered network, and anything
     * else storage not low. It must match the tracker passed in, because isConstrained casts the
     * tracker's value by kind.
     */
    public final int kind;

    public SnapshotPredicate(ConstraintTracker stateSource, int kind) {
        super(stateSource);
        this.kind = kind;
    }

    @Override
    public final boolean hasConstraint(WorkSpec workSpec) {
        boolean matches = true;

        int i = this.kind;
        switch (i) {
           case 0:
               return workSpec.constraints.requiresCharging();
           case 1:
               return workSpec.constraints.requiresBatteryNotLow();
           case 2:
               // Kind 2 matches CONNECTED only; kind 3 matches UNMETERED or TEMPORARILY_UNMETERED.
               if (workSpec.constraints.getRequiredNetworkType() != NetworkType.CONNECTED) { matches = false; }
               return matches;
           case 3:
               NetworkType networkType = workSpec.constraints.getRequiredNetworkType();
               if (networkType != NetworkType.UNMETERED && networkType != NetworkType.TEMPORARILY_UNMETERED) { matches = false; }
               return matches;
           default:
               return workSpec.constraints.requiresStorageNotLow();
        }
    }

    @Override
    public final int getReason() {
        // Kinds 2 and 3 share the connectivity stop reason; every other kind has its own.
        int i = this.kind;
        switch (i) {
            case 0:
                return WorkInfo.STOP_REASON_CONSTRAINT_CHARGING;
            case 1:
                return WorkInfo.STOP_REASON_CONSTRAINT_BATTERY_NOT_LOW;
            case 2:
                return WorkInfo.STOP_REASON_CONSTRAINT_CONNECTIVITY;
            case 3:
                return WorkInfo.STOP_REASON_CONSTRAINT_CONNECTIVITY;
            default:
                return WorkInfo.STOP_REASON_CONSTRAINT_STORAGE_NOT_LOW;
        }
    }

    @Override
    public final boolean isConstrained(Object obj) {
         int i = this.kind;
         switch (i) {
             case 0: {
                 // Boolean trackers report whether the condition holds, so the constraint is unmet
                 // when the value is false.
                 Boolean bool = (Boolean) obj;
                 return !bool;
             }
             case 1: {
                 Boolean bool = (Boolean) obj;
                 return !bool;
             }
             case 2: {
                 NetworkState network = (NetworkState) obj;
                 network.getClass();
                 // Being connected is not enough: a connected but unvalidated network returns true
                 // and holds work that needs CONNECTED.
                 return !(network.isConnected() && network.isValidated());
             }
             case 3: {
                 NetworkState network = (NetworkState) obj;
                 network.getClass();
                 // Only a connected network that is not metered satisfies this; a metered one
                 // keeps the work constrained.
                 return !(network.isConnected() && !network.isMetered());
             }
             default: {
                 Boolean bool = (Boolean) obj;
                 return !bool;
             }
         }
    }
}
