/*
 * Room entity for a search suggestion that can also travel between Android components as a Parcel.
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order. CREATOR
 * exposes that Creator to the framework.
 */
package `in`.oku.xell.database.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * tag and timestamp carry no ColumnInfo, so their column names are their property names.
 */
@Entity(tableName = "search_suggestion")
data class XellSearchSuggestion(
        @PrimaryKey @ColumnInfo(name = "id") val entityId: Int,
        @ColumnInfo(name = "title") var displayText: String?,
        @ColumnInfo(name = "sub_title") var subText: String?,
        val tag: String?, @ColumnInfo(name = "type") val entityType: String?, var timestamp: Long
) : Parcelable {

    /**
     * The order is one int, four strings, then one long. createFromParcel reads them in this
     * order, so changing one side alone misreads every field. Null strings survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(entityId)
        parcel.writeString(displayText)
        parcel.writeString(subText)
        parcel.writeString(tag)
        parcel.writeString(entityType)
        parcel.writeLong(timestamp)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XellSearchSuggestion> {
        override fun createFromParcel(parcel: Parcel): XellSearchSuggestion {
            return XellSearchSuggestion(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong())
        }

        /**
         * The framework fills this null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<XellSearchSuggestion?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XellSearchSuggestion> = Creator()
    }
}
