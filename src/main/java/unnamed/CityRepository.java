/*
 * Sends city and locality lists to one business-area endpoint, using POST for additions and DELETE
 * for removals. Each public method builds a JSON body under a "cities" or "localities" key and
 * fires an asynchronous ApiClient request. It then returns a new LiveData at once, and the
 * matching callback class later fills the Resource and posts it. No state is shared between calls,
 * so each caller must observe the LiveData it was given.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.oku.xell.model.CityModel;
import in.oku.xell.model.LocalityModel;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public final class CityRepository {

  /**
   * Returns before the request finishes; the LiveData stays empty until CityPostCallback posts
   * true or an error.
   */
  public final LiveData<Resource<Boolean>> postCities(List<CityModel> cityList) {

    Resource resourceAndLiveData = new Resource();
    MutableLiveData liveData = new MutableLiveData();
    JsonObject jsonObject = new JsonObject();
    // Body shape: {"cities": [each CityModel as Gson writes its fields]}.
    jsonObject.add("cities", (JsonElement)this.toCityJsonArray(cityList));
    ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/user/businessArea/", ApiClient.HttpMethod.POST, null, null, jsonObject, (ApiResponseCallback)(new CityPostCallback(resourceAndLiveData, liveData)));
    return (LiveData)liveData;
  }

  public final LiveData<Resource<JSONObject>> postLocalities(List<LocalityModel> localityList) {
    Resource resourceAndLiveData = new Resource();
    MutableLiveData liveData = new MutableLiveData();
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("localities", (JsonElement)this.toLocalityJsonArray(localityList));
    ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/user/businessArea/", ApiClient.HttpMethod.POST, null, null, jsonObject, (ApiResponseCallback)(new LocalityPostCallback(resourceAndLiveData, liveData)));
    return (LiveData)liveData;
  }

  /**
   * IDs are sent as a plain number array, so [3, 8] gives {"cities": [3, 8]}, and an empty list
   * sends an empty array.
   */
  public final LiveData<Resource<JSONObject>> deleteCities(List<Integer> cityIds) {
    Resource resourceAndLiveData = new Resource();
    MutableLiveData liveData = new MutableLiveData();
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("cities", (new Gson()).toJsonTree(cityIds));
    ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/user/businessArea/", ApiClient.HttpMethod.DELETE, null, null, jsonObject, (ApiResponseCallback)(new CityDeleteCallback(resourceAndLiveData, liveData)));
    return (LiveData)liveData;
  }

  public final LiveData<Resource<JSONObject>> deleteLocalities(List<Integer> localityIds) {
    Resource resourceAndLiveData = new Resource();
    MutableLiveData liveData = new MutableLiveData();
    JsonObject jsonObject = new JsonObject();
    jsonObject.add("localities", (new Gson()).toJsonTree(localityIds));
    ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/user/businessArea/", ApiClient.HttpMethod.DELETE, null, null, jsonObject, (ApiResponseCallback)(new LocalityDeleteCallback(resourceAndLiveData, liveData)));
    return (LiveData)liveData;
  }

  /**
   * Gson needs the explicit list type because the element type is erased at runtime. A null list
   * serializes to JsonNull, and getAsJsonArray then throws IllegalStateException.
   */
  private final JsonArray toCityJsonArray(List<CityModel> ist) {
    Type listType = (new CityListType()).getType();
    JsonElement element = (new Gson()).toJsonTree(ist, listType);
    JsonArray jsonArray = element.getAsJsonArray();
    return jsonArray;
  }

  private final JsonArray toLocalityJsonArray(List<LocalityModel> ist) {
    Type listType = (new LocalityListType()).getType();
    JsonElement element = (new Gson()).toJsonTree(ist, listType);
    JsonArray jsonArray = element.getAsJsonArray();
    return jsonArray;
  }
}
