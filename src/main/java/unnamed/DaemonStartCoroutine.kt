package unnamed

import com.norlavik.shizuwall.LadbSetupActivity

/**
 * Starts the LADB daemon of the given setup activity.
 */
suspend fun startDaemon(activity: LadbSetupActivity) { activity.startDaemon() }
