/*
 * Builds an icon grid from PiconCatalog's names and shows it as a dialog as soon as the object is
 * constructed. Property initializers run in order, so the grid exists before the dialog takes it
 * as its view. A tapped cell passes that cell's name, with this dialog, to a new
 * ProfileFieldCallback.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norlavik.shizuwall.R

/**
 * The icon picker of a profile: a grid of PiconCatalog's icons. A picked icon's name goes to
 * [onPick] (ProfileFieldCallback kind 1), then the dialog closes.
 */
class ProfileDialog(sheet: ProfilesBottomSheet, onPick: ProfileFieldCallback) {
    /**
     * The adapter and the click handler both use this list, so a position means the same icon in
     * each.
     */
    private val names = PiconCatalog.iconNames.map { it.toString() }

    private val grid = GridView(sheet.context).apply {
        id = android.R.id.list
        numColumns = GridView.AUTO_FIT
        // Converts 56 dp to pixels; at density 2.0 this is 112.
        columnWidth = (56 * resources.displayMetrics.density).toInt()
        adapter = object : ArrayAdapter<String>(sheet.context, 0, names) {
            // Reuses a recycled ImageView; only a new one gets the 16 px padding.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                (convertView as? ImageView ?: ImageView(context).apply { setPadding(16, 16, 16, 16) }).apply {
                    setImageResource(PiconCatalog.getIconResource(names[position]))
                    contentDescription = names[position]
                }
        }
        setOnItemClickListener { _, _, position, _ -> ProfileFieldCallback(2, onPick, this@ProfileDialog).apply(names[position]) }
    }

    private val dialog: AlertDialog = MaterialAlertDialogBuilder(sheet.context)
        .setTitle(R.string.profile_change_icon)
        .setView(grid)
        .setNegativeButton(android.R.string.cancel, null)
        .show()

    fun dismiss() = dialog.dismiss()
}
