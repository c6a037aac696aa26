/*
 * Base fragment for the city screens that holds an EditCallback supplied by the host and shows
 * short snackbar messages on its own view. It also keeps a per-id cache of child views, which is
 * filled lazily and emptied in onDestroyView so lookups never return views from an old hierarchy.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import in.oku.xell.R;

import java.util.HashMap;

public abstract class BaseCityFragment extends Fragment {

    private EditCallback listener;

    // Cache of views looked up by id, cleared when the view is destroyed
    private HashMap<Integer, View> viewCache;

    public final EditCallback getListener() {
        return listener;
    }

    public final void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Requires a live view, and throws NullPointerException if called before onCreateView or after
     * onDestroyView; a null message falls back to the failed_to_update string.
     */
    public final void showSnackbar(String msg) {
        View view = getView();
        if (view == null) {
            throw new NullPointerException();
        }
        Snackbar.make(
                view,
                msg == null ? getResources().getString(R.string.failed_to_update) : msg,
                Snackbar.LENGTH_SHORT
        ).show();
    }

    /**
     * Returns null without caching when there is no root view; an id not found is stored as null
     * and looked up again next time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }
}
