/*
 * Mutable bean that can be written into a Parcel and rebuilt from one. writeToParcel writes nine
 * strings then two ints, and the Parcel constructor reads them back in the same order. CREATOR is
 * the static hook Android calls to run that constructor when unparcelling. Outside parcelling, it
 * is built with the no-arg constructor and filled through setters.
 */
package in.oku.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A FastFox secondary lead from /secondary/broex/lead/list and /detail. details keeps the raw
 * requirement JSON. isAudioPlaying and isInterestShown are 0/1 view flags. It travels in a Bundle
 * as a Parcelable.
 */
public class SecondaryLeadEntity implements Parcelable {
    private String id;
    private String ptype;
    private String dtype;
    private String city;
    private String soundUrl;
    private String custType;
    private String title;
    private String logoUrl;
    /**
     * The requirement JSON is kept unparsed as one string, so it parcels as a single string value.
     */
    private String details;
    private int isAudioPlaying;
    private int isInterestShown;

    /**
     * Strings start null and both flags start at 0.
     */
    public SecondaryLeadEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SecondaryLeadEntity(Parcel in) {
        // A Parcel carries no field names, so only position matters. Swapping two reads would
        // silently put each value in the other field, and a new field must go at the same place in
        // both methods.
        id = in.readString();
        ptype = in.readString();
        dtype = in.readString();
        city = in.readString();
        soundUrl = in.readString();
        custType = in.readString();
        title = in.readString();
        logoUrl = in.readString();
        details = in.readString();
        // The flags are read as ints, matching writeInt. A different read would take the wrong
        // bytes.
        isAudioPlaying = in.readInt();
        isInterestShown = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns it as null, so unset fields survive the
        // round trip.
        dest.writeString(id);
        dest.writeString(ptype);
        dest.writeString(dtype);
        dest.writeString(city);
        dest.writeString(soundUrl);
        dest.writeString(custType);
        dest.writeString(title);
        dest.writeString(logoUrl);
        dest.writeString(details);
        dest.writeInt(isAudioPlaying);
        dest.writeInt(isInterestShown);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the lead holds no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by the exact name CREATOR when unparcelling, so it must stay
     * public, static and named as it is.
     */
    public static final Creator<SecondaryLeadEntity> CREATOR = new Creator<SecondaryLeadEntity>() {
        @Override
        public SecondaryLeadEntity createFromParcel(Parcel in) {
            return new SecondaryLeadEntity(in);
        }

        @Override
        public SecondaryLeadEntity[] newArray(int size) {
            // Lets Parcel build typed arrays when a list of leads is read back.
            return new SecondaryLeadEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getCustType() {
        return custType;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getIsAudioPlaying() {
        return isAudioPlaying;
    }

    public void setIsAudioPlaying(int isAudioPlaying) {
        this.isAudioPlaying = isAudioPlaying;
    }

    public int getIsInterestShown() {
        return isInterestShown;
    }

    public void setIsInterestShown(int isInterestShown) {
        this.isInterestShown = isInterestShown;
    }
}
