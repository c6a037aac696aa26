/*
 * Sends API calls through the shared Volley queue and stands between each request and the caller's
 * callback so it can handle session replies itself. sendRequest builds either a JSON POST against
 * the base URL or a multipart upload carrying the stored phone and token, then tags the request,
 * stamps it and queues it; sendMultipart and sendImage only set the media type first. Replies
 * arrive in onResponse: a "no_auth" error queues a login built from stored credentials, a
 * successful login reply resends the pending request, a "bad_user" error restarts into
 * NonBrokerActivity, and everything else goes to the caller. Each sendRequest call replaces the
 * pending request and callback fields.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.util.Pair;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.broex.NonBrokerActivity;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestSender implements ApiCallback {

    /**
     * Read only by the multipart branch. sendMultipart and sendImage overwrite it before
     * delegating, and the value stays set for later calls on this instance.
     */
    private MediaType mediaType = ApiResponse.DEFAULT_MEDIA_TYPE;
    /**
     * The latest request built by sendRequest; onResponse replays it after a successful re-login.
     */
    private ApiRequest pendingRequest;
    private Context context;
    /**
     * The callback of the latest sendRequest call; replies this sender does not handle itself are
     * forwarded here.
     */
    private ApiCallback callback;

    public ApiRequestSender(Context context) {
        this.context = BroexApp.getAppContext();
    }

    public void sendRequest(String path, JSONObject params,
                            Pair<String, byte[]> file, String tag,
                            Request.Priority priority, String mode, ApiCallback callback) {

        this.callback = callback;

        final RequestListener listener = new RequestListener();

        // A non-null params selects a JSON body. A null params selects multipart, which then needs
        // a non-null file, since file.first and file.second are read.
        if (params != null) {
            String jsonRequest = params.toString();

            // Strips the base URL when the caller passed a full URL, so the prefix below is not
            // doubled; for example base + "/user/login" becomes "/user/login", which also lets the
            // equality checks below match.
            if (path.contains(context.getString(R.string.base_url)))
                path = path.replace(context.getString(R.string.base_url), "");

            // For these three endpoints the caller's callback is the error listener itself, so
            // their errors skip this sender's onFailure; every other path reports errors through
            // this.
            if (path.equals("/register/requestcode") || path.equals(
                    "/register/authcode") || path.equals("/user/login"))
                pendingRequest = new ApiRequest(1,
                        context.getString(R.string.base_url) + path, jsonRequest, listener, mode,
                        callback);
            else
                pendingRequest = new ApiRequest(1,
                        context.getString(R.string.base_url) + path, jsonRequest, listener, mode,
                        this);
        } else {
            // In the multipart branch the path is used as the whole URL, with no base URL prefix.
            pendingRequest = new ApiRequest(1, path, listener, mode, this);

            // Phone and token fall back to an empty string when they are not stored.
            pendingRequest.addParam("phone",
                    PrefDataHandler.getInstance().getPrefs().getString("phone", ""));
            pendingRequest.addParam("token",
                    PrefDataHandler.getInstance().getPrefs().getString("token", ""));

            pendingRequest.addMultipart(mediaType, file.first, file.second);
            pendingRequest.finishMultipart();
        }

        // With no tag given, the path becomes the tag, so the request can be cancelled by its
        // path.
        if (TextUtils.isEmpty(tag))
            pendingRequest.setTag(path);
        else
            pendingRequest.setTag(tag);

        pendingRequest.setPriority(priority);

        // The listener is linked before the request is queued, so it already has a target when the
        // reply is delivered.
        listener.attachCallback(pendingRequest, this);

        // elapsedRealtime is a monotonic clock, so the start time is not affected by changes to
        // the wall clock.
        pendingRequest.setStartTime(SystemClock.elapsedRealtime());

        // Both modes are queued the same way. Mode matters through the retry policy ApiRequest
        // picks: "default" gets a 60-second timeout with no retries, any other mode gets three
        // retries.
        if (mode.equals("service"))
            VolleyRequestManager.getInstance(context).addRequest(pendingRequest);
        else
            VolleyRequestManager.getInstance(context).addRequest(pendingRequest);

        // onStart runs on the calling thread after the request has been queued.
        callback.onStart(pendingRequest);
    }

    public void sendMultipart(String path, MediaType mediaType,
                              Pair<String, byte[]> files, String tag, ApiCallback callback) {
        // A null media type falls back to MULTIPART_MEDIA_TYPE.
        this.mediaType = mediaType != null ? mediaType : ApiResponse.MULTIPART_MEDIA_TYPE;

        // Uploads always use IMMEDIATE priority and "default" mode, so they are never retried.
        sendRequest(path, null, files, tag, Request.Priority.IMMEDIATE, "default", callback);
    }

    public void sendImage(String path, Pair<String, byte[]> files, String tag, ApiCallback callback) {
        this.mediaType = ApiResponse.IMAGE_MEDIA_TYPE;

        sendRequest(path, null, files, tag, Request.Priority.IMMEDIATE, "default", callback);
    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        try {
            handleResponse(response);
            // A body that is not valid JSON jumps to the catch below and reaches the caller as a
            // failure.
            JSONObject data = new JSONObject(response.getResponseBody());
            if (response.getPath().equals("/user/login")) {
                if ("success".equals(data.getString("status"))) {
                    // logged in again: resend the pending request
                    if (pendingRequest.hasMultipart()) {
                        // Replays the pending request with its own endpoint, payload, path as tag,
                        // priority and mode. Going through sendRequest again replaces
                        // pendingRequest, while the same caller callback is kept.
                        sendRequest(pendingRequest.getEndpoint(), null,
                                pendingRequest.getMultipart(), pendingRequest.getPath().toString(),
                                pendingRequest.getPriority(), pendingRequest.getMode(), callback);
                    } else {
                        sendRequest(pendingRequest.getEndpoint(), pendingRequest.getJsonBody(),
                                null, pendingRequest.getPath().toString(),
                                pendingRequest.getPriority(), pendingRequest.getMode(), callback);
                    }
                } else if ("not_authorize".equals(data.optString("err"))) {
                    // A rejected login only shows a toast; the caller's callback gets nothing.
                    Toast.makeText(context, "Auth failed", Toast.LENGTH_SHORT).show();
                } else {
                    callback.onResponse(response);
                }
            } else if (data.has("err") && "no_auth".equals(data.getString("err"))) {
                final RequestListener listener = new RequestListener();

                JSONObject jsonObject = new JSONObject();
                try {
                    String p = PrefDataHandler.getInstance().getPrefs().getString("password", "");
                    jsonObject.put("phone",
                            PrefDataHandler.getInstance().getPrefs().getString("phone", ""));
                    // The stored password is joined to the salt resource with "::", hashed with
                    // SHA-256, Base64-encoded and trimmed of surrounding whitespace.
                    jsonObject.put("password", AppUtils.encodeBase64(AppUtils.sha256(
                            p + "::" + context.getResources().getString(R.string.password_salt))).trim());
                } catch (JSONException e) {
                    // On a JSON error the login is still sent, carrying whichever fields were set.
                    ErrorReporter.report(e);
                    e.printStackTrace();
                }

                // The login uses "default" mode, so it is not retried. Its error listener is this
                // sender, so a failed login reaches onFailure and then the caller.
                LoginRequest loginRequest = new LoginRequest(1,
                        context.getString(R.string.base_url) + "/user/login", jsonObject, listener,
                        "default", this);

                listener.attachCallback(response, this);

                loginRequest.setTag("/user/login");

                VolleyRequestManager.getInstance(context).addRequest(loginRequest);
            } else if (data.has("err") && "bad_user".equals(data.getString("err"))) {
                // The activity is started from the application context, not an Activity, which
                // Android allows only with FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK drops the existing
                // task. The caller's callback is not called.
                Intent intent = new Intent(context, NonBrokerActivity.class);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                context.getApplicationContext().startActivity(intent);
            } else {
                callback.onResponse(response);
            }

        } catch (JSONException e) {
            ErrorReporter.report(e);
            e.printStackTrace();
            // Parse failures are reported and then turned into a failure for the caller.
            callback.onFailure(response);
        }
    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        // Transport errors from requests routed through this sender go straight on to the caller.
        handleResponse(response);
        callback.onFailure(response);
    }

    private void handleResponse(ApiResponse response) {

    }
}
