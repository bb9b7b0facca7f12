package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Stands in for androidx.core AccessibilityNodeInfoCompat.getActionSymbolicName(int) (package-private). */
public final class AccessibilityActionNames {
    public static String nameOf(int actionId) {
        for (Field field : AccessibilityNodeInfo.class.getFields()) {
            try {
                if (field.getName().startsWith("ACTION_") && field.getType() == int.class
                        && Modifier.isStatic(field.getModifiers()) && field.getInt(null) == actionId) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        // Action ids that exist only as framework resource ids, not as ACTION_ int fields, give
        // ACTION_UNKNOWN here, unlike androidx.core, which names many of them.
        return "ACTION_UNKNOWN";
    }
}
