package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A fragment that finds its views through a cache, which it clears when its view goes.
 */
public abstract class BaseProfileFragment extends Fragment {

    public abstract View findCachedView(int id);

    public abstract void clearViewCache();
}
