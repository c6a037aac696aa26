/*
 * Base for screen fragments that drives the ScreenLifecycle hooks from fragment callbacks: views
 * and listeners are set up when the activity is created, and data is loaded and refreshed on every
 * resume.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.oku.broex.BroexApp;

public abstract class BaseScreenFragment extends BaseFragment implements ScreenLifecycle {

    public String title = BroexApp.appTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews runs before setupListeners, and both run before the superclass call.
        initViews();
        setupListeners();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so data is reloaded each time the screen comes
        // back.
        loadData2();
        refreshData();
    }
}
