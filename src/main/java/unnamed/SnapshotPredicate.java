package unnamed;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * The kind selects both checks. Kinds 0 to 3 are handled explicitly, and any other kind tests
 * whether the work requires storage not low.
 */
public final class SnapshotPredicate extends StateValueFilter {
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
               // Kind 2 matches state 2 only; kind 3 matches state 3 or 6.
               if (workSpec.constraints.getRequiredNetworkType() != NetworkType.CONNECTED) { matches = false; }
               return matches;
           case 3:
               int currentState = workSpec.constraints.getRequiredNetworkType().ordinal() + 1;
               if (currentState != 3 && currentState != 6) { matches = false; }
               return matches;
           default:
               return workSpec.constraints.requiresStorageNotLow();
        }
    }

    @Override
    public final int getRank() {
        // Kinds 2 and 3 share rank 7; every other kind has its own rank.
        int i = this.kind;
        switch (i) {
            case 0:
                return 6;
            case 1:
                return 5;
            case 2:
                return 7;
            case 3:
                return 7;
            default:
                return 9;
        }
    }

    @Override
    public final boolean testValue(Object obj) {
         int i = this.kind;
         switch (i) {
             case 0: {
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
                 return !(network.isConnected() && network.isValidated());
             }
             case 3: {
                 NetworkState network = (NetworkState) obj;
                 network.getClass();
                 return !(network.isConnected() && !network.isMetered());
             }
             default: {
                 Boolean bool = (Boolean) obj;
                 return !bool;
             }
         }
    }
}
