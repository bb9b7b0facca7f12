package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants
import kotlin.sequences.SequenceScope

/** Yields [view] followed by every view below it in the hierarchy. */
internal suspend fun SequenceScope<View>.yieldViewTree(view: View) {
    yield(view)
    if (view is ViewGroup) {
        // `descendants` leaves out the group itself, so [view] is yielded once.
        yieldAll(view.descendants)
    }
}
