package unnamed;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import in.oku.xell.model.ProjectListEntity;

/**
 * Pages of the Xell project feed (projects of the user's business area).
 */
public final class ProjectFeedViewModel extends ViewModel {

    /**
     * GET /v1/feed, replied as {results:[{type, details:{…}}], cursor} like /v1/search. An empty
     * cursor asks for the first page and is left out of the request. Every call returns a new
     * LiveData that receives the one page, or the error.
     */
    public final LiveData<Resource<ProjectListEntity>> getFeed(String cursor) {
        MutableLiveData<Resource<ProjectListEntity>> liveData = new MutableLiveData<>();
        Resource<ProjectListEntity> resource = new Resource<>();
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/feed", ApiClient.HttpMethod.GET, null, params, null,
                new ProjectSearchCallback(resource, liveData));
        return liveData;
    }
}
