/*
 * Carries a content id, a type and a description kept as a raw JSON string, and can cross Android
 * component boundaries as a Parcelable.
 */
package in.oku.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DealCelebEntity implements Parcelable {

    private String contentId;
    private String type;
    private String descJson;

    public DealCelebEntity() {

    }

    /**
     * Reads contentId, type and descJson in the order writeToParcel writes them; a reorder on one
     * side must be mirrored on the other.
     */
    protected DealCelebEntity(Parcel in) {
        contentId = in.readString();
        type = in.readString();
        descJson = in.readString();
    }

    /**
     * Lets Android rebuild instances and typed arrays of this class from a Parcel.
     */
    public static final Creator<DealCelebEntity> CREATOR = new Creator<DealCelebEntity>() {
        @Override
        public DealCelebEntity createFromParcel(Parcel in) {
            return new DealCelebEntity(in);
        }

        @Override
        public DealCelebEntity[] newArray(int size) {
            return new DealCelebEntity[size];
        }
    };

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returned exactly as stored; any parsing of the JSON text is up to the caller.
     */
    public String getDescJson() {
        return descJson;
    }

    public void setDescJson(String descJson) {
        this.descJson = descJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(contentId);
        parcel.writeString(type);
        parcel.writeString(descJson);
    }
}
