/*
 * Volley image cache backed by an LRU map whose capacity and entry sizes are both counted in
 * kilobytes.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * LRU cache for Bitmap, sized in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {

    protected int getBitmapSize(String key, Bitmap value) {
        // Integer division rounds down. A 100x100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100
        // / 1024 = 39 KB. Bitmaps under 1 KB count as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    public static int defaultCacheSize() {
        // One eighth of the maximum heap, in KB: a 256 MB heap is 262144 KB, which gives 32768.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        return getBitmapSize(key, value);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap value) {
        put(key, value);
    }
}
