/*
 * An immutable key-label pair, the same shape as SearchFilterPrefListingType.
 */
package `in`.oku.entity

data class SearchFilterPrefPropertyType(val key: String, val label: String) {
}
