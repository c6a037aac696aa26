/*
 * Turns a project search reply into a ProjectListEntity. Gson turns the "results" array into
 * ProjectListItem objects, "cursor" is kept beside them, and then the Resource is posted on the
 * LiveData.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import in.oku.xell.model.ProjectListEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProjectSearchCallback implements ApiResponseCallback {
  final Resource $resourceAndLiveData;
  final MutableLiveData $liveData;

  @Override
  public void onFailure(DetailedThrowable t) {
    this.$resourceAndLiveData.setError(t);
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  @Override
  public void onResponse(JSONObject resp) throws JSONException {
    Type type = (new ProjectItemListType()).getType();
    // A missing "results" array or "cursor" value throws JSONException before setValue, so this
    // callback leaves the LiveData unchanged.
    String results = resp.getJSONArray("results").toString();
    ArrayList list = (new Gson()).fromJson(results, type);
    String cursor = resp.getString("cursor");
    ProjectListEntity listEntity = new ProjectListEntity(cursor, list);
    this.$resourceAndLiveData.setData(listEntity);
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  ProjectSearchCallback(Resource resource, MutableLiveData liveData) {
    this.$resourceAndLiveData = resource;
    this.$liveData = liveData;
  }
}
