package unnamed;

import androidx.work.Constraints;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * A ConstraintController that matches a spec only if the subclass's state check and its test of the
 * tracker's current value both pass.
 */
public abstract class BaseConstraintController implements ConstraintController {
    public final ConstraintTracker tracker;

    public BaseConstraintController(final ConstraintTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final Flow track(Constraints request) {
        request.getClass();
        return FlowKt.callbackFlow((kotlin.jvm.functions.Function2) new BackgroundCoroutine(this, 0));
    }

    public abstract int getReason();

    @Override
    public final boolean isCurrentlyConstrained(WorkSpec state) {
        // The value is read only after the state check passes.
        return hasConstraint(state) && isConstrained(this.tracker.getState());
    }

    public abstract boolean isConstrained(Object obj);
}
