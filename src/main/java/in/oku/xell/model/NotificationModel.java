/*
 * Carries one notification in boxed fields, so any field can be null when its JSON key or
 * constructor argument is absent. Six fields (id, body, imgUrl, bimgUrl, deepLink, typeId) have
 * setters; the other five are fixed once the object is built. equals, hashCode and toString each
 * walk the same eleven fields in declaration order, so a new field must be added to all three.
 */
package in.oku.xell.model;

import com.google.gson.annotations.SerializedName;

/**
 * A Xell notification: an item of "notificationList" (GET /v1/user/notification), or one built
 * from an FCM data message. Parsed with Gson; the alternate keys are the FCM data keys. Callers
 * pass the constructor nulls except title and typeId (509 for a push). Equality and hash code
 * cover all fields, as for a data class.
 */
public class NotificationModel {
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    /**
     * Gson reads either key but always writes the value name, so a model parsed from FCM data is
     * serialized back out with "body", not "message".
     */
    @SerializedName(value = "body", alternate = {"message"})
    private String body;
    @SerializedName(value = "imgUrl", alternate = {"img"})
    private String imgUrl;
    @SerializedName(value = "bimgUrl", alternate = {"bimg"})
    private String bimgUrl;
    @SerializedName(value = "deepLink", alternate = {"dl"})
    private String deepLink;
    @SerializedName("displayTimestamp")
    private String displayTimestamp;
    /**
     * This is boxed, like isRead, so a missing key stays null. Unboxing it into a long or boolean
     * then throws a NullPointerException.
     */
    @SerializedName("timestamp")
    private Long timestamp;
    @SerializedName("isRead")
    private Boolean isRead;
    @SerializedName(value = "typeId", alternate = {"notify_type_id"})
    private Integer typeId;
    @SerializedName("type")
    private String type;

    /**
     * With no no-argument constructor, Gson creates parsed instances without running this one, so
     * keys missing from the JSON simply leave their fields null.
     */
    public NotificationModel(Integer id, String title, String body, String imgUrl, String bimgUrl,
                             String deepLink, String displayTimestamp, Long timestamp, Boolean isRead,
                             Integer typeId, String type) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.imgUrl = imgUrl;
        this.bimgUrl = bimgUrl;
        this.deepLink = deepLink;
        this.displayTimestamp = displayTimestamp;
        this.timestamp = timestamp;
        this.isRead = isRead;
        this.typeId = typeId;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBimgUrl() {
        return bimgUrl;
    }

    public void setBimgUrl(String bimgUrl) {
        this.bimgUrl = bimgUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDisplayTimestamp() {
        return displayTimestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationModel)) return false;
        NotificationModel that = (NotificationModel) o;
        // The && chain stops at the first field that differs. A null field matches only another
        // null field.
        return eq(id, that.id) && eq(title, that.title) && eq(body, that.body)
                && eq(imgUrl, that.imgUrl) && eq(bimgUrl, that.bimgUrl) && eq(deepLink, that.deepLink)
                && eq(displayTimestamp, that.displayTimestamp) && eq(timestamp, that.timestamp)
                && eq(isRead, that.isRead) && eq(typeId, that.typeId) && eq(type, that.type);
    }

    /**
     * This is null-safe equality, giving the same result as java.util.Objects.equals.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Example: with every field null, each step multiplies by 31 and adds 0, so the hash stays
        // 0. With only id = 1, the first step gives 1, and the ten later steps multiply it to
        // 31^10, which exceeds int range and wraps as Java int arithmetic does.
        Object[] fields = {id, title, body, imgUrl, bimgUrl, deepLink, displayTimestamp, timestamp, isRead, typeId, type};
        int result = 0;
        for (Object field : fields) {
            result = 31 * result + (field != null ? field.hashCode() : 0);
        }
        return result;
    }

    @Override
    public String toString() {
        // String concatenation prints each null field as the text null.
        return "NotificationModel(id=" + id + ", title=" + title + ", body=" + body + ", imgUrl=" + imgUrl
                + ", bimgUrl=" + bimgUrl + ", deepLink=" + deepLink + ", displayTimestamp=" + displayTimestamp
                + ", timestamp=" + timestamp + ", isRead=" + isRead + ", typeId=" + typeId + ", type=" + type + ")";
    }
}
