/*
 * Completes a locality delete request by storing the raw JSON reply or the failure in the Resource
 * and posting it.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

public final class LocalityDeleteCallback implements ApiResponseCallback {
  final Resource $resourceAndLiveData;
  final MutableLiveData $liveData;

  @Override
  public void onResponse(JSONObject resp) {
    this.$resourceAndLiveData.setData(resp);
    // setValue only works on the main thread, so both callbacks must be invoked there.
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  @Override
  public void onFailure(DetailedThrowable t) {
    this.$resourceAndLiveData.setError(t);
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  LocalityDeleteCallback(Resource resource, MutableLiveData liveData) {
    this.$resourceAndLiveData = resource;
    this.$liveData = liveData;
  }
}
