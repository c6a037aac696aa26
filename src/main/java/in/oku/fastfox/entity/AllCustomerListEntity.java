/*
 * Holds one customer entry (name, picture URL, lead id and a list of site visits) that Gson fills
 * from JSON and that Android passes between components as a Parcelable. Gson sets the three
 * annotated fields from their JSON keys. writeToParcel flattens the same four fields, and CREATOR
 * rebuilds an object from that data through the Parcel constructor.
 */
package in.oku.fastfox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllCustomerListEntity implements Parcelable {
    @SerializedName("cust_name")
    private String customerName;
    @SerializedName("cust_pic_url")
    private String picUrl;
    @SerializedName("lead_id")
    private String leadId;

    private ArrayList<SiteVisitEntity> visits;

    /**
     * Reads must stay in the order writeToParcel writes: name, picture URL, lead id, visits.
     */
    protected AllCustomerListEntity(Parcel in) {
        customerName = in.readString();
        picUrl = in.readString();
        leadId = in.readString();
        // readArrayList needs SiteVisitEntity's class loader to resolve each element's Creator. A
        // list written as null comes back as null rather than as an empty list.
        visits = in.readArrayList(SiteVisitEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerName);
        dest.writeString(picUrl);
        dest.writeString(leadId);
        // writeList tags every element with its type, which is why the reading side must supply a
        // class loader.
        dest.writeList(visits);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }


    public ArrayList<SiteVisitEntity> getVisits() {
        return visits;
    }

    public void setVisits(ArrayList<SiteVisitEntity> visits) {
        this.visits = visits;
    }


    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLeadId() {
        return leadId;
    }

    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }


    /**
     * Android looks up this static CREATOR by name to rebuild objects, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<AllCustomerListEntity> CREATOR = new Creator<AllCustomerListEntity>() {
        @Override
        public AllCustomerListEntity createFromParcel(Parcel in) {
            return new AllCustomerListEntity(in);
        }

        @Override
        public AllCustomerListEntity[] newArray(int size) {
            return new AllCustomerListEntity[size];
        }
    };
}
