/*
 * Wraps a single list of checkable key-label options under category.
 */
package `in`.oku.entity

data class SearchFilterPrefCatHolderEntity(val category: ArrayList<SearchFilterPrefBhkAndCategoryOptions>) {
}
