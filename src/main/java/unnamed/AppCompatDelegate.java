/*
 * Abstract base for activity delegates, with static, process-wide state for night mode and app
 * locales. Live delegates are tracked as weak references in sActivityDelegates. The static setters
 * walk that set and call applyAppConfiguration on each delegate that is still reachable. From SDK
 * 33 on, locales go through the platform locale service, found through the context of the first
 * live delegate. Below 33, locales are kept in sRequestedAppLocales and, if the app opts into
 * auto-storing, written out through AppLocalesStorageHelper. sActivityDelegatesLock is held while
 * removeDelegate, setApplicationLocales and setDefaultNightMode change or walk the set, and
 * sStorageLock is held while ensureLocalesStored reads or writes the stored copy.
 */
package unnamed;

import androidx.appcompat.view.ActionMode;
import androidx.collection.ArraySet;
import androidx.core.app.AppLocalesStorageHelper;
import androidx.core.os.LocaleListCompat;
import java.util.Iterator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppLocalesMetadataHolderService;

import java.lang.ref.WeakReference;
import java.util.Objects;

public abstract class AppCompatDelegate {
    /**
     * Runs the ProfileInstallTask jobs queued by applyLocalesToDelegates and ensureLocalesStored.
     */
    public static final TaskExecutor sExecutor = new TaskExecutor(new NewThreadExecutor());
    /**
     * -100 lies outside the -1..3 range that setDefaultNightMode accepts, so the first valid call
     * always differs from it and reapplies configuration.
     */
    public static int sDefaultNightMode = -100;
    /**
     * Locales requested while below SDK 33; stays null until set or loaded from storage.
     */
    public static LocaleListCompat sRequestedAppLocales = null;
    /**
     * The last list read from or written to storage, compared with the requested list to decide
     * whether a write is needed.
     */
    public static LocaleListCompat sStoredAppLocales = null;
    /**
     * Three-state cache: null until isAutoStoreLocalesOptedIn first runs, then fixed at true or
     * false.
     */
    public static Boolean sAutoStoreLocales = null;
    /**
     * When true, ensureLocalesStored does not queue its SDK 33+ task; nothing in this class sets
     * it.
     */
    public static boolean sIsPendingLocaleSync = false;
    /**
     * Holds WeakReference entries; entries whose delegate has been collected stay in the set until
     * removeDelegate sweeps them out.
     */
    public static final ArraySet sActivityDelegates = new ArraySet();
    public static final Object sActivityDelegatesLock = new Object();
    public static final Object sStorageLock = new Object();

    public abstract void onDestroy();

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean requestFeature(int featureId);

    public abstract void setContentView(int layoutResId);

    public abstract void setContentView(View view);

    public abstract void setContentView(View view, ViewGroup.LayoutParams params);

    /**
     * Every caller shown here holds sActivityDelegatesLock when calling this. For each live
     * delegate it queues a mode-1 ProfileInstallTask if the app is opted in and the requested
     * locales differ from the stored copy, and then reapplies configuration; with several live
     * delegates, several tasks can be queued.
     */
    public static void applyLocalesToDelegates() {
        ArraySet delegates = sActivityDelegates;
        Objects.requireNonNull(delegates);
        Iterator iterator = delegates.iterator();
        while (iterator.hasNext()) {
            AppCompatDelegate appCompatDelegate = (AppCompatDelegate) ((WeakReference) iterator.next()).get();
            if (appCompatDelegate != null) {
                ActivityDelegate delegate = (ActivityDelegate) appCompatDelegate;
                Context context = delegate.context;
                if (isAutoStoreLocalesOptedIn(context)) {
                    LocaleListCompat requested = sRequestedAppLocales;
                    if (requested != null && !requested.equals(sStoredAppLocales)) {
                        ProfileInstallTask profileInstallTask = new ProfileInstallTask(context, 1);
                        sExecutor.execute(profileInstallTask);
                    }
                }
                delegate.applyAppConfiguration(true, true);
            }
        }
    }

    /**
     * From SDK 33 on, the answer comes from the locale service, and if no delegate has a context
     * the empty list is returned; below 33, the in-memory requested list is returned, or the empty
     * list when it is null.
     */
    public static LocaleListCompat getApplicationLocales() {
        if (Build.VERSION.SDK_INT >= 33) {
            Object localeManagerService = getLocaleManagerService();
            if (localeManagerService != null) {
                return LocaleListCompat.wrap(LocaleManagerCalls.getApplicationLocales(localeManagerService));
            }
        } else {
            LocaleListCompat requested = sRequestedAppLocales;
            if (requested != null) {
                return requested;
            }
        }
        return LocaleListCompat.getEmptyLocaleList();
    }

    /**
     * Returns the service from the first live delegate whose context is non-null; returns null
     * when the set is empty or every reference has been cleared.
     */
    public static Object getLocaleManagerService() {
        ArraySet delegates = sActivityDelegates;
        Objects.requireNonNull(delegates);
        Iterator iterator = delegates.iterator();
        while (iterator.hasNext()) {
            AppCompatDelegate appCompatDelegate = (AppCompatDelegate) ((WeakReference) iterator.next()).get();
            if (appCompatDelegate != null) {
                Context context = ((ActivityDelegate) appCompatDelegate).context;
                if (context != null) {
                    return context.getSystemService(Context.LOCALE_SERVICE);
                }
            }
        }
        return null;
    }

    /**
     * The answer is cached in sAutoStoreLocales after the first lookup. A missing service, or one
     * without metadata, counts as not opted in.
     */
    public static boolean isAutoStoreLocalesOptedIn(Context context) {
        if (sAutoStoreLocales == null) {
            try {
                sAutoStoreLocales = Boolean.FALSE;
                BaseBundle bundle = AppLocalesMetadataHolderService.getServiceInfo(context).metaData;
                if (bundle != null) {
                    // Bundle.getBoolean returns false when the key is missing, so a bundle without
                    // "autoStoreLocales" also counts as not opted in.
                    sAutoStoreLocales = Boolean.valueOf(bundle.getBoolean("autoStoreLocales"));
                }
            } catch (PackageManager.NameNotFoundException unused) {
                sAutoStoreLocales = Boolean.FALSE;
            }
        }
        return sAutoStoreLocales.booleanValue();
    }

    /**
     * Compares by identity, and in the same pass drops every entry whose delegate has already been
     * collected.
     */
    public static void removeDelegate(ActivityDelegate delegate) {
        synchronized (sActivityDelegatesLock) {
            ArraySet delegates = sActivityDelegates;
            Objects.requireNonNull(delegates);
            Iterator iterator = delegates.iterator();
            while (iterator.hasNext()) {
                AppCompatDelegate other = (AppCompatDelegate) ((WeakReference) iterator.next()).get();
                if (other == delegate || other == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null list throws at requireNonNull. From SDK 33 on, the list is converted through language
     * tags and handed to the platform, and nothing happens if no delegate has a context.
     */
    public static void setApplicationLocales(LocaleListCompat locales) {
        Objects.requireNonNull(locales);
        if (Build.VERSION.SDK_INT >= 33) {
            Object localeManagerService = getLocaleManagerService();
            if (localeManagerService != null) {
                LocaleManagerCalls.setApplicationLocales(localeManagerService,
                        LocaleList.forLanguageTags(locales.toLanguageTags()));
            }
        } else if (!locales.equals(sRequestedAppLocales)) {
            // Below 33 this runs only when the list actually changes; setting an equal list again
            // neither stores it nor reapplies it.
            synchronized (sActivityDelegatesLock) {
                sRequestedAppLocales = locales;
                applyLocalesToDelegates();
            }
        }
    }

    public static void setDefaultNightMode(int mode) {
        // Accepts only -1 through 3; any other value, including -100, returns without effect.
        if (mode != -1 && mode != 0 && mode != 1 && mode != 2 && mode != 3) {
            return;
        }
        // The new mode is written before the lock is taken, and delegates are walked only when the
        // value really changed.
        if (sDefaultNightMode != mode) {
            sDefaultNightMode = mode;
            synchronized (sActivityDelegatesLock) {
                ArraySet delegates = sActivityDelegates;
                Objects.requireNonNull(delegates);
                Iterator iterator = delegates.iterator();
                while (iterator.hasNext()) {
                    AppCompatDelegate appCompatDelegate = (AppCompatDelegate) ((WeakReference) iterator.next()).get();
                    if (appCompatDelegate != null) {
                        ((ActivityDelegate) appCompatDelegate).applyAppConfiguration(true, true);
                    }
                }
            }
        }
    }

    public abstract void setTitle(CharSequence charSequence);

    public abstract ActionMode startSupportActionMode(ActionMode.Callback callback);

    /**
     * Does nothing unless the app is opted in. Below SDK 33, under sStorageLock: if nothing is
     * requested, it reads storage once, caches the result in sStoredAppLocales, and adopts a
     * non-empty result as the requested list; for example, stored "en-US,fr" becomes the requested
     * list. If something is requested and differs from the stored copy, it writes the requested
     * list out.
     */
    public static void ensureLocalesStored(Context context) {
        if (isAutoStoreLocalesOptedIn(context)) {
            if (Build.VERSION.SDK_INT < 33) {
                synchronized (sStorageLock) {
                    LocaleListCompat requested = sRequestedAppLocales;
                    if (requested == null) {
                        LocaleListCompat stored = sStoredAppLocales;
                        if (stored == null) {
                            stored = LocaleListCompat.forLanguageTags(AppLocalesStorageHelper.readLocales(context));
                            sStoredAppLocales = stored;
                        }
                        // Both an empty stored list and empty storage return here, leaving
                        // sRequestedAppLocales null.
                        if (stored.isEmpty()) {
                            return;
                        }
                        sRequestedAppLocales = sStoredAppLocales;
                    } else if (!requested.equals(sStoredAppLocales)) {
                        LocaleListCompat toStore = sRequestedAppLocales;
                        sStoredAppLocales = toStore;
                        AppLocalesStorageHelper.persistLocales(context, toStore.toLanguageTags());
                    }
                }
                // Below SDK 33, the method ends here without reaching the task queueing below.
                return;
            }
            if (sIsPendingLocaleSync) {
                return;
            }
            // From SDK 33 on, the work is handed to a mode-0 ProfileInstallTask on sExecutor,
            // unless a sync is pending.
            sExecutor.execute(new ProfileInstallTask(context, 0));
        }
    }
}
