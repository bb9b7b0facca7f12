/*
 * Holds the state of ForegroundDetectionService.cleanupStaleBlockedPackages while that suspending
 * method is paused. The public fields keep its locals between resumptions. invokeSuspend stores
 * the resumed value, marks flags and calls the method again with this object as its continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import com.norlavik.shizuwall.services.ForegroundDetectionService;

import java.util.Set;

import kotlin.jvm.internal.Ref;

public final class BlockedPackagesCleaner extends ContinuationImpl {
    public CommandRunner manager;
    public Set packages;
    public Ref.ObjectRef current;
    public int flags;
    public int index;
    public int count;
    public int step;
    public int total;

    public Object result;

    public final ForegroundDetectionService service;

    public BlockedPackagesCleaner(ForegroundDetectionService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of flags follows the Kotlin state-machine convention for marking a
        // resumption. The called method reads flags and result back from this same object.
        this.flags |= Integer.MIN_VALUE;
        return this.service.cleanupStaleBlockedPackages(this);
    }
}
