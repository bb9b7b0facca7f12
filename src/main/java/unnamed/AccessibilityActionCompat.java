/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction together with a numeric id, an
 * optional command-argument class and an optional view command. When the class loads, its static
 * block builds one instance for each standard action. Six of those instances are kept in public
 * fields; the others are built and then dropped. The one- and two-argument constructors both call
 * the five-argument one. That constructor creates a fresh platform action from the id and label
 * whenever no action object is passed in. Equality and hashing depend only on the wrapped action
 * object, while toString looks up a readable name from the stored id.
 */
package unnamed;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {

    /** Action that clicks on the node info. */
    public static final AccessibilityActionCompat ACTION_CLICK;

    /** Action to scroll the node content forward. */
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;

    /** Action to scroll the node content backward. */
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;

    /** Action to scroll the node content up. */
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;

    /** Action to scroll the node content down. */
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;

    /** Action to set progress in a progress bar or seek bar. */
    public static final AccessibilityActionCompat ACTION_SET_PROGRESS;

    static {
        // Actions that are not kept in fields are still created here.
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_FOCUS);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_FOCUS);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SELECT);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_SELECTION);
        // Up to the HTML-element entries, instances come from the short constructors, so each one
        // wraps a newly created platform action with a null label and null filter.
        ACTION_CLICK = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_LONG_CLICK);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
        // The movement and HTML-navigation actions record the AccessibilityViewCommand argument
        // type their command expects, stored in mViewCommandArgumentClass.
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY,
                AccessibilityViewCommand.MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY,
                AccessibilityViewCommand.MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT,
                AccessibilityViewCommand.MoveHtmlArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT,
                AccessibilityViewCommand.MoveHtmlArguments.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_COPY);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PASTE);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CUT);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SET_SELECTION, AccessibilityViewCommand.SetSelectionArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_EXPAND);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_COLLAPSE);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_DISMISS);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SET_TEXT, AccessibilityViewCommand.SetTextArguments.class);
        // From here the five-argument constructor receives a ready platform AccessibilityAction
        // constant, which becomes mAction unchanged, while the android.R.id value is stored as
        // mActionId.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, null, null, AccessibilityViewCommand.ScrollToPositionArguments.class);
        ACTION_SCROLL_UP = new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null, null, null);
        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP,
                android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN,
                android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT,
                android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT,
                android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick, null, null, null);
        ACTION_SET_PROGRESS = new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
                android.R.id.accessibilityActionSetProgress, null, null, AccessibilityViewCommand.SetProgressArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW,
                android.R.id.accessibilityActionMoveWindow, null, null, AccessibilityViewCommand.MoveWindowArguments.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP,
                android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP,
                android.R.id.accessibilityActionHideTooltip, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD,
                android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER,
                android.R.id.accessibilityActionImeEnter, null, null, null);
        // Below SDK 32 the action argument is null, so the constructor falls back to a new
        // AccessibilityAction built from the android.R.id value with a null label; the same
        // fallback applies to the two entries that follow.
        new AccessibilityActionCompat(
                Build.VERSION.SDK_INT >= 32
                        ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START
                        : null,
                android.R.id.accessibilityActionDragStart, null, null, null);
        new AccessibilityActionCompat(
                Build.VERSION.SDK_INT >= 32
                        ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP
                        : null,
                android.R.id.accessibilityActionDragDrop, null, null, null);
        new AccessibilityActionCompat(
                Build.VERSION.SDK_INT >= 32
                        ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL
                        : null,
                android.R.id.accessibilityActionDragCancel, null, null, null);
        // Same fallback as the drag entries, but the platform constant is used only from SDK 33
        // upward.
        new AccessibilityActionCompat(
                Build.VERSION.SDK_INT >= 33
                        ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS
                        : null,
                android.R.id.accessibilityActionShowTextSuggestions, null, null, null);
        // Same fallback again, with the platform constant used only from SDK 34 upward.
        new AccessibilityActionCompat(
                Build.VERSION.SDK_INT >= 34
                        ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION
                        : null,
                android.R.id.accessibilityActionScrollInDirection, null, null, null);
    }

    /**
     * Holds an AccessibilityNodeInfo.AccessibilityAction typed as Object; the constructor always
     * puts a non-null value here, because it substitutes a new action when none is passed.
     */
    public final Object mAction;
    /**
     * The id given at construction; toString uses it for the name lookup, while getId reads the id
     * from mAction instead.
     */
    public final int mActionId;
    /**
     * The argument type recorded for this action's command, or null when the action takes no
     * arguments.
     */
    public final Class mViewCommandArgumentClass;
    /**
     * Every instance built in this class passes null here.
     */
    public final AccessibilityViewCommand mViewFilter;

    /**
     * Hashes only the wrapped action, so two instances that equals treats as equal also get the
     * same hash; a null action hashes to 0.
     */
    @Override
    public int hashCode() {
        return (mAction != null) ? mAction.hashCode() : 0;
    }

    /**
     * Two instances are equal exactly when their wrapped action objects are equal or both null;
     * mActionId, the argument class and the filter are not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof AccessibilityActionCompat)) {
            return false;
        }
        AccessibilityActionCompat o = (AccessibilityActionCompat) other;
        if (mAction == null) {
            if (o.mAction != null) {
                return false;
            }
        } else if (!mAction.equals(o.mAction)) {
            return false;
        }
        return true;
    }

    /** Returns the id of this action. */
    public int getId() {
        // Casts mAction to the platform action type, so a different object passed to the
        // five-argument constructor makes this throw ClassCastException.
        return ((AccessibilityNodeInfo.AccessibilityAction) mAction).getId();
    }

    /**
     * Creates a new platform action for actionId with a null label and keeps the given argument
     * type.
     */
    public AccessibilityActionCompat(int actionId, Class commandArguments) {
        this(null, actionId, null, null, commandArguments);
    }

    public AccessibilityActionCompat(int actionId) {
        this(null, actionId, null, null, null);
    }

    /**
     * All construction ends here; a null action means one is created from actionId and label, so
     * an id paired with a label such as "Archive" produces a labelled custom action.
     */
    public AccessibilityActionCompat(
            Object action,
            int actionId,
            String label,
            AccessibilityViewCommand filter,
            Class commandArguments) {
        mActionId = actionId;
        mViewFilter = filter;
        mAction = action != null ? action :
                new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        mViewCommandArgumentClass = commandArguments;
    }

    /**
     * Produces "AccessibilityActionCompat: " followed by the name that AccessibilityActionNames
     * gives for mActionId.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AccessibilityActionCompat: ");
        String actionName = AccessibilityActionNames.nameOf(mActionId);
        // Prefer the OS CharSequence label over the generic name if it is available for unknown actions.
        if (actionName.equals("ACTION_UNKNOWN")
                && ((AccessibilityNodeInfo.AccessibilityAction) mAction).getLabel() != null) {
            // For example, an id the name table does not know, wrapped with the label "Archive",
            // prints as "AccessibilityActionCompat: Archive"; with no label it prints
            // "AccessibilityActionCompat: ACTION_UNKNOWN".
            actionName = ((AccessibilityNodeInfo.AccessibilityAction) mAction).getLabel().toString();
        }
        builder.append(actionName);
        return builder.toString();
    }
}
