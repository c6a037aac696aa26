/*
 * Models one search suggestion as three strings that Gson fills from the JSON keys dn, n and
 * subText. It is passed between Android components as a Parcelable, so CREATOR must read the
 * fields in the same order that writeToParcel writes them.
 */
package `in`.oku.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SearchSuggestion(
        @SerializedName("dn")
        val suggestion: String,
        @SerializedName("n")
        var location: String,
        @SerializedName("subText")
        val type: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SearchSuggestion> {
        override fun createFromParcel(parcel: Parcel): SearchSuggestion {
            // Reads suggestion, location and type in the order writeToParcel wrote them;
            // reordering either side silently swaps the values.
            return SearchSuggestion(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<SearchSuggestion?> {
            return arrayOfNulls(size)
        }
    }

    fun isKeyword(): Boolean {
        // Exact, case-sensitive match, so "Keyword" is not a keyword.
        return type == "keyword"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(suggestion)
        parcel.writeString(location)
        parcel.writeString(type)
    }
}
