/*
 * Pairs two nullable, mutable JSON objects; either may be null or reassigned.
 */
package `in`.oku.entity

import org.json.JSONObject

data class SearchFilterEntity(
    var valuesJSONObject: JSONObject?,
    var flowJSONObject: JSONObject?
)
