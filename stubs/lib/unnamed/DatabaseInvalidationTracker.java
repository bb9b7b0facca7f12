package unnamed;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stands in for Room's InvalidationTracker private state (Room 2.8 keeps it internal): the
 * database with its close lock, the clean-up statement, the pending-refresh flag and the observers.
 */
public class DatabaseInvalidationTracker {
    /** The RoomDatabase members the tracker uses. */
    public static class Database {
        public final ReentrantReadWriteLock closeLock = new ReentrantReadWriteLock();
        public final SupportSQLiteOpenHelper openHelper;

        public Database(SupportSQLiteOpenHelper openHelper) {
            this.openHelper = openHelper;
        }

        public SupportSQLiteOpenHelper getOpenHelper() {
            return openHelper;
        }

        public Cursor query(SupportSQLiteQuery query) {
            return openHelper.getWritableDatabase().query(query);
        }
    }

    /** The observers by key; its iterator is SafeIterableMap's. */
    public static class ObserverMap {
        public final LinkedHashMap map = new LinkedHashMap();

        public Iterator iterator() {
            return new IteratorAdapter(map.entrySet().iterator());
        }
    }

    public final Database database;
    public SupportSQLiteStatement invalidationCallback;
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    public final ObserverMap observerMap = new ObserverMap();
    public boolean initialized;

    public DatabaseInvalidationTracker(Database database) {
        this.database = database;
    }

    public boolean isReady() {
        return initialized && database.getOpenHelper().getWritableDatabase().isOpen();
    }
}
