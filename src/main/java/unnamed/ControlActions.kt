package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

/**
 * The CONTROL broadcast's per-app change: blocks ([enable]) or allows [packages] through the
 * working mode and records the changed ones in active_packages; with [updateSelection] they also
 * join or leave the selection, as a row change on the main screen does. True when all succeeded.
 */
suspend fun applyFirewallToPackages(
    context: Context,
    packages: List<String>,
    enable: Boolean,
    updateSelection: Boolean,
    prefs: SharedPreferences,
): Boolean {
    val executor = Syncer.executorFor(context, WorkingMode.fromString(prefs.getString("working_mode", "SHIZUKU")))
    val results = executor.checkAll(FirewallCommands.buildCommands(packages.map { it.substringAfter(':') }, enable = !enable))
    val done = packages.filterIndexed { i, _ -> results[i].isIgnorable() }
    FirewallController.updateActivePackages(prefs, ArrayList(done), done, enable, updateSelection)
    return done.size == packages.size
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
