package unnamed;

/**
 * The kind selects both checks. Kinds 0 to 3 are handled explicitly, and any other kind tests
 * state.info.locked.
 */
public final class SnapshotPredicate extends StateValueFilter {
    public final int kind;

    public SnapshotPredicate(StateSource stateSource, int i) {
        super(stateSource);
        this.kind = i;
    }

    @Override
    public final boolean matchesState(SnapshotState state) {
        boolean z = true;

        int i = this.kind;
        switch (i) {
           case 0:
               return state.info.active;
           case 1:
               return state.info.paused;
           case 2:
               // Kind 2 matches state 2 only; kind 3 matches state 3 or 6.
               if (state.info.state != 2) { z = false; }
               return z;
           case 3:
               int currentState = state.info.state;
               if (currentState != 3 && currentState != 6) { z = false; }
               return z;
           default:
               return state.info.locked;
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
                 FirewallRule rule = (FirewallRule) obj;
                 rule.getClass();
                 return !(rule.enabled && rule.blocked);
             }
             case 3: {
                 FirewallRule rule = (FirewallRule) obj;
                 rule.getClass();
                 return !(rule.enabled && !rule.notified);
             }
             default: {
                 Boolean bool = (Boolean) obj;
                 return !bool;
             }
         }
    }
}
