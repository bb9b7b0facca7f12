package unnamed

import androidx.appcompat.view.menu.MenuBuilder

/*
 * Stand-ins for the library types that the R8 build merged into ForegroundWatcher: WorkManager's
 * WorkerFactory (WatchHandler), AppCompat's MenuPresenter.Callback of the action menu view
 * (MenuCallback, whose onOpenSubMenu the build calls canRun), Material's EdgeTreatment
 * (EdgeHandler) and a subclass of its own that the build kept only as a type (ExtendedWatcher).
 */

interface WatchHandler

interface MenuCallback {
    fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean)

    fun canRun(menu: MenuBuilder): Boolean
}

interface EdgeHandler

interface ExtendedWatcher
