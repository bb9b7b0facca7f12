/*
 * Base for wrappers that hold a context and a cache, reuse one MenuItemWrapperICS per
 * SupportMenuItem, and declare abstract lifecycle hooks for subclasses. It also offers a static
 * clamp that turns a position into a progress value from 0 to 1.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;

import kotlin.ranges.RangesKt;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;

public abstract class BaseMenuWrapper {
    /**
     * Holds an ArrayList of CachedItem after the count constructor, and a SimpleArrayMap from
     * SupportMenuItem to wrapper once wrapMenuItem runs.
     */
    public Object itemCache;
    public Object context;

    public BaseMenuWrapper(int count) {
        this.itemCache = new ArrayList();
        for (int i = 0; i < count; i++) {
            ((ArrayList<Object>) this.itemCache).add(new CachedItem());
        }
    }

    /**
     * Example: value 150, start 100 and range 200 give 0.25; value 50 gives -0.25, which is
     * clamped to 0.
     */
    public static float computeProgress(int value, int start, int range) {
        return RangesKt.coerceIn((float) (value - start) / range, 0.0f, 1.0f);
    }

    public MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            SupportMenuItem compatMenuItem = (SupportMenuItem) item;
            SimpleArrayMap cache = (SimpleArrayMap) this.itemCache;
            // The Context constructor leaves the cache null, so the map is created on first use.
            if (cache == null) {
                cache = new SimpleArrayMap(0);
                this.itemCache = cache;
            }
            MenuItem wrapped = (MenuItem) cache.get(compatMenuItem);

            // The wrapper is cached per item, so the same SupportMenuItem always gets back the
            // same wrapper.
            if (wrapped == null) {
                wrapped = new MenuItemWrapperICS((Context) this.context, compatMenuItem);
                ((SimpleArrayMap) this.itemCache).put(compatMenuItem, wrapped);
            }
            return wrapped;
        }
        return item;
    }

    public BaseMenuWrapper(Context context) {
        this.context = context;
    }

    public abstract void reset();

    public abstract void start();

    public abstract void bind(ActionTypeMarker preference);

    public abstract void stop();

    public abstract void release();

    public abstract void destroy();
}
