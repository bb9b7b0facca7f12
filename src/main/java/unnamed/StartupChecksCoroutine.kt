/*
 * Startup helpers for the main activity: backend checks, the update offer and the backend banner.
 * Work that may block runs on the IO dispatcher, and views are touched back on the caller's
 * context.
 */
package unnamed

import android.view.View
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the check even when the backend is not ready, unlike checkBackend.
 */
internal suspend fun refreshBackendState(activity: MainActivity) {
    ActivityStateChecker.runCheck(activity)
}

internal suspend fun checkBackend(activity: MainActivity): CheckResult {
    if (!ActivityStateChecker.isBackendReady(activity)) {
        // Short-circuits without running the check.
        return CheckResult.UNAVAILABLE
    }
    return ActivityStateChecker.runCheck(activity)
}

/**
 * Offers the latest release unless the user chose to skip that version.
 */
internal suspend fun checkForUpdate(activity: MainActivity) {
    // A null release means nothing is shown.
    val update = withContext(Dispatchers.IO) { UpdateChecker.fetchLatestRelease() }
    if (update != null) {
        val version = update.version
        // The dialog needs both a version different from the stored skipped one and a
        // newer-version check that passes.
        if (version != activity.sharedPreferences.getString("skipped_update", null) &&
            UpdateChecker.isNewerVersion(version)
        ) {
            UpdateChecker.showUpdateDialog(activity, update)
        }
    }
}

/**
 * Shows the backend banner while no backend is available, worded for the current working mode.
 */
internal suspend fun updateBackendBanner(activity: MainActivity) {
    val available = withContext(Dispatchers.IO) { activity.isBackendAvailable() }
    // If the banner views are not initialized yet, the availability result is discarded.
    if (activity.isBackendBannerInitialized) {
        activity.backendBanner.visibility = if (available) View.GONE else View.VISIBLE
        if (!available) {
            val mode = activity.currentWorkingMode()
            activity.backendBannerMessage.setText(
                when (mode) {
                    // Any mode other than LADB and ROOT gets the Shizuku wording.
                    WorkingMode.LADB -> R.string.backend_banner_message_ladb
                    WorkingMode.ROOT -> R.string.backend_banner_message_root
                    else -> R.string.backend_banner_message_shizuku
                }
            )
            val isShizuku = mode == WorkingMode.SHIZUKU
            activity.backendBannerAction.setText(
                if (isShizuku) R.string.shizuku_setup_guide else R.string.backend_banner_action
            )
            // When the backend is available, only the visibility changes, and the texts keep their
            // earlier values.
            activity.backendBannerOpenShizuku.visibility = if (isShizuku) View.VISIBLE else View.GONE
        }
    }
}
