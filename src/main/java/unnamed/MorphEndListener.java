package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

/**
 * Puts the static target icon on the mode button once a morph has finished. A cancelled morph
 * leaves the button alone, because whatever cancelled it has set the icon already.
 */
public final class MorphEndListener extends AnimatorListenerAdapter {
    public final AppViewHolder holder;
    public final Context context;
    public final int iconRes;
    private boolean cancelled;

    public MorphEndListener(AppViewHolder holder, Context context, int iconRes) {
        this.holder = holder;
        this.context = context;
        this.iconRes = iconRes;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            holder.modeButton.setIcon(context.getDrawable(iconRes));
        }
    }
}
