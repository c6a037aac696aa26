/*
 * Shows the cities from the activity's shared CityViewModel in a list and passes the adapter's
 * user cities to the listener when done is tapped. onCreate fetches the view model from the
 * activity. onActivityCreated then builds the list and buttons and subscribes to city updates, so
 * the adapter exists before any data arrives. Views are looked up through an id-keyed cache that
 * is emptied in onDestroyView.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.database.entity.City;

import java.util.HashMap;
import java.util.List;

public final class BusinessAreaFragment extends BaseCityFragment {
    /**
     * Taken from the activity's scope, so other fragments of the same activity get the same
     * instance.
     */
    private CityViewModel editBAViewModel;
    private UserCityAdapter businessAreaAdapter;
    /**
     * Maps a view id to the view found for it in the current root view; created on first lookup.
     */
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        // Any failure, including a missing activity, leaves onCreate as an unchecked throw through
        // sneakyThrow, so no throws clause is needed.
        try {
            super.onCreate(bundle);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                CityViewModel cityViewModel = ViewModelProviders.of(activity).get(CityViewModel.class);
                if (cityViewModel != null) {
                    this.editBAViewModel = cityViewModel;
                    return;
                }
            }
            // Reached when there is no activity or the provider returned null.
            throw new Exception("Invalid activity");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_select_ba, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The order matters: the observer in observeBusinessAreas uses businessAreaAdapter, which
        // setupRecyclerView creates.
        setupRecyclerView();
        observeBusinessAreas();
    }

    private final void setupRecyclerView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // The adapter needs a Context, so this fragment cannot build its list without an
            // activity.
            throw new NullPointerException();
        }
        Context context = activity;
        this.businessAreaAdapter = new UserCityAdapter(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The view already exists here because onCreateView runs before onActivityCreated; without
        // a root view the lookup returns null.
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.selectBaRV);
        recyclerView.setLayoutManager(linearLayoutManager);
        UserCityAdapter userCityAdapter = this.businessAreaAdapter;
        recyclerView.setAdapter(userCityAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));
        ((TextView) findCachedViewById(R.id.doneTV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                submitSelection();
            }
        });
        ((ImageView) findCachedViewById(R.id.closeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    private final void observeBusinessAreas() {
        CityViewModel cityViewModel = this.editBAViewModel;
        // The fragment itself is the lifecycle owner, so updates stop when the fragment is
        // destroyed.
        cityViewModel.getCities().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                List<City> list = (List<City>) obj;
                UserCityAdapter userCityAdapter = businessAreaAdapter;
                userCityAdapter.setCities(list);
                // Announces the whole new list as inserted at position 0; for example, 5 cities
                // report positions 0 to 4.
                businessAreaAdapter.notifyItemRangeInserted(0, list.size());
            }
        });
    }

    private final void submitSelection() {
        UserCityAdapter userCityAdapter = this.businessAreaAdapter;
        List<City> userCities = userCityAdapter.getUserCities();
        EditCallback listener = getListener();
        // With no listener the selection is not passed on.
        if (listener != null) {
            listener.onBusinessAreasChanged(userCities);
        }
    }

    @Override
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            // Before onCreateView or after onDestroyView there is no root view, so nothing is
            // looked up or cached.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            // A missing view is stored as null, and the next call finds null in the map and looks
            // again.
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing stops views from the destroyed hierarchy being returned once a new view is
        // created.
        clearFindViewByIdCache();
    }

    // Rethrows any throwable without having to declare checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
