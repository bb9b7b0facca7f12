package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The app icon cache, keyed by AppInfo.key() and sized in KiB. */
public final class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxKiB) {
        super(maxKiB);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }
}
