/*
 * Room entity for a locality tied to its parent city through city_id. It can be built from a
 * Cursor row or a LocalityModel and turned back into a model.
 */
package `in`.oku.xell.database.entity

import android.database.Cursor
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

import `in`.oku.xell.model.LocalityModel

/**
 * Each row's city_id must match an existing xell_city row. Deleting that city deletes its
 * localities too. The index lets the cascade and city lookups find rows without scanning the
 * table.
 */
@Entity(tableName = "xell_locality",
        foreignKeys = [ForeignKey(entity = City::class, parentColumns = ["city_id"], childColumns = ["city_id"], onDelete = ForeignKey.CASCADE)],
        indices = [Index("city_id")])
data class Locality(
        @PrimaryKey @ColumnInfo(name = "locality_id") val locId: Int,
        @ColumnInfo(name = "locality_name") val locName: String,
        @ColumnInfo(name = "city_id") val cityId: Int
) {

    companion object {
    /**
     * The cursor must be on a row holding all three columns, or getColumnIndexOrThrow throws.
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
     * Converts back to the model, keeping the same id, name and city id.
     */
    fun toModel(): LocalityModel {
        return LocalityModel(locId, locName, cityId)
    }
}
