/*
 * Price bounds, labels and step values; Gson maps the JSON key increase_by onto increaseBy.
 */
package `in`.oku.entity

import com.google.gson.annotations.SerializedName

data class SearchFilterPrefPrice(val min_label: String, val max_label: String, val min_value: Double, val max_value: Double, val gap: Double, @SerializedName("increase_by") val increaseBy: Double) {

}
