/*
 * Declares Room access to the xell_city table, whose is_user_city flag marks the cities the user
 * has picked, plus the xell_city_detail view and the per-city xell_locality rows; the
 * transactional methods apply each flag change and its related writes as one unit.
 */
package in.oku.xell.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import in.oku.xell.database.entity.City;
import in.oku.xell.database.view.CityDetail;

import java.util.List;

@Dao
public abstract class CityDao {
    /**
     * Filters on the flag: true lists picked cities and false lists the rest, both sorted by name.
     */
    @Query("SELECT * FROM xell_city WHERE is_user_city = :xell ORDER BY city_name")
    public abstract LiveData<List<City>> getCities(boolean xell);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAllCities(List<City> cities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertCity(City city);

    @Query("SELECT * FROM xell_city ORDER BY city_name")
    public abstract LiveData<List<City>> getAllCities();

    @Query("SELECT * FROM xell_city_detail ORDER BY city_name")
    public abstract LiveData<List<CityDetail>> getUserCities();

    @Transaction
    public void updateUserCities(List<Integer> cityIds) {
        this.setUserCities(cityIds);
        this.resetUserCities(cityIds);
    }

    @Query("UPDATE xell_city SET is_user_city = 1 WHERE city_id IN (:cityIds)")
    public abstract void setUserCities(List<Integer> cityIds);

    @Query("UPDATE xell_city SET is_user_city = 0 WHERE city_id NOT IN (:cityIds)")
    public abstract void resetUserCities(List<Integer> cityIds);

    @Transaction
    public void deleteUserCity(int cityId) {
        unsetUserCity(cityId);
        deleteCityLocalities(cityId);
    }

    @Query("UPDATE xell_city SET is_user_city = 0 WHERE city_id = :cityId")
    public abstract void unsetUserCity(int cityId);

    @Query("DELETE FROM xell_locality WHERE city_id = :cityId")
    public abstract void deleteCityLocalities(int cityId);

    @Query("SELECT COUNT(*) FROM xell_city WHERE is_user_city = 1")
    public abstract int getUserCitiesCount();

    @Query("SELECT COUNT(*) FROM xell_city")
    public abstract int getXellCitiesCount();
}
