/*
 * Carries a name, email and phone, read from JSON keys of the same names through Gson's
 * SerializedName, and can be parcelled as three strings.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RelManager(@SerializedName("name")
                      val name: String,
                      @SerializedName("email")
                      val email: String,
                      @SerializedName("phone")
                      val phone: String
): Parcelable {

    class Creator : Parcelable.Creator<RelManager> {
        override fun newArray(size: Int): Array<RelManager?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads the strings in writeToParcel's order of name, email and phone, so reordering
         * either side would swap the fields.
         */
        override fun createFromParcel(parcel: Parcel): RelManager = RelManager(parcel.readString(), parcel.readString(), parcel.readString())
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RelManager> = Creator()
    }
}
