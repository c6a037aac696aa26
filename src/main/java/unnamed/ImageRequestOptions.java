package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Each override only narrows the return type, so chained calls keep ImageRequestOptions without
 * casts. Each cast holds only if the superclass returns an ImageRequestOptions instance; otherwise
 * it throws ClassCastException.
 */
public final class ImageRequestOptions extends kt implements Cloneable {
  @Override
  public ImageRequestOptions b(float factor) {
    return (ImageRequestOptions)super.b(factor);
  }

  @Override
  public ImageRequestOptions a(boolean flag) {
    return (ImageRequestOptions)super.a(flag);
  }

  @Override
  public ImageRequestOptions a(eo diskCacheStrategy) {
    return (ImageRequestOptions)super.a(diskCacheStrategy);
  }

  @Override
  public ImageRequestOptions a(ci priority) {
    return (ImageRequestOptions)super.a(priority);
  }

  @Override
  public ImageRequestOptions a(Drawable drawable) {
    return (ImageRequestOptions)super.a(drawable);
  }

  @Override
  public ImageRequestOptions a(int resId) {
    return (ImageRequestOptions)super.a(resId);
  }

  @Override
  public ImageRequestOptions b(Drawable drawable) {
    return (ImageRequestOptions)super.b(drawable);
  }

  @Override
  public ImageRequestOptions b(int resId) {
    return (ImageRequestOptions)super.b(resId);
  }

  @Override
  public ImageRequestOptions b(boolean flag) {
    return (ImageRequestOptions)super.b(flag);
  }

  @Override
  public ImageRequestOptions b(int width, int height) {
    return (ImageRequestOptions)super.b(width, height);
  }

  @Override
  public ImageRequestOptions a(df strategy) {
    return (ImageRequestOptions)super.a(strategy);
  }

  @Override
  public ImageRequestOptions c() {
    return (ImageRequestOptions)super.c();
  }

  @Override
  public <Y> ImageRequestOptions a(dh<Y> option, Y y) {
    return (ImageRequestOptions)super.a(option, y);
  }

  @Override
  public ImageRequestOptions a(Class<?> resourceClass) {
    return (ImageRequestOptions)super.a(resourceClass);
  }

  @Override
  public ImageRequestOptions a(hv format) {
    return (ImageRequestOptions)super.a(format);
  }

  @Override
  public ImageRequestOptions f() {
    return (ImageRequestOptions)super.f();
  }

  @Override
  public ImageRequestOptions g() {
    return (ImageRequestOptions)super.g();
  }

  @Override
  public ImageRequestOptions h() {
    return (ImageRequestOptions)super.h();
  }

  @Override
  public ImageRequestOptions i() {
    return (ImageRequestOptions)super.i();
  }

  @Override
  public ImageRequestOptions a(dl<Bitmap> transformation) {
    return (ImageRequestOptions)super.a(transformation);
  }

  @Override
  public ImageRequestOptions j() {
    return (ImageRequestOptions)super.j();
  }

  /**
   * ImageRequestManager calls this on a fresh instance to carry over options given as another kt
   * type.
   */
  @Override
  public ImageRequestOptions b(km<?> other) {
    return (ImageRequestOptions)super.b(other);
  }

  @Override
  public ImageRequestOptions k() {
    return (ImageRequestOptions)super.k();
  }

  @Override
  public ImageRequestOptions l() {
    return (ImageRequestOptions)super.l();
  }
}
