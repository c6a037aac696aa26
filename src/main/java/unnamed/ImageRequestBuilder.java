package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Overrides the chaining methods only to narrow the return type while keeping TranscodeType. The
 * raw casts are unchecked, and they hold only when the superclass returns this builder type.
 */
public class ImageRequestBuilder<TranscodeType> extends ck<TranscodeType> implements Cloneable {
  /**
   * Package-private constructor. Builders are made through ImageRequestManager.a(Class).
   */
  ImageRequestBuilder(ce imageLoader, cl requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(imageLoader, requestManager, transcodeClass, context);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> b(float factor) {
    return (ImageRequestBuilder)super.b(factor);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(boolean flag) {
    return (ImageRequestBuilder)super.a(flag);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(eo diskCacheStrategy) {
    return (ImageRequestBuilder)super.a(diskCacheStrategy);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(ci priority) {
    return (ImageRequestBuilder)super.a(priority);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(Drawable drawable) {
    return (ImageRequestBuilder)super.a(drawable);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(int resId) {
    return (ImageRequestBuilder)super.a(resId);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> b(Drawable drawable) {
    return (ImageRequestBuilder)super.b(drawable);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> b(int resId) {
    return (ImageRequestBuilder)super.b(resId);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> b(boolean flag) {
    return (ImageRequestBuilder)super.b(flag);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> b(int width, int height) {
    return (ImageRequestBuilder)super.b(width, height);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(df strategy) {
    return (ImageRequestBuilder)super.a(strategy);
  }

  @Override
  public <Y> ImageRequestBuilder<TranscodeType> a(dh<Y> option, Y y) {
    return (ImageRequestBuilder)super.a(option, y);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(Class<?> resourceClass) {
    return (ImageRequestBuilder)super.a(resourceClass);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(hv format) {
    return (ImageRequestBuilder)super.a(format);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> f() {
    return (ImageRequestBuilder)super.f();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> g() {
    return (ImageRequestBuilder)super.g();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> h() {
    return (ImageRequestBuilder)super.h();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> i() {
    return (ImageRequestBuilder)super.i();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(dl<Bitmap> transformation) {
    return (ImageRequestBuilder)super.a(transformation);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> j() {
    return (ImageRequestBuilder)super.j();
  }

  /**
   * Merges other options and returns the narrowed type, like the rest.
   */
  @Override
  public ImageRequestBuilder<TranscodeType> a(km<?> other) {
    return (ImageRequestBuilder)super.a(other);
  }

  /**
   * The listener must match TranscodeType. The cast again relies on the superclass returning this
   * type.
   */
  @Override
  public ImageRequestBuilder<TranscodeType> a(ks<TranscodeType> targetListener) {
    return (ImageRequestBuilder)super.a(targetListener);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(float sizeMultiplier) {
    return (ImageRequestBuilder)super.a(sizeMultiplier);
  }

  /**
   * Both model overloads only narrow the return type. Which overload is picked follows the static
   * argument type.
   */
  @Override
  public ImageRequestBuilder<TranscodeType> a(Object model) {
    return (ImageRequestBuilder)super.a(model);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(String model) {
    return (ImageRequestBuilder)super.a(model);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a() {
    return (ImageRequestBuilder)super.a();
  }
}
