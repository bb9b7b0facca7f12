package unnamed

import android.content.Context
import android.util.Log

object AppLog {
    /** Writes a line to the app's log. */
    fun log(context: Context, message: String) {
        Log.i(context.packageName, message)
    }
}
