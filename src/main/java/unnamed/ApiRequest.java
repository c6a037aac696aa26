package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

/**
 * A request that keeps its mode; the mode decides how often it is retried.
 */

public class ApiRequest extends ApiResponse {

    private String mode;

    /**
     * Creates a new request with the given URL, body and listener.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch
     * @param jsonRequest   {@link String} request body
     * @param apiListener   Listener to receive the response
     * @param mode          request mode
     * @param errorListener callback for the request
     */
    public ApiRequest(int method, String url, String jsonRequest,
            Response.Listener apiListener, String mode, ApiCallback errorListener) {
        super(method, url, jsonRequest, apiListener,
                errorListener);
        this.mode = mode;

        if ("default".equals(mode)) {
            setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
        } else
            setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 3, 0));

    }

    /**
     * Creates a new request with the given URL and listener, without a body.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch
     * @param apiListener   Listener to receive the response
     * @param mode          request mode
     * @param errorListener callback for the request
     */
    public ApiRequest(int method, String url, Response.Listener apiListener,
                      String mode, ApiCallback errorListener) {
        super(method, url, apiListener,
                errorListener);
        this.mode = mode;

        if ("default".equals(mode)) {
            setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
        } else
            setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 3, 0));
    }

    public String getMode() {
        return mode;
    }
}
