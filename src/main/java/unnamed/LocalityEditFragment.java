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
import androidx.lifecycle.ViewModel;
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
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Edits the localities of one city. Selected localities show in a panel, and a search replaces
 * that panel while a query is typed. Tapping a selected locality asks whether to remove it.
 */
public final class LocalityEditFragment extends BaseCityFragment implements LocalityAdapter.LocalityClickListener {
    public static final Companion Companion = new Companion();
    private final ArrayList<Locality> searchResults = new ArrayList<>();
    private LocalityListAdapter searchAdapter;
    private LocalityAdapter editAdapter;
    private ArrayList<Locality> editLocalities = new ArrayList<>();
    private LocalityViewModel editLocalityViewModel;
    private LocalitySearchViewModel localityViewModel;
    private FirebaseAnalytics mFirebaseAnalytics;
    private HashMap viewCache;

    /**
     * Public for the system to recreate the fragment; instances come from Companion.newInstance,
     * which always sets the "id" and "name" arguments that getCityId and getCityName require.
     */
    public LocalityEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_edit_locality_list, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
        this.mFirebaseAnalytics = instance;
        // Must run first, because setupEditList reads localityViewModel and its observer uses
        // editLocalityViewModel.
        setupViewModels();
        setupEditList();
        // Runs after setupEditList so that setupRecyclerViews attaches adapters that are already
        // created, not null.
        setupListeners();
    }

    @Override
    public void onLocalityClick(final Locality locality, final int i) {
        MessageDialog.Factory companion = MessageDialog.Companion;
        String string = getResources().getString(R.string.msg_delete_ba, locality.getName());
        String string2 = getResources().getString(R.string.cta_remove);
        MessageDialog newInstance$default = MessageDialog.Companion.newInstance$default(companion, string, null, string2, getResources().getString(R.string.cta_cancel), 2, null);
        newInstance$default.setListener(new MessageDialog.ActionListener() {
            @Override
            public void onAction() {
                // Localities already stored on the server are deleted there first
                if (editLocalityViewModel.containsLocality(locality.getId())) {
                    // For a stored locality, the local lists change only after the server delete
                    // succeeds. On error the row stays and the message is shown.
                    editLocalityViewModel.getLocalityDetails(locality.getId())
                            .observe(LocalityEditFragment.this, (Observer) new ResourceObserver<>(new ResourceObserver.ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            editLocalityViewModel.deleteLocalityLocal(locality.getId());
                            sendEditBaEvent();
                            removeEditLocality(locality, i);
                            mFirebaseAnalytics.logEvent("xen_editba_delete_locality", (Bundle) null);
                        }

                        @Override
                        public void onError(DetailedThrowable error) {
                            showSnackbar(error != null ? error.getMessage() : null);
                        }
                    }));
                } else {
                    // A locality that is not yet stored only needs removing from the local lists.
                    removeEditLocality(locality, i);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        newInstance$default.show(getChildFragmentManager(), (String) null);
    }

    private final void setupEditList() {
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        this.searchAdapter = new LocalityListAdapter(context, this.searchResults);
        LocalityAdapter localityAdapter = new LocalityAdapter((List) this.editLocalities);
        localityAdapter.setListener(this);
        this.editAdapter = localityAdapter;
        LocalitySearchViewModel localityViewModel2 = this.localityViewModel;
        // Every emission is cached in the edit view model and replaces the selected list. An
        // empty emission leaves the panel as it is.
        localityViewModel2.getLocalitiesByCityIds(CollectionsKt.listOf(Integer.valueOf(getCityId()))).observe(this, (Observer) new Observer() {
            @Override
            public void onChanged(Object obj) {
                List<Locality> list = (List<Locality>) obj;
                LocalityListAdapter adapter = searchAdapter;
                if (adapter != null) {
                    adapter.addSelectedLocalities(list);
                }
                editLocalityViewModel.cacheLocalities(list);
                Collection<Locality> collection = list;
                if (!collection.isEmpty()) {
                    showSelectedLocalityPanel();
                    int size = editLocalities.size();
                    editLocalities.clear();
                    LocalityAdapter localityAdapter = editAdapter;
                    if (localityAdapter != null) {
                        localityAdapter.notifyItemRangeRemoved(0, size);
                    }
                    editLocalities.addAll(collection);
                    if (localityAdapter != null) {
                        localityAdapter.notifyItemRangeInserted(0, list.size());
                    }
                }
            }
        });
    }

    private final void setupViewModels() {
        ViewModel viewModel = ViewModelProviders.of(this).get(LocalitySearchViewModel.class);
        this.localityViewModel = (LocalitySearchViewModel) viewModel;
        LocalityViewModel localityViewModel2 = ViewModelProviders.of(this).get(LocalityViewModel.class);
        localityViewModel2.setCityId(getCityId());
        this.editLocalityViewModel = localityViewModel2;
    }

    /**
     * Any running search is cancelled before each text change, so only the latest query delivers
     * results. The cancelled request reports RequestErrors.Cancelled, which loadSearchResults
     * ignores.
     */
    private final void setupSearch() {
        ClearableEditText clearableEditText = (ClearableEditText) findCachedViewById(R.id.locSearchET);
        clearableEditText.setHint(getResources().getString(R.string.hint_search_loc_detail, getCityName()));
        ((ClearableEditText) findCachedViewById(R.id.locSearchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                localityViewModel.clearCache();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CharSequence sequence = editable;
                // Empty query: the results card becomes INVISIBLE (4), and the selected panel is
                // rebuilt from the search adapter's selection, sorted by name.
                if (sequence == null || sequence.length() == 0) {
                    // Empty query: hide the results and show the selected localities again
                    LinearLayout layout = (LinearLayout) findCachedViewById(R.id.locSearchResultCard);
                    layout.setVisibility(View.INVISIBLE);
                    LocalityListAdapter adapter = searchAdapter;
                    ArrayList<Locality> list = adapter != null ? adapter.getSelectedLocalityList() : null;
                    if (list != null && !list.isEmpty()) {
                        showSelectedLocalityPanel();
                        replaceEditLocalities(list);
                    }
                    View view = findCachedViewById(R.id.noResultView);
                    view.setVisibility(View.GONE);
                    // The old size is taken before clear() so notifyItemRangeRemoved covers every
                    // row that was shown.
                    int size = searchResults.size();
                    searchResults.clear();
                    LocalityListAdapter adapter2 = searchAdapter;
                    if (adapter2 != null) {
                        adapter2.notifyItemRangeRemoved(0, size);
                    }
                } else {
                    hideSelectedLocalityPanel();
                    LinearLayout layout = (LinearLayout) findCachedViewById(R.id.locSearchResultCard);
                    layout.setVisibility(View.VISIBLE);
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
                View view = findCachedViewById(R.id.noResultView);
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs searchAdapter and editAdapter from setupEditList. Both lists get a vertical divider
     * that matches their layout manager.
     */
    private final void setupRecyclerViews() {
        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.locSearchRV);
        Context context2 = recyclerView.getContext();
        ((RecyclerView) findCachedViewById(R.id.locSearchRV)).setAdapter(this.searchAdapter);
        ((RecyclerView) findCachedViewById(R.id.locSearchRV)).setLayoutManager(linearLayoutManager);
        ((RecyclerView) findCachedViewById(R.id.locSearchRV)).addItemDecoration(new DividerItemDecoration(context2, linearLayoutManager.getOrientation()));
        Context context3 = getContext();
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context3);
        RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(R.id.editLocalityRV);
        recyclerView2.setAdapter(this.editAdapter);
        recyclerView2.setLayoutManager(linearLayoutManager2);
        Context context4 = recyclerView2.getContext();
        recyclerView2.addItemDecoration(new DividerItemDecoration(context4, linearLayoutManager2.getOrientation()));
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

    /**
     * Every query observes a new LiveData. Results already in the selection are left out, and an
     * empty outcome shows the no-result view.
     */
    private final void loadSearchResults(String str) {
        LocalitySearchViewModel localityViewModel2 = this.localityViewModel;
        localityViewModel2.searchLocalities(str, CollectionsKt.listOf(Integer.valueOf(getCityId()))).observe(this, (Observer) new ResourceObserver<>(new ResourceObserver.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                ArrayList<Locality> list = (ArrayList<Locality>) obj;
                // Old results are removed first, so the list never mixes two queries.
                int size = searchResults.size();
                searchResults.clear();
                LocalityListAdapter adapter = searchAdapter;
                if (adapter != null) {
                    adapter.notifyItemRangeRemoved(0, size);
                }
                // Results leave out the localities that are already selected
                List list1;
                // searchAdapter must exist here, otherwise a NullPointerException is thrown. For
                // example, results [A, B, C] with B selected show [A, C].
                if (list != null) {
                    LocalityListAdapter adapter2 = searchAdapter;
                    if (adapter2 == null) {
                        throw new NullPointerException();
                    }
                    list1 = CollectionsKt.minus(list, adapter2.getSelectedLocalityList());
                } else {
                    list1 = null;
                }
                // A null result, or one where every locality is already selected, shows the
                // no-result view instead.
                if (list1 != null && !list1.isEmpty()) {
                    View view = findCachedViewById(R.id.noResultView);
                    view.setVisibility(View.GONE);
                    searchResults.addAll(list1);
                    LocalityListAdapter adapter3 = searchAdapter;
                    if (adapter3 != null) {
                        adapter3.notifyItemRangeInserted(0, list1.size());
                    }
                } else {
                    View view = findCachedViewById(R.id.noResultView);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(DetailedThrowable error) {
                // Cancelled searches are ignored
                if (!(error instanceof RequestErrors.Cancelled)) {
                    // A real failure empties the results list so that stale rows from an earlier
                    // query are not left beside the error.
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
        LinearLayout linearLayout = (LinearLayout) findCachedViewById(R.id.selectedLocalityView);
        if (linearLayout.getVisibility() != View.VISIBLE) {
            LinearLayout linearLayout2 = (LinearLayout) findCachedViewById(R.id.selectedLocalityView);
            linearLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE (8) is used so the hidden panel takes no space under the search results.
     */
    private final void hideSelectedLocalityPanel() {
        LinearLayout linearLayout = (LinearLayout) findCachedViewById(R.id.selectedLocalityView);
        if (linearLayout.getVisibility() == View.VISIBLE) {
            LinearLayout linearLayout2 = (LinearLayout) findCachedViewById(R.id.selectedLocalityView);
            linearLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every row and then inserts the given list sorted by name. The old size is captured
     * before clear() for the removal notice.
     */
    private final void replaceEditLocalities(List<Locality> list) {
        int size = this.editLocalities.size();
        this.editLocalities.clear();
        LocalityAdapter localityAdapter = this.editAdapter;
        if (localityAdapter != null) {
            localityAdapter.notifyItemRangeRemoved(0, size);
        }
        this.editLocalities.addAll((Collection) CollectionsKt.sortedWith((Iterable) list, (Comparator) new LocalityNameComparator()));
        LocalityAdapter localityAdapter2 = this.editAdapter;
        if (localityAdapter2 != null) {
            localityAdapter2.notifyItemRangeInserted(0, list.size());
        }
    }

    /**
     * The search adapter's selection is written to the view model before getAllLocalities is read
     * and handed on. With no listener, nothing is reported.
     */
    private final void submitEdits() {
        LocalityViewModel localityViewModel2 = this.editLocalityViewModel;
        LocalityListAdapter localityListAdapter = this.searchAdapter;
        localityViewModel2.setCurrLocalities(localityListAdapter != null ? localityListAdapter.getSelectedLocalityList() : null);
        EditCallback listener = getListener();
        if (listener != null) {
            LocalityViewModel localityViewModel22 = this.editLocalityViewModel;
            listener.onLocalitiesChanged(localityViewModel22.getAllLocalities());
        }
    }

    /**
     * Removes the locality from both the search selection and the edit list. The panel is hidden
     * once the last row is gone.
     */
    private final void removeEditLocality(Locality locality, int i) {
        LocalityListAdapter localityListAdapter = this.searchAdapter;
        if (localityListAdapter != null) {
            localityListAdapter.removeSelectedLocality(locality);
        }
        this.editLocalities.remove(locality);
        LocalityAdapter localityAdapter = this.editAdapter;
        if (localityAdapter != null) {
            localityAdapter.notifyItemRemoved(i);
        }
        LocalityAdapter localityAdapter2 = this.editAdapter;
        if (localityAdapter2 != null && localityAdapter2.getItemCount() == 0) {
            hideSelectedLocalityPanel();
        }
    }

    /**
     * Throws when the fragment has no arguments. A missing "id" key yields 0, Bundle.getInt's
     * default.
     */
    private final int getCityId() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException();
        }
        return arguments.getInt("id");
    }

    /**
     * Throws when there are no arguments. A missing "name" key yields null.
     */
    private final String getCityName() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException();
        }
        return arguments.getString("name");
    }

    private final void sendEditBaEvent() {
        BroexApp.eventBus.post(new EditBAEvent(EventType.EDIT_BA));
    }

    /**
     * Looks up views by id once and keeps them. Returns null while the fragment has no view. A
     * null lookup is stored but retried on the next call.
     */
    @Override
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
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
        // Dropping cached views keeps the destroyed hierarchy from being returned after the view
        // is recreated.
        clearFindViewByIdCache();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Puts the city's id and name into the arguments that the fragment reads later.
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
