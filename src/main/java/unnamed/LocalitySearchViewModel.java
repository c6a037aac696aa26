/*
 * Serves locality lookups for a city filter. Stored localities come straight from the local
 * database as LiveData, while text searches go through the repository with the city ids joined
 * into one comma-separated string. Search results can be turned into LocalityModel objects, and
 * clearCache cancels the repository's pending search.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import in.oku.xell.database.XellDatabase;
import in.oku.xell.model.Locality;
import in.oku.xell.model.LocalityModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocalitySearchViewModel extends ViewModel {
   private final LocalityRepository repository = new LocalityRepository();

   /**
    * Reads from the database singleton directly and does not go through the repository used for
    * searches.
    */
   public final LiveData<List<Locality>> getLocalitiesByCityIds(List<Integer> cityIds) {
      Intrinsics.checkParameterIsNotNull(cityIds, "cityIds");
      return XellDatabase.Companion.getInstance().localityDao().getLocalities(cityIds);
   }

   public final LiveData<Resource<ArrayList<Locality>>> searchLocalities(String query, List<Integer> cityIds) {
      Intrinsics.checkParameterIsNotNull(query, "query");
      Intrinsics.checkParameterIsNotNull(cityIds, "cityIds");
      // With no limit (-1) and no transform, each id's toString is joined with commas. For
      // example, [3, 17] gives "3,17", and an empty list gives an empty string.
      String joinedCityIds = CollectionsKt.joinToString(cityIds, ",", "", "", -1, "...", null);
      return this.repository.searchLocalities(query, joinedCityIds);
   }

   public final ArrayList<LocalityModel> toLocalityModels(ArrayList<Locality> list) {
      Intrinsics.checkParameterIsNotNull(list, "list");
      ArrayList<LocalityModel> models = new ArrayList<>();
      Iterator<Locality> iterator = list.iterator();

      while(iterator.hasNext()) {
         Locality locality = iterator.next();
         // Copies only id, name and city id, keeping the order of the input list.
         models.add(new LocalityModel(locality.getId(), locality.getName(), locality.getCityId()));
      }

      return models;
   }

   public final void clearCache() {
      this.repository.cancelSearch();
   }
}
