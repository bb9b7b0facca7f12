package unnamed

import android.content.Context
import android.util.Log

object Intents {
    /** Writes a line to the app's log. */
    fun log(context: Context, message: String) {
        Log.i(context.packageName, message)
    }
}
