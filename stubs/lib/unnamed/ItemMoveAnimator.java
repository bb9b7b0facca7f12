package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Stands in for recyclerview DefaultItemAnimator's package-private mMoveAnimations and dispatchFinishedWhenDone. */
public class ItemMoveAnimator extends DefaultItemAnimator {
    /**
     * isRunning ignores this list, unlike the library's mMoveAnimations.
     */
    public final ArrayList moveAnimations = new ArrayList();

    public void onMoveFinished(RecyclerView.ViewHolder holder) {
        dispatchMoveFinished(holder);
    }

    public void finishIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
