/*
 * Typed request builder over Glide's RequestBuilder. Each option method calls the superclass
 * version and narrows the result back to ImageRequestBuilder, so chained calls keep this type and
 * its TranscodeType. ImageRequestManager creates these builders through its as(Class) override.
 * Options set here are stored in the superclass, which runs the request, and the class keeps no
 * state of its own.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Each cast below holds only while the superclass returns this builder or a clone of it;
 * Object.clone keeps the runtime class, so a cloned builder is still an ImageRequestBuilder.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Package-private constructor. Builders are made through ImageRequestManager.as(Class).
   */
  ImageRequestBuilder(Glide imageLoader, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
    // RequestBuilder does all the wiring to the loader, the owning manager and the target class;
    // this subclass adds no fields to set up.
    super(imageLoader, requestManager, transcodeClass, context);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> sizeMultiplier(float factor) {
    // Glide accepts factors from 0 to 1 and throws IllegalArgumentException outside that range;
    // 0.5, for example, loads the image at half the target size.
    return (ImageRequestBuilder)super.sizeMultiplier(factor);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (ImageRequestBuilder)super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (ImageRequestBuilder)super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
    return (ImageRequestBuilder)super.priority(priority);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
    return (ImageRequestBuilder)super.placeholder(drawable);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> placeholder(int resId) {
    return (ImageRequestBuilder)super.placeholder(resId);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> error(Drawable drawable) {
    return (ImageRequestBuilder)super.error(drawable);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> error(int resId) {
    return (ImageRequestBuilder)super.error(resId);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
    return (ImageRequestBuilder)super.skipMemoryCache(flag);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> override(int width, int height) {
    // Width and height are in pixels and replace the size the target would otherwise report.
    return (ImageRequestBuilder)super.override(width, height);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> signature(Key strategy) {
    return (ImageRequestBuilder)super.signature(strategy);
  }

  @Override
  public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y y) {
    // The type parameter Y ties the value to the option, so a mismatched value type fails to
    // compile rather than at load time.
    return (ImageRequestBuilder)super.set(option, y);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
    return (ImageRequestBuilder)super.decode(resourceClass);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy format) {
    return (ImageRequestBuilder)super.downsample(format);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> centerCrop() {
    return (ImageRequestBuilder)super.centerCrop();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> fitCenter() {
    return (ImageRequestBuilder)super.fitCenter();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> centerInside() {
    return (ImageRequestBuilder)super.centerInside();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> circleCrop() {
    return (ImageRequestBuilder)super.circleCrop();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
    return (ImageRequestBuilder)super.transform(transformation);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> dontAnimate() {
    return (ImageRequestBuilder)super.dontAnimate();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> other) {
    return (ImageRequestBuilder)super.apply(other);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> targetListener) {
    // Glide's listener replaces any listeners set earlier on this builder rather than adding to
    // them.
    return (ImageRequestBuilder)super.listener(targetListener);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
    // Requests a second, smaller load of the same model at the given fraction of the target size,
    // shown until the full image arrives.
    return (ImageRequestBuilder)super.thumbnail(sizeMultiplier);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> load(Object model) {
    return (ImageRequestBuilder)super.load(model);
  }

  /**
   * Kept beside load(Object) so a String model resolves to this overload and still returns the
   * subclass type.
   */
  @Override
  public ImageRequestBuilder<TranscodeType> load(String model) {
    return (ImageRequestBuilder)super.load(model);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> clone() {
    // Gives a separate builder, so one base request can be branched into several without later
    // option changes reaching this one.
    return (ImageRequestBuilder)super.clone();
  }
}
