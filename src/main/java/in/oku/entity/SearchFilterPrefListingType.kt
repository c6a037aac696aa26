/*
 * An immutable key-label pair; data-class equality compares both fields.
 */
package `in`.oku.entity

data class SearchFilterPrefListingType(val key: String, val label: String) {
}
