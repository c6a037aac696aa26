package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class ProjectListItem(var type: String): Parcelable {

    /**
     * Only type goes into the parcel. details is not written, so an item rebuilt by
     * createFromParcel starts with details unassigned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * equals reads details, so details must be assigned before any comparison. Reading it
     * unassigned throws.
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
        return this.type.hashCode()
    }

    class Builder(var name: String)
    /**
     * Every field is optional. A null projectId makes equals fall back to comparing type.
     */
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

        override fun createFromParcel(parcel: Parcel): ProjectListItem = ProjectListItem(parcel.readString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectListItem> = Creator()
    }


}
