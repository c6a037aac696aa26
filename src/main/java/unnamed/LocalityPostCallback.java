/*
 * Completes a locality post request; unlike the city post, it keeps the raw JSON reply as data, or
 * the error on failure.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

public final class LocalityPostCallback implements ApiResponseCallback {
  final Resource $resourceAndLiveData;
  final MutableLiveData $liveData;

  @Override
  public void onResponse(JSONObject resp) {
    this.$resourceAndLiveData.setData(resp);
    // Requires the main thread, as MutableLiveData.setValue does.
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  @Override
  public void onFailure(DetailedThrowable t) {
    this.$resourceAndLiveData.setError(t);
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  LocalityPostCallback(Resource resource, MutableLiveData liveData) {
    this.$resourceAndLiveData = resource;
    this.$liveData = liveData;
  }
}
