package unnamed;

import in.oku.entity.ImageEntity;

import java.util.ArrayList;

/**
 * The image grid screen as seen by PropertyImagePresenter (NewPropImageGridActivity): shows the
 * loaded images, or the error / offline view when they could not be fetched.
 */
public interface PropertyImageView {

    void showImageGrid(ArrayList<ImageEntity> images);

    void setupErrorView();

    void setupOfflineView();
}
