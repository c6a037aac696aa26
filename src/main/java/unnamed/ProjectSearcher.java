/*
 * Starts a project search and reports the outcome through a LiveData the caller owns. search adds
 * city, skip offset and project name to the auth params, cancels any pending search, then sends a
 * request whose SearchCallback fills the same Resource.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.MutableLiveData;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.entity.ProjectEntity;
import in.oku.entity.Status;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ProjectSearcher {

    public final void search(String query, String city, int startAt, MutableLiveData<Resource<ArrayList<ProjectEntity>>> liveData) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(city, "city");
        // The Resource already held by liveData is reused and mutated, so the caller must set one
        // before searching; both the catch and the callback dereference it.
        Resource<ArrayList<ProjectEntity>> resource = liveData.getValue();
        JSONObject params = BroexApp.getAuthParams();
        try {
            params.put("city", city);
            params.put("skip", String.valueOf(startAt));
            params.put("project_name", query);
            // Cancelling first means only the latest query can deliver; the request tag passed
            // below is the same path this cancels by.
            cancelSearch();
            new ApiRequestSender(BroexApp.getAppContext()).sendRequest("/project/search", params, null, "/project/search", Request.Priority.IMMEDIATE, "default", new SearchCallback(resource, liveData));
        } catch (Exception exception) {
            exception.printStackTrace();
            resource.setStatus(Status.ERROR);
            resource.setError(new DetailedThrowable(BroexApp.getAppContext().getString(2131821191), null));
            liveData.setValue(resource);
        }
    }

    public final void cancelSearch() {
        VolleyRequestManager.getInstance(BroexApp.getAppContext()).cancelRequests("/project/search");
    }
}
