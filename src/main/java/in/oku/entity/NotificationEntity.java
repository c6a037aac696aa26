/*
 * Mutable bean whose @SerializedName keys let Gson map JSON onto its fields by those keys rather
 * than by field names. Equality and hashing use id alone. List and set operations therefore treat
 * two notifications with the same id as one entry, whatever their other fields hold.
 */
package in.oku.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A notification of the broker app. It is stored in the notification table, built from FCM data
 * and read by Gson from /getnotifications, which uses the FCM payload keys.
 */
public class NotificationEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("notify_type")
    private String notifyType;
    /**
     * An int, so Gson expects a JSON number under notify_type_id.
     */
    @SerializedName("notify_type_id")
    private int notifyTypeId;
    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("message")
    private String message;
    @SerializedName("img")
    private String imagePath;
    @SerializedName("dl")
    private String deeplink;
    @SerializedName("bimg")
    private String bimgUrl;
    /**
     * A long, so Gson reads a numeric timestamp value.
     */
    @SerializedName("timestamp")
    private long timestamp;
    /**
     * An int flag rather than a boolean, so Gson expects a JSON number under is_read.
     */
    @SerializedName("is_read")
    private int isRead;

    /**
     * Gson can build instances through this no-arg constructor. Fields absent from the JSON keep
     * their defaults: null for strings and 0 for numbers.
     */
    public NotificationEntity() {
    }

    /**
     * Builds an id-only instance. Since equals compares only id, it can locate or remove the
     * listed notification with that id.
     */
    public NotificationEntity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public int getNotifyTypeId() {
        return notifyTypeId;
    }

    public void setNotifyTypeId(int notifyTypeId) {
        this.notifyTypeId = notifyTypeId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getBimgUrl() {
        return bimgUrl;
    }

    public void setBimgUrl(String bimgUrl) {
        this.bimgUrl = bimgUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Notifications are equal when their ids are, so a fetched entry already in the list is
     * skipped.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationEntity)) return false;
        String otherId = ((NotificationEntity) o).id;
        // A null id equals only another null id, and hashCode gives 0 for it, which keeps equals
        // and hashCode consistent.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
