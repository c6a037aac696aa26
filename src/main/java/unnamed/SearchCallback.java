/*
 * Turns the search API reply into a Resource update on the shared LiveData. Success and error both
 * mutate the one Resource given at construction and post it again, so observers receive the same
 * object each time.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import in.oku.broex.BroexApp;
import in.oku.entity.ProjectEntity;
import in.oku.entity.Status;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchCallback implements ApiCallback {
    final Resource<ArrayList<ProjectEntity>> resource;
    final MutableLiveData<Resource<ArrayList<ProjectEntity>>> liveData;

    @Override
    public <T> void onStart(ApiResponse<T> request) {
    }

    @Override
    public <T> void onFailure(ApiResponse<T> request) {
        this.resource.setStatus(Status.ERROR);
        // The first string resource is used when the network is up, and the second one when it is
        // not.
        if (AppUtils.isNetworkAvailable(BroexApp.getAppContext())) {
            this.resource.setError(new DetailedThrowable(BroexApp.getAppContext().getString(2131821191), null));
        } else {
            this.resource.setError(new DetailedThrowable(BroexApp.getAppContext().getString(2131821193), null));
        }

        this.liveData.setValue(this.resource);
    }

    @Override
    public <T> void onResponse(ApiResponse<T> request) {
        try {
            JSONObject result = new JSONObject(request.getResponseBody());
            // Replies for other paths are parsed but nothing is posted for them.
            if (Intrinsics.areEqual("/project/search", request.getPath())) {
                if (Intrinsics.areEqual(result.getString("status"), "success")) {
                    Type listType = (new ProjectListToken()).getType();
                    // The 'resp' array is mapped to ProjectEntity objects via the token's type; a
                    // missing 'resp' or 'status' key raises JSONException and falls to the catch
                    // below.
                    this.resource.setData(new Gson().fromJson(result.getJSONArray("resp").toString(), listType));
                    this.resource.setStatus(Status.SUCCESS);
                } else {
                    this.resource.setStatus(Status.ERROR);
                    this.resource.setError(new DetailedThrowable(result.getString("err"), null));
                }

                this.liveData.setValue(this.resource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            this.resource.setStatus(Status.ERROR);
            this.resource.setError(new DetailedThrowable(BroexApp.getAppContext().getString(2131821191), null));
            this.liveData.setValue(this.resource);
        }

    }

    SearchCallback(Resource resource, MutableLiveData liveData) {
        this.resource = resource;
        this.liveData = liveData;
    }
}
