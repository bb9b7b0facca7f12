package unnamed

/*
 * Stand-ins for the library types that ForegroundWatcher also stands for: WorkManager's
 * WorkerFactory (WatchHandler), Material's EdgeTreatment (EdgeHandler) and a subclass of its own
 * that is kept only as a type (ExtendedWatcher).
 */

interface WatchHandler

interface EdgeHandler

interface ExtendedWatcher
