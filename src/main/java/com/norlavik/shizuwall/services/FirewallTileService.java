/*
 * Drives a Quick Settings tile that shows and toggles the firewall state stored in the
 * ShizuWallPrefs preferences. onCreate loads those preferences, and the tile methods read them
 * from then on. onStartListening redraws the tile and registers a preference listener, and
 * onStopListening and onDestroy unregister it. Changes to the firewall mode, enabled flag, active
 * packages or saved elapsed keys redraw the tile through onPrefsChanged. A click computes the
 * opposite of the current enabled state and hands it to syncFirewallTile on a main-thread scope,
 * whose supervisor job onDestroy cancels.
 */
package com.norlavik.shizuwall.services;

import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.norlavik.shizuwall.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import unnamed.FirewallController;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PrefsChangeListener;
import unnamed.ServiceSyncLambdaKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class FirewallTileService extends TileService {

    /**
     * With a supervisor job, a failing click coroutine does not cancel the others, and cancelling
     * the job stops them all.
     */
    private final CompletableJob job;
    private final CoroutineScope scope;
    /**
     * One listener instance is kept so the object unregistered is the same one that was
     * registered, which unregistration needs.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Set in onCreate, and reading it earlier throws UninitializedPropertyAccessException.
     */
    public SharedPreferences sharedPreferences;

    public FirewallTileService() {
        super();

        this.job = SupervisorKt.SupervisorJob(null);
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));

        this.prefsListener = new PrefsChangeListener(2, this);
    }

    // Entry point used by the preference listener
    public static void handlePrefsChange(FirewallTileService service, SharedPreferences preferences, String key) {
        onPrefsChanged(service, preferences, key);
    }

    private static final void onPrefsChanged(final FirewallTileService service, final SharedPreferences sharedPreferences, final String key) {
        // A null key or any other key matches none of these, and the tile stays as it is.
        if ((key != null && key.equals("firewall_mode")) || (key != null && key.equals("firewall_enabled")) || (key != null && key.equals("active_packages")) || (key != null && key.equals("firewall_saved_elapsed"))) {
            service.updateTile();
        }
    }

    public final void updateTile() {
        final Tile tile = this.getQsTile();
        // With no tile available, the update is skipped.
        if (tile == null) {
            return;
        }
        FirewallController.INSTANCE.getClass();
        SharedPreferences sharedPreferences = this.sharedPreferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            sharedPreferences = null;
        }
        final boolean enabled = FirewallController.isFirewallEnabled(sharedPreferences);
        final int state = enabled ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        tile.setState(state);
        tile.setLabel(this.getString(R.string.firewall));
        tile.setIcon(Icon.createWithResource(this, R.drawable.ic_quick_tile));
        // The state, label and icon set above take effect only after this push.
        tile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        SharedPreferences sharedPreferences = this.sharedPreferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            sharedPreferences = null;
        }
        // Example: with the firewall enabled, false is requested.
        final boolean desiredEnabled = !FirewallController.isFirewallEnabled(sharedPreferences);
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ServiceSyncLambdaKt.syncFirewallTile(this, desiredEnabled, continuation));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final SharedPreferences prefs = this.getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE);
        prefs.getClass();
        this.sharedPreferences = prefs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures are swallowed so the job below is still cancelled, for example when onCreate
        // never set the preferences.
        try {
            SharedPreferences sharedPreferences = this.sharedPreferences;
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                sharedPreferences = null;
            }
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        } catch (final Throwable ignored) {
        }
        // Cancels any click coroutine still running once the service is gone.
        this.job.cancel(null);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // Redrawing before registering shows the current state at once instead of waiting for a
        // preference change.
        this.updateTile();
        try {
            SharedPreferences sharedPreferences = this.sharedPreferences;
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                sharedPreferences = null;
            }
            sharedPreferences.registerOnSharedPreferenceChangeListener(this.prefsListener);
        } catch (final Throwable ignored) {
        }
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        try {
            SharedPreferences sharedPreferences = this.sharedPreferences;
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                sharedPreferences = null;
            }
            // Unregistering here stops redraws while the tile is not listening, and a failure is
            // ignored.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        } catch (final Throwable ignored) {
        }
    }
}
