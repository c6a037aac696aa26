/*
 * Sub-area list paired with an error message, and either may be null.
 */
package `in`.oku.broexsubarea.entity

import java.util.ArrayList

data class SubAreaRepoEntity(
        val mSubAreaList: ArrayList<SubAreaEntity>?,
        val mError: String?)
