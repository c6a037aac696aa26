/*
 * Holds units, brokerage and bonus as strings and parcels them in that order.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

data class Structure(var units: String, var brokerage: String, var bonus: String): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(units)
        parcel.writeString(brokerage)
        parcel.writeString(bonus)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator: Parcelable.Creator<Structure> {
        override fun newArray(size: Int): Array<Structure?> {
            return arrayOfNulls(size)

        }

        /**
         * Reads back units, brokerage and bonus in writeToParcel's order, which is the only link
         * between written and read values because a Parcel stores no field names.
         */
        override fun createFromParcel(parcel: Parcel): Structure =
            Structure(parcel.readString(), parcel.readString(), parcel.readString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Structure> = Creator()
    }
}
