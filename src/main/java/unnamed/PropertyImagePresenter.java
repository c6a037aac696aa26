/*
 * Decides whether a property's images are shown from the given list or fetched first, and routes
 * the result to a weakly held view: the grid on success, an error view on failure, and an offline
 * view plus a toast when there is no network.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import in.oku.entity.ImageEntity;
import in.oku.entity.PropertyEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PropertyImagePresenter {

    private WeakReference<PropertyImageView> viewRef;
    private Context context;
    private ArrayList<ImageEntity> images;

    public PropertyImagePresenter(Context context, PropertyImageView view) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);

    }

    public void loadImages(final String propId,
                           PropertyEntity property, long id, boolean isMyPropery,
                           final ArrayList<ImageEntity> images) {
        this.images = images;

        // A fetch happens when the list is null or empty, or when a sync is needed; a null
        // property skips the sync check.
        if (images == null || images.isEmpty() || (property != null
                && new PropertyImageSync(property).needsImageSync())) {

            ImageUrlFetcher imageFetcher = new ImageUrlFetcher(images, context,
                    new ImageFetchListener() {
                        @Override
                        public void onSuccess() {
                            // The view is looked up again at callback time and skipped if it is
                            // gone, because the reply can arrive after the view has been released.
                            PropertyImageView view = getView();
                            if (view != null) {
                                view.showImageGrid(images);
                            }
                        }

                        @Override
                        public void onFailure() {
                            PropertyImageView view = getView();
                            if (view != null) {
                                view.setupErrorView();
                            }
                        }
                    });
            imageFetcher.setMyProperty(isMyPropery);
            imageFetcher.setPropId(propId);
            imageFetcher.setPropertyId(id);

            // The network is checked only after the fetcher is built; when offline, no request is
            // sent.
            if (AppUtils.isNetworkAvailable(context)) {
                imageFetcher.fetchImages();
            } else {
                // This branch and the one below use getView() without a null check, so the view
                // must still be alive when loadImages is called.
                getView().setupOfflineView();
                Toast.makeText(context, context.getString(R.string.offline),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // A non-empty list that needs no sync is shown without any request.
            getView().showImageGrid(images);
        }
    }

    protected PropertyImageView getView() {
        if (viewRef == null) {
            return null;
        }
        return viewRef.get();
    }
}
