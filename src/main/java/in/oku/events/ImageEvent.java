/*
 * Event carrying an action type with one of two payloads: a property id with an image count, or an
 * ImageEntity with a Bundle. It has no setters, so whatever the chosen constructor sets is fixed
 * for the event's life.
 */
package in.oku.events;

import android.os.Bundle;

import in.oku.entity.ImageEntity;

public class ImageEvent {

    /**
     * Plain string action names; compare them with getActionType() using equals, not ==.
     */
    public static final String IMAGE_DOWNLOAD = "ImageDownloaded";
    public static final String UPDATE_ENTITY = "UpdateEntity";
    public static final String DELETE_IMAGE = "DeleteImage";
    public static final String UPDATE_IMAGE_COUNT_FOR_OTHERS = "updateImageCountForOthers";
    private String propId;
    private int imageCount;
    private String acionType;
    private ImageEntity entity;
    private Bundle bundle;

    /**
     * Leaves entity and bundle null.
     */
    public ImageEvent(String propId,int imgcount, String acionType) {
        this.propId = propId;
        this.imageCount = imgcount;
        this.acionType = acionType;
    }

    /**
     * Leaves propId null and imageCount 0.
     */
    public ImageEvent(ImageEntity entity, String acionType, Bundle bundle){
        this.entity = entity;
        this.acionType = acionType;
        this.bundle = bundle;
    }


    public int getImageCount() {
        return imageCount;
    }

    public String getPropId() {
        return propId;
    }

    public String getActionType() {
        return acionType;
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
