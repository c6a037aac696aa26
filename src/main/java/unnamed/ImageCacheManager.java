package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageCacheManager {
    public static final String TAG = ImageCacheManager.class.getSimpleName();
    private static ImageCacheManager sInstance;

    private DiskCache diskCache;
    private ImageCache noOpCache;
    private ImageCache memoryCache;

    public static ImageCacheManager getInstance() {
        if (sInstance == null)
            sInstance = new ImageCacheManager();

        return sInstance;
    }

    public DiskCache getDiskCache(final Context context) {
        if (diskCache == null)
            diskCache = DiskCacheFactory.create(context);

        return diskCache;
    }

    public ImageCache getNoOpCache(final Context context) {

        getDiskCache(context);

        if (noOpCache == null)
            noOpCache = new ImageCache(diskCache, new ImageCache.CacheBackend() {
                @Override
                public Bitmap loadBitmap(String key) {
                    return null;
                }

                @Override
                public void saveBitmap(String key, Bitmap value) {
                }
            });

        return noOpCache;
    }

    public ImageCache getMemoryCache(final Context context) {
        getDiskCache(context);

        if (memoryCache == null)
            memoryCache = new ImageCache(diskCache, new BitmapLruCache());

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
