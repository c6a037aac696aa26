/*
 * Represents one feed entry: a type string plus an optional Detail block of project fields. It can
 * be parcelled. writeToParcel and Creator.createFromParcel must agree on field order. A presence
 * flag tells the reader whether Detail values follow.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class ProjectListItem(var type: String): Parcelable {

    /**
     * type goes into the parcel, followed by details when it is assigned. An item rebuilt by
     * createFromParcel starts with details unassigned only if the source had none.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // Reading an unassigned lateinit property throws, so the isInitialized check turns that
        // case into null.
        val d = if (::details.isInitialized) details else null
        // Presence flag: 1 means the twelve Detail values follow, 0 means none follow, and
        // createFromParcel reads it to decide whether to read them.
        parcel.writeInt(if (d != null) 1 else 0)
        if (d != null) {
            // Values are read back by position, so this order must match the reads in
            // createFromParcel exactly.
            parcel.writeString(d.projectId)
            // Only the builder's name is stored, and a null builder writes null, which the reader
            // maps back to a null Builder.
            parcel.writeString(d.builder?.name)
            parcel.writeStringList(d.tags)
            parcel.writeString(d.displayText)
            parcel.writeString(d.latitude)
            parcel.writeString(d.longitude)
            parcel.writeString(d.name)
            parcel.writeString(d.address)
            parcel.writeString(d.image)
            parcel.writeString(d.priceRange)
            parcel.writeString(d.unitType)
            parcel.writeString(d.projectStatus)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Stays unassigned until set, and writeToParcel and hashCode check isInitialized before
     * reading it.
     */
    lateinit var details: Detail

    // Items with a project id are compared by that id, all others by their type.
    override fun equals(other: Any?): Boolean {
        return if(this.details.projectId != null ) {
            this.details.projectId == (other as ProjectListItem).details.projectId
        } else {
            this.type == (other as ProjectListItem).type
        }
    }

    override fun hashCode(): Int {
        // Example: projectId "p7" hashes as "p7".hashCode(), while an item with details unassigned
        // or projectId null uses its type's hash, matching how equals compares.
        val id = if (::details.isInitialized) details.projectId else null
        return id?.hashCode() ?: this.type.hashCode()
    }

    class Builder(var name: String)
    class Detail {
        var projectId: String? = null
        var builder: Builder? = null
        var tags: ArrayList<String>? = null
        var displayText: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var name: String? = null
        var address: String? = null
        var image: String? = null
        var priceRange: String? = null
        var unitType: String? = null
        var projectStatus: String? = null
    }

    class Creator: Parcelable.Creator<ProjectListItem> {
        override fun newArray(size: Int): Array<ProjectListItem?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): ProjectListItem {
            val item = ProjectListItem(parcel.readString())
            // Detail is built only when the writer flagged it, and otherwise details stays
            // unassigned on the new item.
            if (parcel.readInt() == 1) {
                val d = Detail()
                d.projectId = parcel.readString()
                d.builder = parcel.readString()?.let { Builder(it) }
                d.tags = parcel.createStringArrayList()
                d.displayText = parcel.readString()
                d.latitude = parcel.readString()
                d.longitude = parcel.readString()
                d.name = parcel.readString()
                d.address = parcel.readString()
                d.image = parcel.readString()
                d.priceRange = parcel.readString()
                d.unitType = parcel.readString()
                d.projectStatus = parcel.readString()
                item.details = d
            }
            return item
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectListItem> = Creator()
    }


}
