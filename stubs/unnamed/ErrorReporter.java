package unnamed;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the crash reporter, which is not served here. It sends nothing anywhere: each error it is
 * given goes to the device log, tagged with the user and the keys set so far.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static String userIdentifier = "";
    private static final Map<String, String> keys = new LinkedHashMap<>();

    public static void setUserIdentifier(String id) {
        userIdentifier = id;
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "user=" + userIdentifier + " " + keys, throwable);
    }

    public static void report(Throwable throwable) {
        logException(throwable);
    }

    public static void logError(Throwable throwable) {
        logException(throwable);
    }
}
