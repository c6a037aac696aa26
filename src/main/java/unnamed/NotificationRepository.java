/*
 * Fetches the user's notifications from the API and exposes the outcome as LiveData holding a
 * Resource. getNotifications starts a GET request, filtered by a notification ID query parameter
 * when one is given, and returns the LiveData at once. Later the callback sets either the parsed
 * list or the error on one Resource and publishes it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import in.oku.xell.model.NotificationModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationRepository {
    /**
     * For a List target type Gson builds an ArrayList, which makes the cast below match.
     */
    private final ArrayList<NotificationModel> parseNotificationList(JSONArray json) {
        Type listType = (new NotificationListTypeToken()).getType();
        Object parsed = (new Gson()).fromJson(json.toString(), listType);
        Intrinsics.checkExpressionValueIsNotNull(parsed, "Gson().fromJson(json.toString(), listType)");
        return (ArrayList)parsed;
    }

    public final LiveData<Resource<ArrayList<NotificationModel>>> getNotifications(Integer notificationId) {
        final MutableLiveData<Resource<ArrayList<NotificationModel>>> liveData = new MutableLiveData<>();
        final Resource<ArrayList<NotificationModel>> resource = new Resource<>();
        // Without an ID the request carries no parameters; with one it sends notificationId.
        ArrayMap requestParams = (ArrayMap)null;
        if(notificationId != null) {
            requestParams = new ArrayMap();
            requestParams.put("notificationId", notificationId);
        }

        ApiClient.Companion.getInstance().request("https://api.example" + "/v1/user/notification", ApiClient.HttpMethod.GET, null, requestParams, null, new ApiResponseCallback() {
            @Override
            public void onResponse(JSONObject resp) throws JSONException {
                Intrinsics.checkParameterIsNotNull(resp, "resp");
                // A response without notificationList publishes nothing, so observers receive no
                // value.
                if(resp.has("notificationList")) {
                    JSONArray notificationArray = resp.getJSONArray("notificationList");
                    Intrinsics.checkExpressionValueIsNotNull(notificationArray, "resp.getJSONArray(API_KEY_NOTIFICATION_RESULT)");
                    resource.setData(parseNotificationList(notificationArray));
                    // setValue only works on the main thread, so this callback has to be delivered
                    // there.
                    liveData.setValue(resource);
                }

            }

            @Override
            public void onFailure(DetailedThrowable t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                // Data stays null here; ResourceObserver checks the error first and routes to
                // onError.
                resource.setError(t);
                liveData.setValue(resource);
            }
        });
        return (LiveData)liveData;
    }
}
