package com.norlavik.shizuwall.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;

import unnamed.BlockedPackagesCleaner;
import unnamed.FirewallCommands;
import unnamed.FirewallController;
import unnamed.FirewallMode;
import unnamed.ForegroundDetectionKt;
import unnamed.ForegroundWatch;
import unnamed.ForegroundWatcher;
import unnamed.CommandRunner;
import unnamed.ShellResult;
import unnamed.Syncer;
import unnamed.WorkingMode;

/**
 * Runs while the firewall is on in a mode that follows the foreground app (HYBRID, FOCUS_TRACKER):
 * the app in front keeps its network, and a selected app is blocked again once it leaves.
 */
public class ForegroundDetectionService extends Service {
    public SharedPreferences sharedPreferences;
    /** The firewall state as the last start of the service read it. */
    public volatile boolean cachedFirewallEnabled;
    public volatile FirewallMode cachedFirewallMode = FirewallMode.DEFAULT;
    /** The unmanaged package allowed last, and when, so that repeats are skipped (unmanagedAllowTask). */
    public volatile String lastUnmanagedAllowedPackage;
    public volatile long lastUnmanagedAllowedAtMs;
    private Job detection;

    /** Starts the service when the firewall is on in a foreground-aware mode, and stops it otherwise. */
    public static void updateState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, ForegroundDetectionService.class);
        if (FirewallController.isFirewallEnabled(prefs) && FirewallController.INSTANCE.firewallMode(prefs).isDynamic()) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        cachedFirewallEnabled = FirewallController.isFirewallEnabled(sharedPreferences);
        cachedFirewallMode = FirewallController.INSTANCE.firewallMode(sharedPreferences);
        if (!cachedFirewallEnabled || !cachedFirewallMode.isDynamic()) {
            stopDetection();
            return START_NOT_STICKY;
        }
        if (detection == null || !detection.isActive()) {
            detection = ForegroundDetectionKt.startDetection(this);
        }
        ForegroundWatch.INSTANCE.signalChange();
        return START_STICKY;
    }

    /** The executor of the working mode: every rule of the service runs through it. */
    public CommandRunner getShellExecutor() {
        return Syncer.INSTANCE.executorFor(this, WorkingMode.fromString(sharedPreferences.getString("working_mode", "SHIZUKU")));
    }

    /**
     * The suspend execWithRetry (ForegroundDetection.kt) for callers that hand in the continuation.
     * It is typed Object: Kotlin would read a Continuation parameter as a second suspend function.
     */
    @SuppressWarnings("unchecked")
    public Object execWithRetry(CommandRunner executor, String command, Object continuation) {
        return ForegroundDetectionKt.execWithRetry(this, executor, command, (Continuation<? super ShellResult>) continuation);
    }

    /** The suspend onForegroundSample (ForegroundDetection.kt) for callers that hand in the continuation. */
    @SuppressWarnings("unchecked")
    public Object onForegroundSample(String packageName, Object continuation) {
        return ForegroundDetectionKt.onForegroundSample(this, packageName, (Continuation<? super Unit>) continuation);
    }

    /**
     * Allows again the packages that the firewall still holds blocked and that are no longer
     * selected, and drops them from active_packages. A suspend function: BlockedPackagesCleaner
     * holds its state while a command runs (label in flags, the next package in index, the allowed
     * ones in current).
     */
    @SuppressWarnings("unchecked")
    public Object cleanupStaleBlockedPackages(Continuation<? super Unit> completion) {
        BlockedPackagesCleaner state;
        if (completion instanceof BlockedPackagesCleaner && (((BlockedPackagesCleaner) completion).flags & Integer.MIN_VALUE) != 0) {
            state = (BlockedPackagesCleaner) completion;
            state.flags -= Integer.MIN_VALUE;
        } else {
            state = new BlockedPackagesCleaner(this, completion);
        }
        if (state.flags == 0) {
            Set<String> stale = new LinkedHashSet<>(FirewallController.INSTANCE.activePackages(sharedPreferences));
            stale.removeAll(FirewallController.INSTANCE.selectableApps(this, sharedPreferences));
            state.manager = getShellExecutor();
            state.packages = stale;
            state.total = stale.size();
            state.current = new Ref.ObjectRef();
            state.current.element = new LinkedHashSet<String>();
        } else {
            ResultKt.throwOnFailure(state.result);
            if (((ShellResult) state.result).isIgnorable()) {
                ((Set<String>) state.current.element).add((String) state.packages.toArray()[state.index]);
            }
            state.index++;
        }
        while (state.index < state.total) {
            String packageName = (String) state.packages.toArray()[state.index];
            state.flags = 1;
            Object result = execWithRetry(state.manager, FirewallCommands.INSTANCE.allowCommand(packageName), state);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
            if (((ShellResult) result).isIgnorable()) {
                ((Set<String>) state.current.element).add(packageName);
            }
            state.index++;
        }
        Set<String> active = new LinkedHashSet<>(FirewallController.INSTANCE.activePackages(sharedPreferences));
        active.removeAll((Set<String>) state.current.element);
        FirewallController.INSTANCE.saveActivePackages(sharedPreferences, active);
        return Unit.INSTANCE;
    }

    /** Ends the detection: its coroutine, the foreground watch, and the service. */
    public void stopDetection() {
        endDetection();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        endDetection();
        super.onDestroy();
    }

    private void endDetection() {
        if (detection != null) {
            detection.cancel(null);
            detection = null;
        }
        ForegroundWatcher.Companion.stopWatch();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
