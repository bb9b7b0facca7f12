/*
 * Runs one of many posted actions, chosen by kind, on a target whose type must match that kind; a
 * mismatch throws ClassCastException. Kind 0 is a frame step. It advances each running spring
 * animation, finishes settled ones and notifies their progress-indicator listeners, then reposts
 * itself through the Choreographer while animations remain. Kind 12 loads emoji font metadata and
 * reports success or failure to the loader's EmojiCompat callback. The other kinds are short UI,
 * lifecycle or Shizuku calls, and every kind not listed falls through to the TextInputLayout case.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.collection.SimpleArrayMap;
import androidx.core.widget.NestedScrollView;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.lifecycle.ProcessLifecycleAccess;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.norlavik.shizuwall.LadbSetupActivity;
import com.norlavik.shizuwall.ui.AppLockActivity;
import com.norlavik.shizuwall.ui.AppearanceSettingsActivity;
import com.norlavik.shizuwall.ui.BaseActivity;
import com.norlavik.shizuwall.ui.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetAccess;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.slider.SliderAccess;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import kotlinx.coroutines.Job;

import rikka.shizuku.Shizuku;

public final class DelegatingRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DelegatingRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Advance every running spring animation by one frame
                AnimationFrameHandler handler = (AnimationFrameHandler) ((AnimationFrameHandler) this.target).dispatcher.handler;
                // One timestamp is taken for the whole pass, so every animator stepped in this
                // frame measures from the same frame time.
                long frameTime = SystemClock.uptimeMillis();
                ArrayList callbacks = handler.animationCallbacks;
                long currentTime = SystemClock.uptimeMillis();
                // The size is reread on each iteration. Finished animators are replaced with null
                // instead of being removed, so the indices stay valid while the list is walked;
                // compaction happens after the loop.
                for (int i = 0; i < callbacks.size(); i++) {
                    SpringAnimator animator = (SpringAnimator) callbacks.get(i);
                    // Null slots belong to animators that finished earlier and have not yet been
                    // compacted away.
                    if (animator != null) {
                        SimpleArrayMap startTimes = handler.delayedStartTimes;
                        Long startTime = (Long) startTimes.get(animator);
                        if (startTime != null) {
                            // An animator whose delayed start has not yet arrived is skipped for
                            // this frame. Once it is due, its entry is dropped so it is not
                            // checked again.
                            if (startTime.longValue() >= currentTime) {
                                continue;
                            }
                            startTimes.remove(animator);
                        }
                        long lastFrameTime = animator.lastFrameTime;
                        // A lastFrameTime of 0 marks the first frame after a start. The time is
                        // recorded and the current value is pushed without stepping the spring.
                        if (lastFrameTime == 0) {
                            animator.lastFrameTime = frameTime;
                            animator.setPropertyValue(animator.value);
                        } else {
                            animator.lastFrameTime = frameTime;
                            float durationScale = AnimationFrameHandler.getInstance().durationScale;
                            // Elapsed time is divided by the duration scale. A 16 ms gap with a
                            // scale of 0.5 gives 32 ms of spring time, while a scale of 0 gives a
                            // delta of Integer.MAX_VALUE ms.
                            long deltaTime = durationScale == 0.0f ? Integer.MAX_VALUE : (long) ((frameTime - lastFrameTime) / durationScale);
                            boolean endRequested = animator.endRequested;
                            float pendingPosition = animator.pendingPosition;
                            boolean finished = true;
                            // An end request skips physics. A pending target is applied first,
                            // then the value jumps to the final position with zero velocity, and
                            // finished stays true.
                            if (endRequested) {
                                // Float.MAX_VALUE is the marker for no pending target position.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    animator.spring.finalPosition = pendingPosition;
                                    animator.pendingPosition = Float.MAX_VALUE;
                                }
                                animator.value = (float) animator.spring.finalPosition;
                                animator.velocity = 0.0f;
                                animator.endRequested = false;
                            } else {
                                SpringSpec spring = animator.spring;
                                float startValue = animator.value;
                                float startVelocity = animator.velocity;
                                if (pendingPosition != Float.MAX_VALUE) {
                                    // Run half the frame on the old target, then switch to the pending one
                                    long halfDelta = deltaTime / 2;
                                    SpringState halfState = spring.updateValues(startValue, startVelocity, halfDelta);
                                    SpringSpec currentSpring = animator.spring;
                                    currentSpring.finalPosition = animator.pendingPosition;
                                    animator.pendingPosition = Float.MAX_VALUE;
                                    SpringState endState = currentSpring.updateValues(halfState.value, halfState.velocity, halfDelta);
                                    animator.value = endState.value;
                                    animator.velocity = endState.velocity;
                                } else {
                                    SpringState endState = spring.updateValues(startValue, startVelocity, deltaTime);
                                    animator.value = endState.value;
                                    animator.velocity = endState.velocity;
                                }
                                float unclampedValue = animator.value;
                                // The value is kept within plus or minus Float.MAX_VALUE; the
                                // literal on the next line is the negative of Float.MAX_VALUE.
                                animator.value = Math.min(unclampedValue, Float.MAX_VALUE);
                                animator.value = Math.max(animator.value, -3.4028235E38f);
                                float clampedValue = animator.value;
                                float velocity = animator.velocity;
                                SpringSpec endSpring = animator.spring;
                                // The animation counts as settled only when both its speed and its
                                // distance to the target fall below the spring's thresholds. It is
                                // then snapped exactly onto the target with zero velocity.
                                finished = Math.abs(velocity) < endSpring.velocityThreshold && Math.abs(clampedValue - (float) endSpring.finalPosition) < endSpring.valueThreshold;
                                if (finished) {
                                    animator.value = (float) animator.spring.finalPosition;
                                    animator.velocity = 0.0f;
                                }
                            }
                            // The clamped value is stored and pushed to the animated property on
                            // every stepped frame, including the final one.
                            animator.setPropertyValue(animator.value = Math.max(Math.min(animator.value, Float.MAX_VALUE), -3.4028235E38f));
                            // On finish the animator is marked not running, its delayed start is
                            // dropped, and its callback slot is nulled with listDirty set so that
                            // the slot is compacted after the pass.
                            if (finished) {
                                ArrayList endListeners = animator.endListeners;
                                animator.running = false;
                                AnimationFrameHandler instance = AnimationFrameHandler.getInstance();
                                instance.delayedStartTimes.remove(animator);
                                ArrayList instanceCallbacks = instance.animationCallbacks;
                                int indexOf = instanceCallbacks.indexOf(animator);
                                if (indexOf >= 0) {
                                    instanceCallbacks.set(indexOf, null);
                                    instance.listDirty = true;
                                }
                                // Resetting lastFrameTime to 0 makes the next start take the
                                // first-frame path.
                                animator.lastFrameTime = 0L;
                                animator.startValueSet = false;
                                for (int j = 0; j < endListeners.size(); j++) {
                                    if (endListeners.get(j) != null) {
                                        ProgressIndicatorView indicator = ((ProgressEndListener) endListeners.get(j)).indicator;
                                        // 10000 is the top of a Drawable's level range, so this
                                        // acts only when the indicator's progress drawable is
                                        // full.
                                        if (indicator.getProgressDrawable() != null && indicator.getProgressDrawable().getLevel() == 10000) {
                                            HideTask hideTask = indicator.delayedHide;
                                            // A hidden indicator only has its pending show
                                            // cancelled.
                                            if (indicator.getVisibility() != View.VISIBLE) {
                                                indicator.removeCallbacks(indicator.delayedShow);
                                            } else {
                                                indicator.removeCallbacks(hideTask);
                                                long elapsed = SystemClock.uptimeMillis() - indicator.showStartTime;
                                                long minDuration = indicator.minShowDuration;
                                                // A visible indicator is hidden at once if it has
                                                // been shown for at least minShowDuration. Otherwise
                                                // the hide is delayed by the remainder: shown 300 ms
                                                // ago with a minimum of 500 ms, it hides after 200
                                                // ms.
                                                if (elapsed >= minDuration) {
                                                    hideTask.run();
                                                } else {
                                                    indicator.postDelayed(hideTask, minDuration - elapsed);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Null listeners are removed from the end backwards, so removals
                                // do not shift indices still to be checked.
                                for (int size = endListeners.size() - 1; size >= 0; size--) {
                                    if (endListeners.get(size) == null) {
                                        endListeners.remove(size);
                                    }
                                }
                            }
                        }
                    }
                }
                // Compaction runs only when a slot was nulled, and it walks backwards for the same
                // index reason.
                if (handler.listDirty) {
                    for (int size = callbacks.size() - 1; size >= 0; size--) {
                        if (callbacks.get(size) == null) {
                            callbacks.remove(size);
                        }
                    }
                    // When no callbacks remain, on API 33 and above the duration-scale listener is
                    // unregistered and its holder is cleared.
                    if (callbacks.size() == 0) {
                        TableObserverRequest listenerHolder = handler.listenerHolder;
                        if (Build.VERSION.SDK_INT >= 33) {
                            ValueAnimator.unregisterDurationScaleChangeListener((ScaleChangeListener) listenerHolder.listener);
                            listenerHolder.listener = null;
                        }
                    }
                    handler.listDirty = false;
                }
                // The step reposts itself only while callbacks remain. Once the list is empty the
                // loop stops.
                if (callbacks.size() > 0) {
                    ((Choreographer) handler.frameProvider.choreographer).postFrameCallback(new DelayedProfileInstallCallback(handler.frameRunnable));
                    return;
                }
                return;
            case 1:
                ((AppViewHolder) this.target).badgeIcon.setVisibility(View.GONE);
                return;
            case 2:
                AppLockActivity.runPostedAction((AppLockActivity) this.target);
                return;
            case 3:
                AppearanceSettingsActivity.runPostedAppearanceAction((AppearanceTask) this.target);
                return;
            case 4:
                BaseActivity.showAppLockIfNeeded((BaseActivity) this.target);
                return;
            case 5:
                Slider slider = (Slider) this.target;
                // An index of -1 clears the active thumb, and invalidate redraws the slider
                // without it.
                SliderAccess.setActiveThumbIndex(slider, -1);
                slider.invalidate();
                return;
            case 6:
                ((CarouselLayoutManager) this.target).requestLayout();
                return;
            case 7:
                ((CheckableController) this.target).updateState(true);
                return;
            case 8:
                // The overlay is removed only when its parent is a ViewGroup. A detached view, or
                // one with any other parent, is left alone.
                View view = (OverlayView) this.target;
                ViewParent parent = view.getParent();
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                    return;
                }
                return;
            case 9:
                ActionHolder actionHolder = (ActionHolder) this.target;
                // The pending action runs at most once and is then cleared; with none set this
                // kind does nothing.
                Runnable pendingAction = actionHolder.pendingAction;
                if (pendingAction != null) {
                    pendingAction.run();
                    actionHolder.pendingAction = null;
                    return;
                }
                return;
            case 10:
                PostedTask.execute((PostedTask) this.target);
                return;
            case 11:
                DropdownIconDelegate delegate = (DropdownIconDelegate) this.target;
                // The end icon's checked state and the stored flag are both synced to whether the
                // dropdown popup is currently showing.
                boolean popupShowing = delegate.autoCompleteView.isPopupShowing();
                delegate.setEndIconChecked(popupShowing);
                delegate.popupShowing = popupShowing;
                return;
            case 12:
                // Load the emoji font and hand its metadata to the waiting callback
                FontMetadataLoader loader = (FontMetadataLoader) this.target;
                // If no loader callback is set, the font is not loaded at all.
                synchronized (loader.lock) {
                    if (loader.loaderCallback == null) {
                        return;
                    }
                }
                try {
                    FetchedFont font = loader.fetchFont();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any non-zero result code becomes a RuntimeException. The catch below turns
                    // it into an onFailed call.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadata;
                    try {
                        // The two trace sections are nested, and each finally block ends one of
                        // them, so both close even when building or mapping throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Typeface typeface = TypefaceBuilder.build(loader.context, new FetchedFont[]{font}, 0);
                        MappedByteBuffer buffer = FileMapper.mmap(loader.context, font.uri);
                        // A null mapped buffer or a null typeface is treated as a load failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = MetadataRepo.create(typeface, buffer);
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock instead of being reused from the
                    // first check, so a callback cleared in the meantime is not called.
                    synchronized (loader.lock) {
                        EmojiCompat.MetadataRepoLoaderCallback callback = loader.loaderCallback;
                        if (callback != null) {
                            callback.onLoaded(metadata);
                        }
                    }
                    // cleanUp runs after success and after failure alike.
                    loader.cleanUp();
                } catch (Throwable error) {
                    synchronized (loader.lock) {
                        EmojiCompat.MetadataRepoLoaderCallback callback = loader.loaderCallback;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            case 13:
                LadbSetupActivity.scrollToBottom((NestedScrollView) this.target);
                return;
            case 14:
                Job handle = (Job) this.target;
                // A null job makes this kind a no-op. Otherwise the job is cancelled without a
                // cause.
                if (handle != null) {
                    handle.cancel(null);
                    return;
                }
                return;
            case 15:
                MainActivity.runPostedMainAction((MainActivity) this.target);
                return;
            case 16:
                MainActivity.runPostedTask((MainTask) this.target);
                return;
            case 17:
                MainActivity.runPostedCallback((MainCallback) this.target);
                return;
            case 18:
                ((FlagHolder) this.target).pending = false;
                return;
            case 19:
                MaterialButton materialButton = (MaterialButton) this.target;
                materialButton.invalidate();
                return;
            case 20:
                ProcessLifecycleAccess.delayedPause((ProcessLifecycleOwner) this.target);
                return;
            case 21:
                ((Shizuku.OnBinderReceivedListener) this.target).onBinderReceived();
                return;
            case 22:
                ((Shizuku.OnBinderDeadListener) this.target).onBinderDead();
                return;
            case 23:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) ((SheetStateHolder) this.target).behavior;
                int state = sideSheetBehavior.getState();
                // Only a side sheet in state 2 is moved to state 0 through the internal setter;
                // every other state is left unchanged.
                if (state == 2 && state != 0) {
                    SideSheetAccess.setStateInternal(sideSheetBehavior, 0);
                }
                return;
            default:
                // Any kind not matched above lands here, so its target must be a TextInputLayout.
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                textInputLayout.getEditText().requestLayout();
                return;
        }
    }
}
