/*
 * Memory callback that ends the app session when the UI becomes hidden, unless a result is being
 * shown. Other trim levels, low-memory calls and configuration changes do nothing.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import in.oku.broex.BroexApp;

public class MemoryTrimCallback implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {

        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if(!AppState.isResultShowing) {
                BroexApp.endSession();
            }
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

    }
}
