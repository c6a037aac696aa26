/*
 * Configuration pairs a label with a list of Images and can be passed through a Parcel. It writes
 * the label, then the list size, then each image's own fields. createFromParcel reads them back in
 * that same order.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

data class Configuration(
        var label: String,
        var images: ArrayList<Images>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(label)
            // the count, then every item without a null marker
            writeInt(images.size)
            for (image in images) {
                image.writeToParcel(this, 0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Configuration> {
        override fun createFromParcel(parcel: Parcel): Configuration {
            val label = parcel.readString()
            // The stored size says how many Images to read after the label. The list is created
            // with that capacity, and a size of 0 gives an empty list.
            var count = parcel.readInt()
            val images = ArrayList<Images>(count)
            while (count != 0) {
                images.add(Images.CREATOR.createFromParcel(parcel) as Images)
                count--
            }
            return Configuration(label, images)
        }

        override fun newArray(size: Int): Array<Configuration?> {
            return arrayOfNulls(size)
        }
    }
}
