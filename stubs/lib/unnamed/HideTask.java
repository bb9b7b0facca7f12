package unnamed;

import android.view.View;

/** Stands in for Material BaseProgressIndicator's private delayedHide runnable: hides the indicator. */
public class HideTask implements Runnable {
    public final View view;

    public HideTask(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
