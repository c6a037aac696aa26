/*
 * Models one feed item: ids, poster name, timestamp, city, a nested description and a flag for
 * showing details. It can be filled by Gson and passed between Android components as a Parcelable.
 * The parcel constructor and writeToParcel share one fixed field order, and the boolean travels as
 * a single byte. The nested Description is its own Parcelable holding project, short description
 * and price as strings.
 */
package in.oku.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedEntity implements Parcelable {

    private String resourceId;
    private String feedType;
    private String userId;
    /**
     * Gson maps the JSON key "name" onto this field, so the key userName is not what the JSON
     * carries.
     */
    @SerializedName("name")
    private String userName;
    private String shortName;
    private long timestamp;
    private Description description;
    private String city;
    /**
     * Starts false after the no-argument constructor.
     */
    private boolean showDetailFlag;

    /**
     * All fields start as null, 0 or false.
     */
    public FeedEntity() {

    }

    /**
     * Reads resourceId, feedType, userId, userName, shortName, timestamp and city, then the flag,
     * in the same order writeToParcel writes them.
     */
    protected FeedEntity(Parcel in) {
        resourceId = in.readString();
        feedType = in.readString();
        userId = in.readString();
        userName = in.readString();
        shortName = in.readString();
        timestamp = in.readLong();
        city = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes 1 for true and 0 for false.
        showDetailFlag = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances and typed arrays of this class from a Parcel.
     */
    public static final Creator<FeedEntity> CREATOR = new Creator<FeedEntity>() {
        @Override
        public FeedEntity createFromParcel(Parcel in) {
            return new FeedEntity(in);
        }

        @Override
        public FeedEntity[] newArray(int size) {
            return new FeedEntity[size];
        }
    };

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isShowDetailFlag() {
        return showDetailFlag;
    }

    public void setShowDetailFlag(boolean showDetailFlag) {
        this.showDetailFlag = showDetailFlag;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(resourceId);
        parcel.writeString(feedType);
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(shortName);
        parcel.writeLong(timestamp);
        parcel.writeString(city);
        parcel.writeByte((byte) (showDetailFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static nested class, so creating one with new needs no enclosing FeedEntity instance.
     */
    public static class Description implements Parcelable {

        private String project;
        private String shortDescription;
        private String price;

        public Description() {

        }

        /**
         * Reads project, shortDescription and price in the order the nested writeToParcel writes
         * them.
         */
        protected Description(Parcel in) {
            project = in.readString();
            shortDescription = in.readString();
            price = in.readString();
        }

        /**
         * Rebuilds Description instances and arrays from a Parcel.
         */
        public static final Creator<Description> CREATOR = new Creator<Description>() {
            @Override
            public Description createFromParcel(Parcel in) {
                return new Description(in);
            }

            @Override
            public Description[] newArray(int size) {
                return new Description[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(project);
            parcel.writeString(shortDescription);
            parcel.writeString(price);
        }

        public String getProject() {
            return project;
        }

        public void setProject(String project) {
            this.project = project;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public void setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
