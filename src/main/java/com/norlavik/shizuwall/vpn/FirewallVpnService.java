/*
 * Runs a VPN whose tunnel covers only chosen apps, so their traffic is routed into a local
 * interface. rebuild merges the selected packages with the per-network blocked sets, registers
 * each one as an allowed application, establishes the interface and swaps it in for the old one,
 * starting the Keeper service while a tunnel is up. onCreate builds the first tunnel and falls
 * back to onRevoke if that fails. onRevoke clears the shared keys, marks the firewall disabled in
 * preferences and closes the tunnel. The Companion object is the lock for keys and for reading the
 * package selection.
 */
package com.norlavik.shizuwall.vpn;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.norlavik.shizuwall.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import unnamed.DefaultNetworkCallback;
import unnamed.FileLocations;
import kotlin.Result.Failure;
import unnamed.FirewallController;
import android.util.Pair;
import unnamed.FirewallVpnCompanion;
import unnamed.VpnConnection;

public final class FirewallVpnService extends VpnService {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service is alive.
     */
    public static volatile FirewallVpnService instance;
    /**
     * The current tunnel descriptor, null when no tunnel is up. It is replaced or closed only
     * inside the synchronized rebuild and close.
     */
    private ParcelFileDescriptor tun;
    private final DefaultNetworkCallback networkCallback;
    /**
     * A Pair of Booleans that rebuild reads as (withWifi, withMobile). It starts as (true, true),
     * which leaves both blocked sets out.
     */
    public volatile Pair network;
    public static final FirewallVpnCompanion Companion = new FirewallVpnCompanion();
    public static Set<String> keys;
    public static final VpnConnection connection = new VpnConnection();

    public FirewallVpnService() {
        this.network = new Pair(true, true);
        this.networkCallback = new DefaultNetworkCallback(this);
    }

    /**
     * Errors while closing are ignored, so tun is still cleared and Keeper still stopped.
     */
    private final synchronized void close() {
        try {
            ParcelFileDescriptor fd = this.tun;
            if (fd != null) {
                fd.close();
            }
        } catch (Throwable ignored) {

        }
        this.tun = null;
        keepAlive(false);
    }

    /**
     * Keeper runs while a tunnel is established and is stopped otherwise. Failures from starting
     * or stopping it are swallowed.
     */
    private final void keepAlive(boolean enabled) {
        Intent i = new Intent(this, Keeper.class);
        try {
            if (enabled) {
                startService(i);
            } else {
                stopService(i);
            }
        } catch (Throwable t) {
        }
    }

    public final synchronized boolean rebuild() {
        VpnService.Builder b = new VpnService.Builder()
                .setSession(this.getString(R.string.app_name))
                .addAddress("10.215.173.1", 32)
                .addAddress("fd00:215:173::1", 128);

        boolean withWifi;
        boolean withMobile;
        {
            // The volatile field is read once, so both flags come from the same Pair.
            Pair networkSnapshot = this.network;
            withWifi = (Boolean) networkSnapshot.first;
            withMobile = (Boolean) networkSnapshot.second;
        }

        Set apps;
        synchronized (Companion) {
            apps = CollectionsKt.toSet(FirewallVpnCompanion.selectedPackages(this));
        }

        Set blockedMobile = FileLocations.getBlockedMobile(this);
        Set blockedWifi = FileLocations.getBlockedWifi(this);
        // Example: with network (true, false), apps {a} and blockedWifi {b, c}, the result is {a,
        // b, c}. blockedMobile is omitted because the first flag is true.
        Collection combined = SetsKt.plus(
                SetsKt.plus(
                        apps,
                        withWifi ? SetsKt.emptySet() : blockedMobile
                ),
                withMobile ? SetsKt.emptySet() : blockedWifi
        );

        // Default IPv4 and IPv6 routes send all traffic of the allowed apps into the tunnel.
        if (!combined.isEmpty()) {
            b.addRoute("0.0.0.0", 0).addRoute("::", 0);
        }

        if (combined.isEmpty()) {
            // Take at most one app and map it to this app's own package
            Iterable firstApp;
            if (1 >= apps.size()) {
                firstApp = CollectionsKt.toList(apps);
            } else {
                Object first;
                if (apps instanceof List) {
                    first = CollectionsKt.first((List) apps);
                } else {
                    Iterator iterator = apps.iterator();
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException("Collection is empty.");
                    }
                    first = iterator.next();
                }
                firstApp = CollectionsKt.listOf(first);
            }
            ArrayList ownPackage = new ArrayList(CollectionsKt.collectionSizeOrDefault(firstApp, 10));
            for (Object item : firstApp) {
                ownPackage.add(this.getPackageName());
            }
            combined = ownPackage;
        }

        int successCount = 0;
        if (combined.isEmpty()) {
            // no-op
        } else {
            for (Object element : combined) {
                Object allowed = null;

                try {
                    // addAllowedApplication throws for a package that isn't installed. That
                    // package is skipped instead of aborting the build.
                    allowed = b.addAllowedApplication((String) element);
                } catch (Throwable e) {
                    allowed = new Failure(e);
                }

                boolean addSucceeded = !(allowed instanceof Failure);
                if (addSucceeded && ++successCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }

        ParcelFileDescriptor established = null;
        // With zero allowed apps, establishing would put every app in the VPN, so no interface is
        // built and the old one is only torn down below. Example: if b and c fail and a succeeds,
        // the count is 1 and establish runs.
        if (successCount != 0) {
            Object fdResult = null;

            try {
                fdResult = b.establish();
            } catch (Throwable e) {
                fdResult = new Failure(e);
            }

            established = fdResult instanceof Failure ? null : (ParcelFileDescriptor) fdResult;
            if (established == null) {
                // When establishing fails, the old tunnel stays open and untouched.
                return false;
            }
        }

        try {
            // The old descriptor is closed only after the new one exists, so the swap leaves no
            // gap.
            ParcelFileDescriptor oldFd = this.tun;
            if (oldFd != null) {
                oldFd.close();
            }
        } catch (Throwable ignored) {
        }

        this.tun = established;
        // established is null here only when nothing was allowed, which returns true with no
        // tunnel.
        keepAlive(established != null);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A failed first build is treated like a revocation, which resets the stored firewall
        // state.
        if (!this.rebuild()) {
            this.onRevoke();
        }
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(this.networkCallback);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering is wrapped so that a failure here still lets close and the instance
            // reset run.
            ConnectivityManager cm = getSystemService(ConnectivityManager.class);
            cm.unregisterNetworkCallback(this.networkCallback);
        } catch (Throwable ignored) {

        }
        close();
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        SharedPreferences prefs = this.getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE);
        synchronized (Companion) {
            // keys is shared static state, cleared under the same Companion lock that rebuild
            // holds while reading the selected packages.
            Set<String> currentKeys = keys;
            if (currentKeys != null) {
                currentKeys.clear();
            }
        }
        FirewallController.INSTANCE.setFirewallEnabled(this, prefs, false);
        FirewallController.INSTANCE.saveActivePackages(prefs, SetsKt.emptySet());
        close();
        super.onRevoke();
    }

    /**
     * An empty started service with no binding. It runs only between keepAlive(true) and
     * keepAlive(false).
     */
    public static final class Keeper extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
