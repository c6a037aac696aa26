package in.oku.xell.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import in.oku.xell.database.entity.Locality;

import java.util.List;

/**
 * The Xell user's business-area localities (table xell_locality). Each row belongs to a row of
 * xell_city, so a locality can only be stored after its city.
 */
@Dao
public abstract class LocalityDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertLocalities(List<Locality> localities);

    /**
     * Replaces the stored localities with the given list: the table is emptied and refilled in one
     * transaction, so a failed insert keeps the old rows.
     */
    @Transaction
    public void updateLocalities(List<Locality> localities) {
        this.deleteAllLocalities();
        this.insertLocalities(localities);
    }

    @Query("DELETE FROM xell_locality")
    public abstract void deleteAllLocalities();

    @Query("DELETE FROM xell_locality WHERE locality_id IN (:localityIds)")
    public abstract void deleteLocalitiesById(List<Integer> localityIds);

    /**
     * The stored localities of the given cities, each with its city's name. The inner join drops
     * localities whose city row is missing.
     */
    @Query("SELECT xell_locality.locality_id AS id, xell_locality.locality_name AS name, xell_locality.city_id AS cityId, xell_city.city_name AS city"
            + " FROM xell_locality INNER JOIN xell_city ON xell_locality.city_id = xell_city.city_id"
            + " WHERE xell_locality.city_id IN (:cityIds)")
    public abstract LiveData<List<in.oku.xell.model.Locality>> getLocalities(List<Integer> cityIds);
}
