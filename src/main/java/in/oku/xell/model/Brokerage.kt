/*
 * Brokerage holds a requested flag, a list of Structure entries, a validity and a display text,
 * and can be passed through a Parcel. writeToParcel and createFromParcel have to keep the same
 * field order: flag, list size, the items, then the two strings.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

data class Brokerage(
        var requested: Boolean = false,
        var structure: ArrayList<Structure>,
        var validity: String,
        var displayText: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(if (requested) 1 else 0)
            // the count, then every item without a null marker
            writeInt(structure.size)
            for (item in structure) {
                item.writeToParcel(this, 0)
            }
            writeString(validity)
            writeString(displayText)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Brokerage> {
        override fun createFromParcel(parcel: Parcel): Brokerage {
            // The flag is written as 1 or 0, so any nonzero value reads back as true.
            val requested = parcel.readInt() != 0
            var count = parcel.readInt()
            val structure = ArrayList<Structure>(count)
            // This counts down from the stored size. For example, a size of 3 reads three
            // Structures before the strings, and a size of 0 reads none.
            while (count != 0) {
                structure.add(Structure.CREATOR.createFromParcel(parcel) as Structure)
                count--
            }
            return Brokerage(requested, structure, parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Brokerage?> {
            return arrayOfNulls<Brokerage?>(size)
        }
    }
}
