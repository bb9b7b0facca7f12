/*
 * Tracks callbacks in a copy-on-write list and, per menu provider, a lifecycle observer
 * registration in a map. The three scan methods share one body. For each HostCallback whose host
 * state is at least 1, they walk host.store.getAll(), call CoroutineErrors.fail at the first
 * non-null item and then return. removeMenuProvider drops a provider from both structures and
 * always runs onStateChanged afterwards.
 */
package unnamed;

import androidx.core.view.MenuProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds menu providers and, per provider, the lifecycle registration. CopyOnWriteArrayList iterators
 * work on a snapshot, so callbacks can change during the scans below.
 */
public final class MenuHostHelper {
    /**
     * The scans below read entries back as HostCallback.
     */
    public final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
    /**
     * Keyed by provider; each value is an ObserverRegistration holding a lifecycle and its
     * observer.
     */
    public final HashMap cancelables = new HashMap();
    public final Runnable onStateChanged;

    public MenuHostHelper(Runnable onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    /**
     * Stops at the first non-null stored item in any started host; hosts below state 1 are
     * skipped.
     */
    public final void updateEnabledCallbacks() {
        Iterator iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            HostCallback hostCallback = (HostCallback) iterator.next();
            if (hostCallback.host.state >= 1) {
                Iterator it = hostCallback.host.store.getAll().iterator();
                while (it.hasNext()) {
                    if (it.next() != null) {
                        CoroutineErrors.fail();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same scan and stopping rule as updateEnabledCallbacks.
     */
    public final void recomputeEnabledCallbacks() {
        Iterator iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            HostCallback hostCallback = (HostCallback) iterator.next();
            if (hostCallback.host.state >= 1) {
                Iterator it = hostCallback.host.store.getAll().iterator();
                while (it.hasNext()) {
                    if (it.next() != null) {
                        CoroutineErrors.fail();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same scan and stopping rule as updateEnabledCallbacks.
     */
    public final void refreshEnabledCallbacks() {
        Iterator iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            HostCallback hostCallback = (HostCallback) iterator.next();
            if (hostCallback.host.state >= 1) {
                Iterator it = hostCallback.host.store.getAll().iterator();
                while (it.hasNext()) {
                    if (it.next() != null) {
                        CoroutineErrors.fail();
                        return;
                    }
                }
            }
        }
    }

    public final void removeMenuProvider(MenuProvider provider) {
        callbacks.remove(provider);
        // A provider with no registration skips the unregister step but still triggers
        // onStateChanged.
        ObserverRegistration registration = (ObserverRegistration) cancelables.remove(provider);
        if (registration != null) {
            registration.lifecycle.removeObserver(registration.observer);
            // The observer reference is cleared after removal so the registration no longer holds
            // it.
            registration.observer = null;
        }
        onStateChanged.run();
    }
}
