/*
 * Represents one inventory item in an up-time list: id, price, address, cover picture, a planned
 * total and its site visits, filled by Gson and carried as a Parcelable. The scalar fields go
 * through the Parcel in declaration order. The visits list travels as a typed list built by
 * SiteVisitEntity.CREATOR, with no class loader involved. There is no public constructor, so
 * outside Gson an instance can only come from a Parcel through CREATOR.
 */
package in.oku.fastfox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UpTimeListEntity implements Parcelable {
    @SerializedName("inventory_id")
    private int inventoryId;
    private String price;
    private String address;
    @SerializedName("cover_pic")
    private String coverPic;
    /**
     * The planned total is read straight from total_planned. Nothing here derives it from, or
     * checks it against, the size of visits.
     */
    @SerializedName("total_planned")
    private int totalPlanned;

    /**
     * This field has no annotation, so the JSON key is visits under the default naming policy.
     */
    private ArrayList<SiteVisitEntity> visits;

    protected UpTimeListEntity(Parcel in) {
        inventoryId = in.readInt();
        price = in.readString();
        address = in.readString();
        coverPic = in.readString();
        totalPlanned = in.readInt();
        // createTypedArrayList builds every element with SiteVisitEntity.CREATOR. A null list
        // written by writeTypedList is read back as null.
        visits = in.createTypedArrayList(SiteVisitEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(inventoryId);
        dest.writeString(price);
        dest.writeString(address);
        dest.writeString(coverPic);
        dest.writeInt(totalPlanned);
        // writeTypedList writes a count and then each element's own data with no class name.
        // Reading it back therefore depends on the matching typed read in the constructor.
        dest.writeTypedList(visits);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpTimeListEntity> CREATOR = new Creator<UpTimeListEntity>() {
        @Override
        public UpTimeListEntity createFromParcel(Parcel in) {
            return new UpTimeListEntity(in);
        }

        @Override
        public UpTimeListEntity[] newArray(int size) {
            return new UpTimeListEntity[size];
        }
    };

    public int getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(int inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public int getTotalPlanned() {
        return totalPlanned;
    }

    public void setTotalPlanned(int totalPlanned) {
        this.totalPlanned = totalPlanned;
    }

    /**
     * getIssues and setIssues read and replace the visits list, and they are the only accessors
     * for that field.
     */
    public ArrayList<SiteVisitEntity> getIssues() {
        return visits;
    }

    public void setIssues(ArrayList<SiteVisitEntity> visits) {
        this.visits = visits;
    }
}
