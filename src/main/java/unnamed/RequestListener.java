package unnamed;

import com.android.volley.Response;

/**
 * Hands a request's reply to the callback attached to it.
 */
public class RequestListener implements Response.Listener<ApiResponse> {
    private ApiCallback callback;

    public void attachCallback(ApiResponse request, ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ApiResponse response) {
        callback.onResponse(response);
    }
}
