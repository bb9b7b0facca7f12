/*
 * Opens the keyboard for the given view, through AppLockActivity.showKeyboard when the index is 0
 * and through MainActivity.showKeyboard for any other index.
 */
package unnamed;

import android.view.View;

import com.norlavik.shizuwall.ui.AppLockActivity;
import com.norlavik.shizuwall.ui.MainActivity;

public final class ViewActionRunnable implements Runnable {
    public final int index;
    public final View view;

    public ViewActionRunnable(View view, int index) {
        this.index = index;
        this.view = view;
    }

    @Override
    public final void run() {
        if (this.index != 0) {
            MainActivity.showKeyboard(this.view);
        } else {
            AppLockActivity.showKeyboard(this.view);
        }
    }
}
