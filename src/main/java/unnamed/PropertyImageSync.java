/*
 * Decides whether a listing's images need syncing. Any listed inventory item with a server id
 * qualifies. When isMyProperty() is true, it also needs either an image count that differs from
 * getNoOfImage or an image with no url still awaiting download.
 */
package unnamed;

import android.text.TextUtils;

import in.oku.entity.ImageEntity;
import in.oku.entity.PropertyEntity;

public class PropertyImageSync {

    private final PropertyEntity property;

    public PropertyImageSync(PropertyEntity property) {
        this.property = property;
    }

    public boolean needsImageSync() {
        if (property.isMyProperty()) {
            return (isListed() && hasMissingImages()) ||
                    (isListed() && hasPendingImage());
        }
        return isListed();
    }

    private boolean isListed() {
        return !TextUtils.isEmpty(property.getPropId()) && property.getMType().equals("inventory");
    }

    private boolean hasMissingImages() {
        // Compares the expected count with the list size, so both extra and missing entries count.
        return property.getNoOfImage() != property.getImagesEntityList().size();
    }

    private boolean hasPendingImage() {

        int count = 0;
        for (int i = 0; i < property.getImagesEntityList().size(); i++) {
            ImageEntity imgEntity = property.getImagesEntityList().get(i);
            // Stops at the first image with an empty url and DOWNLOAD_IMAGE_FROM_SERVER.
            if (TextUtils.isEmpty(imgEntity.getUrl()) && imgEntity.getStatus() == ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER) {
                ++count;
                break;
            }
        }

        return count > 0;
    }
}
