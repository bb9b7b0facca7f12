/*
 * Gesture callbacks for MainActivity's selected-count view. A long press opens the bulk-select
 * dialog with false, and a double tap opens it with true, subject to a permission gate. A single
 * tap shows a hint toast at most once every 4 seconds. Each callback does nothing while the view
 * is disabled, and throws through CommonUtils.throwUninitialized if the view field is null.
 */
package unnamed;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.norlavik.shizuwall.R;
import com.norlavik.shizuwall.ui.MainActivity;

public final class SelectedCountGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MainActivity activity;

    public SelectedCountGestureListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        // getClass() serves as a null check on the event, throwing NullPointerException for null.
        motionEvent.getClass();
        MainActivity mainActivity = this.activity;
        View view = mainActivity.selectedCountText;
        if (view != null) {
            if (view.isEnabled()) {
                // Reads the field again before use, with the same uninitialized check as the first
                // read.
                View view2 = mainActivity.selectedCountText;
                if (view2 != null) {
                    view2.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    mainActivity.showBulkSelectDialog(false);
                    return;
                } else {
                    CommonUtils.throwUninitialized("selectedCountText");
                    throw null;
                }
            }
            return;
        }
        CommonUtils.throwUninitialized("selectedCountText");
        throw null;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        motionEvent.getClass();
        MainActivity mainActivity = this.activity;
        View view = mainActivity.selectedCountText;
        if (view != null) {
            // If the firewall mode applies selection at once and the firewall is enabled, the
            // dialog opens only if checkPermission(1001) returns true; otherwise the tap is
            // consumed without effect.
            if (view.isEnabled() && (!mainActivity.firewallMode.appliesSelectionAtOnce() || !mainActivity.isFirewallEnabled || mainActivity.checkPermission(1001))) {
                View view2 = mainActivity.selectedCountText;
                if (view2 != null) {
                    view2.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                    mainActivity.showBulkSelectDialog(true);
                    return true;
                }
                CommonUtils.throwUninitialized("selectedCountText");
                throw null;
            }
            // Returns true whether or not the dialog was shown, so a double tap on an enabled or
            // disabled view is always consumed.
            return true;
        }
        CommonUtils.throwUninitialized("selectedCountText");
        throw null;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        motionEvent.getClass();
        MainActivity mainActivity = this.activity;
        View view = mainActivity.selectedCountText;
        if (view == null) {
            CommonUtils.throwUninitialized("selectedCountText");
            throw null;
        }
        if (view.isEnabled()) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // For example, with the last toast at 10000 ms, a tap at 13000 (3000 apart) shows
            // nothing, while a tap at 14000 shows the toast and moves the mark to 14000.
            if (elapsedRealtime - mainActivity.lastSelectedCountToastTime >= 4000) {
                mainActivity.lastSelectedCountToastTime = elapsedRealtime;
                Toast.makeText(mainActivity, mainActivity.getString(R.string.double_tap_or_long_press), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return true;
    }
}
