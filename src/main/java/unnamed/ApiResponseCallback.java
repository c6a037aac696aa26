/*
 * Callback pair for one API request: the parsed JSON response, or a failure.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface ApiResponseCallback {
   void onResponse(JSONObject response) throws JSONException;

   void onFailure(DetailedThrowable t);
}
