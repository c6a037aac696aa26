/*
 * Parses a suggestion reply's "result" array into XellSearchSuggestion objects with Gson and posts
 * them, or posts the failure, through the shared Resource.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public final class SuggestionResponseCallback implements ApiResponseCallback {
  final Resource $resourceAndLiveData;
  final MutableLiveData $liveData;

  @Override
  public void onFailure(DetailedThrowable t) {
    this.$resourceAndLiveData.setError(t);
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  @Override
  public void onResponse(JSONObject resp) throws JSONException {
    Type listType = (new SuggestionListType()).getType();
    // A reply without a "result" array throws JSONException before setValue, so nothing is posted;
    // setValue itself needs the main thread.
    this.$resourceAndLiveData.setData((new Gson()).fromJson(resp.getJSONArray("result").toString(), listType));
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  SuggestionResponseCallback(Resource resource, MutableLiveData liveData) {
    this.$resourceAndLiveData = resource;
    this.$liveData = liveData;
  }
}
