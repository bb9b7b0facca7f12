package unnamed

/** The main screen's dialogs are AppCompat alert dialogs. */
typealias AppDialog = androidx.appcompat.app.AlertDialog
