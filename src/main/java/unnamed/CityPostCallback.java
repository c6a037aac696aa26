/*
 * Completes a city post request: success stores only the flag true, not the reply body, and
 * failure stores the error; both then post the Resource.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

public final class CityPostCallback implements ApiResponseCallback {
  final Resource $resourceAndLiveData;
  final MutableLiveData $liveData;

  @Override
  public void onResponse(JSONObject resp) {
    this.$resourceAndLiveData.setData(true);
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  @Override
  public void onFailure(DetailedThrowable t) {
    // Needs the main thread, as MutableLiveData.setValue does.
    this.$resourceAndLiveData.setError(t);
    this.$liveData.setValue(this.$resourceAndLiveData);
  }

  CityPostCallback(Resource resource, MutableLiveData liveData) {
    this.$resourceAndLiveData = resource;
    this.$liveData = liveData;
  }
}
