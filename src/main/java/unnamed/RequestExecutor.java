/*
 * Enum singleton that sends one form-encoded POST and waits for the reply through a RequestFuture,
 * then reports through ResultCallback. A status of "success" in any letter case leads to
 * onPostExecute with the parsed JSON; otherwise onError gets the server's "err" text or a fixed
 * string resource. execute must run off the main thread: future.get() blocks, and Volley delivers
 * replies on the main thread.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import in.oku.broex.BroexApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public enum RequestExecutor {

    INSTANCE;

    private final int timeoutMs = 60 * 1000;
    /**
     * Set by every execute call and read by handleError, so concurrent calls on the shared
     * instance overwrite each other's value.
     */
    private Context context;

    public void execute(Context context, String path, String tag,
                        HashMap<String, String> params, ResultCallback callback) {
        this.context = context;

        RequestFuture<String> future = RequestFuture.newFuture();

        // Method 1 is POST in Volley. getParams supplies the form body, and the future serves as
        // both the success and the error listener.
        StringRequest jsonRequest = new StringRequest(1,
                buildUrl(path), future, future) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // 60-second timeout with no retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 0));

        if (AppUtils.isNetworkAvailable(context)) {
            submitRequest(jsonRequest, tag);
        } else {
            // When offline, the error is reported at once and no request is made.
            callback.onError(context.getResources().getString(R.string.toast_adding_prop));
            return;
        }

        try {
            // get() without a timeout returns the body or throws ExecutionException once the
            // request fails, for example when the 60-second timeout expires.
            String responseString = future.get();
            JSONObject response = new JSONObject(responseString);

            if (response.getString("status").equalsIgnoreCase("success")) {
                callback.onPostExecute(new JSONObject(responseString));
            } else {
                // A reply without "err" makes getString throw, and the catch below then reports
                // the generic message.
                if (!TextUtils.isEmpty(response.getString("err"))) {
                    callback.onError(response.getString("err"));
                } else {
                    callback.onError(context.getResources().getString(R.string.toast_adding_prop));
                }
            }
        } catch (InterruptedException e) {
            handleError(e, callback);
        } catch (ExecutionException e) {
            handleError(e, callback);
        } catch (Exception e) {
            handleError(e, callback);
        }
    }

    private void handleError(Exception e, ResultCallback callback) {
        e.printStackTrace();
        ErrorReporter.report(e);
        // Uses the context stored by the latest execute call.
        callback.onError(context.getResources().getString(R.string.toast_adding_prop));
    }

    private void submitRequest(StringRequest apiRequest, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            apiRequest.setTag(tag);
        }

        // The request goes on the queue obtained with the application context.
        VolleyRequestManager.getInstance(BroexApp.getAppContext()).getRequestQueue().add(apiRequest);
    }

    private String buildUrl(String path) {
        String baseUrl = BroexApp.getInstance().getAppContext().getString(R.string.base_url);
        // A null or empty path yields the base URL alone.
        if (!TextUtils.isEmpty(path)) {
            baseUrl = baseUrl + path;
        }

        return baseUrl;
    }

    /**
     * Both methods are called on the thread that ran execute.
     */
    public interface ResultCallback {
        void onError(String errorMessage);

        void onPostExecute(JSONObject data);
    }
}
