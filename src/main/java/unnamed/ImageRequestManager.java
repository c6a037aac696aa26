/*
 * Glide RequestManager that hands out ImageRequestBuilder instances and keeps its default options
 * as ImageRequestOptions. The asBitmap, asGif, asDrawable and load overrides call the superclass
 * and only narrow the returned type, relying on it to build through the overridden as(Class).
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
  /**
   * Passes its four collaborators unchanged to RequestManager and adds no state of its own.
   */
  public ImageRequestManager(Glide imageLoader, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    super(imageLoader, lifecycle, treeNode, context);
  }

  @Override
  public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
    // The builder casts in asBitmap, asGif, asDrawable and the model overloads hold only if the superclass creates
    // builders through this method.
    return new ImageRequestBuilder<>(this.glide, this, resourceClass, this.context);
  }

  @Override
  public synchronized ImageRequestManager applyDefaultRequestOptions(RequestOptions options) {
    // Kept synchronized like the superclass method; the cast assumes the superclass returns this
    // manager so calls can chain.
    return (ImageRequestManager)super.applyDefaultRequestOptions(options);
  }

  @Override
  public ImageRequestManager addDefaultRequestListener(RequestListener<Object> listener) {
    // The cast assumes the superclass returns this manager so calls can chain.
    return (ImageRequestManager)super.addDefaultRequestListener(listener);
  }

  @Override
  public ImageRequestBuilder<Bitmap> asBitmap() {
    return (ImageRequestBuilder)super.asBitmap();
  }

  @Override
  public ImageRequestBuilder<GifDrawable> asGif() {
    return (ImageRequestBuilder)super.asGif();
  }

  @Override
  public ImageRequestBuilder<Drawable> asDrawable() {
    return (ImageRequestBuilder)super.asDrawable();
  }

  @Override
  public ImageRequestBuilder<Drawable> load(String string) {
    // As in Glide, a plain load defaults to a Drawable result, hence the
    // ImageRequestBuilder<Drawable> return type.
    return (ImageRequestBuilder)super.load(string);
  }

  @Override
  public ImageRequestBuilder<Drawable> load(Object model) {
    return (ImageRequestBuilder)super.load(model);
  }

  @Override
  protected void setRequestOptions(RequestOptions toSet) {
    // Stored options are always ImageRequestOptions. Any other RequestOptions is copied into a fresh
    // ImageRequestOptions first.
    if (toSet instanceof ImageRequestOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions((new ImageRequestOptions()).apply(toSet));
    }

  }

}
