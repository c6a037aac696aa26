/*
 * Base fragment that needs its host to implement RecentSearchFragListener, and keeps the host as
 * listener from onAttach until onDetach, so getListener returns null outside that span. Child
 * views are cached by id, and the cache is emptied in onDestroyView so that no entry outlives the
 * view it came from.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public abstract class BaseSearchFragment extends Fragment {
    private RecentSearchFragListener listener;
    private HashMap cache;

    public final RecentSearchFragListener getListener() {
        return this.listener;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        if (context instanceof RecentSearchFragListener) {
            this.listener = (RecentSearchFragListener)context;
        } else {
            // A host that lacks the interface fails at attach time, not at its first close
            // request.
            throw new RuntimeException(context.toString() + " must implement RecentSearchFragListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = (RecentSearchFragListener)null;
    }

    /**
     * Returns the cached view, or looks it up once and caches it. When the fragment has no view
     * yet it returns null and caches nothing.
     */
    public View findCachedView(int id) {
        if (this.cache == null) {
            this.cache = new HashMap();
        }

        View root;
        View view;
        if ((view = (View)this.cache.get(id)) == null) {
            root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.cache.put(id, view);
        }

        return view;
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public interface RecentSearchFragListener {
        void onCloseRequested();
    }
}
