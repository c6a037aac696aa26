/*
 * A key-label option whose isItemChecked flag is its only mutable field.
 */
package `in`.oku.entity

data class SearchFilterPrefBhkAndCategoryOptions(val key: String, val label: String, var isItemChecked: Boolean) {

}
