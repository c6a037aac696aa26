/*
 * Shows the fragment's inventory entries in a RecyclerView and keeps them in step with
 * InventoryViewModel. Four LiveData streams supply result pages, error messages, a remove-last
 * flag and status text. Every page is appended to invList, the one list that the adapter shows and
 * that the inherited helpers (fetchMyListings, refreshProperty, confirmDelete, selectAll) read and
 * change. onActivityCreated runs initViews and then three setup steps in a fixed order: observers
 * and the view model, then the adapter and swipe actions, then the layout manager, paging,
 * pull-to-refresh, click wiring and the first load. Swipes, bottom-bar clicks and a "refresh"
 * DashboardEvent drive further loads, refreshes and deletes.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

import in.oku.entity.DemoPropertyEntity;
import in.oku.events.DashboardEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class MyInventoryFragment extends MyListingsFragment implements View.OnClickListener {

    /**
     * Holds newInstance, the factory for this fragment.
     */
    public static final Companion Companion = new Companion();
    /**
     * Only ever cleared, in onResumeHook; nothing in this class puts entries into it.
     */
    private HashMap cachedViews;
    /**
     * Backing list shared by reference with the adapter and with every inherited helper. It is a
     * fragment field, so it survives view re-creation and can already hold entries when the
     * observers below are registered again.
     */
    private final ArrayList<DemoPropertyEntity> invList = new ArrayList<>();
    /**
     * Created in setupErrorButtons; callbacks read the field when they fire, not when they are
     * built.
     */
    private PropertyListAdapter adapter;
    private InventoryViewModel viewModel;
    private EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;


    /**
     * Inflates the layout by its numeric resource id without attaching it; the parent attaches the
     * returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");

        return inflater.inflate(2131558652, container, false);
    }

    /**
     * The setup steps run in this order because each later one needs what the earlier one
     * assigned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the setup steps so the base class's views are ready before observers can
        // call showContent, showError or the progress view.
        super.initViews();
        setupNetworkRetry();
        setupErrorButtons();
        setupLoadingViews();
    }

    /**
     * Creates or reuses the InventoryViewModel scoped to this fragment and registers four
     * observers tied to the view lifecycle, so they are removed when the view is destroyed.
     */
    private void setupNetworkRetry() {
        this.viewModel = ViewModelProviders.of(this).get(InventoryViewModel.class);
        InventoryViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        MutableLiveData<ArrayList<DemoPropertyEntity>> itemsData = model.getItemsLiveData();
        LifecycleOwner owner = getViewLifecycleOwner();
        // The stream's current value is read before observing, because LiveData hands that same
        // object to the new observer once it becomes active.
        final Object pendingPage = itemsData.getValue();
        itemsData.observe(owner, (new Observer() {
            // A page already appended before the view was re-created is redelivered once; skip it.
            private Object replayedPage = invList.isEmpty() ? null : pendingPage;

            public final void updateList(ArrayList<DemoPropertyEntity> list) {
                // Compared by identity. Any delivery clears the marker, so at most one delivery is
                // ever skipped.
                if (list != null && list == replayedPage) {
                    replayedPage = null;
                    return;
                }
                replayedPage = null;
                // Shows the content state before choosing between the list, empty or error state;
                // a null page then throws.
                showContent();
                if (list == null) {
                    Intrinsics.throwNpe();
                }

                // A non-empty page is appended, never a replacement. Clearing invList is left to
                // the pull-to-refresh path.
                if (list.size() > 0) {
                    invList.addAll(list);
                    animateErrorLayout(true);
                    PropertyListAdapter listAdapter = adapter;
                    if (listAdapter == null) {
                        Intrinsics.throwNpe();
                    }

                    listAdapter.notifyDataSetChanged();
                } else if (invList.isEmpty()) {
                    showEmptyView(true);
                    animateErrorLayout(false);
                } else {
                    animateErrorLayout(true);
                }

                // Runs for every delivered page, including empty ones, so the share control
                // follows the new list size.
                updateWhatsAppVisibility(invList);
            }

            @Override
            public void onChanged(Object value) {
                this.updateList((ArrayList) value);
            }
        }));

        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        model.getMessageLiveData().observe(owner, (new Observer() {
            // Stops the progress animation and, only while nothing is listed, picks the
            // full-screen state: showError when the network is reachable, otherwise
            // showNetworkError. The message snackbar and animateErrorLayout(false) happen in every
            // case, and a null message throws.
            public final void onError(String message) {
                if (isLoading()) {
                    progressView.stopAnimating();
                }

                if (invList.isEmpty()) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    if (AppUtils.isNetworkAvailable(activity)) {
                        showError();
                    } else {
                        showNetworkError();
                    }
                }

                if (message == null) {
                    Intrinsics.throwNpe();
                }
                showSnackbar(message);
                animateErrorLayout(false);
            }

            @Override
            public void onChanged(Object value) {
                this.onError((String) value);
            }
        }));

        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        // Any value already set means a flag was applied before the view was rebuilt; its
        // redelivery to the new observer is skipped once, whatever its value.
        final boolean pendingRemoveLast = model.getRemoveLastLiveData().getValue() != null;
        model.getRemoveLastLiveData().observe(owner, (new Observer() {
            // A flag already applied before the view was re-created is redelivered once; skip it.
            private boolean replayedRemoveLast = pendingRemoveLast;

            // On true, drops the last row of invList, which must be non-empty or the remove
            // throws, then refreshes the adapter. False deliveries change nothing.
            public final void onRemoveLast(Boolean removeLast) {
                if (replayedRemoveLast) {
                    replayedRemoveLast = false;
                    return;
                }
                if (removeLast == null) {
                    Intrinsics.throwNpe();
                }

                if (removeLast) {
                    invList.remove(invList.size() - 1);
                    PropertyListAdapter listAdapter = adapter;
                    if (listAdapter == null) {
                        Intrinsics.throwNpe();
                    }

                    listAdapter.notifyDataSetChanged();
                    // Checked because scrollListener is assigned later, in setupLoadingViews.
                    // resetLoading lets the endless scroller ask for another page.
                    EndlessScrollListener listener = scrollListener;
                    if (listener != null) {
                        listener.resetLoading();
                    }
                }

            }

            @Override
            public void onChanged(Object value) {
                this.onRemoveLast((Boolean) value);
            }
        }));

        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        model.getStatusLiveData().observe(owner, (new Observer() {
            // Each status string is shown as a snackbar; a null status throws.
            public final void onStatus(String status) {
                if (status == null) {
                    Intrinsics.throwNpe();
                }
                showSnackbar(status);
            }

            @Override
            public void onChanged(Object value) {
                this.onStatus((String) value);
            }
        }));
    }

    /**
     * Builds the adapter over invList, attaches it to the RecyclerView and adds swipe-to-refresh
     * and swipe-to-delete through an ItemTouchHelper.
     */
    private void setupErrorButtons() {
        //setup data list
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        Context context = activity;
        ArrayList<DemoPropertyEntity> list = this.invList;
        // The adapter gets invList itself, so later changes to the list show up after a
        // notifyDataSetChanged call.
        adapter = new PropertyListAdapter(context, list, this);

        //setup recycle View adapter
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        if (recyclerView == null) {
            Intrinsics.throwNpe();
        }
        PropertyListAdapter listAdapter = this.adapter;
        if (listAdapter == null) {
            Intrinsics.throwNpe();
        }
        recyclerView.setAdapter(listAdapter);
        // After view re-creation invList can already hold rows, and this shows them without
        // waiting for a new page.
        if (!this.invList.isEmpty()) {
            PropertyListAdapter currentAdapter = this.adapter;
            if (currentAdapter == null) {
                Intrinsics.throwNpe();
            }
            currentAdapter.notifyDataSetChanged();
        }

        //setup swipe
        SwipeListener swipeListener = (SwipeListener) (new SwipeListener() {
            @Override
            public void onRefreshSwiped(int position) {
                // -1 is RecyclerView's NO_POSITION, so a swipe on a row that is no longer bound is
                // ignored.
                if (position != -1) {
                    Object item = invList.get(position);
                    Intrinsics.checkExpressionValueIsNotNull(item, "mMyInvList[position]");
                    ((DemoPropertyEntity) item).setSelectFlag(true);
                    item = invList.get(position);
                    Intrinsics.checkExpressionValueIsNotNull(item, "mMyInvList[position]");
                    String resourceId = ((DemoPropertyEntity) item).getResourceId();
                    Intrinsics.checkExpressionValueIsNotNull(resourceId, "mMyInvList[position].resourceId");
                    refreshProperty(resourceId, viewModel, invList, adapter, 0);
                }
            }

            @Override
            public void onDeleteSwiped(int position) {
                if (position != -1) {
                    // The swipe path passes true and the row index. The delete buttons pass false
                    // and -1 and act on the selected rows.
                    confirmDelete(invList, viewModel, adapter, true, position);
                }

            }
        });
        Context callbackContext = this.getActivity();
        // SwipeActionCallback turns swipe gestures into calls on the listener above.
        ItemTouchHelper helper = new ItemTouchHelper((ItemTouchHelper.Callback) ((new SwipeActionCallback(swipeListener, callbackContext))));
        View helperView = this.getView();
        if (helperView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(helperView, "view!!");
        helper.attachToRecyclerView((RecyclerView) helperView.findViewById(R.id.mRecyclerView));

        View decorationView = this.getView();
        if (decorationView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(decorationView, "view!!");
        ((RecyclerView) decorationView.findViewById(R.id.mRecyclerView)).addItemDecoration((RecyclerView.ItemDecoration) (new NoOpItemDecoration()));
    }

    /**
     * Sets up paging on scroll, pull-to-refresh, the select-all checkbox and the bottom-bar
     * clicks, then starts the first load. It must run after setupErrorButtons, because adapter and
     * viewModel are passed by value to that first fetchMyListings call.
     */
    private void setupLoadingViews() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Context context = activity;
        this.layoutManager = new LinearLayoutManager(context);
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "view!!.mRecyclerView");
        recyclerView.setLayoutManager(this.layoutManager);

        LinearLayoutManager manager = this.layoutManager;

        //setup RecycleLoadMoreListener
        this.scrollListener = new EndlessScrollListener(manager, (EndlessScrollListener.OnLoadMoreListener) (new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public final void onLoadMore() {
                // The flags differ from the initial load's (true, false, true); here they ask for
                // the next page, which updateList appends.
                fetchMyListings(false, true, false, invList, adapter, viewModel);
            }
        }));

        View scrollView = this.getView();
        if (scrollView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(scrollView, "view!!");
        RecyclerView scrollRecyclerView = (RecyclerView) scrollView.findViewById(R.id.mRecyclerView);
        EndlessScrollListener listener = this.scrollListener;
        if (listener == null) {
            Intrinsics.throwNpe();
        }
        scrollRecyclerView.addOnScrollListener((RecyclerView.OnScrollListener) listener);

        // setup SwipeRefreshLayout
        View refreshView = this.getView();
        if (refreshView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(refreshView, "view!!");
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) refreshView.findViewById(R.id.mSwipeRefresh);
        if (refreshLayout == null) {
            Intrinsics.throwNpe();
        }
        refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) (new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                View fragmentView = getView();
                if (fragmentView == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(fragmentView, "view!!");
                // Unchecking the box fires its own listener. If every row was selected, for
                // example 5 of 5, the listener sees 5 == 5 and calls deselectAll.
                AppCompatCheckBox checkBox = (AppCompatCheckBox) fragmentView.findViewById(R.id.mCheckBox);
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
                checkBox.setChecked(false);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        View currentView = getView();
                        // The fragment's view may have been destroyed during the delay; in that
                        // case the reload is skipped.
                        if (currentView == null) {
                            return;
                        }
                        Intrinsics.checkExpressionValueIsNotNull(currentView, "view!!");
                        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) currentView.findViewById(R.id.mSwipeRefresh);
                        if (swipeLayout == null) {
                            Intrinsics.throwNpe();
                        }
                        swipeLayout.setRefreshing(false);

                        // Clearing before the fetch keeps the append logic in updateList from
                        // adding fresh rows on top of the old ones.
                        invList.clear();
                        PropertyListAdapter listAdapter = adapter;
                        if (listAdapter == null) {
                            Intrinsics.throwNpe();
                        }
                        listAdapter.notifyDataSetChanged();
                        fetchMyListings(true, false, true, invList, adapter, viewModel);
                    }
                }, 1000L);
            }
        }));

        // setup all listener
        View checkBoxView = this.getView();
        if (checkBoxView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(checkBoxView, "view!!");
        ((AppCompatCheckBox) checkBoxView.findViewById(R.id.mCheckBox))
                .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking the box selects every row. Unchecking clears the selection only
                        // when all rows are selected; with 3 of 5 selected the selection stays as
                        // it is. updateWhatsAppVisibility then runs again on the result.
                        if (isChecked) {
                            updateWhatsAppVisibility(invList);
                            selectAll(invList, adapter);
                        } else if (getSelectedIds(invList).size() == invList.size()) {
                            deselectAll(invList, adapter);
                        }
                        updateWhatsAppVisibility(invList);
                    }
                }));

        View refreshLLView = this.getView();
        if (refreshLLView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(refreshLLView, "view!!");
        ((LinearLayout) refreshLLView.findViewById(R.id.mRefreshLL)).setOnClickListener(this);
        View refreshIVView = this.getView();
        if (refreshIVView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(refreshIVView, "view!!");
        ((ImageView) refreshIVView.findViewById(R.id.mRefreshIV)).setOnClickListener(this);
        View whatsAppLLView = this.getView();
        if (whatsAppLLView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(whatsAppLLView, "view!!");
        ((LinearLayout) whatsAppLLView.findViewById(R.id.mWhatsAppLL)).setOnClickListener(this);
        View whatsAppIVView = this.getView();
        if (whatsAppIVView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(whatsAppIVView, "view!!");
        ((ImageView) whatsAppIVView.findViewById(R.id.mWhatsAppIV)).setOnClickListener(this);

        View deleteLLView = this.getView();
        if (deleteLLView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(deleteLLView, "view!!");
        ((LinearLayout) deleteLLView.findViewById(R.id.mDeleteLL)).setOnClickListener(this);
        View deleteIVView = this.getView();
        if (deleteIVView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(deleteIVView, "view!!");
        ((ImageView) deleteIVView.findViewById(R.id.mDeleteIV)).setOnClickListener(this);
        View checkBoxLLView = this.getView();
        if (checkBoxLLView == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(checkBoxLLView, "view!!");
        ((LinearLayout) checkBoxLLView.findViewById(R.id.mCheckBoxLL)).setOnClickListener(this);

        // The first load uses the full-reload flags and appends its page through the items
        // observer.
        fetchMyListings(true, false, true, invList, adapter, viewModel);
    }

    /**
     * Reloads with the initial-load flags but does not clear invList, so the returned page is
     * appended to the rows already listed.
     */
    @Override
    public void retryLoad() {
        super.fetchMyListings(true, false, true, invList, adapter, viewModel);
    }

    /**
     * Routes the bottom-bar actions. Delete and refresh require at least one selected id,
     * otherwise a please_select_inv snackbar is shown.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            Intrinsics.throwNpe();
        }

        String message;
        switch (v.getId()) {
            case R.id.mDeleteIV:
                if (getSelectedIds(invList).size() == 0) {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    message = activity.getString(R.string.please_select_inv);
                    Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.string.please_select_inv)");
                    this.showSnackbar(message);
                } else {
                    // Deletes the selected rows; false and -1 tell confirmDelete that no single
                    // swiped position is involved.
                    confirmDelete(invList, viewModel, adapter, false, -1);
                }
                break;
            case R.id.mDeleteLL:
                if (getSelectedIds(invList).size() == 0) {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    message = activity.getString(R.string.please_select_inv);
                    Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.string.please_select_inv)");
                    this.showSnackbar(message);
                } else {
                    confirmDelete(invList, viewModel, adapter, false, -1);
                }
                break;
            case R.id.mRefreshIV:
                if (getSelectedIds(invList).size() == 0) {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    message = activity.getString(R.string.please_select_inv);
                    Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.string.please_select_inv)");
                    this.showSnackbar(message);
                } else {
                    // An empty resourceId and offset 0, unlike the swipe path, which passes one
                    // row's id.
                    refreshProperty("", viewModel, invList, adapter, 0);
                }
                break;
            case R.id.mRefreshLL:
                if (getSelectedIds(invList).size() == 0) {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    message = activity.getString(R.string.please_select_inv);
                    Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.string.please_select_inv)");
                    this.showSnackbar(message);
                } else {
                    refreshProperty("", viewModel, invList, adapter, 0);
                }
                break;
            case R.id.mWhatsAppIV:
                // When isWhatsAppVisible is false, the select_max_limit_text snackbar is shown and
                // the selection is not checked at all. When it is true, sharing still needs at
                // least one selected id.
                if (this.isWhatsAppVisible()) {
                    if (getSelectedIds(invList).size() == 0) {
                        FragmentActivity activity = this.getActivity();
                        if (activity == null) {
                            Intrinsics.throwNpe();
                        }

                        String text = activity.getString(R.string.please_select_inv);
                        Intrinsics.checkExpressionValueIsNotNull(text, "activity!!.getString(R.string.please_select_inv)");
                        this.showSnackbar(text);
                    } else {
                        shareOnWhatsApp(viewModel, invList, adapter);
                    }
                } else {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    message = activity.getString(R.string.select_max_limit_text);
                    Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.s\u2026ng.select_max_limit_text)");
                    this.showSnackbar(message);
                }
                break;
            case R.id.mWhatsAppLL:
                if (this.isWhatsAppVisible()) {
                    if (getSelectedIds(invList).size() == 0) {
                        FragmentActivity activity = this.getActivity();
                        if (activity == null) {
                            Intrinsics.throwNpe();
                        }

                        String text = activity.getString(R.string.please_select_inv);
                        Intrinsics.checkExpressionValueIsNotNull(text, "activity!!.getString(R.string.please_select_inv)");
                        this.showSnackbar(text);
                    } else {
                        shareOnWhatsApp(viewModel, invList, adapter);
                    }
                } else {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    message = activity.getString(R.string.select_max_limit_text);
                    Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.s\u2026ng.select_max_limit_text)");
                    this.showSnackbar(message);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Called through the Otto bus for posted DashboardEvents. areEqual compares with null handled,
     * so only the exact action "refresh" reloads, through retryLoad.
     */
    @Subscribe
    public final void dashboardEvent(DashboardEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (Intrinsics.areEqual("refresh", event.getActionType())) {
            retryLoad();
        }

    }

    @Override
    public void onResumeHook() {
        HashMap views = this.cachedViews;
        if (views != null) {
            views.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears cachedViews after the base class has torn down the view.
        super.onDestroyView();
        onResumeHook();
    }

    public static final class Companion {
        public final MyInventoryFragment newInstance() {
            return new MyInventoryFragment();
        }

        private Companion() {
        }
    }

    /**
     * Overrides onDraw with a body that only checks its parameters for null, so nothing is drawn
     * over the list.
     */
    public static final class NoOpItemDecoration extends RecyclerView.ItemDecoration {
        NoOpItemDecoration() {
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Intrinsics.checkParameterIsNotNull(c, "c");
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            Intrinsics.checkParameterIsNotNull(state, "state");
        }
    }
}
