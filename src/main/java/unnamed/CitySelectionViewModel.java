/*
 * Holds the cities picked on the city selection screen and derives display text and city IDs from
 * them. The full city list comes as LiveData from the database's city DAO. setCities must be
 * called first; until then, joinCityNames returns an empty string and getCityIds returns an empty
 * list.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import in.oku.xell.database.XellDatabase;
import in.oku.xell.database.entity.City;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CitySelectionViewModel extends ViewModel {
    private List<City> cities;

    /**
     * Asks the database singleton for its DAO on each call, so every call returns the DAO's own
     * LiveData rather than a cached one.
     */
    public final LiveData<List<City>> getAllCities2() {
      return XellDatabase.Companion.getInstance().cityDao().getAllCities();
   }

   public final void setCities(List<City> cityList) {
      Intrinsics.checkParameterIsNotNull(cityList, "cityList");
      this.cities = cityList;
   }

   public final List<City> getCities() {
      return this.cities;
   }

   public final String joinCityNames() {
      ArrayList names = new ArrayList();
      Collection cityCollection = this.cities;
      if(cityCollection != null) {
         Iterator iterator = ((Iterable)cityCollection).iterator();

         while(iterator.hasNext()) {
            City city = (City)iterator.next();
            names.add(city.getCityName());
         }
      }

      // Joins with the separator " ," (space before comma), no prefix or postfix and no limit, so
      // the "..." is never used; for example, Pune and Goa give "Pune ,Goa".
      return CollectionsKt.joinToString(names, " ,", "", "", -1, "...", null);
   }

   /**
    * Keeps the order of the stored list; with no cities set the result is empty.
    */
   public final List<Integer> getCityIds() {
      ArrayList<Integer> cityIds = new ArrayList<>();
      Collection cityCollection = this.cities;
      if(cityCollection != null) {
         Iterator iterator = ((Iterable)cityCollection).iterator();

         while(iterator.hasNext()) {
            City city = (City)iterator.next();
            cityIds.add(Integer.valueOf(city.getCityId()));
         }
      }

      return cityIds;
   }
}
