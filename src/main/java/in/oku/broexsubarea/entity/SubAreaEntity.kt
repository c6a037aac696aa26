/*
 * Sub-area item with an id, display texts and a checked flag. It is Parcelable so lists of it can
 * travel in fragment argument bundles, and Cloneable for copies.
 */
package `in`.oku.broexsubarea.entity

import android.os.Parcel
import android.os.Parcelable

class SubAreaEntity(var pId: Int,
                    var subText: String,
                    var formattedDN: String,
                    var dn: String,
                    var n: String,
                    var isCheckFlag: Boolean) : Parcelable, Cloneable {

    /**
     * Reads fields in the order writeToParcel writes them, and any nonzero flag byte becomes true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    /**
     * The clone shares the original's String objects, and changing isCheckFlag on the clone leaves
     * the original unchanged.
     */
    public override fun clone(): SubAreaEntity {
        try {
            val clone = super.clone() as SubAreaEntity
            clone.pId = pId
            clone.subText = subText
            clone.formattedDN = formattedDN
            clone.dn = dn
            clone.n = n
            clone.isCheckFlag = isCheckFlag
            return clone
        } catch (e: CloneNotSupportedException) {
            // The class implements Cloneable, so this is not expected, and the checked exception
            // is wrapped.
            throw RuntimeException(e)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pId)
        parcel.writeString(subText)
        parcel.writeString(formattedDN)
        parcel.writeString(dn)
        parcel.writeString(n)
        // The boolean is written as one byte, 1 or 0.
        parcel.writeByte(if (isCheckFlag) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static CREATOR field to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SubAreaEntity> {
        override fun createFromParcel(parcel: Parcel): SubAreaEntity {
            return SubAreaEntity(parcel)
        }

        override fun newArray(size: Int): Array<SubAreaEntity?> {
            return arrayOfNulls(size)
        }
    }

}
