package unnamed;

import android.view.View;

/** Kind 1: hides the row's badge, as the end action of its fade-out. */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final AppViewHolder holder;

    public DeferredAction(int kind, AppViewHolder holder) {
        if (kind != 1) {
            throw new IllegalArgumentException("Unknown deferred action kind " + kind);
        }
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.badgeIcon.setVisibility(View.GONE);
    }
}
