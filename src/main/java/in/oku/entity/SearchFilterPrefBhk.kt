/*
 * Groups a key and label with a mutable list of checkable options.
 */
package `in`.oku.entity

data class SearchFilterPrefBhk(val key: String, val label: String, val options: ArrayList<SearchFilterPrefBhkAndCategoryOptions>) {

}
