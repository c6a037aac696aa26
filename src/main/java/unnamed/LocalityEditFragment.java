/*
 * Lets the user review and change the localities of one city, whose id and name come from the
 * arguments that Companion.newInstance sets. A search view model supplies the city's current
 * localities. These fill both the search adapter's selected list and the edit list, and are cached
 * in an edit view model. Typing a query hides the selected panel and lists search results minus
 * the selected ones, and clearing the query brings the selected list back. Removing a locality
 * asks for confirmation. If the edit view model knows the locality, its details are fetched before
 * it is deleted locally and an edit event is posted. Submitting stores the selected list in the
 * edit view model and hands all of its localities to the listener.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.broex.BroexApp;
import in.oku.xell.database.entity.City;
import in.oku.xell.model.Locality;
import in.oku.xell.view.ClearableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LocalityEditFragment extends BaseCityFragment implements LocalityAdapter.LocalityClickListener {
    /**
     * Holds newInstance, the factory that supplies the city arguments.
     */
    public static final Companion Companion = new Companion();
    /**
     * Backing list of searchAdapter; it is cleared and refilled in place, followed by range
     * notifications.
     */
    private final ArrayList<Locality> searchResults = new ArrayList<>();
    private LocalityListAdapter searchAdapter;
    private LocalityAdapter editAdapter;
    /**
     * Backing list of editAdapter; every change to it is followed by a matching notify call.
     */
    private ArrayList<Locality> editLocalities = new ArrayList<>();
    /**
     * Tracks the city's localities for deletion and submission; it needs its city id set in
     * setupViewModels.
     */
    private LocalityViewModel editLocalityViewModel;
    /**
     * Supplies the city's selected localities and the search results.
     */
    private LocalitySearchViewModel localityViewModel;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Maps a view id to the view found for it; emptied in onDestroyView.
     */
    private HashMap viewCache;

    /**
     * Public for the system to recreate the fragment; instances come from Companion.newInstance,
     * which always sets the "id" and "name" arguments that getCityId and getCityName require.
     */
    public LocalityEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_edit_locality_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The order matters: setupEditList observes localityViewModel, and setupListeners attaches
        // searchAdapter and editAdapter, which setupEditList creates.
        setupViewModels();
        setupEditList();
        setupListeners();
    }

    @Override
    public void onLocalityClick(final Locality locality, final int position) {
        // position is the row's index in the edit list, used later for notifyItemRemoved.
        String message = getResources().getString(R.string.msg_delete_ba, locality.getName());
        String removeLabel = getResources().getString(R.string.cta_remove);
        MessageDialog dialog = MessageDialog.Companion.newInstance(message, null, removeLabel, getResources().getString(R.string.cta_cancel));
        dialog.setListener(new MessageDialog.ActionListener() {
            @Override
            public void onAction() {
                // Localities already stored on the server are deleted there first
                if (editLocalityViewModel.containsLocality(locality.getId())) {
                    // Deletion continues only in onSuccess; the fetched details themselves are not
                    // used.
                    editLocalityViewModel.getLocalityDetails(locality.getId())
                            .observe(LocalityEditFragment.this, new ResourceObserver<>(new ResourceObserver.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            editLocalityViewModel.deleteLocalityLocal(locality.getId());
                            sendEditBaEvent();
                            removeEditLocality(locality, position);
                            mFirebaseAnalytics.logEvent("xen_editba_delete_locality", null);
                        }

                        @Override
                        public void onError(DetailedThrowable error) {
                            // On failure the locality stays in both lists and only a message is
                            // shown.
                            showSnackbar(error != null ? error.getMessage() : null);
                        }
                    }));
                } else {
                    // A locality the edit view model does not hold is only removed from the
                    // on-screen lists.
                    removeEditLocality(locality, position);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getChildFragmentManager(), null);
    }

    private final void setupEditList() {
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        // The search adapter shares searchResults, so filling that list and notifying updates the
        // results view.
        this.searchAdapter = new LocalityListAdapter(context, this.searchResults);
        // Wraps editLocalities itself, so edits to that list become visible after a notify call.
        LocalityAdapter localityAdapter = new LocalityAdapter(this.editLocalities);
        localityAdapter.setListener(this);
        this.editAdapter = localityAdapter;
        // Every emission is cached in the edit view model and replaces the selected list. An
        // empty emission leaves the panel as it is.
        this.localityViewModel.getLocalitiesByCityIds(CollectionsKt.listOf(Integer.valueOf(getCityId()))).observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List<Locality> localities = (List<Locality>) value;
                LocalityListAdapter adapter = searchAdapter;
                if (adapter != null) {
                    // The emitted localities become the search adapter's selected list, which
                    // search filtering and submission read later.
                    adapter.addSelectedLocalities(localities);
                }
                editLocalityViewModel.cacheLocalities(localities);
                if (!localities.isEmpty()) {
                    showSelectedLocalityPanel();
                    // The old size is taken before clearing so the removal covers every old row;
                    // for example, 3 old and 5 new gives removal of 0 to 3, then insertion of 0 to
                    // 5.
                    int size = editLocalities.size();
                    editLocalities.clear();
                    LocalityAdapter localityAdapter = editAdapter;
                    if (localityAdapter != null) {
                        localityAdapter.notifyItemRangeRemoved(0, size);
                    }
                    editLocalities.addAll(localities);
                    if (localityAdapter != null) {
                        localityAdapter.notifyItemRangeInserted(0, localities.size());
                    }
                }
            }
        });
    }

    private final void setupViewModels() {
        // Both view models are scoped to this fragment rather than the activity.
        this.localityViewModel = ViewModelProviders.of(this).get(LocalitySearchViewModel.class);
        LocalityViewModel editViewModel = ViewModelProviders.of(this).get(LocalityViewModel.class);
        // The city id is set before any other call on this view model.
        editViewModel.setCityId(getCityId());
        this.editLocalityViewModel = editViewModel;
    }

    private final void setupSearch() {
        ((ClearableEditText) findCachedViewById(R.id.locSearchET)).setHint(getResources().getString(R.string.hint_search_loc_detail, getCityName()));
        ((ClearableEditText) findCachedViewById(R.id.locSearchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                // Runs before every text change, so each edit clears the search view model's
                // cache.
                localityViewModel.clearCache();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null || editable.length() == 0) {
                    // Empty query: hide the results and show the selected localities again
                    ((LinearLayout) findCachedViewById(R.id.locSearchResultCard)).setVisibility(View.INVISIBLE);
                    LocalityListAdapter adapter = searchAdapter;
                    ArrayList<Locality> list = adapter != null ? adapter.getSelectedLocalityList() : null;
                    if (list != null && !list.isEmpty()) {
                        showSelectedLocalityPanel();
                        // replaceEditLocalities shows the selected list sorted by name.
                        replaceEditLocalities(list);
                    }
                    findCachedViewById(R.id.noResultView).setVisibility(View.GONE);
                    // Size taken before clearing so every stale result row is reported as removed.
                    int size = searchResults.size();
                    searchResults.clear();
                    adapter = searchAdapter;
                    if (adapter != null) {
                        adapter.notifyItemRangeRemoved(0, size);
                    }
                } else {
                    // A non-empty query swaps the selected panel for the results card and runs a
                    // search for the full text.
                    hideSelectedLocalityPanel();
                    ((LinearLayout) findCachedViewById(R.id.locSearchResultCard)).setVisibility(View.VISIBLE);
                    loadSearchResults(editable.toString());
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        ((ClearableEditText) findCachedViewById(R.id.locSearchET)).setClearTextListener(new ClearableEditText.OnClearListener() {
            @Override
            public void onClear() {
                // The clear button only hides the no-result view; the emptied text then goes
                // through afterTextChanged.
                findCachedViewById(R.id.noResultView).setVisibility(View.GONE);
            }
        });
    }

    private final void setupRecyclerViews() {
        // Each list gets its own layout manager because a LinearLayoutManager can be attached to
        // only one RecyclerView.
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getContext());
        Context searchListContext = ((RecyclerView) findCachedViewById(R.id.locSearchRV)).getContext();
        ((RecyclerView) findCachedViewById(R.id.locSearchRV)).setAdapter(this.searchAdapter);
        ((RecyclerView) findCachedViewById(R.id.locSearchRV)).setLayoutManager(searchLayoutManager);
        ((RecyclerView) findCachedViewById(R.id.locSearchRV)).addItemDecoration(new DividerItemDecoration(searchListContext, searchLayoutManager.getOrientation()));
        LinearLayoutManager editLayoutManager = new LinearLayoutManager(getContext());
        RecyclerView editList = (RecyclerView) findCachedViewById(R.id.editLocalityRV);
        editList.setAdapter(this.editAdapter);
        editList.setLayoutManager(editLayoutManager);
        editList.addItemDecoration(new DividerItemDecoration(editList.getContext(), editLayoutManager.getOrientation()));
    }

    private final void setupListeners() {
        setupRecyclerViews();
        setupSearch();
        ((Button) findCachedViewById(R.id.submitBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                submitEdits();
            }
        });
        ((ImageView) findCachedViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    private final void loadSearchResults(String query) {
        // Each non-empty query starts a new search scoped to this city and observes its result
        // with this fragment as lifecycle owner.
        this.localityViewModel.searchLocalities(query, CollectionsKt.listOf(Integer.valueOf(getCityId()))).observe(this, new ResourceObserver<>(new ResourceObserver.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<Locality> results = (ArrayList<Locality>) result;
                // Results replace the old list entirely rather than being merged with it.
                int size = searchResults.size();
                searchResults.clear();
                LocalityListAdapter adapter = searchAdapter;
                if (adapter != null) {
                    adapter.notifyItemRangeRemoved(0, size);
                }
                // Results leave out the localities that are already selected
                List unselectedResults;
                if (results != null) {
                    adapter = searchAdapter;
                    if (adapter == null) {
                        throw new NullPointerException();
                    }
                    // minus compares localities with equals; for example, results A, B, C with B
                    // selected leaves A and C.
                    unselectedResults = CollectionsKt.minus(results, adapter.getSelectedLocalityList());
                } else {
                    unselectedResults = null;
                }
                // A null result, or one where every match is already selected, shows the no-result
                // view instead.
                if (unselectedResults != null && !unselectedResults.isEmpty()) {
                    findCachedViewById(R.id.noResultView).setVisibility(View.GONE);
                    searchResults.addAll(unselectedResults);
                    adapter = searchAdapter;
                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(0, unselectedResults.size());
                    }
                } else {
                    findCachedViewById(R.id.noResultView).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(DetailedThrowable error) {
                // Cancelled searches are ignored
                if (!(error instanceof RequestErrors.Cancelled)) {
                    // Any other error empties the results before showing its message.
                    int size = searchResults.size();
                    searchResults.clear();
                    LocalityListAdapter adapter = searchAdapter;
                    if (adapter != null) {
                        adapter.notifyItemRangeRemoved(0, size);
                    }
                    showSnackbar(error != null ? error.getMessage() : null);
                }
            }
        }));
    }

    /**
     * Visibility is set only when it differs.
     */
    private final void showSelectedLocalityPanel() {
        LinearLayout panel = (LinearLayout) findCachedViewById(R.id.selectedLocalityView);
        if (panel.getVisibility() != View.VISIBLE) {
            ((LinearLayout) findCachedViewById(R.id.selectedLocalityView)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides with GONE, so the panel takes up no space while results are shown.
     */
    private final void hideSelectedLocalityPanel() {
        LinearLayout panel = (LinearLayout) findCachedViewById(R.id.selectedLocalityView);
        if (panel.getVisibility() == View.VISIBLE) {
            ((LinearLayout) findCachedViewById(R.id.selectedLocalityView)).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the edit list with a name-sorted copy of the given localities.
     */
    private final void replaceEditLocalities(List<Locality> localities) {
        int size = this.editLocalities.size();
        this.editLocalities.clear();
        LocalityAdapter localityAdapter = this.editAdapter;
        if (localityAdapter != null) {
            localityAdapter.notifyItemRangeRemoved(0, size);
        }
        this.editLocalities.addAll(CollectionsKt.sortedWith(localities, new LocalityNameComparator<>()));
        localityAdapter = this.editAdapter;
        if (localityAdapter != null) {
            // The inserted count equals the sorted list's size, because sortedWith keeps every
            // element.
            localityAdapter.notifyItemRangeInserted(0, localities.size());
        }
    }

    private final void submitEdits() {
        LocalityListAdapter localityListAdapter = this.searchAdapter;
        // The selected list becomes the view model's current localities; with no search adapter,
        // null is passed.
        this.editLocalityViewModel.setCurrLocalities(localityListAdapter != null ? localityListAdapter.getSelectedLocalityList() : null);
        EditCallback listener = getListener();
        if (listener != null) {
            // The listener gets whatever the view model returns from getAllLocalities, not the
            // on-screen edit list.
            listener.onLocalitiesChanged(this.editLocalityViewModel.getAllLocalities());
        }
    }

    private final void removeEditLocality(Locality locality, int position) {
        LocalityListAdapter localityListAdapter = this.searchAdapter;
        if (localityListAdapter != null) {
            // Dropping it from the selected list means later searches can show it again, because
            // minus no longer filters it out.
            localityListAdapter.removeSelectedLocality(locality);
        }
        // Removal is by equals, while the view is notified at the clicked position.
        this.editLocalities.remove(locality);
        LocalityAdapter localityAdapter = this.editAdapter;
        if (localityAdapter != null) {
            localityAdapter.notifyItemRemoved(position);
        }
        localityAdapter = this.editAdapter;
        // The panel is hidden once the last selected locality is removed.
        if (localityAdapter != null && localityAdapter.getItemCount() == 0) {
            hideSelectedLocalityPanel();
        }
    }

    private final int getCityId() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Calling this without arguments throws; if "id" is missing, Bundle.getInt returns 0.
            throw new NullPointerException();
        }
        return arguments.getInt("id");
    }

    private final String getCityName() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException();
        }
        // Returns null if "name" is missing from the arguments.
        return arguments.getString("name");
    }

    private final void sendEditBaEvent() {
        // Posts an EDIT_BA event on the app-wide event bus.
        BroexApp.eventBus.post(new EditBAEvent(EventType.EDIT_BA));
    }

    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null root view returns null without caching, and a missing view is stored as null and
        // looked up again on the next call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing stops views from the old hierarchy being returned once the view is recreated.
        clearFindViewByIdCache();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores the city's id and name under "id" and "name", the keys that getCityId and
         * getCityName read.
         */
        public final LocalityEditFragment newInstance(City city) {
            LocalityEditFragment localityEditFragment = new LocalityEditFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", city.getCityId());
            bundle.putString("name", city.getCityName());
            localityEditFragment.setArguments(bundle);
            return localityEditFragment;
        }
    }
}
