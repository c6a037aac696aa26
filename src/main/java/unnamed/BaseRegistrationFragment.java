/*
 * Base for registration screens. Clicks from one shared DebouncedClickListener are routed to the
 * abstract onViewClicked. A CitySelectionView callback is held from setCallback until onDetach,
 * and views are cached by id until onDestroyView.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public abstract class BaseRegistrationFragment extends Fragment {
    private CitySelectionView callback;
    private HashMap viewCache;
    private DebouncedClickListener clickListener;

    public final CitySelectionView getCallback() {
        return this.callback;
    }

    public final void setCallback(CitySelectionView callback) {
        // Intrinsics rejects a null callback with an exception; to clear the field, onDetach sets
        // it directly.
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
    }

    public final DebouncedClickListener getClickListener() {
        return this.clickListener;
    }

    public abstract void onViewClicked(View view);


    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, getCallback returns null, so callers must check it.
        this.callback = (CitySelectionView)null;
    }


    public View findCachedView(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null from the map, whether stored or absent, triggers a fresh findViewById.
        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return (View)null;
            }

            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public BaseRegistrationFragment() {
        // Created once per fragment in the constructor; each callback forwards the clicked view to
        // the subclass's onViewClicked.
        this.clickListener = (DebouncedClickListener)(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BaseRegistrationFragment.this.onViewClicked(v);
            }
        });
    }
}
