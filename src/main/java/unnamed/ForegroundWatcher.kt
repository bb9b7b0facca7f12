/*
 * Gathers tracker-rule loading, app icon loading and foreground-app watching in one class whose
 * shared state lives in its companion object. getTrackers reads tracker rules once from the
 * trackers.json asset, parsing either of two JSON layouts, and caches them in cachedTrackers. A
 * foreground watch reports package names to a ForegroundListener, through a Shizuku user service
 * or through a local daemon socket read on a background thread. stopWatch uses watchState to pick
 * which resource to release. Instance methods also build ListenableWorker instances by reflection,
 * act as no-op menu callbacks and draw a straight shape edge.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.util.LruCache
import android.widget.ImageView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.WorkerParameters
import com.google.android.material.shape.ShapePath
import com.norlavik.shizuwall.ui.MainActivity
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import rikka.shizuku.Shizuku

open class ForegroundWatcher(val code: Int) : WatchHandler, MenuPresenter.Callback, EdgeHandler {

    companion object {
        @Volatile var cachedTrackers: List<TrackerRule>? = null

        // Status of the last trackers.json load: "<count>-<length>" or "empty"
        @Volatile var trackerLoadStatus = ""

        val VARIANT_1 = ForegroundWatcher(1)
        val VARIANT_2 = ForegroundWatcher(2)
        val VARIANT_3 = ForegroundWatcher(3)
        val VARIANT_4 = ForegroundWatcher(4)
        val VARIANT_5 = ForegroundWatcher(5)
        val VARIANT_6 = ForegroundWatcher(6)
        val VARIANT_7 = ForegroundWatcher(7)
        val VARIANT_8 = ForegroundWatcher(8)
        val VARIANT_9 = ForegroundWatcher(9)
        val VARIANT_10 = ForegroundWatcher(10)

        @Volatile var isStarting = false
        @Volatile var isStopping = false
        @Volatile var isWatching = false
        var watchGeneration = 0
        @Volatile var stopRequested = false
        @Volatile var watchState: WatchSource? = null

        /**
         * Null, or any name FirewallMode does not define such as "foo", falls back to DEFAULT
         * instead of throwing.
         */
        fun parseWatchState(s: String?): FirewallMode = try { if (s != null) FirewallMode.valueOf(s) else FirewallMode.DEFAULT } catch (_: IllegalArgumentException) { FirewallMode.DEFAULT }

        /**
         * An unreadable asset and a parse failure both yield an empty list and the status "empty".
         * A parsed file of 120 rules and 45000 characters records "120-45000".
         */
        fun loadTrackers(activity: MainActivity): List<TrackerRule> {
            var result: List<TrackerRule> = emptyList()
            val text = try {
                activity.assets.open("trackers.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (_: Exception) {
                null
            }
            if (text == null) {
                trackerLoadStatus = "empty"
                return result
            }
            try {
                val list = parseTrackers(text)
                trackerLoadStatus = "${list.size}-${text.length}"
                result = list
            } catch (_: Exception) {
                trackerLoadStatus = "empty"
            }
            return result
        }

        /** The row icon loader of AppListAdapter. */
        @JvmStatic
        fun loadAppIcon(view: ImageView, packageName: String, userId: Int, cache: LruCache<String, Bitmap>?) {
            // Users other than 0 get a prefixed key, so user 10 and com.example give
            // "10:com.example", and each user's icon is cached separately.
            val key = if (userId == 0) packageName else "$userId:$packageName"
            view.tag = key
            // Clearing first stops the view from showing an earlier icon while the new one loads.
            // A cache hit sets the bitmap at once and skips the async load.
            view.setImageDrawable(null)
            if (cache != null) {
                val bitmap = cache.get(key)
                if (bitmap != null) {
                    view.setImageBitmap(bitmap)
                    return
                }
            }
            val context = view.context
            // Walk the wrapper chain to find the hosting lifecycle owner
            var current: Context = context
            var owner: LifecycleOwner? = null
            while (current is ContextWrapper) {
                if (current is LifecycleOwner) {
                    owner = current
                    break
                }
                current = current.baseContext
            }
            // If no LifecycleOwner is found in the wrapper chain, nothing is launched and the view
            // stays empty. Otherwise loadIcon runs on Dispatchers.IO within that owner's
            // lifecycleScope.
            if (owner != null) {
                owner.lifecycleScope.launch(Dispatchers.IO) {
                    loadIcon(context, packageName, userId, cache, key, view)
                }
            }
        }

        // Accepts both a "trackers" array and a "trackers" object keyed by tracker
        fun parseTrackers(json: String): ArrayList<TrackerRule> {
            val root = JSONObject(json)
            val list = ArrayList<TrackerRule>()
            // In the array layout, an entry takes its "signatures" array and falls back to the
            // "|"-separated code_signature string only when that array is missing or empty. The
            // object layout reads code_signature alone.
            val array = root.optJSONArray("trackers")
            if (array != null) {
                for (index in 0 until array.length()) {
                    // Elements that are not objects are skipped, and a missing id reads as 0.
                    val obj = array.optJSONObject(index) ?: continue
                    val id = obj.optInt("id")
                    val name = obj.optString("name")
                    val website = obj.optString("website")
                    val categories = stringList(obj, "categories")
                    var signatures = stringList(obj, "signatures")
                    if (signatures.isEmpty()) {
                        signatures = splitSignatures(obj.optString("code_signature"))
                    }
                    // Entries are dropped if the name is blank or no signature longer than three
                    // characters remains.
                    val entry = if (!name.isBlank() && signatures.isNotEmpty()) TrackerRule(id, name, categories, website, signatures) else null
                    if (entry != null) {
                        list.add(entry)
                    }
                }
            } else {
                val trackers = root.optJSONObject("trackers")
                if (trackers != null) {
                    for (key in trackers.keys()) {
                        val obj = trackers.optJSONObject(key) ?: continue
                        val id = obj.optInt("id")
                        val name = obj.optString("name")
                        val website = obj.optString("website")
                        val categories = stringList(obj, "categories")
                        val signatures = splitSignatures(obj.optString("code_signature"))
                        val entry = if (!name.isBlank() && signatures.isNotEmpty()) TrackerRule(id, name, categories, website, signatures) else null
                        if (entry != null) {
                            list.add(entry)
                        }
                    }
                }
            }
            return list
        }

        /**
         * Splits on "|", trims spaces and then dots from each piece, drops pieces of three
         * characters or fewer and removes duplicates in first-seen order, so " com.foo.
         * |ab|com.foo" gives ["com.foo"].
         */
        fun splitSignatures(s: String?): List<String> {
            if (s == null || s.isBlank()) return emptyList()
            val parts = s.split('|').map { it.trim().trim('.') }
            return LinkedHashSet(parts.filter { it.length > 3 }).toList()
        }

        fun startWatch(context: Context, listener: ForegroundListener) {
        val bootstrap = DaemonBootstrap(context)
        val sock = Socket()
        // Connection waits at most 2000 ms, then a read timeout of 0 lets the reader thread block
        // without limit between events.
        sock.connect(InetSocketAddress("127.0.0.1", 18522), 2000)
        sock.soTimeout = 0
        val w = OutputStreamWriter(sock.getOutputStream(), Charsets.UTF_8)
        // The handshake is the daemon token line followed by "fg-watch". The writer is only
        // flushed, since closing it would close the socket.
        BufferedWriter(w, 8192).let { bw ->
            bw.write("${bootstrap.getDaemonToken()}\n")
            bw.write("fg-watch\n")
            bw.flush()
        }
        // Kept in the companion so stopWatch can close it, which makes the blocked readLine throw
        // and ends the daemon reader thread.
        socket = sock
        object : Thread() {
            override fun run() {
                try {
                    val br = sock.getInputStream().bufferedReader()
                    // The loop ends on interruption, end of stream or any exception, without
                    // telling the listener. Lines the parser returns null for are ignored.
                    while (!interrupted()) {
                        val line = br.readLine() ?: break
                        when (val event = ForegroundLineParser.parseLine(line)) {
                            is DaemonEvent.ForegroundChanged -> listener.onForegroundChanged(event.packageName)
                            null -> {}
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }.apply { isDaemon = true }.start()
        }

        var socket: Socket? = null

        fun stopWatch() {
        stopRequested = false
        // Each watch source is released its own way, and errors while releasing are swallowed.
        // watchState is then cleared, so a repeated call does nothing.
        when (watchState) {
            WatchSource.WATCH_SHIZUKU, WatchSource.WATCH_ACCESSIBILITY -> { try { ShizukuUserServiceManager.getAliveService()?.stopForegroundWatch() } catch (_: Throwable) {} }
            WatchSource.WATCH_ADB -> { try { socket?.close() } catch (_: Throwable) {}; socket = null }
            WatchSource.WATCH_SHELL -> { shellWatchProcess?.destroy(); shellWatchProcess = null }
            null -> {}
        }
        watchState = null
        }

        fun stringList(obj: JSONObject, key: String): List<String> {
            // A missing array gives an empty list, and blank entries are dropped.
            val array = obj.optJSONArray(key) ?: return emptyList()
            return (0 until array.length()).mapNotNull { index ->
                array.optString(index).takeUnless { it.isBlank() }
            }
        }
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
    }

    fun createWorker(context: Context, workerClassName: String, parameters: WorkerParameters): ListenableWorker {
        // The named class must extend ListenableWorker and declare a (Context, WorkerParameters)
        // constructor. Any failure is logged under WorkerFactoryTag.TAG and rethrown.
        val workerClass = try {
            Class.forName(workerClassName).asSubclass(ListenableWorker::class.java)
        } catch (e: Throwable) {
            Logger.get().error(WorkerFactoryTag.TAG, "Invalid class: $workerClassName", e)
            throw e
        }
        val worker = try {
            workerClass.getDeclaredConstructor(Context::class.java, WorkerParameters::class.java).newInstance(context, parameters)
        } catch (e: Throwable) {
            Logger.get().error(WorkerFactoryTag.TAG, "Could not instantiate $workerClassName", e)
            throw e
        }
        if (worker.isUsed) {
            throw IllegalStateException(
                "WorkerFactory (" + javaClass.name + ") returned an instance of a ListenableWorker (" + workerClassName +
                    ") which has already been invoked. createWorker() must always return a new instance of a ListenableWorker."
            )
        }
        return worker
    }

    fun isExtended(): Boolean = this is ExtendedWatcher

    fun drawEdge(length: Float, center: Float, interpolation: Float, path: ShapePath) {
        // Ignores center and interpolation and draws a straight edge to (length, 0).
        path.lineTo(length, 0.0f)
    }

    suspend fun startShizukuWatch(listener: ForegroundListener): Boolean {
        // Returns false without registering when the Shizuku binder is not alive or the service
        // cannot be bound. An exception from startForegroundWatch propagates.
        if (!Shizuku.pingBinder()) return false
        val service = ShizukuUserServiceManager.getOrBindService() ?: return false
        service.startForegroundWatch(ForegroundWatchCallback(listener))
        return true
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return false
    }

    fun getTrackers(activity: MainActivity): List<TrackerRule> {
        // The unlocked read serves the common case, and the second read inside synchronized(this)
        // skips loading when a caller holding the same lock already stored a list. An empty list
        // from a failed load is cached too, so the asset is not read again.
        val cached = cachedTrackers
        if (cached != null) return cached
        synchronized(this) {
            val current = cachedTrackers
            if (current == null) {
                val loaded = loadTrackers(activity)
                cachedTrackers = loaded
                return loaded
            }
            return current
        }
    }

}
