package unnamed

import android.content.Context
import android.widget.Toast
import com.norlavik.shizuwall.R

/** Tells the user on the main thread that the firewall could not be turned off cleanly. */
class DisableFailedToast(context: Context) {
    init {
        Toast.makeText(context, R.string.firewall_disable_failed, Toast.LENGTH_LONG).show()
    }
}
