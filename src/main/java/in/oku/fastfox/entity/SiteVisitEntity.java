package in.oku.fastfox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One site visit of a FastFox inventory or customer. Gson fills it from the "visits" arrays of the
 * inventory detail, customer list and uptime replies, and it travels in Parcels inside those
 * entities. rating is a numeric string (empty when not rated).
 */
public class SiteVisitEntity implements Parcelable {
    @SerializedName("inventory_id")
    private int inventoryId;
    @SerializedName("address")
    private String address;
    @SerializedName("phone")
    private String phone;
    @SerializedName("cust_name")
    private String customerName;
    @SerializedName("time")
    private String time;
    @SerializedName("reason")
    private String reason;
    @SerializedName("rating")
    private String rating;
    @SerializedName("audio_url")
    private String audioUrl;

    /**
     * Audio player state of this row, as ThumbPlayerView uses it (0 loading, 1 playing with
     * progress, 2 play icon, other idle), and the playback progress. View state only: not read from
     * JSON. It starts at 2, the player's own initial state.
     */
    public transient int state = 2;
    public transient int progress;

    /**
     * Gson uses this constructor, so state starts at 2 for parsed visits too.
     */
    public SiteVisitEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SiteVisitEntity(Parcel in) {
        inventoryId = in.readInt();
        address = in.readString();
        phone = in.readString();
        customerName = in.readString();
        time = in.readString();
        reason = in.readString();
        rating = in.readString();
        audioUrl = in.readString();
        state = in.readInt();
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(inventoryId);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(customerName);
        dest.writeString(time);
        dest.writeString(reason);
        dest.writeString(rating);
        dest.writeString(audioUrl);
        dest.writeInt(state);
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SiteVisitEntity> CREATOR = new Creator<SiteVisitEntity>() {
        @Override
        public SiteVisitEntity createFromParcel(Parcel in) {
            return new SiteVisitEntity(in);
        }

        @Override
        public SiteVisitEntity[] newArray(int size) {
            return new SiteVisitEntity[size];
        }
    };

    public int getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(int inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
