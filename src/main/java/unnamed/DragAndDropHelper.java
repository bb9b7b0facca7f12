/*
 * Handles a drop by asking the activity for the event's drag-and-drop permissions and passing the
 * dropped ClipData to ViewCompat.performReceiveContent, tagged with source SOURCE_DRAG_AND_DROP.
 * From SDK 31 on, an OverflowTouchListener builds the content; older builds fill a
 * LegacyContentInfoBuilder instead. The TextView variant first moves the cursor to the drop point.
 * Both variants return true whatever the receiver does with the content.
 */
package unnamed;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DragAndDropHelper {
    public static boolean onDropToTextView(DragEvent dragEvent, TextView textView, Activity activity) {
        ContentInfoBuilder builder;
        activity.requestDragAndDropPermissions(dragEvent);
        // Finds the character offset nearest the drop coordinates, so the cursor collapses there
        // and the content lands where it was dropped.
        int offsetForPosition = textView.getOffsetForPosition(dragEvent.getX(), dragEvent.getY());
        // Groups the cursor move and the insertion into one batch edit; the finally block ends the
        // batch even if either step throws.
        textView.beginBatchEdit();
        try {
            // The cast throws ClassCastException if the view's text is not Spannable.
            Selection.setSelection((Spannable) textView.getText(), offsetForPosition);
            ClipData clipData = dragEvent.getClipData();
            if (Build.VERSION.SDK_INT >= 31) {
                builder = new OverflowTouchListener(clipData, ContentInfoCompat.SOURCE_DRAG_AND_DROP);
            } else {
                LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
                legacyBuilder.clip = clipData;
                legacyBuilder.source = ContentInfoCompat.SOURCE_DRAG_AND_DROP;
                builder = legacyBuilder;
            }
            ViewCompat.performReceiveContent(textView, builder.build());
            return true;
        } finally {
            textView.endBatchEdit();
        }
    }

    public static boolean onDropToView(DragEvent dragEvent, View view, Activity activity) {
        ContentInfoBuilder builder;
        activity.requestDragAndDropPermissions(dragEvent);
        ClipData clipData = dragEvent.getClipData();
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new OverflowTouchListener(clipData, ContentInfoCompat.SOURCE_DRAG_AND_DROP);
        } else {
            LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
            legacyBuilder.clip = clipData;
            legacyBuilder.source = ContentInfoCompat.SOURCE_DRAG_AND_DROP;
            builder = legacyBuilder;
        }
        ViewCompat.performReceiveContent(view, builder.build());
        return true;
    }
}
