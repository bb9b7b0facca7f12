package unnamed;

import kotlin.jvm.functions.Function0;

import android.window.OnBackInvokedCallback;

/**
 * Dispatches a back gesture by kind: 0 to a BackHandlerHost, 1 to a Function0, anything else
 * to a Runnable; target must match that type.
 */
public final class BackCallback implements OnBackInvokedCallback {
    public final Object target;
    public final int kind;

    public BackCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onBackInvoked() {
        switch (this.kind) {
            case 0:
                ((BackHandlerHost) this.target).handleBack();
                return;
            case 1:
                ((Function0) this.target).invoke();
                return;
            default:
                ((Runnable) this.target).run();
                return;
        }
    }
}
