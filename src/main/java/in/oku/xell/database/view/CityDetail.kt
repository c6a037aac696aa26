package `in`.oku.xell.database.view

import `in`.oku.xell.database.entity.City

/**
 * A city paired with its locality count, one row of the city list.
 */
data class CityDetail(
    val city: City,

    val localityCount: Int
)
