package unnamed

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.Channel

/*
 * Stand-ins for the Room internals that SuspendTask kind 0 (Room's observed query flow) and
 * UpdateFirewallPackages' transaction use.
 */

/** The query or transaction body. */
typealias QueryBlock = Callable<Any?>
typealias TransactionCallable<V> = Callable<V>

/** An observer of the query's tables: each invalidation signals [gate]. */
class TableObserver(tables: Array<String>, private val gate: Channel<Unit>) : InvalidationTracker.Observer(tables) {
    override fun onInvalidated(tables: Set<String>) {
        gate.trySend(Unit)
    }
}

/** The context element of a database transaction's dispatcher, whose presence the observed query refuses. */
class DispatcherElement : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*> get() = Key

    companion object Key : CoroutineContext.Key<DispatcherElement>
}

object Failures {
    fun throwUnsupported(): Nothing =
        throw UnsupportedOperationException("Cannot observe a query from inside a database transaction")
}

/** Room's query executor (private under this name there; its public getter is queryExecutor). */
val RoomDatabase.internalQueryExecutor: Executor get() = queryExecutor

private val backingFields = WeakHashMap<RoomDatabase, MutableMap<String, Any>>()

/** Room's per-database map of cached objects, such as the query dispatcher. */
val RoomDatabase.backingFieldMap: MutableMap<String, Any>
    get() = synchronized(backingFields) { backingFields.getOrPut(this) { java.util.concurrent.ConcurrentHashMap() } }
