/*
 * Builder holds three nullable strings. Gson fills builderName from the JSON key "name". The
 * parcel methods write and read the fields in declaration order.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Builder(
        @SerializedName(value = "name")
        var builderName: String?,
        var description: String?,
        var priceRange: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(builderName)
            writeString(description)
            writeString(priceRange)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<Builder> {
        override fun createFromParcel(parcel: Parcel): Builder {
            // The reads must follow the write order: name, description, then price range. Any
            // field written as null reads back as null, which the nullable types allow.
            return Builder(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Builder?> {
            return arrayOfNulls<Builder?>(size)
        }
    }
}
