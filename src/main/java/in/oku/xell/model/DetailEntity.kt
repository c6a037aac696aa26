/*
 * Carries one project's detail data and lets it pass between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order, writing each list as its size followed by
 * its items and handing nested objects to their own writeToParcel. The CREATOR companion rebuilds
 * the object by reading the same sequence back. The Parcel is the only thing the two sides share,
 * so the read order must match the write order field for field, or every later value comes from
 * the wrong position.
 */
package `in`.oku.xell.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson fills projectName from the JSON key "name" and projectDescription from "description"; every
 * other property uses its own name as the key.
 */
data class DetailEntity(
    var projectId: String,
    @SerializedName("name")
    var projectName: String,
    @SerializedName("description")
    var projectDescription: String,
    var coverImage: String,
    var latitude: String,
    var longitude: String,
    var overview: ArrayList<Overview>,
    var configuration: ArrayList<Configuration>,
    var builder: Builder,
    var priceRange: String,
    var tags: ArrayList<String>,
    var address: String,
    var loanProviderBanks: ArrayList<LoanProviderBanks>,
    var projectAmenities: ArrayList<String>,
    var brokerage: Brokerage,
    var gallery: ArrayList<Gallery>,
    var priceLabel: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(projectName)
        parcel.writeString(projectDescription)
        parcel.writeString(coverImage)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        // Each list is written as its size followed by its items, so the reader knows how many
        // entries to consume; an empty list writes only 0.
        parcel.writeInt(overview.size)
        for (item in overview) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(configuration.size)
        for (item in configuration) {
            item.writeToParcel(parcel, 0)
        }
        // Single nested objects carry no size or presence marker. Builder and brokerage are always
        // written here and are read straight back by their creators at the matching position.
        builder.writeToParcel(parcel, 0)
        parcel.writeString(priceRange)
        // String lists use the same size prefix: tags ["a","b"] is written as 2, "a", "b".
        parcel.writeInt(tags.size)
        for (item in tags) {
            parcel.writeString(item)
        }
        parcel.writeString(address)
        parcel.writeInt(loanProviderBanks.size)
        for (item in loanProviderBanks) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(projectAmenities.size)
        for (item in projectAmenities) {
            parcel.writeString(item)
        }
        brokerage.writeToParcel(parcel, 0)
        parcel.writeInt(gallery.size)
        for (item in gallery) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeString(priceLabel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailEntity> {
        override fun createFromParcel(parcel: Parcel): DetailEntity {
            // Every read mirrors a write in writeToParcel in the same order. Each string is
            // asserted non-null with !!, so a null string in the parcel throws
            // NullPointerException here.
            val projectId = parcel.readString()!!
            val projectName = parcel.readString()!!
            val projectDescription = parcel.readString()!!
            val coverImage = parcel.readString()!!
            val latitude = parcel.readString()!!
            val longitude = parcel.readString()!!
            val overviewCount = parcel.readInt()
            // The count just read presizes the ArrayList, and repeat consumes exactly that many
            // entries; a count of 0 yields an empty list.
            val overview = ArrayList<Overview>(overviewCount)
            repeat(overviewCount) {
                overview.add(Overview.CREATOR.createFromParcel(parcel) as Overview)
            }
            val configurationCount = parcel.readInt()
            val configuration = ArrayList<Configuration>(configurationCount)
            repeat(configurationCount) {
                configuration.add(Configuration.CREATOR.createFromParcel(parcel) as Configuration)
            }
            val builder = Builder.CREATOR.createFromParcel(parcel) as Builder
            val priceRange = parcel.readString()!!
            val tagsCount = parcel.readInt()
            val tags = ArrayList<String>(tagsCount)
            repeat(tagsCount) {
                tags.add(parcel.readString()!!)
            }
            val address = parcel.readString()!!
            val banksCount = parcel.readInt()
            val loanProviderBanks = ArrayList<LoanProviderBanks>(banksCount)
            repeat(banksCount) {
                loanProviderBanks.add(LoanProviderBanks.CREATOR.createFromParcel(parcel) as LoanProviderBanks)
            }
            val amenitiesCount = parcel.readInt()
            val projectAmenities = ArrayList<String>(amenitiesCount)
            repeat(amenitiesCount) {
                projectAmenities.add(parcel.readString()!!)
            }
            val brokerage = Brokerage.CREATOR.createFromParcel(parcel) as Brokerage
            val galleryCount = parcel.readInt()
            val gallery = ArrayList<Gallery>(galleryCount)
            repeat(galleryCount) {
                // Gallery's creator is declared to return Gallery, so this read needs no cast,
                // unlike the other nested reads.
                gallery.add(Gallery.CREATOR.createFromParcel(parcel))
            }
            val priceLabel = parcel.readString()!!
            return DetailEntity(
                projectId,
                projectName,
                projectDescription,
                coverImage,
                latitude,
                longitude,
                overview,
                configuration,
                builder,
                priceRange,
                tags,
                address,
                loanProviderBanks,
                projectAmenities,
                brokerage,
                gallery,
                priceLabel
            )
        }

        /**
         * Returns an array of size null slots for Parcel to use when it reads typed arrays of this
         * class.
         */
        override fun newArray(size: Int): Array<DetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
