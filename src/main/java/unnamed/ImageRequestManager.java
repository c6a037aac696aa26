package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Overrides the factories so callers receive ImageRequestBuilder and ImageRequestOptions types.
 */
public class ImageRequestManager extends cl {
  public ImageRequestManager(ce imageLoader, jr lifecycle, jw treeNode, Context context) {
    super(imageLoader, lifecycle, treeNode, context);
  }

  @Override
  public <ResourceType> ImageRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
    // The builder casts in f, g, h and the model overloads hold only if the superclass creates
    // builders through this method.
    return new ImageRequestBuilder<>(this.a, this, resourceClass, this.b);
  }

  @Override
  public synchronized ImageRequestManager b(kt options) {
    return (ImageRequestManager)super.b(options);
  }

  @Override
  public ImageRequestManager a(ks<Object> listener) {
    return (ImageRequestManager)super.a(listener);
  }

  @Override
  public ImageRequestBuilder<Bitmap> f() {
    return (ImageRequestBuilder)super.f();
  }

  @Override
  public ImageRequestBuilder<iv> g() {
    return (ImageRequestBuilder)super.g();
  }

  @Override
  public ImageRequestBuilder<Drawable> h() {
    return (ImageRequestBuilder)super.h();
  }

  @Override
  public ImageRequestBuilder<Drawable> a(String string) {
    return (ImageRequestBuilder)super.a(string);
  }

  @Override
  public ImageRequestBuilder<Drawable> a(Object model) {
    return (ImageRequestBuilder)super.a(model);
  }

  @Override
  protected void a(kt toSet) {
    // Stored options are always ImageRequestOptions. Any other kt is copied into a fresh
    // ImageRequestOptions first.
    if (toSet instanceof ImageRequestOptions) {
      super.a(toSet);
    } else {
      super.a((new ImageRequestOptions()).b(toSet));
    }

  }

}
