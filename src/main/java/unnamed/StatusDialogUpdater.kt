/*
 * Loads a status text on Dispatchers.IO through StatusQueryTask and then fills the dialog's views
 * with it through showStatusResult. It only does so if the dialog is still showing when the text
 * arrives.
 */
package unnamed

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.norlavik.shizuwall.ui.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("ClassNaming", "FunctionNaming", "ParameterName")
class StatusDialogUpdater(
    private val activity: MainActivity,
    private val title: String,
    private val count: Int,
    private val dialog: AlertDialog,
    private val container: View,
    private val titleView: TextView,
    private val subtitleView: TextView,
    private val statusView: TextView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is not used; the query's context switch alone moves the work off the
        // caller's thread.
        val statusText = withContext(Dispatchers.IO, StatusQueryTask(count, null, activity, title))
        // the dialog may have been dismissed while the status was loading
        if (!dialog.isShowing) {
            return
        }
        showStatusResult(activity, statusText, container, titleView, subtitleView, statusView)
    }
}
