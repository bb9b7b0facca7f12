package unnamed

/** A callback of the app list for one row's item (see AppListAdapter's four listeners). */
fun interface AppActionListener {
    fun onAction(app: AppInfo)
}
