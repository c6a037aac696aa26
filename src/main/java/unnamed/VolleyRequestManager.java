/*
 * Holds one Volley RequestQueue for the whole process, built the first time getInstance is called.
 * Callers add requests to it and cancel them by tag.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue.
 */
public class VolleyRequestManager {
    private static VolleyRequestManager instance;
    private final RequestQueue requestQueue;

    private VolleyRequestManager(Context context) {
        // The queue is built on the application context, so it does not keep alive whatever
        // Activity the first caller passed in.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two first calls at once cannot build two queues; the context of any
     * later call is ignored.
     */
    public static synchronized VolleyRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addRequest(Request<T> request) {
        requestQueue.add(request);
    }

    /** Cancels every queued or running request whose tag is the given one. */
    public void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
