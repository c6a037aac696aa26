/*
 * Callback through which a Bundle is handed to whoever registered for it.
 */
package unnamed;

import android.os.Bundle;

public interface BundleCallback {
    void onBundleReceived(Bundle bundle);
}
