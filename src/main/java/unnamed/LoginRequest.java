/*
 * Login request that stores the session token while parsing: when the status is success,
 * resp.token goes into preferences before the raw JSON string is delivered. Bad encodings and JSON
 * errors become ParseErrors.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends ApiRequest {

    public LoginRequest(int method,
                        String url, JSONObject json, Response.Listener listener, String mode,
                        ApiCallback apiCallback) {
        super(method, url, json.toString(), listener, mode, apiCallback);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject data = new JSONObject(jsonString);

            if (data.getString("status").equals("success")) {
                JSONObject resData = data.getJSONObject("resp");
                String token = resData.getString("token");

                PrefDataHandler.getInstance().getEditor().putString("token", token);
                // commit writes synchronously during parsing, so the token is already stored when
                // the listener receives the reply and ApiRequestSender resends the pending
                // request.
                PrefDataHandler.getInstance().getEditor().commit();
            }

            return Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
