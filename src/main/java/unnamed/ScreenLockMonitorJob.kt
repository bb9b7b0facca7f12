/*
 * Runs one of two screen-lock checks, chosen by variant, for ScreenLockMonitorService. Both return
 * at once when isModeActive is false, report through onScreenEvent, and stop at delay when the
 * scope is cancelled. Variant 0 checks once after a wait, while the others keep polling until
 * unlock.
 */
package unnamed

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import com.norlavik.shizuwall.services.ScreenLockMonitorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ScreenLockMonitorJob(
    private val service: ScreenLockMonitorService,
    private val variant: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (variant) {
            // Waits the configured delay (2..10 s), then reports a screen-off if the device is locked.
            0 -> {
                if (!service.isModeActive()) {
                    return
                }
                // Examples: 0 gives 2000 ms, 5 gives 5000 ms, 15 gives 10000 ms.
                val delayMillis = service.prefs.getInt("screen_lock_delay_seconds", 2).coerceIn(2, 10) * 1000L
                delay(delayMillis)
                // Rechecked because the mode may have been turned off during the wait.
                if (service.isModeActive()) {
                    val keyguard = service.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                    if (keyguard?.isDeviceLocked == true) {
                        service.onScreenEvent(Intent.ACTION_SCREEN_OFF)
                    }
                }
            }
            // Polls every 500 ms until the device is unlocked, then reports user presence.
            else -> {
                // If the mode turns off while locked, the loop ends without reporting.
                while (service.isModeActive()) {
                    val keyguard = service.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                    // A missing KeyguardManager counts as unlocked, so presence is reported at
                    // once.
                    if (keyguard == null || !keyguard.isDeviceLocked) {
                        service.onScreenEvent(Intent.ACTION_USER_PRESENT)
                        break
                    }
                    delay(500L)
                }
            }
        }
    }
}
