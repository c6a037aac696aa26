/*
 * Loads the user's profile as a XellUser and publishes it through LiveData. fetchUser first parses
 * and publishes any profile JSON cached in AppPrefs, then requests a fresh copy. A successful
 * response is parsed by parseUser and cached, while a failure sets an error on the same Resource.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import in.oku.xell.model.DetailField;
import in.oku.xell.profile.model.XellUser;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserRepository
{
  /**
   * Expects personalDetails, demographicDetails and supportDetails arrays; a missing one throws
   * JSONException, and supportDetails becomes the help details.
   */
  private final XellUser parseUser(JSONObject json) throws JSONException
  {
    XellUser user = new XellUser();
    user.setPersonalDetails(new ArrayList<DetailField>());
    user.setDemographicDetails(new ArrayList<DetailField>());
    // The TypeToken subclass supplies the generic list type, which a plain class literal cannot
    // express.
    Type type = new DetailFieldListToken().getType();
    user.setPersonalDetails(new Gson().fromJson(json.getJSONArray("personalDetails").toString(), type));
    user.setDemographicDetails(new Gson().fromJson(json.getJSONArray("demographicDetails").toString(), type));
    user.setHelpDetails(new Gson().fromJson(json.getJSONArray("supportDetails").toString(), type));
    return user;
  }
  
  public final MutableLiveData<Resource<XellUser>> fetchUser()
  {
    try
    {
      MutableLiveData<Resource<XellUser>> liveData = new MutableLiveData<>();
      Resource<XellUser> resource = new Resource<>();
      boolean hasCachedProfile;
      if (((CharSequence)AppPrefs.PrefStore.getXellUserProfile()).length() > 0) {
        hasCachedProfile = true;
      } else {
        hasCachedProfile = false;
      }
      if (hasCachedProfile)
      {
        // Cached data is published synchronously, before the request is issued.
        resource.setData(parseUser(new JSONObject(AppPrefs.PrefStore.getXellUserProfile())));
        liveData.setValue(resource);
      }
      // the network result is only published when no cached profile was shown
      boolean isCached = hasCachedProfile;
      ApiClient.Companion.getInstance().request(new StringBuilder().append("https://backend.example").append("/v1/user").toString(),
          ApiClient.HttpMethod.GET, null, null, null, (ApiResponseCallback)new ApiResponseCallback()
      {
        @Override
        public void onFailure(DetailedThrowable error)
        {
          // The Resource object is shared, so a failure after cached data keeps that data and adds
          // the error.
          resource.setError(error);
          liveData.setValue(resource);
        }
        
        @Override
        public void onResponse(JSONObject response) throws JSONException
        {
          XellUser user = parseUser(response);
          if (!isCached)
          {
            resource.setData(user);
            liveData.setValue(resource);
          }
          // Reached only after parsing succeeds, so only a complete response is
          // stored.
          AppPrefs.PrefStore.setXellUserProfile(response.toString());
        }
      });
      return liveData;
    }
    catch (JSONException e)
    {
      // Cached profile JSON that fails to parse comes out of fetchUser as an undeclared
      // JSONException.
      throw sneakyThrow(e);
    }
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
