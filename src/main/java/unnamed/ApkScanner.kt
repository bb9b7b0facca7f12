package unnamed

import android.content.Context
import org.json.JSONObject

/**
 * The tracker rules of the bundled asset `trackers.json`, read once: an object whose
 * "trackers" array holds {id, name, website, categories[], signatures[]} entries (or, in place
 * of "signatures", a "code_signature" string of class-name prefixes joined by '|').
 */
object ApkScanner {
    @Volatile
    private var rules: List<AppEntry>? = null

    /**
     * Identifies the loaded rules in the scan cache ("<count>-<hash>"), so a changed asset makes
     * cached scans stale; "empty" when there are none.
     */
    @Volatile
    var rulesVersion: String = "empty"
        private set

    /** The tracker rules; empty when the asset is missing or not valid. */
    fun loadRules(context: Context): List<AppEntry> {
        rules?.let { return it }
        synchronized(this) {
            rules?.let { return it }
            val text = try {
                context.assets.open("trackers.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (e: Exception) {
                null
            }
            val loaded = text?.let { runCatching { parse(it) }.getOrNull() }.orEmpty()
            rulesVersion = if (loaded.isEmpty()) "empty" else "${loaded.size}-${Integer.toHexString(text!!.hashCode())}"
            rules = loaded
            return loaded
        }
    }

    /** Entries without a name or a class prefix are left out. */
    fun parse(json: String): List<AppEntry> {
        val array = JSONObject(json).optJSONArray("trackers") ?: return emptyList()
        val list = ArrayList<AppEntry>()
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            val name = obj.optString("name")
            var prefixes = strings(obj, "signatures")
            if (prefixes.isEmpty()) prefixes = obj.optString("code_signature").split('|')
            // "com.example.ads." and "com.example.ads" are the same prefix.
            prefixes = prefixes.map { it.trim().trim('.') }.filter { it.isNotEmpty() }.distinct()
            if (name.isBlank() || prefixes.isEmpty()) continue
            list.add(AppEntry(obj.optInt("id"), name, strings(obj, "categories"), obj.optString("website"), prefixes))
        }
        return list
    }

    private fun strings(obj: JSONObject, key: String): List<String> {
        val array = obj.optJSONArray(key) ?: return emptyList()
        return (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() }
    }
}
