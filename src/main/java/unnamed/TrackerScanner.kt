/*
 * Finds which known tracker rules match class names inside an installed app's dex files, and adds
 * newly installed apps to the main screen's list. addInstalledApp loads an entry on the IO
 * dispatcher, drops excluded or already listed packages, then has the activity re-sort and
 * recount. scanTrackers first checks for cached detections matching the app's version code and
 * rules version. Otherwise it reads every classes*.dex in the base and split APKs and passes each
 * one to PackageUtils.scanDex with a prefix-to-rule-ids map, then stores the detected ids.
 */
package unnamed

import android.content.Context
import com.norlavik.shizuwall.ui.MainActivity
import java.io.DataInputStream
import java.util.HashMap
import java.util.HashSet
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrackerScanner {
    /**
     * Loads the entry for [packageName] in the background and adds it to [activity]'s app list
     * unless it is excluded or already listed, then re-sorts the list and updates the selected count.
     */
    suspend fun addInstalledApp(activity: MainActivity, packageName: String) {
        // A null result from the task returns before the list is touched.
        val entry = withContext(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            (CoroutineTask(activity, packageName, null, 2) as suspend CoroutineScope.() -> AppInfo?).invoke(this)
        } ?: return
        if (AppFilter.isExcluded(activity, entry.packageName)) return
        val list = activity.appList
        if (list.none { it.packageName == entry.packageName }) {
            list.add(entry)
            val rv = activity.recyclerView
            // The second argument is true only when the list cannot scroll further up, that is,
            // when it is at the top.
            activity.sortAndFilterApps(false, !rv.canScrollVertically(-1))
            activity.updateSelectedCount()
        }
    }

    /**
     * Scans the dex files of [packageName] for the class prefixes of the known tracker rules.
     * A cached result for the same version code and rules version is used when present.
     */
    suspend fun scanTrackers(packageName: String, context: MainActivity, userId: Int): ScanResult {
        val trackerRules = TrackerRules.loadRules(context)
        // With no rules, the package is never opened.
        if (trackerRules.isEmpty()) return ScanResult.None

        val packageInfo = PackageUtils.getPackageInfo(context, packageName, userId) ?: return ScanResult.None
        val versionCode = packageInfo.longVersionCode
        TrackerRules.loadRules(context)
        val rulesVersion = TrackerRules.rulesVersion
        val cacheKey = "scan:$packageName"

        val prefs = context.getSharedPreferences("ShizuWallTrackers", Context.MODE_PRIVATE)
        val cachedDetections = PackageUtils.getCachedDetections(context, packageName, versionCode, rulesVersion)
        if (cachedDetections != null) {
            // Cached ids with no matching current rule drop out here.
            val installedTrackers = trackerRules.filter { it.id in cachedDetections }
            return ScanResult.TrackingSuccess(installedTrackers.sortedWith(SortComparator(11)))
        }

        val appInfo = packageInfo.applicationInfo ?: return ScanResult.None
        val sourceDirs = buildList {
            appInfo.sourceDir?.let { add(it) }
            // Split APKs are scanned as well, since their dex files can hold tracker classes too.
            appInfo.splitSourceDirs?.let { addAll(listOf(*it)) }
        }
        if (sourceDirs.isEmpty()) return ScanResult.None

        // This inverts the rules so each prefix is checked once per dex. A prefix listed by rules
        // 3 and 7 maps to [3, 7].
        val uniqueClassPrefixes = HashMap<String, MutableList<Int>>()
        for (rule in trackerRules) {
            for (classPrefix in rule.classPrefixes) {
                val ruleIds = uniqueClassPrefixes.getOrPut(classPrefix) { mutableListOf() }
                ruleIds.add(rule.id)
            }
        }

        val detectedTrackerIds = HashSet<Int>()
        var anyDetected = false

        for (sourceDir in sourceDirs) {
            try {
                ZipFile(sourceDir).use { zip ->
                    val entries = zip.entries()
                    while (entries.hasMoreElements()) {
                        val entry = entries.nextElement()
                        val entryName = entry.name
                        if (!entryName.startsWith("classes") || !entryName.endsWith(".dex")) continue
                        // Entries over 64 MiB (67,108,864 bytes) are skipped. An unknown size of
                        // -1 passes this check.
                        if (entry.size > 64 * 1024 * 1024) continue

                        // A dex file too large to load is skipped.
                        val dexBytes = try {
                            DataInputStream(zip.getInputStream(entry)).use { it.readBytes() }
                        } catch (e: OutOfMemoryError) {
                            continue
                        }
                        if (PackageUtils.scanDex(dexBytes, uniqueClassPrefixes, detectedTrackerIds)) {
                            anyDetected = true
                        }
                    }
                }
            } catch (e: Exception) {
                // Unreadable APK: skip it.
            }
        }

        // Nothing is cached when no tracker is found, so the next call scans again.
        if (!anyDetected) return ScanResult.None

        // For example, version 42, rules version 5 and ids {3, 7} give "42|5|3,7". The id order
        // follows HashSet iteration.
        val trackerCache = "$versionCode|$rulesVersion|${detectedTrackerIds.joinToString(",")}"
        prefs.edit().putString(cacheKey, trackerCache).apply()

        val trackers = trackerRules.filter { it.id in detectedTrackerIds }
        return ScanResult.TrackingSuccess(trackers.sortedWith(SortComparator(10)))
    }
}
