package unnamed;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends ApiRequest {

    public LoginRequest(int method,
                        String url, JSONObject json, ParsedResponse.Listener listener, String mode,
                        ApiCallback apiCallback) {
        super(method, url, json.toString(), listener, mode, apiCallback);
    }

    @Override
    protected ParsedResponse parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    ResponseParser.parseCharset(response.headers, "utf-8"));
            JSONObject data = new JSONObject(jsonString);

            if (data.getString("status").equals("success")) {
                JSONObject resData = data.getJSONObject("resp");
                String token = resData.getString("token");

                PrefDataHandler.getInstance().getEditor().putString("token", token);
                PrefDataHandler.getInstance().getEditor().commit();
            }

            return ParsedResponse.success(jsonString,
                    ResponseParser.parseCacheEntry(response));

        } catch (UnsupportedEncodingException e) {
            return ParsedResponse.error(new ParseError(e));
        } catch (JSONException e) {
            return ParsedResponse.error(new ParseError(e));
        }
    }
}
