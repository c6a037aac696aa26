/*
 * Pairs a label with a list of image strings. It parcels them as the label, then the list size,
 * then each image, and createFromParcel reads them back in that same order.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

data class Gallery(
    var label: String,
    var images: ArrayList<String>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeInt(images.size)
        for (item in images) { parcel.writeString(item) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Gallery> {
        override fun createFromParcel(parcel: Parcel): Gallery {
            val label = parcel.readString()!!
            val imagesCount = parcel.readInt()
            // The count read first sets how many strings are consumed: images ["x","y"] appear in
            // the parcel as label, 2, "x", "y".
            val images = ArrayList<String>(imagesCount)
            repeat(imagesCount) {
                images.add(parcel.readString()!!)
            }
            return Gallery(label, images)
        }

        override fun newArray(size: Int): Array<Gallery?> {
            return arrayOfNulls(size)
        }
    }
}
