/*
 * Holds one upcoming inventory entry (id, price, address, cover picture URL and its site visits),
 * filled by Gson from JSON and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor move the five values in one fixed order, and CREATOR links the two.
 * The visits list goes through writeList and readArrayList, so each element carries a type tag and
 * is rebuilt with SiteVisitEntity's class loader.
 */
package in.oku.fastfox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UpcomingListEntity implements Parcelable {

    @SerializedName("inventory_id")
    private int inventoryId;
    @SerializedName("price")
    private String price;
    @SerializedName("address")
    private String address;
    @SerializedName("cover_pic_url")
    private String coverPicUrl;
    /**
     * This field has no annotation, so Gson maps it from the key visits by default. It stays null
     * when that key is missing.
     */
    private ArrayList<SiteVisitEntity> visits;

    /**
     * Reads id, price, address, cover URL and visits in the order writeToParcel writes them.
     */
    protected UpcomingListEntity(Parcel in) {
        inventoryId = in.readInt();
        price = in.readString();
        address = in.readString();
        coverPicUrl = in.readString();
        // The class loader lets readArrayList find SiteVisitEntity's Creator for every tagged
        // element. A list written as null is read back as null.
        visits = in.readArrayList(SiteVisitEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(inventoryId);
        dest.writeString(price);
        dest.writeString(address);
        dest.writeString(coverPicUrl);
        // writeList handles a null list by writing a marker that readArrayList turns back into
        // null.
        dest.writeList(visits);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpcomingListEntity> CREATOR = new Creator<UpcomingListEntity>() {
        @Override
        public UpcomingListEntity createFromParcel(Parcel in) {
            return new UpcomingListEntity(in);
        }

        @Override
        public UpcomingListEntity[] newArray(int size) {
            return new UpcomingListEntity[size];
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

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    /**
     * getVisitsArray returns the same list object that setVisits stored or Gson filled. Changes
     * made through it affect this entity.
     */
    public ArrayList<SiteVisitEntity> getVisitsArray() {
        return visits;
    }

    public void setVisits(ArrayList<SiteVisitEntity> visits) {
        this.visits = visits;
    }
}
