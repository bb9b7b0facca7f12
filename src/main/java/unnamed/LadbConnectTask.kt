/*
 * Runs the activity's ladbManager disconnect or auto-connect for one host and port on the IO
 * dispatcher.
 */
package unnamed

import com.norlavik.shizuwall.LadbSetupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LadbConnectTask(private val activity: LadbSetupActivity, private val host: String, private val port: Int?) {

    suspend fun disconnect(): Any? {
        val ladbManager = activity.ladbManager
        // Throws when port is null; run instead passes null on to connectAuto.
        val portValue: Int = port!!
        return withContext(Dispatchers.IO) { ladbManager.disconnect(host, portValue) }
    }

    suspend fun run(): Any? {
        val ladbManager = activity.ladbManager
        return withContext(Dispatchers.IO) { ladbManager.connectAuto(host, port) }
    }
}
