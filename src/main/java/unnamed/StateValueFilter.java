package unnamed;

import androidx.work.Constraints;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * A ConstraintController that matches a spec only if the subclass's state check and its test of the
 * source's current value both pass.
 */
public abstract class StateValueFilter implements ConstraintController {
    public final ConstraintTracker source;

    public StateValueFilter(final ConstraintTracker source) {
        this.source = source;
    }

    @Override
    public final Flow track(Constraints request) {
        request.getClass();
        return FlowKt.callbackFlow((kotlin.jvm.functions.Function2) new BackgroundCoroutine(this, 0));
    }

    public abstract int getRank();

    @Override
    public final boolean isCurrentlyConstrained(WorkSpec state) {
        // The value is read only after the state check passes.
        return hasConstraint(state) && testValue(this.source.getState());
    }

    public abstract boolean testValue(Object obj);

    /** The source and the checks under the names BackgroundCoroutine's track body uses. */
    public final ConstraintTracker getTracker() {
        return source;
    }

    public final boolean isConstrained(Object value) {
        return testValue(value);
    }

    public final int stopReason() {
        return getRank();
    }
}
