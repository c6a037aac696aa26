/*
 * Fetches search suggestions for a string and city and hands them back as LiveData. Each
 * fetchSuggestions call builds a fresh Resource and MutableLiveData, POSTs a JSON body through
 * ApiClient and returns at once; the callback later fills the Resource and posts it. The pending
 * Call is kept so cancel can stop it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import in.oku.entity.SearchSuggestion;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public final class SuggestionFetcher {
    /**
     * Only the most recent call is held; each fetch overwrites it, so cancel reaches just the
     * latest request.
     */
    private Call<String> request;

    public final LiveData<Resource<List<SearchSuggestion>>> fetchSuggestions(String searchStr, String city) {
        Intrinsics.checkParameterIsNotNull(searchStr, "searchStr");
        Intrinsics.checkParameterIsNotNull(city, "city");
        final Resource resource = new Resource();
        final MutableLiveData liveData = new MutableLiveData();
        JsonObject featureFlg = new JsonObject();
        featureFlg.addProperty("city", city);
        featureFlg.addProperty("search_str", searchStr);
        this.request = ApiClient.Companion.getInstance().request("https://api.server.example" + "/property/suggestions", ApiClient.HttpMethod.POST, null, null, featureFlg, (ApiResponseCallback) (new ApiResponseCallback() {
            @Override
            public void onResponse(JSONObject resp) throws JSONException {
                Intrinsics.checkParameterIsNotNull(resp, "resp");
                Resource target = resource;
                JSONArray suggestions = resp.getJSONArray("resp");
                Intrinsics.checkExpressionValueIsNotNull(suggestions, "resp.getJSONArray(\"resp\")");
                // The 'resp' array is converted into SearchSuggestion objects before the Resource
                // is posted.
                target.setData(parseSuggestions(suggestions));
                liveData.setValue(resource);
            }

            @Override
            public void onFailure(DetailedThrowable t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                // On failure the throwable is stored as the Resource's error and posted.
                resource.setError(t);
                liveData.setValue(resource);
            }
        }));
        return (LiveData) liveData;
    }

    public final void cancel() {
        // If no request has started yet, cancel does nothing.
        if (this.request != null) {
            Call call = this.request;
            if (call == null) {
                Intrinsics.throwNpe();
            }

            call.cancel();
        }

    }

    /**
     * SuggestionListToken supplies the generic list type Gson needs to build SearchSuggestion
     * elements rather than plain maps.
     */
    private final List parseSuggestions(JSONArray json) {
        Type listType = (new SuggestionListToken()).getType();
        Object suggestions = (new Gson()).fromJson(json.toString(), listType);
        Intrinsics.checkExpressionValueIsNotNull(suggestions, "Gson().fromJson(json.toString(), listType)");
        return (List) suggestions;
    }

}
