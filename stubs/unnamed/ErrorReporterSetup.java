package unnamed;

import android.content.Context;
import android.util.Log;

/** Stand-in for the crash reporter's start-up call: the reporter here only writes to the device log. */
public class ErrorReporterSetup {
    public static void init(Context context, ErrorReporter reporter) {
        Log.i("ErrorReporter", "crash reports go to the device log of " + context.getPackageName());
    }
}
