/*
 * Summarises one inventory listing: id, price, address, customer name, shifting dates, to-do text,
 * cover picture, phone, furnishing, bhk and a stale flag. Gson fills it through the annotated
 * keys, and the setters can change it afterwards. For Parcel transport, writeToParcel writes the
 * twelve values in declaration order and the private Parcel constructor reads them back in that
 * same order. Only CREATOR can call that constructor. Adding a field means adding it at the same
 * position in both methods.
 */
package in.oku.fastfox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InventoryEntity implements Parcelable {

    /**
     * Gson reads this as an int, so a JSON value that is not numeric fails parsing. A missing key
     * leaves it at 0.
     */
    @SerializedName("inventory_id")
    private int mInventoryId;

    @SerializedName("price")
    private String mPrice;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("cust_name")
    private String mCustomerName;

    /**
     * The shifting and shifted dates are kept as unparsed strings. Either one is null when its key
     * is absent.
     */
    @SerializedName("shifting_on")
    private String mShiftingOn;

    @SerializedName("shifted_on")
    private String mShiftedOn;

    /**
     * The to_do value arrives as one string and is not split into items here.
     */
    @SerializedName("to_do")
    private String mToDoList;

    @SerializedName("cover_pic_url")
    private String mCoverPicUrl;

    @SerializedName("phone")
    private String phone;

    @SerializedName("furnishing")
    private String mFurnishing;

    @SerializedName("bhk")
    private String mBhk;

    /**
     * A missing is_stale key leaves this false.
     */
    @SerializedName("is_stale")
    private boolean mIsStale;

    /**
     * A public no-arg constructor lets Gson, or any caller, build an empty instance. Every String
     * field starts as null, the id as 0 and the stale flag as false.
     */
    public InventoryEntity() {
    }

    /**
     * This constructor is private, so parcel data can only become an InventoryEntity through
     * CREATOR.createFromParcel.
     */
    private InventoryEntity(Parcel in) {
        mInventoryId = in.readInt();
        mPrice = in.readString();
        mAddress = in.readString();
        mCustomerName = in.readString();
        mShiftingOn = in.readString();
        mShiftedOn = in.readString();
        mToDoList = in.readString();
        mCoverPicUrl = in.readString();
        phone = in.readString();
        mFurnishing = in.readString();
        mBhk = in.readString();
        // Any nonzero byte counts as true. writeToParcel writes only 1 or 0.
        mIsStale = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mInventoryId);
        dest.writeString(mPrice);
        dest.writeString(mAddress);
        dest.writeString(mCustomerName);
        dest.writeString(mShiftingOn);
        dest.writeString(mShiftedOn);
        dest.writeString(mToDoList);
        dest.writeString(mCoverPicUrl);
        dest.writeString(phone);
        dest.writeString(mFurnishing);
        dest.writeString(mBhk);
        // The boolean travels as a single byte: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (mIsStale ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InventoryEntity> CREATOR = new Creator<InventoryEntity>() {
        @Override
        public InventoryEntity createFromParcel(Parcel in) {
            return new InventoryEntity(in);
        }

        @Override
        public InventoryEntity[] newArray(int size) {
            return new InventoryEntity[size];
        }
    };

    public int getInventoryId() {
        return mInventoryId;
    }

    public void setInventoryId(int inventoryId) {
        mInventoryId = inventoryId;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
    }

    public String getShiftingOn() {
        return mShiftingOn;
    }

    public void setShiftingOn(String shiftingOn) {
        mShiftingOn = shiftingOn;
    }

    public String getShiftedOn() {
        return mShiftedOn;
    }

    public void setShiftedOn(String shiftedOn) {
        mShiftedOn = shiftedOn;
    }

    public String getToDoList() {
        return mToDoList;
    }

    public void setToDoList(String toDoList) {
        mToDoList = toDoList;
    }

    public String getCoverPicUrl() {
        return mCoverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        mCoverPicUrl = coverPicUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFurnishing() {
        return mFurnishing;
    }

    public void setFurnishing(String furnishing) {
        mFurnishing = furnishing;
    }

    public String getBhk() {
        return mBhk;
    }

    public void setBhk(String bhk) {
        mBhk = bhk;
    }

    public boolean getIsStale() {
        return mIsStale;
    }

    public void setIsStale(boolean isStale) {
        this.mIsStale = isStale;
    }
}
