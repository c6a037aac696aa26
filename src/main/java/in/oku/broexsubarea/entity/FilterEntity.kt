/*
 * Filter choices stored in prefs as Gson JSON, with every field defaulting to null.
 */
package `in`.oku.broexsubarea.entity

import java.util.ArrayList

data class FilterEntity(
        var category: ArrayList<String>? = null,
        var property: ArrayList<String>? = null,
        var projectIds: ArrayList<Int>? = null
)
