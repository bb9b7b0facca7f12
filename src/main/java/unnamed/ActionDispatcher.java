/*
 * Serves as a Task or as a menu-click listener, with kind choosing how target and payload are
 * read. In execute, a new cancellation flag is tied to the completer's future and the work runs on
 * the Executor held in target. Kind 2 runs a Function0 payload and every other kind runs a
 * PendingAction, each wrapped in a WorkerTask with its own code. A menu click passes target and
 * payload to LadbSetupActivity's static handler, so that use needs SharedPreferences and the
 * activity in those slots.
 */
package unnamed;

import androidx.work.DirectExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.content.SharedPreferences;
import android.view.MenuItem;

import com.norlavik.shizuwall.LadbSetupActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionDispatcher implements MenuItemClickListener, Task {
    public final Object target;
    public final Object payload;
    public final int kind;

    public ActionDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public Object execute(FutureCompleter completer) {
        int kind = this.kind;
        DirectExecutor sameThreadExecutor = DirectExecutor.INSTANCE;
        Object payload = this.payload;
        // The cast happens before the switch, so every execute call needs an Executor in target.
        Executor executor = (Executor) this.target;
        switch (kind) {
            case 2: {
                Function0 workRunnable = (Function0) payload;
                AtomicBoolean cancelled = new AtomicBoolean(false);
                CancellationListener cancellationListener = new CancellationListener(cancelled, 0);
                FutureCompleter.SafeFuture future = completer.future;
                if (future != null) {
                    // The listener is added with a direct executor, so it runs on the thread that
                    // completes or cancels the future; when the future is null, no listener is
                    // added but the work is still submitted.
                    future.addListener(cancellationListener, sameThreadExecutor);
                }
                executor.execute(new WorkerTask(cancelled, completer, workRunnable, 3));
                return "setForegroundAsync";
            }
            default: {
                PendingAction pendingAction = (PendingAction) payload;
                AtomicBoolean cancelled = new AtomicBoolean(false);
                CancellationListener cancellationListener = new CancellationListener(cancelled, 1);
                FutureCompleter.SafeFuture future = completer.future;
                if (future != null) {
                    future.addListener(cancellationListener, sameThreadExecutor);
                }
                executor.execute(new WorkerTask(cancelled, completer, pendingAction, 7));
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return LadbSetupActivity.handleMenuItemClick((SharedPreferences) this.target, (LadbSetupActivity) this.payload, menuItem);
    }
}
