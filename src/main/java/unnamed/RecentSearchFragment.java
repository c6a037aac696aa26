/*
 * Lists recent broker searches with a close icon, built on BaseSearchFragment. The constructor
 * creates the searches list and hands it to the adapter, so updateSearches changes what the
 * adapter shows by refilling that same list. The host must implement both
 * RecentSearchFragListener, checked by the base onAttach and used by the close icon, and
 * BrokerSearchListener, checked here and called by the adapter for row taps.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.database.entity.BrokerSuggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class RecentSearchFragment extends BaseSearchFragment {
    private final ArrayList<BrokerSuggestion> searches;
    private final BrokerSearchAdapter adapter;
    /**
     * Replaces the base class's view cache for this fragment, because findCachedView and
     * clearCache are overridden to use this map.
     */
    private HashMap cache2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(2131558577, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupViews();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // super.onAttach has already checked RecentSearchFragListener, so reaching this branch
        // means only BrokerSearchListener is missing.
        if (context instanceof BrokerSearchFragment.BrokerSearchListener) {
            this.adapter.setListener((BrokerSearchFragment.BrokerSearchListener)context);
        } else {
            throw new RuntimeException(context.toString() + " must implement BrokerSearchListener");
        }
    }

    private final void setupViews() {
        // Called from onActivityCreated, after the view exists, so these lookups find their views.
        RecyclerView recentSearchRV = (RecyclerView)this.findCachedView(R.id.recentSearchRV);
        recentSearchRV.setLayoutManager(new LinearLayoutManager(recentSearchRV.getContext()));
        recentSearchRV.setAdapter(this.adapter);
        ((ImageView)this.findCachedView(R.id.iconClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RecentSearchFragListener listener = RecentSearchFragment.this.getListener();
                if (listener != null) {
                    listener.onCloseRequested();
                }

            }
        });
    }

    public final void updateSearches(List<BrokerSuggestion> searches) {
        Intrinsics.checkNotNullParameter(searches, "searches");
        // Refills the list in place because the adapter holds a reference to it. Each step
        // notifies the adapter, so it redraws once empty and once filled.
        this.clearSearches();
        this.searches.addAll(searches);
        this.adapter.notifyDataSetChanged();
    }

    private final void clearSearches() {
        this.searches.clear();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public View findCachedView(int id) {
        if (this.cache2 == null) {
            this.cache2 = new HashMap();
        }

        View root;
        View view;
        if ((view = (View)this.cache2.get(id)) == null) {
            root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.cache2.put(id, view);
        }

        return view;
    }

    @Override
    public void clearCache() {
        if (this.cache2 != null) {
            this.cache2.clear();
        }

    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView already calls clearCache, which resolves to this override, so cache2
        // is emptied there and again on the next line.
        super.onDestroyView();
        this.clearCache();
    }

    public RecentSearchFragment() {
        this.searches = new ArrayList<>();
        this.adapter = new BrokerSearchAdapter(this.searches);
    }
}
