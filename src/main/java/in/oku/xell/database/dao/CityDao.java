package in.oku.xell.database.dao;

import androidx.lifecycle.LiveData;

import in.oku.xell.database.entity.City;
import in.oku.xell.database.view.CityDetail;

import java.util.List;

public abstract class CityDao {
    public abstract LiveData<List<City>> getCities(boolean xell);

    public abstract void insertAllCities(List<City> cities);

    public abstract void insertCity(City city);

    public abstract LiveData<List<City>> getAllCities();

    public abstract LiveData<List<CityDetail>> getUserCities();

    /**
     * Set runs before reset, both with the same id list. The order is kept because reset sees the
     * rows set has already changed.
     */
    public void updateUserCities(List<Integer> cityIds) {
        this.setUserCities(cityIds);
        this.resetUserCities(cityIds);
    }

    public abstract void setUserCities(List<Integer> cityIds);

    public abstract void resetUserCities(List<Integer> cityIds);

    /**
     * Unsets the city before deleting its localities.
     */
    public void deleteUserCity(int cityId) {
        unsetUserCity(cityId);
        deleteCityLocalities(cityId);
    }

    public abstract void unsetUserCity(int cityId);

    public abstract void deleteCityLocalities(int cityId);

    public abstract int getUserCitiesCount();

    public abstract int getXellCitiesCount();
}
