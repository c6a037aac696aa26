/*
 * Lazily creates, then hands out, one Volley request queue and two Volley image loaders that share
 * it: one keeps no memory cache, the other uses a BitmapLruCache. It also configures a Universal
 * Image Loader. Each getter builds its object on the first call and returns the same object
 * afterwards. Only the context passed on the first call that creates the queue is used for it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageCacheManager {
    public static final String TAG = ImageCacheManager.class.getSimpleName();
    private static ImageCacheManager sInstance;

    private RequestQueue requestQueue;
    private com.android.volley.toolbox.ImageLoader uncachedImageLoader;
    private com.android.volley.toolbox.ImageLoader cachedImageLoader;

    public static ImageCacheManager getInstance() {
        if (sInstance == null)
            sInstance = new ImageCacheManager();

        return sInstance;
    }

    public RequestQueue getRequestQueue(final Context context) {
        // Later calls ignore the context argument.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);

        return requestQueue;
    }

    public com.android.volley.toolbox.ImageLoader getUncachedImageLoader(final Context context) {

        // Creates the queue first, because the loader below reads the field directly.
        getRequestQueue(context);

        if (uncachedImageLoader == null)
            uncachedImageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String key) {
                    return null;
                }

                @Override
                public void putBitmap(String key, Bitmap value) {
                }
            });

        return uncachedImageLoader;
    }

    public com.android.volley.toolbox.ImageLoader getCachedImageLoader(final Context context) {
        getRequestQueue(context);

        if (cachedImageLoader == null)
            cachedImageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, new BitmapLruCache());

        return cachedImageLoader;
    }

    public ImageLoader getImageLoader(final Context context) {

        // Images are cached on disk, stretched to the exact target size and decoded as RGB_565,
        // which uses 2 bytes per pixel instead of the 4 bytes of ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();


        // Each call builds a new configuration and passes it to init on the library's single
        // ImageLoader instance.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        return imageLoader;
    }

}
