/*
 * Converts androidx.work scheduling data to and from storable forms. Content-URI triggers and
 * network requests become length-prefixed object-stream bytes, where an empty array stands for no
 * triggers or a null request; each reader consumes fields in its writer's order. Int codes are
 * shifted between enum ordinals. Other helpers scan a dex string table for package prefixes, read
 * cached scan results, and split installed and running apps into two lists. Checked I/O exceptions
 * leave through rethrow unwrapped.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlin.jvm.functions.Function2;
import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import androidx.work.Constraints.ContentUriTrigger;
import androidx.work.impl.utils.NetworkRequest28;
import androidx.work.impl.utils.NetworkRequestCompat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;

import com.norlavik.shizuwall.ui.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class PackageUtils {

    /**
     * Writes a count, then each trigger's URI string and descendant flag, the layout
     * deserializeUris reads back. An empty set yields an empty array with no stream header.
     */
    public static final byte[] serializeUris(final Set<ContentUriTrigger> triggers) {
        try {
            if (triggers.isEmpty()) {
                return new byte[0];
            }
            try (final ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                try (final ObjectOutputStream out = new ObjectOutputStream(bos)) {
                    out.writeInt(triggers.size());
                    for (final ContentUriTrigger trigger : triggers) {
                        out.writeUTF(trigger.getUri().toString());
                        out.writeBoolean(trigger.isTriggeredForDescendants());
                    }
                }
                // Taken only after the object stream has closed, so any data it still buffered has
                // been flushed into the byte array.
                return bos.toByteArray();
            }
        }
        catch (final IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Rebuilds triggers in stream order. An empty array gives an empty set, and a trigger equal to
     * an earlier one is dropped by the set.
     */
    public static final LinkedHashSet<ContentUriTrigger> deserializeUris(final byte[] bytes) {
        try {
            final LinkedHashSet<ContentUriTrigger> set = new LinkedHashSet<>();
            if (bytes.length == 0) {
                return set;
            }
            try (final ByteArrayInputStream bis = new ByteArrayInputStream(bytes)) {
                // Read errors are only logged; whatever was read so far is kept.
                try (final ObjectInputStream in = new ObjectInputStream(bis)) {
                    // A count of zero or less reads no entries and returns an empty set.
                    final int count = in.readInt();
                    for (int i = 0; i < count; ++i) {
                        final Uri uri = Uri.parse(in.readUTF());
                        final boolean triggeredForDescendants = in.readBoolean();
                        set.add(new ContentUriTrigger(Objects.requireNonNull(uri), triggeredForDescendants));
                    }
                }
                catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            return set;
        }
        catch (final IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Reads a transport count and values, then a capability count and values, matching
     * serializeRequest. An empty array gives a holder with a null request. Unlike deserializeUris,
     * a read failure is rethrown rather than logged.
     */
    public static final NetworkRequestCompat deserializeRequest(final byte[] bytes) {
        try {
            if (bytes.length == 0) {
                return new NetworkRequestCompat(null);
            }
            try (final ByteArrayInputStream bis = new ByteArrayInputStream(bytes)) {
                try (final ObjectInputStream in = new ObjectInputStream(bis)) {
                    final int transportCount = in.readInt();
                    final int[] transports = new int[transportCount];
                    for (int i = 0; i < transportCount; ++i) {
                        transports[i] = in.readInt();
                    }
                    final int capCount = in.readInt();
                    final int[] caps = new int[capCount];
                    for (int i = 0; i < capCount; ++i) {
                        caps[i] = in.readInt();
                    }
                    // Capabilities come first in this call, the reverse of the stream order.
                    return new NetworkRequestCompat(NetworkRequest28.createNetworkRequest(caps, transports));
                }
            }
        }
        catch (final IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * A holder whose request is null becomes an empty array, which deserializeRequest turns back
     * into a null-request holder.
     */
    public static final byte[] serializeRequest(final NetworkRequestCompat holder) {
        try {
            final NetworkRequest request = holder.getNetworkRequest();
            if (request == null) {
                return new byte[0];
            }
            try (final ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                try (final ObjectOutputStream out = new ObjectOutputStream(bos)) {
                    int[] transports;
                    // API 31 and later return the arrays directly; on older levels each value in a
                    // fixed table is probed with hasTransport instead.
                    if (Build.VERSION.SDK_INT >= 31) {
                        transports = request.getTransportTypes();
                    }
                    else {
                        // Results keep table order, not numeric order: if only 1 and 0 pass,
                        // transports becomes [0, 1], because 0 comes first in the table.
                        final int[] transportTypes = {2, 0, 3, 6, 9, 8, 4, 1, 5};
                        final List presentTransports = new ArrayList();
                        for (int index = 0; index < transportTypes.length; ++index) {
                            final int transport = transportTypes[index];
                            if (request.hasTransport(transport)) {
                                presentTransports.add(Integer.valueOf(transport));
                            }
                        }
                        transports = CollectionsKt.toIntArray(presentTransports);
                    }
                    int[] caps;
                    if (Build.VERSION.SDK_INT >= 31) {
                        caps = request.getCapabilities();
                    }
                    else {
                        // Same probing for capabilities; on these levels a value missing from this
                        // table is never written.
                        final int[] capabilities = {17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 23, 0, 33, 20, 11, 13, 18, 21, 15, 35, 34, 8, 1, 25, 14, 16, 6, 9};
                        final List presentCaps = new ArrayList();
                        for (int index = 0; index < capabilities.length; ++index) {
                            final int capability = capabilities[index];
                            if (request.hasCapability(capability)) {
                                presentCaps.add(Integer.valueOf(capability));
                            }
                        }
                        caps = CollectionsKt.toIntArray(presentCaps);
                    }
                    // Layout: transport count, transports, capability count, capabilities.
                    // deserializeRequest relies on this order.
                    out.writeInt(transports.length);
                    for (int length = transports.length, i = 0; i < length; ++i) {
                        out.writeInt(transports[i]);
                    }
                    out.writeInt(caps.length);
                    for (int length = caps.length, i = 0; i < length; ++i) {
                        out.writeInt(caps[i]);
                    }
                }
                return bos.toByteArray();
            }
        }
        catch (final IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Values whose Formatter ordinal is 0 to 4 map to that ordinal. Otherwise only a raw value of
     * 6 is accepted and gives 5; anything else throws IllegalArgumentException naming the value.
     */
    public static final int mapResult(final int value) {
        switch (Formatter.ordinalOf(value)) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            default:
                // The raw value is tested here, not its ordinal.
                if (value != 6) {
                    throw new IllegalArgumentException("Could not convert " + Formatter.nameOf(value) + " to int");
                }
                return 5;
        }
    }

    /**
     * Passes ordinals 0 to 5 through unchanged; any other ordinal throws
     * NoWhenBranchMatchedException.
     */
    public static final int mapResultCode(final int value) {
        switch (Formatter.ordinalOf(value)) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 5;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    // Runs the block directly and returns its result, or the suspension marker while children are still completing.
    public static final Object callSuspending(final ScopeCoroutine coroutine, final ScopeCoroutine receiver, final Function2 block) {
        try {
            Object result;
            try {
                // Checks that the block is a two-argument function, then calls it with the
                // receiver and the coroutine as its continuation.
                TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
                result = block.invoke(receiver, coroutine);
            }
            catch (final Throwable th) {
                // A throw from the block becomes an exceptional result, so it reaches the caller
                // through the same completion path as a normal return.
                result = new CompletedExceptionally(th, false);
            }
            Object obj = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            if (result != obj) {
                // Completes the coroutine once with the result. If children are still running, the
                // suspension marker already in obj is returned.
                final Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
                if (state != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                    if (state instanceof CompletedExceptionally) {
                        throw ((CompletedExceptionally) state).cause;
                    }
                    obj = JobSupportKt.unboxState(state);
                }
            }
            return obj;
        }
        catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Shifts codes 0 and 1 to 1 and 2. Any other code goes to CoroutineErrors.fail with a message
     * naming it, and 0 is returned only if that call comes back.
     */
    public static final int toBackoffPolicy(final int value) {
        switch (value) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            default:
                CoroutineErrors.fail("Could not convert ", value, " to BackoffPolicy");
                return 0;
        }
    }

    /**
     * Shifts codes 0 to 5 up by one, so 3 becomes 4; other codes fail as in toBackoffPolicy.
     */
    public static final int toNetworkType(final int value) {
        switch (value) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 4;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 6;
            }
            default:
                CoroutineErrors.fail("Could not convert ", value, " to NetworkType");
                return 0;
        }
    }

    /**
     * Shifts 0 and 1 to 1 and 2, with the same failure handling as toBackoffPolicy.
     */
    public static final int toOutOfQuotaPolicy(final int value) {
        switch (value) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            default:
                CoroutineErrors.fail("Could not convert ", value, " to OutOfQuotaPolicy");
                return 0;
        }
    }

    /**
     * Shifts 0 to 5 up by one, so 5 becomes 6; other codes fail as in toBackoffPolicy.
     */
    public static final int toState(final int value) {
        switch (value) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 4;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 6;
            }
            default:
                CoroutineErrors.fail("Could not convert ", value, " to State");
                return 0;
        }
    }

    // Little-endian int at the offset, or -1 when it runs past the end.
    public static int readLeInt(final int off, final byte[] buf) {
        // Four bytes are needed from off, so the last accepted offset is buf.length - 4.
        if (off + 3 >= buf.length) {
            return -1;
        }
        int n = 0;
        n |= (buf[off] & 0xFF);
        n |= (buf[off + 1] & 0xFF) << 8;
        n |= (buf[off + 2] & 0xFF) << 16;
        // Each byte is masked to 0 to 255 before shifting, so bytes 0x01, 0x02, 0x00, 0x00 give
        // 513. A top byte of 0x80 or more makes the result negative.
        return n |= (buf[off + 3] & 0xFF) << 24;
    }

    // Walks the string table of a dex file and, for every class descriptor, adds the
    // entries mapped to each of its package prefixes. Returns false if it is no dex.
    public static boolean scanDex(final byte[] data, final HashMap<String, List<Integer>> mapping, final HashSet<Integer> result) {
        // Input shorter than 112 bytes is rejected before the header fields at offsets 56 and 60
        // are read.
        if (data.length < 112) {
            return false;
        }
        // The first four bytes must equal this fixed magic sequence.
        if (data[0] != 100 || data[1] != 101 || data[2] != 120 || data[3] != 10) {
            return false;
        }

        final int stringIdsSize = readLeInt(56, data);
        final int stringIdsOff = readLeInt(60, data);
        // Rejects an empty table or one whose four-byte entries would run past the data; a -1 from
        // readLeInt also fails here.
        if (stringIdsSize <= 0 || stringIdsOff <= 0 || stringIdsOff + stringIdsSize * 4 > data.length) {
            return false;
        }

        final StringBuilder sb = new StringBuilder(128);

        for (int i = 0; i < stringIdsSize; i++) {
            // String offsets that are zero or outside the data are skipped; the scan does not
            // stop.
            final int strOff = readLeInt(stringIdsOff + i * 4, data);
            if (strOff <= 0 || strOff >= data.length) {
                continue;
            }

            // Skip the ULEB128 length prefix.
            int pos;
            // Steps over the length bytes: a byte with its top bit set is followed by another, and
            // the first with it clear is the last one, which the pos++ below passes.
            for (pos = strOff; pos < data.length; pos++) {
                final byte b = data[pos];
                if ((b & 0x80) == 0) break;
            }
            pos++;

            // Only strings starting with byte 76 are taken as class descriptors, and that byte is
            // left out of the name.
            if (pos >= data.length || data[pos] != 76) {
                continue;
            }
            pos++;

            sb.setLength(0);
            int slashCount = 0;
            while (pos < data.length) {
                final byte b = data[pos];
                // Stops at byte 0, byte 59 or any byte with its top bit set, so a name with
                // non-ASCII characters is cut short there and its shortened form is still looked
                // up.
                if (b == 0 || b == 59 || b < 0) break;
                // At each separator byte 47, the name built so far is looked up as a package
                // prefix before a dot replaces the separator. Segments a, b, C give lookups of a
                // and a.b here, and a.b.C after the loop.
                if (b == 47) {
                    slashCount++;
                    final List<Integer> pkgs = mapping.get(sb.toString());
                    if (pkgs != null) {
                        for (final Integer p : pkgs) result.add(p);
                    }
                    sb.append('.');
                } else {
                    sb.append((char) b);
                }
                pos++;
            }

            // Names with no separator are never looked up. The HashSet keeps each matched id once.
            if (slashCount > 0) {
                final List<Integer> pkgs = mapping.get(sb.toString());
                if (pkgs != null) {
                    for (final Integer p : pkgs) result.add(p);
                }
            }
        }
        return true;
    }

    // Cached entry format: "<versionCode>|<fingerprint>|<id>,<id>,...".
    public static Set getCachedDetections(final MainActivity activity, final String packageName, final long versionCode, final String fingerprint) {
        // A missing entry under scan: plus the package name returns null.
        final String cached = activity.getSharedPreferences("ShizuWallTrackers", Context.MODE_PRIVATE).getString("scan:" + packageName, null);
        if (cached != null) {
            final List parts = StringsKt.split(cached, new char[]{'|'}, false, 0);
            // The entry counts only if it splits into exactly three parts and its version code and
            // fingerprint equal the arguments, so a fingerprint containing | never matches.
            if (parts.size() == 3 && Intrinsics.areEqual(parts.get(0), String.valueOf(versionCode)) && Intrinsics.areEqual(parts.get(1), fingerprint)) {
                final Iterable ids = StringsKt.split((CharSequence) parts.get(2), new char[]{','}, false, 0);
                final ArrayList trackerIds = new ArrayList<>();
                for (final String id : (Iterable<String>) ids) {
                    // Unparsable ids are skipped: 42|abc|3,7,x with version 42 and fingerprint abc
                    // gives {3, 7}, and an empty id part gives an empty set rather than null.
                    final Integer value = StringsKt.toIntOrNull(id);
                    if (value != null) {
                        trackerIds.add(value);
                    }
                }
                return CollectionsKt.toSet(trackerIds);
            }
        }
        return null;
    }

    /**
     * Installed packages are checked first and running apps second. Both passes append to the same
     * two lists without removing repeats, and entries found in selectedPackages go to the inactive
     * list.
     */
    public static CheckResult collectPackages(final Context context, final List selectedPackages, final boolean includeSystemApps) {
        // GET_PERMISSIONS fills requestedPermissions, which the INTERNET check needs.
        final List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        final String own = context.getPackageName();
        final ArrayList activePackages = new ArrayList();
        final ArrayList inactivePackages = new ArrayList();
        for (final PackageInfo it : packs) {
            final ApplicationInfo info = it.applicationInfo;
            if (info == null) {
                continue;
            }
            final boolean isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0x0;
            // The app's own package and packages PackageLookup reports as ignored are never
            // listed.
            if (!Intrinsics.areEqual(it.packageName, own)) {
                if (!PackageLookup.isIgnored(context, it.packageName)) {
                    final String[] requestedPermissions = it.requestedPermissions;
                    final boolean hasInternet = requestedPermissions != null && ArraysKt.contains(requestedPermissions, "android.permission.INTERNET");
                    final int uid = info.uid;
                    // Android uids are userId * 100000 + appId, with app ids from 10000 up. So uid
                    // 1010123 passes and uid 1000 does not; -1 also passes. System apps pass only
                    // when includeSystemApps is set.
                    if (info.enabled && hasInternet && (uid == -1 || uid % 100000 >= 10000) && (includeSystemApps || !isSystemApp)) {
                        if (selectedPackages.contains(it.packageName)) {
                            inactivePackages.add(it.packageName);
                            continue;
                        }
                        activePackages.add(it.packageName);
                    }
                }
            }
        }
        final boolean usesUidKeys = PackageLookup.usesUidKeys(context);
        final List list;
        if (WorkingMode.fromString(context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE).getString("working_mode", null)) == WorkingMode.VPN) {
            list = CollectionsKt.emptyList();
        }
        else {
            final RunningApps runningApps = PackageLookup.getRunningApps(context);
            list = (runningApps == null ? RunningApps.EMPTY : runningApps).apps;
        }
        for (final RunningApp app : (List<RunningApp>) list) {
            final int uid = app.uid;
            // Same per-user uid rule as above; in VPN working mode this list is empty.
            if (uid != -1 && uid % 100000 < 10000) {
                continue;
            }
            // With uid keys, selection is matched on the app's key, otherwise on its package name;
            // either way the key is what gets stored.
            if (usesUidKeys ? selectedPackages.contains(app.key()) : selectedPackages.contains(app.packageName)) {
                inactivePackages.add(app.key());
                continue;
            }
            activePackages.add(app.key());
        }
        return new CheckResult(activePackages, inactivePackages);
    }

    // Falls back to the package's archive when it is not installed for the current user.
    public static PackageInfo getPackageInfo(final MainActivity activity, final String packageName, final int userId) {
        try {
            return activity.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (final PackageManager.NameNotFoundException t) {
            // Looks the package up for the given user id and parses its archive. Null is returned
            // when no info, no source path or no parsable archive is found.
            final ApplicationInfo systemAppFallback = PackageLookup.findApplicationInfo(activity, packageName, userId);
            PackageInfo packageInfo = null;
            if (systemAppFallback != null) {
                final String path = systemAppFallback.sourceDir;
                if (path != null) {
                    final PackageInfo fromArchive = activity.getPackageManager().getPackageArchiveInfo(path, 0);
                    if (fromArchive != null) {
                        final ApplicationInfo applicationInfo2 = fromArchive.applicationInfo;
                        if (applicationInfo2 != null) {
                            // Copies the path into the parsed info so the result records where it
                            // was read from.
                            applicationInfo2.sourceDir = path;
                        }
                        packageInfo = fromArchive;
                    }
                }
            }
            return packageInfo;
        }
    }

    public abstract void onIndexChanged(int index);

    public abstract void onTypefaceChanged(Typeface typeface, boolean flag);

    /**
     * Throws the given throwable unchanged. Because T is inferred as an unchecked type at call
     * sites, checked exceptions escape without a throws clause, and the return type lets callers
     * write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Whether this user has other profiles (a work or clone profile), whose apps the list shows
    // under "userId:package" keys.
    public static boolean isMultiUserMode(final Context context) {
        // Without a UserManager, the user counts as single-user. The profile list includes the
        // calling user, so more than one entry means at least one other profile exists.
        final android.os.UserManager userManager = context.getSystemService(android.os.UserManager.class);
        return userManager != null && userManager.getUserProfiles().size() > 1;
    }
}
