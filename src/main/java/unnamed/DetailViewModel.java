package unnamed;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import in.oku.xell.model.DetailEntity;
import in.oku.xell.model.RespEntity;

import org.json.JSONObject;

/**
 * Project detail screen (XELLDetailActivity and its ProjectDetailFragment): loads one project and
 * sends brokerage requests for it.
 */
public final class DetailViewModel extends ViewModel {

    /**
     * GET /v1/project/detail?projectId=, replied with the project as a plain JSON object (the
     * fields of DetailEntity). The result is wrapped in a RespEntity; a failure carries the HTTP
     * status (e.g. "404") in the error's detail.
     */
    public final LiveData<Resource<RespEntity>> getProjectDetails(String projectId) {
        final MutableLiveData<Resource<RespEntity>> liveData = new MutableLiveData<>();
        final Resource<RespEntity> resource = new Resource<>();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("projectId", projectId);
        ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/project/detail", ApiClient.HttpMethod.GET, null, params, null,
                new ApiResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DetailEntity entity = new Gson().fromJson(response.toString(), DetailEntity.class);
                        resource.setData(new RespEntity(null, entity));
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
     * POST /v1/project/brokerage {projectId}. Fire and forget: the screen marks the brokerage as
     * requested before sending, so the reply is not read.
     */
    public final void requestBrokerage(String projectId) {
        JsonObject body = new JsonObject();
        body.addProperty("projectId", projectId);
        ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/project/brokerage", ApiClient.HttpMethod.POST, null, null, body,
                new ApiResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onFailure(DetailedThrowable t) {
                    }
                });
    }
}
