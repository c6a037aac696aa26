/*
 * Sends a typeahead request for a search string and returns a LiveData that is also handed to the
 * response callback along with a Resource. The request's Call is kept so that cancelSearch can
 * cancel it.
 */
package unnamed;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import in.oku.xell.database.entity.XellSearchSuggestion;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public final class SearchSuggestionRepository {
   /**
    * Holds only the latest request. Each searchSuggestions call overwrites it, so cancelSearch can
    * reach only that one.
    */
   private Call<String> call;

   public final LiveData<Resource<ArrayList<XellSearchSuggestion>>> searchSuggestions(String searchString) {
      MutableLiveData liveData = new MutableLiveData();
      final Resource resource = new Resource();
      ArrayMap params = new ArrayMap();
      ((Map)params).put("inputStr", searchString);
      this.call = ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/search/typeahead", ApiClient.HttpMethod.GET, (ArrayMap)null, params, null, (ApiResponseCallback)(new SuggestionResponseCallback(resource, liveData)));
      return (LiveData)liveData;
   }

   public final void cancelSearch() {
      if (this.call != null) {
         Call<String> currentCall = this.call;
         currentCall.cancel();
      }

   }
}
