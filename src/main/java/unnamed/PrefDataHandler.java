/*
 * Lazily creates one shared holder of the app's private "broex" SharedPreferences and a single
 * Editor used by all callers. Changes made through getEditor are stored only once a caller commits
 * or applies that editor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import in.oku.broex.BroexApp;

public class PrefDataHandler {

    private static PrefDataHandler objPrefDataHandler;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PrefDataHandler() {
        Context context = BroexApp.getAppContext();
        prefs = context.getSharedPreferences("broex", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static PrefDataHandler getInstance() {
        if (objPrefDataHandler == null) {
            objPrefDataHandler = new PrefDataHandler();
        }
        return objPrefDataHandler;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }
}
