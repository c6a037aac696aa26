/*
 * Volley request that sends either a JSON body or a prebuilt multipart form, and keeps its reply
 * text or error on itself before handing itself to the listener or callback. A multipart request
 * is built by calling addParam and addMultipart, then finishMultipart once, before Volley reads
 * the body. Only addMultipart switches the request to multipart, so a request with only addParam
 * fields still sends JSON.
 */
package unnamed;

import androidx.core.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import in.oku.broex.BroexApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's request to its backend, and then its reply. The body is the call's JSON fields, sent with the
 * current auth token, or a multipart form of fields and one file. The reply's text goes to the
 * {@link Response.Listener}; an HTTP error, a timeout or no network goes to the {@link ApiCallback}.
 */
public class ApiResponse<T> extends Request<T> {
    public static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/octet-stream");
    public static final MediaType MULTIPART_MEDIA_TYPE = MediaType.parse("multipart/form-data");
    public static final MediaType IMAGE_MEDIA_TYPE = MediaType.parse("image/jpeg");

    private final Response.Listener<ApiResponse<T>> listener;
    private final ApiCallback callback;
    private final String jsonBody;
    private MultipartBody.Builder multipartBuilder;
    private Pair<String, byte[]> multipart;
    private byte[] multipartBody;
    private String multipartContentType;
    private Priority priority = Priority.NORMAL;
    private long startTime;
    private String responseBody;
    private VolleyError error;

    public ApiResponse(int method, String url, String body, Response.Listener listener, ApiCallback callback) {
        // Volley gets no error listener; errors reach the callback through the overridden
        // deliverError instead.
        super(method, url, null);
        this.jsonBody = body;
        this.listener = listener;
        this.callback = callback;
    }

    public ApiResponse(int method, String url, Response.Listener listener, ApiCallback callback) {
        this(method, url, null, listener, callback);
    }

    public void addParam(String key, String value) {
        multipartBuilder().addFormDataPart(key, value);
    }

    public void addMultipart(MediaType mediaType, String fileName, byte[] bytes) {
        multipart = new Pair<>(fileName, bytes);
        // The file part is always named "file", so a second call adds another part but only the
        // last file stays in multipart.
        multipartBuilder().addFormDataPart("file", fileName, RequestBody.create(mediaType, bytes));
    }

    public void finishMultipart() {
        // Serialises the form once, so fields added after this call are not sent.
        MultipartBody body = multipartBuilder().build();
        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            ErrorReporter.logException(e);
        }
        multipartBody = buffer.readByteArray();
        // The builder's content type carries the generated boundary, which the server needs to
        // split the parts.
        multipartContentType = body.contentType().toString();
    }

    private MultipartBody.Builder multipartBuilder() {
        if (multipartBuilder == null) {
            multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        return multipartBuilder;
    }

    public boolean hasMultipart() {
        return multipart != null;
    }

    public Pair<String, byte[]> getMultipart() {
        return multipart;
    }

    /** The call's fields, with the auth token as it is now (a re-login changes it). */
    public JSONObject getJsonBody() {
        try {
            // A null body is parsed as an empty object, so a request without fields sends "{}".
            JSONObject json = new JSONObject(jsonBody == null ? "{}" : jsonBody);
            // The token is replaced only when the caller's body already has one. For example,
            // {"token":"old","id":5} goes out with the current token and id 5 unchanged.
            if (json.has("token")) {
                json.put("token", BroexApp.getAuthParams().getString("token"));
            }
            return json;
        } catch (JSONException e) {
            ErrorReporter.logException(e);
            // A malformed body is logged and sent as an empty object rather than failing the
            // request.
            return new JSONObject();
        }
    }

    @Override
    public String getBodyContentType() {
        return hasMultipart() ? multipartContentType : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        if (hasMultipart()) {
            return multipartBody;
        }
        try {
            return getJsonBody().toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The URL, relative to the backend's base URL where it is on that server. */
    public String getEndpoint() {
        // replace drops every occurrence of the base URL; a URL on another host comes back
        // unchanged.
        return getUrl().replace(BroexApp.getAppContext().getString(R.string.base_url), "");
    }

    /** The request's tag: its path on the backend, unless the caller named it otherwise. */
    public String getPath() {
        // With no tag set, this returns the text "null".
        return String.valueOf(getTag());
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /** The reply's text, once it has come. */
    public String getResponseBody() {
        return responseBody;
    }

    public VolleyError getError() {
        return error;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The unchecked cast means T is in effect String; the text is decoded with the reply's
            // charset, or UTF-8 if none is given.
            return Response.success((T) text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The text is stored before the listener runs, so getResponseBody is filled inside
        // onResponse.
        responseBody = String.valueOf(response);
        listener.onResponse(this);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Stored first so that onFailure can read it through getError.
        this.error = error;
        callback.onFailure(this);
    }
}
