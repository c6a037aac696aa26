/*
 * Reports a permission decision to the server by adding the permission name, action,
 * never-ask-again flag and screen to the auth params and sending them with a no-op callback, so
 * the reply is ignored.
 */
package unnamed;

import com.android.volley.Request;
import in.oku.broex.BroexApp;

import org.json.JSONObject;

public final class PermissionLogger {
    public final void logPermission(String permissionName, String action, boolean neverAskAgain, String screen) {
        JSONObject jsonObject = BroexApp.getAuthParams();

        try {
            jsonObject.put("permissionName", permissionName);
            jsonObject.put("action", action);
            jsonObject.put("neverAskAgain", neverAskAgain);
            jsonObject.put("screen", screen);
            new ApiRequestSender(BroexApp.getAppContext()).sendRequest(
                    "/v1/logAppPermission", jsonObject, null,
                    "/v1/logAppPermission", Request.Priority.IMMEDIATE, "default",
                    new NoOpCallback());

        } catch (Exception e) {
            // Only JSON errors and errors while setting up the send land here; server replies and
            // failures go to NoOpCallback and are dropped.
            e.printStackTrace();
            ErrorReporter.report(e);
        }

    }
}
