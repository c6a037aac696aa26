/*
 * Starts a cursor-based project search as a GET request and returns a LiveData that
 * ProjectSearchCallback fills.
 */
package unnamed;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;

import in.oku.xell.model.ProjectListEntity;

import java.util.Map;

public final class ProjectSearchRepository {
  public final MutableLiveData<Resource<ProjectListEntity>> search(String mCursor, String type, int entityId, String sort) {
    MutableLiveData liveData = new MutableLiveData();
    Resource resourceAndLiveData = new Resource();
    ArrayMap params = new ArrayMap();
    // TextUtils.isEmpty is true for both null and "", so a call without a cursor omits the key.
    // For example, (null, "T", 7, "S") sends only entityType T, entityId "7" and sortType S.
    if (!TextUtils.isEmpty(mCursor)) {
      ((Map)params).put("cursor", mCursor);
    }

    ((Map)params).put("entityType", type);
    ((Map)params).put("entityId", String.valueOf(entityId));
    ((Map)params).put("sortType", sort);
    ApiClient.Companion.getInstance().request("https://api.realty.example" + "/v1/search", ApiClient.HttpMethod.GET, (ArrayMap)null, params, null, (ApiResponseCallback)(new ProjectSearchCallback(resourceAndLiveData, liveData)));
    return liveData;
  }
}
