/*
 * Runs locality searches and lets the latest one be cancelled. searchLocalities sends the search
 * text and city IDs in a GET request and keeps the returned Call in a field. It returns a LiveData
 * that the inline callback later fills with parsed Locality objects or an error.
 */
package unnamed;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import in.oku.xell.model.Locality;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public final class LocalityRepository {
  /**
   * Holds only the most recent search: each new search replaces it without cancelling the earlier
   * one.
   */
  private Call<String> call;

  public final LiveData<Resource<ArrayList<Locality>>> searchLocalities(String searchString, String cityIds) {
    MutableLiveData liveData = new MutableLiveData();
    final Resource resource = new Resource();
    ArrayMap params = new ArrayMap();
    ((Map)params).put("inputStr", searchString);
    ((Map)params).put("cities", cityIds);
    this.call = ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/locality/search", ApiClient.HttpMethod.GET, null, params, null, (ApiResponseCallback)(new ApiResponseCallback() {
      @Override
      public void onFailure(DetailedThrowable t) {
        resource.setError(t);
        liveData.setValue(resource);
      }

      @Override
      public void onResponse(JSONObject resp) throws JSONException {
        // A reply without a "localities" array throws JSONException here, before anything is
        // posted.
        resource.setData(LocalityRepository.this.parseLocalities(resp.getJSONArray("localities")));
        liveData.setValue(resource);
      }
    }));
    return (LiveData)liveData;
  }

  public final void cancelSearch() {
    if (this.call != null) {
      Call<String> currentCall = this.call;
      currentCall.cancel();
    }

  }

  private final ArrayList<Locality> parseLocalities(JSONArray json) {
    Type listType = (new LocalityResultListType()).getType();
    // The ArrayList cast relies on Gson building an ArrayList for a List type.
    Object parsed = (new Gson()).fromJson(json.toString(), listType);
    return (ArrayList<Locality>)parsed;
  }
}
