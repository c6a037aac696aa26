/*
 * Room entity for a city, with converters from a raw Cursor row and to and from CityModel.
 */
package `in`.oku.xell.database.entity

import android.database.Cursor
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import `in`.oku.xell.model.CityModel

@Entity(tableName = "xell_city")
data class City(
        @PrimaryKey @ColumnInfo(name = "city_id") val cityId: Int,
        @ColumnInfo(name = "city_name") val cityName: String,
        @ColumnInfo(name = "is_user_city") var isUserCity: Boolean = false
) {
    companion object {
        /**
         * The cursor must already sit on a row. A missing column makes getColumnIndexOrThrow throw
         * IllegalArgumentException.
         */
        fun fromCursor(cursor : Cursor) : City {
            val cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"))
            val cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name"))
            // The flag is stored as an integer. Only 1 counts as true, so 0 or 2 gives false.
            val cid =cursor.getInt(cursor.getColumnIndexOrThrow("is_user_city")) == 1
            return City(cityId,cityName,cid)
        }

        /**
         * The model has no user-city flag, so a city built here always starts with false. toModel
         * drops the flag as well.
         */
        fun fromModel(cityModel: CityModel): City {
            return City(cityModel.id, cityModel.name)
        }
    }

    fun toModel(): CityModel {
        return CityModel(cityId, cityName)
    }
}
