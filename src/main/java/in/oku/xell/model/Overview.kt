/*
 * Holds a label and value pair that Android can pass in a Parcel as two strings.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

data class Overview(var label: String, var value: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator: Parcelable.Creator<Overview> {
        override fun newArray(size: Int): Array<Overview?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads label then value, the same order writeToParcel writes them, so each field lands in
         * its own place.
         */
        override fun createFromParcel(parcel: Parcel): Overview = Overview(parcel.readString(), parcel.readString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Overview> = Creator()
    }

}
