/*
 * Bundles an onboarding page's drawable resource id and its two texts into a value that never
 * changes: the fields are set once, by the constructor or from a Parcel, and are only read after
 * that. Adding a field means changing writeToParcel and the Parcel constructor together, in
 * matching positions.
 */
package in.oku.xell.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One onboarding page: a drawable resource, a title and a description. It is passed to
 * OnboardingFragment as a Parcelable argument.
 */
public class OnboardingIllustrationModel implements Parcelable {
    private int imageRes;
    private String title;
    private String desc;

    public OnboardingIllustrationModel(int imageRes, String title, String desc) {
        this.imageRes = imageRes;
        this.title = title;
        this.desc = desc;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected OnboardingIllustrationModel(Parcel in) {
        imageRes = in.readInt();
        title = in.readString();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageRes);
        dest.writeString(title);
        dest.writeString(desc);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<OnboardingIllustrationModel> CREATOR = new Creator<OnboardingIllustrationModel>() {
        @Override
        public OnboardingIllustrationModel createFromParcel(Parcel in) {
            return new OnboardingIllustrationModel(in);
        }

        @Override
        public OnboardingIllustrationModel[] newArray(int size) {
            return new OnboardingIllustrationModel[size];
        }
    };

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
