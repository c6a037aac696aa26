package `in`.oku.xell.database.entity

import android.database.Cursor

import `in`.oku.xell.model.LocalityModel

data class Locality(
        val locId: Int,
        val locName: String,
        val cityId: Int
) {

    companion object {
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these three
     * columns.
     */
    fun fromCursor(cursor : Cursor) : Locality {
        val locId = cursor.getInt(cursor.getColumnIndexOrThrow("locality_id"))
        val locName =cursor.getString(cursor.getColumnIndexOrThrow("locality_name"))
       val cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"))

        return Locality(locId,locName,cityId)
    }
    fun fromModel(localityModel: LocalityModel): Locality {
        return Locality(localityModel.id, localityModel.name, localityModel.cityId)
    }
}
    /**
     * Maps field for field, so fromModel(toModel()) gives an equal Locality.
     */
    fun toModel(): LocalityModel {
        return LocalityModel(locId, locName, cityId)
    }
}
