package unnamed;

/**
 * What a caller of {@link ApiRequestSender} is told about its request: that it started, the server's reply,
 * or that it failed (HTTP error, timeout, no network).
 */
public interface ApiCallback {
    <T> void onStart(ApiResponse<T> response);

    <T> void onResponse(ApiResponse<T> response);

    <T> void onFailure(ApiResponse<T> response);
}
