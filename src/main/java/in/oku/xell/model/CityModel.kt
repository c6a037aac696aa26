/*
 * CityModel is a city id and name read from JSON keys of the same names. It can be passed through
 * a Parcel as an int followed by a string.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CityModel(
        @SerializedName(value = "id")
        val id : Int,
        @SerializedName(value = "name")
        val name : String
) : Parcelable{
    /**
     * This is declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     * It is also never parcelled, so a rebuilt city always starts as false.
     */
    var isUserCity = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(id)
            writeString(name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CityModel> {
        override fun createFromParcel(parcel: Parcel): CityModel {
            return CityModel(parcel.readInt(),parcel.readString())
        }

        override fun newArray(size: Int): Array<CityModel?> {
            return arrayOfNulls<CityModel?>(size)
        }
    }
}
