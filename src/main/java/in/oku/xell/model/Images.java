package in.oku.xell.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a project configuration, with its price and size labels. Gson fills it from the
 * project detail JSON. Configuration writes it into a Parcel inline, without a null marker.
 */
public class Images implements Parcelable {
    @SerializedName("image")
    private String image;
    @SerializedName("price")
    private String price;
    @SerializedName("size")
    private String size;

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Images(Parcel in) {
        image = in.readString();
        price = in.readString();
        size = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(price);
        dest.writeString(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Images> CREATOR = new Creator<Images>() {
        @Override
        public Images createFromParcel(Parcel in) {
            return new Images(in);
        }

        @Override
        public Images[] newArray(int size) {
            return new Images[size];
        }
    };

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getSize() {
        return size;
    }
}
