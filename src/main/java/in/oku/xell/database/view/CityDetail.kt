/*
 * Exposes each user city with the number of its localities; the LEFT JOIN with COUNT(locality_id)
 * gives a city without localities a count of zero.
 */
package `in`.oku.xell.database.view

import androidx.room.DatabaseView
import androidx.room.Embedded

import `in`.oku.xell.database.entity.City

@DatabaseView(viewName = "xell_city_detail",
        value = "SELECT xell_city.*, COUNT(locality_id) AS localityCount FROM xell_city LEFT JOIN xell_locality ON xell_city.city_id = xell_locality.city_id WHERE xell_city.is_user_city = 1 GROUP BY xell_city.city_id")
data class CityDetail(
    @Embedded val city: City,

    val localityCount: Int
)
