/*
 * Event carrying an action type plus a payload that depends on the constructor used: a property id
 * with an image count, a PropertyEntity, or nothing else. Fields a constructor does not set stay
 * null or zero. A Bundle can be attached and the image count changed later through setters.
 */
package in.oku.events;

import android.os.Bundle;

import in.oku.entity.PropertyEntity;

public class DashboardEvent {

    public static final String UPDATE_IMAGE_COUNT = "updateImageCount";
    private int imageCount;
    private Bundle data;
    private String propId;
    private PropertyEntity propertyEntity;
    private String acionType;

    /**
     * Sets propId, imageCount and the action; propertyEntity and data stay null.
     */
    public DashboardEvent(String propId,int imgcount, String acionType) {
        this.propId = propId;
        this.imageCount = imgcount;
        this.acionType = acionType;
    }

    public DashboardEvent(PropertyEntity propertyEntity, String acionType){
        this.propertyEntity = propertyEntity;
        this.acionType = acionType;
    }

    /**
     * Only the action is set, so getPropId, getPropertyEntity and getData return null and
     * getImageCount returns 0 until a setter is called.
     */
    public DashboardEvent(String acionType){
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
