package `in`.oku.xell.database.entity

import android.database.Cursor

import `in`.oku.xell.model.CityModel

data class City(
        val cityId: Int,
        val cityName: String,
        var isUserCity: Boolean = false
) {
    companion object {
        fun fromCursor(cursor : Cursor) : City {
            val cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"))
            val cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name"))
            // Only a stored 1 gives true; any other int gives false.
            val cid =cursor.getInt(cursor.getColumnIndexOrThrow("is_user_city")) == 1
            return City(cityId,cityName,cid)
        }

        /**
         * isUserCity falls back to false here, and toModel drops it, so a model round trip loses
         * the flag.
         */
        fun fromModel(cityModel: CityModel): City {
            return City(cityModel.id, cityModel.name)
        }
    }

    fun toModel(): CityModel {
        return CityModel(cityId, cityName)
    }
}
