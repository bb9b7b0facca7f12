/*
 * Runnable whose kind picks one of eleven jobs to run when it is posted: kinds 0 to 9 plus a
 * default. Kind 0 drives a scroll animation frame by frame and reposts itself while animating.
 * Kind 5 refreshes a Room invalidation tracker: queryInvalidatedTableIds reads the changed table
 * ids inside a transaction, and then every registered observer is notified. The other kinds do
 * short jobs on the object in target, such as restoring an item animator or rebuilding a toolbar
 * menu. The MainActivity constructor always sets kind 6.
 */
package unnamed;

import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridAccess;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norlavik.shizuwall.ui.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetAccess;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

public final class ScheduledRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ScheduledRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ScheduledRunnable(MainActivity mainActivity, View view) {
        this.kind = 6;
        this.target = mainActivity;
    }

    /**
     * Collects the first column of every flagged row of the modification log into a set. On
     * failure the cursor is closed before the error is rethrown; otherwise it is closed after the
     * loop. A non-empty result also runs the tracker's prepared statement before returning, inside
     * the caller's transaction.
     */
    public Set queryInvalidatedTableIds() {
        DatabaseInvalidationTracker databaseInvalidationTracker = (DatabaseInvalidationTracker) this.target;
        Set linkedHashSetBuilder = SetsKt.createSetBuilder();
        Cursor cursor = databaseInvalidationTracker.database.query(new SimpleSQLiteQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (cursor.moveToNext()) {
                linkedHashSetBuilder.add(Integer.valueOf(cursor.getInt(0)));
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(cursor, th);
            throw th;
        }
        cursor.close();
        Set invalidatedTableIds = SetsKt.build(linkedHashSetBuilder);
        // An empty set returns at once without touching the statement.
        if (!invalidatedTableIds.isEmpty()) {
            if (databaseInvalidationTracker.invalidationCallback != null) {
                SupportSQLiteStatement invalidationCallback = databaseInvalidationTracker.invalidationCallback;
                if (invalidationCallback != null) {
                    invalidationCallback.execute();
                    return invalidatedTableIds;
                }
                CoroutineErrors.requireFailed("Required value was null.");
                return null;
            }
            CoroutineErrors.checkFailed("Required value was null.");
            return null;
        }
        return invalidatedTableIds;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ScrollController controller = (ScrollController) this.target;
                DropDownList listView = controller.dropDownList;
                ScrollerState scrollerState = controller.scroller;
                // Once animating is false, nothing runs and the runnable is not reposted.
                if (controller.animating) {
                    // A reset restarts the ramp from now: stopTime -1 means no stop has been
                    // requested, and deltaTime is set to now so the first delta measures from the
                    // restart.
                    if (controller.needsReset) {
                        controller.needsReset = false;
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        scrollerState.startTime = startTime;
                        scrollerState.stopTime = -1L;
                        scrollerState.deltaTime = startTime;
                        scrollerState.stopValue = 0.5f;
                    }
                    // Animation ends once a requested stop plus its ramp-down time has passed, or
                    // when the controller reports that it should no longer animate.
                    if ((scrollerState.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollerState.stopTime + scrollerState.rampDownDuration) || !controller.shouldAnimate()) {
                        controller.animating = false;
                        return;
                    }
                    // A single ACTION_CANCEL is fed to the list, so its own touch handling ends
                    // before scrolling is driven from here.
                    if (controller.needsCancel) {
                        controller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        listView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    // deltaTime 0 means the scroller was never started, so no elapsed time can be
                    // measured.
                    if (scrollerState.deltaTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentTime = AnimationUtils.currentAnimationTimeMillis();
                    float value = scrollerState.getValueAt(currentTime);
                    long elapsed = currentTime - scrollerState.deltaTime;
                    scrollerState.deltaTime = currentTime;
                    // The factor -4v²+4v is 0 at v=0 and at v=1 and peaks at 1 when v=0.5.
                    // Example: 16 ms elapsed, v=0.5 and velocity 0.2 give 3.2, and the int cast
                    // scrolls by 3, so any fraction is dropped.
                    float delta = elapsed * ((((-4.0f) * value) * value) + (4.0f * value)) * scrollerState.velocity;
                    controller.scrollTarget.scrollListBy((int) delta);
                    WeakHashMap animatorMap = ViewHelpers.animatorMap;
                    // Reposting on the next animation frame keeps the loop going until one of the
                    // exits above.
                    listView.postOnAnimation(this);
                    return;
                }
                return;
            case 1:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) ((OverflowTouchListener) this.target).target;
                int state = bottomSheetBehavior.getState();
                // Only state 2 is changed, to 0, through the internal setter; other states are
                // left as they are.
                if (state == 2 && state != 0) {
                    BottomSheetAccess.setStateInternal(bottomSheetBehavior, 0);
                }
                return;
            case 2:
                DropDownList dropDownList = (DropDownList) this.target;
                // Clears the hover resolver and then recomputes the list's drawable state without
                // it.
                dropDownList.hoverResolver = null;
                dropDownList.drawableStateChanged();
                return;
            case 3:
                FloatAnimationHolder floatAnimationHolder = (FloatAnimationHolder) this.target;
                ValueAnimator valueAnimator = floatAnimationHolder.animator;
                // State 1 cancels the running animator before fading out; state 2 fades without
                // cancelling; any other state leaves the animation alone.
                int animationState = floatAnimationHolder.animationState;
                if (animationState == 1) {
                    valueAnimator.cancel();
                } else if (animationState != 2) {
                    return;
                }
                floatAnimationHolder.animationState = 3;
                // Fades from the current animated value, which must be a Float, down to 0 over 500
                // ms; the state is set to 3 first.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                return;
            case 4:
                ((ListHolder) this.target).update(true);
                return;
            case 5:
                DatabaseInvalidationTracker databaseInvalidationTracker = (DatabaseInvalidationTracker) this.target;
                // The read side of the database's close lock is held for the whole refresh, and
                // the early return below still releases it through finally.
                Lock closeLock = databaseInvalidationTracker.database.closeLock.readLock();
                closeLock.getClass();
                closeLock.lock();
                Set invalidatedTableIds;
                try {
                    // compareAndSet turns pendingRefresh from true to false, so of several posted
                    // runs only one refreshes until the flag is set again; the tracker must also
                    // be ready and no transaction may already be open.
                    if (databaseInvalidationTracker.isReady() && databaseInvalidationTracker.pendingRefresh.compareAndSet(true, false) && !databaseInvalidationTracker.database.getOpenHelper().getWritableDatabase().inTransaction()) {
                        SupportSQLiteDatabase writableDatabase = databaseInvalidationTracker.database.getOpenHelper().getWritableDatabase();
                        // The query and its statement run in one transaction, which is marked
                        // successful only if queryInvalidatedTableIds returns normally.
                        writableDatabase.beginTransaction();
                        try {
                            invalidatedTableIds = queryInvalidatedTableIds();
                            writableDatabase.setTransactionSuccessful();
                        } finally {
                            writableDatabase.endTransaction();
                        }
                    } else {
                        return;
                    }
                } catch (IllegalStateException e) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidatedTableIds = SetsKt.emptySet();
                } catch (SQLiteException e) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidatedTableIds = SetsKt.emptySet();
                } finally {
                    closeLock.unlock();
                }
                if (invalidatedTableIds.isEmpty()) {
                    return;
                }
                // Observers are notified while the observer map's lock is held, and each one gets
                // the same set of ids.
                synchronized (databaseInvalidationTracker.observerMap) {
                    Iterator iterator = databaseInvalidationTracker.observerMap.iterator();
                    while (true) {
                        IteratorAdapter iteratorAdapter = (IteratorAdapter) iterator;
                        if (!iteratorAdapter.hasNext()) {
                            return;
                        } else {
                            ((InvalidationTableObserver) ((Map.Entry) iteratorAdapter.next()).getValue()).onInvalidated(invalidatedTableIds);
                        }
                    }
                }
            case 6:
                MainActivity mainActivity = (MainActivity) this.target;
                RecyclerView recyclerView = mainActivity.recyclerView;
                // An unset recyclerView throws Kotlin's uninitialized-property error instead of
                // returning.
                if (recyclerView != null) {
                    recyclerView.setItemAnimator(mainActivity.defaultItemAnimator);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
            case 7:
                StaggeredGridAccess.checkForGaps((StaggeredGridLayoutManager) this.target);
                return;
            case 8:
                // Clicks the text field's end icon, then skips the drawable state animations the
                // click would start.
                View view = ((TextInputLayout) this.target).findViewById(com.google.android.material.R.id.text_input_end_icon);
                view.performClick();
                view.jumpDrawablesToCurrentState();
                return;
            case 9:
                ((Toolbar) this.target).showOverflowMenu();
                return;
            default:
                ToolbarMenuHost menuHost = (ToolbarMenuHost) this.target;
                Window.Callback callback = menuHost.windowCallback;
                Menu menu = menuHost.getMenu();
                // Item-change dispatch is paused during the rebuild and restarted in finally, even
                // if a callback throws.
                MenuBuilder menuModel = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
                if (menuModel != null) {
                    menuModel.stopDispatchingItemsChanged();
                }
                try {
                    menu.clear();
                    // The menu is left empty unless the window callback both creates the options
                    // panel menu and agrees to prepare it.
                    if (!callback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) || !callback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuModel != null) {
                        menuModel.startDispatchingItemsChanged();
                    }
                }
        }
    }
}
