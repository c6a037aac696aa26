/*
 * Holds three lists of detail fields for a profile (personal, demographic and help), each read and
 * replaced through its own getter and setter. Parcelling writes only a marker int 1 and none of
 * the lists, so a user read back through CREATOR is a new object with all three lists null.
 */
package in.oku.xell.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.oku.xell.model.DetailField;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class XellUser implements Parcelable {

    /**
     * Raw Creator that Android uses to rebuild instances from a parcel; it is the nested
     * XellUserCreator.
     */
    public final static Creator CREATOR = new XellUserCreator();
    private ArrayList<DetailField> personalDetails;
    private ArrayList<DetailField> demographicDetails;
    private ArrayList<DetailField> helpDetails;

    public final ArrayList<DetailField> getPersonalDetails() {
        return personalDetails;
    }

    public final void setPersonalDetails(ArrayList<DetailField> details) {
        personalDetails = details;
    }

    public final ArrayList<DetailField> getDemographicDetails() {
        return demographicDetails;
    }

    public final void setDemographicDetails(ArrayList<DetailField> details) {
        demographicDetails = details;
    }

    public final ArrayList<DetailField> getHelpDetails() {
        return helpDetails;
    }

    public final void setHelpDetails(ArrayList<DetailField> details) {
        helpDetails = details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // This single int is the whole parcel content; a non-zero value tells createFromParcel to
        // return an object.
        parcel.writeInt(1);
    }



    @SuppressWarnings("unused")
    public static final class XellUserCreator implements Creator {

        @Override
        public final XellUser createFromParcel(Parcel in) {

            Intrinsics.checkParameterIsNotNull(in, "in");
            // Reads the marker back: non-zero gives a fresh XellUser whose lists are null, and
            // zero gives null.
            return in.readInt() != 0 ? new XellUser() : null;
        }

        @Override
        public final XellUser[] newArray(int size) {
            return new XellUser[size];
        }
    }
}
