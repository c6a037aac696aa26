/*
 * Glide RequestOptions subclass whose setters all return ImageRequestOptions, so option chains
 * keep this type. ImageRequestManager stores its default options only as this class and converts
 * any other RequestOptions by calling apply on a fresh instance. Every method defers to
 * RequestOptions and only narrows the result; no fields are added.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Declared final, so the casts below cannot meet a further subclass; they hold while the
 * superclass returns this instance or a clone of it.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {
  @Override
  public ImageRequestOptions sizeMultiplier(float factor) {
    // Glide rejects factors outside 0 to 1 with IllegalArgumentException.
    return (ImageRequestOptions)super.sizeMultiplier(factor);
  }

  @Override
  public ImageRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (ImageRequestOptions)super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (ImageRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public ImageRequestOptions priority(Priority priority) {
    return (ImageRequestOptions)super.priority(priority);
  }

  @Override
  public ImageRequestOptions placeholder(Drawable drawable) {
    return (ImageRequestOptions)super.placeholder(drawable);
  }

  @Override
  public ImageRequestOptions placeholder(int resId) {
    return (ImageRequestOptions)super.placeholder(resId);
  }

  @Override
  public ImageRequestOptions error(Drawable drawable) {
    return (ImageRequestOptions)super.error(drawable);
  }

  @Override
  public ImageRequestOptions error(int resId) {
    return (ImageRequestOptions)super.error(resId);
  }

  @Override
  public ImageRequestOptions skipMemoryCache(boolean flag) {
    return (ImageRequestOptions)super.skipMemoryCache(flag);
  }

  @Override
  public ImageRequestOptions override(int width, int height) {
    return (ImageRequestOptions)super.override(width, height);
  }

  @Override
  public ImageRequestOptions signature(Key strategy) {
    return (ImageRequestOptions)super.signature(strategy);
  }

  @Override
  public ImageRequestOptions clone() {
    // Object.clone keeps the runtime class, so the copy is still an ImageRequestOptions and the
    // cast holds; later changes to the copy leave the original as it was.
    return (ImageRequestOptions)super.clone();
  }

  @Override
  public <Y> ImageRequestOptions set(Option<Y> option, Y y) {
    // The type parameter links the value to the option, so a wrong value type fails at compile
    // time.
    return (ImageRequestOptions)super.set(option, y);
  }

  @Override
  public ImageRequestOptions decode(Class<?> resourceClass) {
    return (ImageRequestOptions)super.decode(resourceClass);
  }

  @Override
  public ImageRequestOptions downsample(DownsampleStrategy format) {
    return (ImageRequestOptions)super.downsample(format);
  }

  @Override
  public ImageRequestOptions centerCrop() {
    return (ImageRequestOptions)super.centerCrop();
  }

  @Override
  public ImageRequestOptions fitCenter() {
    return (ImageRequestOptions)super.fitCenter();
  }

  @Override
  public ImageRequestOptions centerInside() {
    return (ImageRequestOptions)super.centerInside();
  }

  @Override
  public ImageRequestOptions circleCrop() {
    return (ImageRequestOptions)super.circleCrop();
  }

  @Override
  public ImageRequestOptions transform(Transformation<Bitmap> transformation) {
    return (ImageRequestOptions)super.transform(transformation);
  }

  @Override
  public ImageRequestOptions dontAnimate() {
    return (ImageRequestOptions)super.dontAnimate();
  }

  /**
   * ImageRequestManager calls this on a fresh instance to carry over options given as another RequestOptions
   * type.
   */
  @Override
  public ImageRequestOptions apply(BaseRequestOptions<?> other) {
    return (ImageRequestOptions)super.apply(other);
  }

  @Override
  public ImageRequestOptions lock() {
    // After lock, Glide rejects further changes to this instance with IllegalStateException, which
    // keeps shared defaults from being edited in place.
    return (ImageRequestOptions)super.lock();
  }

  @Override
  public ImageRequestOptions autoClone() {
    // Locks the options but lets later setters work on a fresh clone instead of throwing, so
    // callers get a modified copy and this instance stays unchanged.
    return (ImageRequestOptions)super.autoClone();
  }
}
