/*
 * Event carrying an action type plus a payload chosen by the constructor: a property id with an
 * image count, a PropertyEntity, or a Bundle. Fields a constructor does not set stay null or zero.
 * The Bundle and the image count can also be replaced afterwards through setters.
 */
package in.oku.events;

import android.os.Bundle;

import in.oku.entity.PropertyEntity;

public class PropertyEvent {

    public static final String UPDATE_IMAGE_COUNT = "updateImageCount";
    private String propId;
    private int imageCount;
    private String acionType;
    private PropertyEntity propertyEntity;
    private Bundle data;

    /**
     * Sets propId, imageCount and the action; propertyEntity and data stay null.
     */
    public PropertyEvent(String propId,int imgcount, String acionType) {
        this.propId = propId;
        this.imageCount = imgcount;
        this.acionType = acionType;
    }

    /**
     * Leaves propId and data null and imageCount 0.
     */
    public PropertyEvent(PropertyEntity propertyEntity, String acionType){
        this.propertyEntity = propertyEntity;
        this.acionType = acionType;
    }

    /**
     * The action comes first here, unlike the other two constructors; propId and propertyEntity
     * stay null.
     */
    public PropertyEvent(String acionType, Bundle data){
        this.data = data;
        this.acionType = acionType;
    }

    public String getPropId() {
        return propId;
    }

    public PropertyEntity getPropertyEntity() {
        return propertyEntity;
    }

    public String getActionType() {
        return acionType;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
