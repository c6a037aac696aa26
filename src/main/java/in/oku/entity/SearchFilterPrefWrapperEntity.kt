/*
 * Holds a nullable JSONObject with a nullable SearchFilterPrefDataEntity, compared by both.
 */
package `in`.oku.entity

import org.json.JSONObject

data class SearchFilterPrefWrapperEntity(
        val mJSONObject: JSONObject?,
        val mPrefDataEntity: SearchFilterPrefDataEntity?
) {
}
