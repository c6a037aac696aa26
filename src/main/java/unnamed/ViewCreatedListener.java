/*
 * Callback that receives a created view, its saved state and the BaseFragment it came from.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public interface ViewCreatedListener {
    void onViewReady(View view, Bundle savedInstanceState, BaseFragment baseFragment);
}
