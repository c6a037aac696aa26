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

    private RequestQueue diskCache;
    private com.android.volley.toolbox.ImageLoader noOpCache;
    private com.android.volley.toolbox.ImageLoader memoryCache;

    public static ImageCacheManager getInstance() {
        if (sInstance == null)
            sInstance = new ImageCacheManager();

        return sInstance;
    }

    public RequestQueue getDiskCache(final Context context) {
        if (diskCache == null)
            diskCache = Volley.newRequestQueue(context);

        return diskCache;
    }

    public com.android.volley.toolbox.ImageLoader getNoOpCache(final Context context) {

        getDiskCache(context);

        if (noOpCache == null)
            noOpCache = new com.android.volley.toolbox.ImageLoader(diskCache, new com.android.volley.toolbox.ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String key) {
                    return null;
                }

                @Override
                public void putBitmap(String key, Bitmap value) {
                }
            });

        return noOpCache;
    }

    public com.android.volley.toolbox.ImageLoader getMemoryCache(final Context context) {
        getDiskCache(context);

        if (memoryCache == null)
            memoryCache = new com.android.volley.toolbox.ImageLoader(diskCache, new BitmapLruCache());

        return memoryCache;
    }

    public ImageLoader getImageLoader(final Context context) {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();


        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        return imageLoader;
    }

}
