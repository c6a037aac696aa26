/*
 * Sends the user's chosen cities and localities to the server as one PUT request on the user
 * resource and returns a LiveData for the answer. The body is a JSON object with a "cities" array
 * and a "localities" array. The cities array is built from City entities mapped to CityModels, and
 * the localities array holds the LocalityModels as given. Gson serializes both, with the list
 * types from CityModelListType and LocalityModelListType.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.oku.xell.database.entity.City;
import in.oku.xell.model.CityModel;
import in.oku.xell.model.LocalityModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class UserAreaRepository {

   public final LiveData<Resource<JSONObject>> updateUserArea(List<City> cityList, ArrayList<LocalityModel> localityList) {
      Resource resourceAndLiveData = new Resource();
      MutableLiveData liveData = new MutableLiveData();
      JsonObject postBody = new JsonObject();
      postBody.add("cities", (JsonElement)this.toCityJsonArray(cityList));
      postBody.add("localities", (JsonElement)this.toLocalityJsonArray(localityList));
      // The returned LiveData is created empty here; UpdateCallback, which is given it together
      // with resourceAndLiveData, is what sets its value.
      ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/user", ApiClient.HttpMethod.PUT, null, null, postBody, (ApiResponseCallback)(new UpdateCallback(resourceAndLiveData, liveData)));
      return (LiveData)liveData;
   }

   private final JsonArray toCityJsonArray(List<City> ist) {
      Iterable<City> cities = (Iterable<City>)ist;
      // The capacity is the list's size when it is a collection, otherwise 10; each City is mapped
      // with toModel in list order.
      Collection<CityModel> cityModels = (Collection<CityModel>)(new ArrayList<CityModel>(CollectionsKt.collectionSizeOrDefault(cities, 10)));
      Iterator<City> iterator = cities.iterator();

      while(iterator.hasNext()) {
         City city = iterator.next();
         CityModel model = city.toModel();
         cityModels.add(model);
      }

      List<CityModel> cityModelList = (List<CityModel>)cityModels;
      Type listType = (new CityModelListType()).getType();
      JsonElement element = (new Gson()).toJsonTree(cityModelList, listType);
      JsonArray jsonArray = element.getAsJsonArray();
      return jsonArray;
   }

   private final JsonArray toLocalityJsonArray(ArrayList<LocalityModel> ist) {
      Type listType = (new LocalityModelListType()).getType();
      JsonElement element = (new Gson()).toJsonTree(ist, listType);
      JsonArray localities = element.getAsJsonArray();
      return localities;
   }
}
