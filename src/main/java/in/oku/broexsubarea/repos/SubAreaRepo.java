/*
 * Fetches sub-area suggestions for a search string and city by POSTing both in a JSON body, and
 * returns the result through a LiveData. getDataFromServer starts the request and returns its
 * LiveData at once. A callback later fills a single Resource with either the parsed data or the
 * failure, then publishes it. handleResponse turns the response's "resp" array into sub-area
 * entities. The latest request is kept in a field so cancelRequest can stop it.
 */
package in.oku.broexsubarea.repos;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;

import in.oku.broexsubarea.entity.SubAreaEntity;
import in.oku.broexsubarea.entity.SubAreaRepoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ApiClient;
import unnamed.ApiResponseCallback;
import unnamed.DetailedThrowable;
import unnamed.Resource;

public final class SubAreaRepo {

    /**
     * Overwritten by every getDataFromServer call, so cancelRequest only reaches the most recent
     * request.
     */
    private Call<String> apiRequest;

    public MutableLiveData<Resource<SubAreaRepoEntity>> getDataFromServer(String searchString, String city) {
        // Returned before the request completes; it holds no value until one of the two callbacks
        // runs.
        final MutableLiveData<Resource<SubAreaRepoEntity>> liveData = new MutableLiveData<>();
        final Resource<SubAreaRepoEntity> resource = new Resource<>();

        String uri = "https://service.example" + "/property/suggestions";
        // Request body sent: {"city": city, "search_str": searchString}.
        JsonObject mLoginParams = new JsonObject();
        mLoginParams.addProperty("city", city);
        mLoginParams.addProperty("search_str", searchString);

        // Call API; the mask 12 leaves the two null arguments at their defaults
        apiRequest = ApiClient.Companion.getInstance().request(uri, ApiClient.HttpMethod.POST, null, null,
                mLoginParams, new ApiResponseCallback() {
                    @Override
                    public void onResponse(JSONObject rsp) throws JSONException {
                        // Parsing runs before setValue, so a JSONException from handleResponse
                        // leaves onResponse before the LiveData receives anything.
                        resource.setData(handleResponse(rsp));
                        liveData.setValue(resource);
                    }

                    @Override
                    public void onFailure(DetailedThrowable t) {
                        resource.setError(t);
                        liveData.setValue(resource);
                    }
                });
        return liveData;
    }

    /**
     * Reads every element of "resp" into a SubAreaEntity in array order; two objects yield a
     * two-item list and an empty array yields an empty list. A missing "resp", or an element
     * lacking pId, subText, formattedDN, dn or n, throws JSONException.
     */
    private SubAreaRepoEntity handleResponse(JSONObject rsp) throws JSONException {
        // create parsed object
        ArrayList<SubAreaEntity> respList = new ArrayList<>();
        // Success - result parsing
        JSONArray mRespArray = rsp.getJSONArray("resp");
        if (mRespArray.length() > 0) {
            for (int i = 0, count = mRespArray.length(); i < count; i++) {
                JSONObject mObj = mRespArray.getJSONObject(i);
                int pId = mObj.getInt("pId");
                String subText = mObj.getString("subText");
                String formattedDn = mObj.getString("formattedDN");
                String displayName = mObj.getString("dn");
                String name = mObj.getString("n");
                SubAreaEntity entity = new SubAreaEntity(pId, subText, formattedDn, displayName, name, false);
                respList.add(entity);
            }
        }
        return new SubAreaRepoEntity(respList, "");
    }

    /**
     * Does nothing when no request has been started yet.
     */
    public void cancelRequest() {
        if (apiRequest != null) {
            apiRequest.cancel();
        }
    }
}
