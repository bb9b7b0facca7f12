package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Stands in for Material BaseProgressIndicator's private show/hide state: the delayed hide and
 * show runnables, when it was shown and its minimum show time.
 */
public class ProgressIndicatorView extends ProgressBar {
    public final HideTask delayedHide = new HideTask(this);
    public final Runnable delayedShow = () -> setVisibility(View.VISIBLE);
    public long showStartTime = -1L;
    public int minShowDuration;

    public ProgressIndicatorView(Context context) {
        super(context);
    }
}
