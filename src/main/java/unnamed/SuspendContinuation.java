/*
 * Holds the suspended state of CompositeShellExecutor.execute between resumptions; its fields keep
 * execute's locals, and label records where to resume.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Continuation class for CompositeShellExecutor.execute().
 */
public final class SuspendContinuation extends ContinuationImpl
{
    public final CompositeShellExecutor executor;
    public Object result;
    public int label;
    public boolean flagB;
    public boolean flagA;
    public int count;
    public int index;
    public List items;
    public List pendingList;
    public List pendingAll;
    public List pendingSet;
    public Set keys;
    public Collection valuesCollection;
    public Object first;
    public Object second;

    public SuspendContinuation(CompositeShellExecutor outer, Continuation continuation)
    {
        super(continuation);
        executor = outer;
    }

    @Override
    public final Object invokeSuspend(Object obj)
    {
        result = obj;
        // Setting the sign bit of label marks this call as a resumption, so execute continues from
        // the saved label with this object instead of starting over.
        label |= Integer.MIN_VALUE;
        return executor.execute(null, this);
    }
}
