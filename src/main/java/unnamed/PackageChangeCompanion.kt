package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** PackageChangeReceiver's companion: the cleanup after a package is removed. */
class PackageChangeCompanion {
    /** The removed package leaves the selection and the firewall's lists (PackageRemovalCoroutine). */
    fun removePackage(context: Context, packageName: String, pending: BroadcastReceiver.PendingResult) {
        CoroutineScope(Dispatchers.IO).launch { PackageRemovalCoroutine(0, context, packageName, pending).run() }
    }
}
