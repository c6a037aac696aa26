/*
 * Describes one image of a listing: its URL plus two lines of caption text, read by Gson from url,
 * line_1 and line_2 and movable between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel copy the three strings in one shared order. CREATOR connects the Parcel data
 * back to that constructor.
 */
package in.oku.fastfox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InventoryDetailImageEntity implements Parcelable {
    @SerializedName("line_1")
    private String displayLine1;
    @SerializedName("line_2")
    private String displayLine2;
    @SerializedName("url")
    private String imageUrl;

    /**
     * The no-arg constructor leaves every field null, so Gson or a caller can create an instance
     * and then fill it.
     */
    public InventoryDetailImageEntity() {
    }

    /**
     * The order here is URL first, then the two display lines, which is not the declaration order.
     * The reads must keep this order so that they line up with writeToParcel.
     */
    protected InventoryDetailImageEntity(Parcel in) {
        imageUrl = in.readString();
        displayLine1 = in.readString();
        displayLine2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(displayLine1);
        dest.writeString(displayLine2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name when it unparcels an image or an array of images.
     */
    public static final Creator<InventoryDetailImageEntity> CREATOR = new Creator<InventoryDetailImageEntity>() {
        @Override
        public InventoryDetailImageEntity createFromParcel(Parcel in) {
            return new InventoryDetailImageEntity(in);
        }

        @Override
        public InventoryDetailImageEntity[] newArray(int size) {
            return new InventoryDetailImageEntity[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDisplayLine1() {
        return displayLine1;
    }

    public void setDisplayLine1(String displayLine1) {
        this.displayLine1 = displayLine1;
    }

    public String getDisplayLine2() {
        return displayLine2;
    }

    public void setDisplayLine2(String displayLine2) {
        this.displayLine2 = displayLine2;
    }
}
