/*
 * Holds the state of a suspended MainActivity.disableFirewall call and resumes it by calling that
 * method again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import com.norlavik.shizuwall.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class DisableFirewallContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MainActivity activity;
    public List pendingItems;
    public ArrayList pendingNames;
    public List pendingRules;

    public DisableFirewallContinuation(MainActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit lets disableFirewall tell a resumed call from a fresh one.
        this.label |= Integer.MIN_VALUE;
        return activity.disableFirewall(null, this);
    }
}
