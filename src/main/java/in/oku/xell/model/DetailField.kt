/*
 * Holds one key, label and value string and parcels them as three strings in that order, which
 * createFromParcel reads back in the same order.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

data class DetailField(
    val key: String,
    val label: String,
    val value: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(label)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailField> {
        override fun createFromParcel(parcel: Parcel): DetailField {
            // The arguments are read in the same order they are written; a null string read from
            // the parcel throws at the !!.
            return DetailField(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DetailField?> {
            return arrayOfNulls(size)
        }
    }
}
