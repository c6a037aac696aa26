/*
 * Shows a scrolling feed of FeedEntity items in a RecyclerView, backed by a FeedViewModel whose
 * LiveData streams append new batches, report errors, drop the last entry or hand the list to
 * clearFeeds. onActivityCreated wires things in a fixed order: first the view model and the list,
 * then the adapter over that list, then onResumeHook, which attaches swipe-to-refresh, the sort
 * switch and the click handlers and asks for the first page. feedEntities is the one list passed
 * to the adapter, the observers and each call into updateFeeds, refreshFeeds and clearFeeds, and
 * the shown code follows each change to it with notifyDataSetChanged. Reloads come from pull to
 * refresh, resuming, a stored refresh deadline, the sort switch, an event-bus "refresh" event, and
 * the results of the filter and area screens.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.broex.SearchAreaActivity;
import in.oku.broexsubarea.activity.FeedFilterActivity;
import in.oku.entity.FeedEntity;
import in.oku.events.FeedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Listens to its own clicks and to the sort switch. The nullable fields below are filled during
 * onActivityCreated, and the many Intrinsics.throwNpe checks throw if a method reaches them before
 * that setup has run.
 */
public final class FeedFragment extends BaseFeedFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private FeedAdapter adapter;
    private FeedViewModel viewModel;
    private boolean isLoading;
    /**
     * Request code used when starting FeedFilterActivity. onActivityResult has a parameter with
     * the same name, so it compares against this field as this.requestCode.
     */
    private final int requestCode = 101;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    /**
     * Starts as an empty list but is replaced in setupViewModel by the view model's cached list.
     * The adapter is built over the resulting reference, so each change to it here is followed by
     * an adapter notify.
     */
    private ArrayList<FeedEntity> feedEntities = new ArrayList<>();
    /**
     * Lazy id-to-view cache that findCachedView fills and setupErrorButtons empties.
     */
    private HashMap viewCache4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView() is non-null for the calls below. The order
        // matters: setupViewModel sets feedEntities and the layout manager, setupAdapter needs
        // that list, and onResumeHook needs both the adapter and the view model.
        super.setupLoadingViews();
        this.setupViewModel();
        this.setupAdapter();
        this.onResumeHook();
    }

    private final void setupViewModel() {
        // ViewModelProviders scopes the model to this fragment, so the same instance comes back
        // when the fragment is recreated after a configuration change.
        this.viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);
        FeedViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        // Takes the model's list in place of the empty one made at construction. From here on the
        // fragment, the adapter and the observers all use this reference.
        this.feedEntities = model.getCachedFeeds();
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.layoutManager = new LinearLayoutManager(activity);
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.newsFeedRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "view!!.newsFeedRecyclerView");
        LinearLayoutManager manager = this.layoutManager;
        if (manager == null) {
            Intrinsics.throwNpe();
        }

        recyclerView.setLayoutManager(manager);
        // Reads adapter and viewModel when a load-more fires, not when the listener is built, so
        // it does not matter that the adapter is only assigned later in setupAdapter. Its flag
        // pair (true, false) differs from the (false, true) that onResumeHook passes for the first
        // load.
        EndlessScrollListener.OnLoadMoreListener loadMoreListener = new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public final void onLoadMore() {
                ArrayList<FeedEntity> entities = FeedFragment.this.feedEntities;
                if (entities == null) {
                    Intrinsics.throwNpe();
                }

                FeedAdapter feedAdapter = FeedFragment.this.adapter;
                if (feedAdapter == null) {
                    Intrinsics.throwNpe();
                }

                FeedViewModel feedViewModel = FeedFragment.this.viewModel;
                if (feedViewModel == null) {
                    Intrinsics.throwNpe();
                }

                FeedFragment.this.updateFeeds(entities, feedAdapter, feedViewModel, true, false);
            }
        };
        this.scrollListener = new EndlessScrollListener(this.layoutManager, loadMoreListener);
        view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        // Looks the RecyclerView up a second time instead of reusing recyclerView; both lookups
        // use the same id in the same view.
        RecyclerView feedRecyclerView = (RecyclerView) view.findViewById(R.id.newsFeedRecyclerView);
        EndlessScrollListener listener = this.scrollListener;
        if (listener == null) {
            Intrinsics.throwNpe();
        }

        feedRecyclerView.addOnScrollListener(listener);
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        MutableLiveData<ArrayList<FeedEntity>> feedsLiveData = model.getFeedsLiveData();
        // The view's lifecycle is the owner, so these observers are removed when the view is
        // destroyed.
        LifecycleOwner owner = this.getViewLifecycleOwner();
        feedsLiveData.observe(owner, (new Observer() {
            // Each emission is a batch to append, not a replacement. An empty batch only switches
            // the screen to content, while a non-empty one is added to the end of feedEntities.
            // For example, 10 entries plus a batch of 5 gives 15, and one notify then redraws them
            // all. A null emission throws.
            public final void handleFeeds(ArrayList<FeedEntity> feeds) {
                FeedFragment.this.loadSuggestion();
                if (FeedFragment.this.isLoading) {
                    FeedFragment.this.showContent();
                }
                FeedFragment.this.showContent();
                if (feeds == null) {
                    Intrinsics.throwNpe();
                }

                if (feeds.size() > 0) {
                    ArrayList<FeedEntity> entities = FeedFragment.this.feedEntities;
                    if (entities == null) {
                        Intrinsics.throwNpe();
                    }

                    entities.addAll(feeds);
                    FeedAdapter feedAdapter = FeedFragment.this.adapter;
                    if (feedAdapter == null) {
                        Intrinsics.throwNpe();
                    }

                    feedAdapter.notifyDataSetChanged();
                    EndlessScrollListener listener = FeedFragment.this.scrollListener;
                    if (listener != null) {
                        listener.resetLoading();
                    }
                }

            }

            @Override
            public void onChanged(Object value) {
                this.handleFeeds((ArrayList) value);
            }
        }));
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        model.getErrorLiveData().observe(owner, (new Observer() {
            // The full-screen error state is used only when nothing is on screen: with an empty
            // list, connectivity decides between the general and the network error view. The
            // snackbar with the message follows in every case, so a null message throws before it
            // appears.
            public final void handleError(String errorMessage) {
                if (FeedFragment.this.isLoading) {
                    FeedFragment.this.progressView.stopAnimating();
                }

                ArrayList<FeedEntity> entities = FeedFragment.this.feedEntities;
                if (entities == null) {
                    Intrinsics.throwNpe();
                }

                if (entities.isEmpty()) {
                    FragmentActivity activity = FeedFragment.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    if (AppUtils.isNetworkAvailable(activity)) {
                        FeedFragment.this.showError();
                    } else {
                        FeedFragment.this.showNetworkError();
                    }
                }

                FeedFragment fragment = FeedFragment.this;
                if (errorMessage == null) {
                    Intrinsics.throwNpe();
                }

                ArrayList<FeedEntity> currentEntities = FeedFragment.this.feedEntities;
                if (currentEntities == null) {
                    Intrinsics.throwNpe();
                }

                FeedViewModel feedViewModel = FeedFragment.this.viewModel;
                if (feedViewModel == null) {
                    Intrinsics.throwNpe();
                }

                FeedAdapter feedAdapter = FeedFragment.this.adapter;
                if (feedAdapter == null) {
                    Intrinsics.throwNpe();
                }

                fragment.showErrorSnackbar(errorMessage, currentEntities, feedViewModel, feedAdapter);
            }

            @Override
            public void onChanged(Object value) {
                this.handleError((String) value);
            }
        }));
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        model.getRefreshLiveData().observe(owner, (new Observer() {
            public final void handleClear(Boolean shouldClear) {
                if (shouldClear == null) {
                    Intrinsics.throwNpe();
                }

                // True drops only the final entry, so the list must hold at least one item when it
                // arrives; a list of 8 becomes 7 and the adapter is redrawn. False does nothing
                // and null throws.
                if (shouldClear) {
                    ArrayList<FeedEntity> entities = FeedFragment.this.feedEntities;
                    if (entities == null) {
                        Intrinsics.throwNpe();
                    }

                    ArrayList<FeedEntity> currentEntities = FeedFragment.this.feedEntities;
                    if (currentEntities == null) {
                        Intrinsics.throwNpe();
                    }

                    entities.remove(currentEntities.size() - 1);
                    FeedAdapter feedAdapter = FeedFragment.this.adapter;
                    if (feedAdapter == null) {
                        Intrinsics.throwNpe();
                    }

                    feedAdapter.notifyDataSetChanged();
                    EndlessScrollListener listener = FeedFragment.this.scrollListener;
                    if (listener != null) {
                        listener.resetLoading();
                    }
                }

            }

            @Override
            public void onChanged(Object value) {
                this.handleClear((Boolean) value);
            }
        }));
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        model.getUpdateLiveData().observe(owner, (new Observer() {
            public final void handleLoadMore(Boolean loadMore) {
                if (loadMore == null) {
                    Intrinsics.throwNpe();
                }

                // True passes the shared list and adapter to clearFeeds, false is ignored, and
                // null throws.
                if (loadMore) {
                    FeedFragment fragment = FeedFragment.this;
                    ArrayList<FeedEntity> entities = FeedFragment.this.feedEntities;
                    if (entities == null) {
                        Intrinsics.throwNpe();
                    }

                    FeedAdapter feedAdapter = FeedFragment.this.adapter;
                    if (feedAdapter == null) {
                        Intrinsics.throwNpe();
                    }

                    fragment.clearFeeds(entities, feedAdapter);
                }

            }

            @Override
            public void onChanged(Object value) {
                this.handleLoadMore((Boolean) value);
            }
        }));
    }

    /**
     * Builds the adapter over feedEntities and attaches it to the RecyclerView.
     */
    private final void setupAdapter() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        ArrayList<FeedEntity> entities = this.feedEntities;
        if (entities == null) {
            Intrinsics.throwNpe();
        }

        this.adapter = new FeedAdapter(activity, entities);
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.newsFeedRecyclerView);
        if (recyclerView == null) {
            Intrinsics.throwNpe();
        }

        FeedAdapter feedAdapter = this.adapter;
        if (feedAdapter == null) {
            Intrinsics.throwNpe();
        }

        recyclerView.setAdapter(feedAdapter);
        ArrayList<FeedEntity> currentEntities = this.feedEntities;
        if (currentEntities == null) {
            Intrinsics.throwNpe();
        }

        // When the view model already held entries, a notify makes them draw at once; an empty
        // list needs none here.
        if (!((Collection) currentEntities).isEmpty()) {
            feedAdapter = this.adapter;
            if (feedAdapter == null) {
                Intrinsics.throwNpe();
            }

            feedAdapter.notifyDataSetChanged();
        }

    }

    /**
     * onActivityCreated calls this after both setup methods, and it needs the view, the adapter
     * and the view model to exist. Its steps are: swipe-to-refresh, the sort type, the three click
     * listeners, the first load, and the switch listener last.
     */
    public final void onResumeHook() {
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.feedSwipeRefresh);
        if (swipeRefresh == null) {
            Intrinsics.throwNpe();
        }

        swipeRefresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) (new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        View rootView = FeedFragment.this.getView();
                        if (rootView == null) {
                            return;
                        }

                        Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
                        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.feedSwipeRefresh);
                        if (refreshLayout == null) {
                            Intrinsics.throwNpe();
                        }

                        // Stops the pull-to-refresh spinner before the reload starts.
                        refreshLayout.setRefreshing(false);
                        FeedFragment fragment = FeedFragment.this;
                        ArrayList<FeedEntity> entities = FeedFragment.this.feedEntities;
                        if (entities == null) {
                            Intrinsics.throwNpe();
                        }

                        FeedAdapter feedAdapter = FeedFragment.this.adapter;
                        if (feedAdapter == null) {
                            Intrinsics.throwNpe();
                        }

                        FeedViewModel feedViewModel = FeedFragment.this.viewModel;
                        if (feedViewModel == null) {
                            Intrinsics.throwNpe();
                        }

                        fragment.refreshFeeds(entities, feedAdapter, feedViewModel);
                    }
                }, 1000L);
            }
        }));
        FeedViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        ArrayList<FeedEntity> entities = this.feedEntities;
        if (entities == null) {
            Intrinsics.throwNpe();
        }

        FeedAdapter feedAdapter = this.adapter;
        if (feedAdapter == null) {
            Intrinsics.throwNpe();
        }

        // Runs before the updateFeeds call below, so whatever it sets on the model is in place for
        // the first load.
        applySortType(model, entities, feedAdapter);
        view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        TextView bestForMe = (TextView) view.findViewById(R.id.mBestForMeTV);
        // Three views share this fragment as their click listener, and onClick acts only on
        // filterTextView.
        View.OnClickListener clickListener = this;
        bestForMe.setOnClickListener(clickListener);
        view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        ((TextView) view.findViewById(R.id.mRecentTV)).setOnClickListener(clickListener);
        view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        TextView filterView = (TextView) view.findViewById(R.id.filterTextView);
        filterView.setOnClickListener(clickListener);
        ArrayList<FeedEntity> currentEntities = this.feedEntities;
        if (currentEntities == null) {
            Intrinsics.throwNpe();
        }

        FeedAdapter currentAdapter = this.adapter;
        if (currentAdapter == null) {
            Intrinsics.throwNpe();
        }

        FeedViewModel currentModel = this.viewModel;
        if (currentModel == null) {
            Intrinsics.throwNpe();
        }

        // First load of the feed; the load-more listener passes the opposite flag pair.
        updateFeeds(currentEntities, currentAdapter, currentModel, false, true);
        view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        Switch sortSwitch = (Switch) view.findViewById(R.id.mSwitchBTN);
        // Attached last, so any switch change made earlier in this method does not reach
        // onCheckedChanged.
        CompoundButton.OnCheckedChangeListener checkedListener = (CompoundButton.OnCheckedChangeListener) this;
        sortSwitch.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Retry goes through refreshFeeds, the same path that pull-to-refresh uses.
     */
    @Override
    public void retryLoad() {
        ArrayList<FeedEntity> entities = this.feedEntities;
        if (entities == null) {
            Intrinsics.throwNpe();
        }

        FeedAdapter feedAdapter = this.adapter;
        if (feedAdapter == null) {
            Intrinsics.throwNpe();
        }

        FeedViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        refreshFeeds(entities, feedAdapter, model);
    }

    /**
     * Receives the filter screen's boolean result. It first restyles the filter control through
     * updateFilterStyle and then reloads the feed, whatever the value.
     */
    private final void applyVisibility(boolean isEmpty) {
        super.updateFilterStyle(isEmpty);
        ArrayList<FeedEntity> entities = this.feedEntities;
        if (entities == null) {
            Intrinsics.throwNpe();
        }

        FeedAdapter feedAdapter = this.adapter;
        if (feedAdapter == null) {
            Intrinsics.throwNpe();
        }

        FeedViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        refreshFeeds(entities, feedAdapter, model);
    }

    /**
     * Does nothing before setupAdapter has created the adapter or while the list is empty;
     * otherwise it redraws the current entries.
     */
    public final void setupNetworkRetry() {
        if (adapter != null) {
            ArrayList<FeedEntity> entities = this.feedEntities;
            if (entities == null) {
                Intrinsics.throwNpe();
            }

            if (!((Collection) entities).isEmpty()) {
                FeedAdapter feedAdapter = this.adapter;
                if (feedAdapter == null) {
                    Intrinsics.throwNpe();
                }

                feedAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * An empty list always triggers refreshFeeds. A non-empty one reloads only through loadData's
     * deadline check, so returning to a filled feed keeps it until the stored deadline passes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<FeedEntity> entities = this.feedEntities;
        if (entities == null) {
            Intrinsics.throwNpe();
        }

        if (entities.isEmpty()) {
            entities = this.feedEntities;
            if (entities == null) {
                Intrinsics.throwNpe();
            }

            FeedAdapter feedAdapter = this.adapter;
            if (feedAdapter == null) {
                Intrinsics.throwNpe();
            }

            FeedViewModel model = this.viewModel;
            if (model == null) {
                Intrinsics.throwNpe();
            }

            refreshFeeds(entities, feedAdapter, model);
        } else {
            this.loadData();
        }
    }

    /**
     * Compares the stored refresh time with now. With no stored value, the default 0 is below any
     * positive current timestamp, so the first call refreshes. Each refresh saves
     * TimeUtils.getDeadline() as the next refresh time: with a saved deadline D, calls before D do
     * nothing, and the first call after D refreshes and saves a new deadline.
     */
    @Override
    public void loadData() {
        super.loadData();
        PrefDataHandler prefDataHandler = PrefDataHandler.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(prefDataHandler, "PrefDataHandler.getInstance()");
        SharedPreferences prefs = prefDataHandler.getPrefs();
        long lastRefresh = prefs.getLong("refreshFeedTimestamp", 0L);
        Long currentTimestamp = TimeUtils.now();
        Intrinsics.checkExpressionValueIsNotNull(currentTimestamp, "TimeUtils.now()");
        // Refresh the feed once the stored refresh time has passed
        if (lastRefresh < currentTimestamp) {
            // The deadline below is still moved forward when the adapter or view model is not yet
            // set, so in that case this round's refresh is skipped rather than retried.
            if (adapter != null && this.viewModel != null) {
                ArrayList<FeedEntity> entities = this.feedEntities;
                if (entities == null) {
                    Intrinsics.throwNpe();
                }

                FeedAdapter feedAdapter = this.adapter;
                if (feedAdapter == null) {
                    Intrinsics.throwNpe();
                }

                FeedViewModel model = this.viewModel;
                if (model == null) {
                    Intrinsics.throwNpe();
                }

                refreshFeeds(entities, feedAdapter, model);
            }

            PrefDataHandler handler = PrefDataHandler.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(handler, "PrefDataHandler.getInstance()");
            SharedPreferences.Editor editor = handler.getEditor();
            Long refreshTimestamp = TimeUtils.getDeadline();
            Intrinsics.checkExpressionValueIsNotNull(refreshTimestamp, "TimeUtils.getDeadline()");
            // commit writes synchronously, so the new deadline is stored before the method
            // returns.
            editor.putLong("refreshFeedTimestamp", refreshTimestamp).commit();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            Intrinsics.throwNpe();
        }

        int id = v.getId();
        // Logs a filter_click analytics event and opens FeedFilterActivity for a result under code
        // 101. The answer arrives in onActivityResult, where it goes to applyVisibility.
        if (id == R.id.filterTextView) {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            FirebaseAnalytics.getInstance((Context) activity).logEvent("filter_click", (Bundle) null);
            Intent intent = new Intent(this.getActivity(), FeedFilterActivity.class);
            this.startActivityForResult(intent, this.requestCode);
        }

    }

    /**
     * Checked selects "recent" and unchecked selects "relevant". Each logs its own analytics
     * event, saves userFeedSortType and refreshes the feed. Choosing relevant with no saved
     * areaOfOperations shows the info dialog instead, and nothing is saved or refreshed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FeedViewModel model;
        ArrayList<FeedEntity> entities;
        FeedAdapter feedAdapter;
        // Connectivity is checked first. When offline, the toggle is undone and a snackbar gives
        // the reason, with no preference written.
        if (AppUtils.isNetworkAvailable(this.getActivity())) {
            if (isChecked) {
                // The animation values run in opposite directions for the two states: 300 to 0
                // here, 0 to 300 for relevant.
                this.animateSwitch(true, 300.0F, 0.0F);
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                FirebaseAnalytics.getInstance((Context) activity).logEvent("sort_new", (Bundle) null);
                AppUtils.putPrefString("userFeedSortType", "recent");
                entities = this.feedEntities;
                if (entities == null) {
                    Intrinsics.throwNpe();
                }

                feedAdapter = this.adapter;
                if (feedAdapter == null) {
                    Intrinsics.throwNpe();
                }

                model = this.viewModel;
                if (model == null) {
                    Intrinsics.throwNpe();
                }

                refreshFeeds(entities, feedAdapter, model);
            } else if (TextUtils.isEmpty(AppUtils.getPrefString("areaOfOperations"))) {
                this.showInfoDialog();
            } else {
                this.animateSwitch(false, 0.0F, 300.0F);
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                FirebaseAnalytics.getInstance((Context) activity).logEvent("sort_relevant", (Bundle) null);
                AppUtils.putPrefString("userFeedSortType", "relevant");
                entities = this.feedEntities;
                if (entities == null) {
                    Intrinsics.throwNpe();
                }

                feedAdapter = this.adapter;
                if (feedAdapter == null) {
                    Intrinsics.throwNpe();
                }

                model = this.viewModel;
                if (model == null) {
                    Intrinsics.throwNpe();
                }

                refreshFeeds(entities, feedAdapter, model);
            }
        } else {
            View view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            Switch sortSwitch = (Switch) view.findViewById(R.id.mSwitchBTN);
            Intrinsics.checkExpressionValueIsNotNull(sortSwitch, "view!!.mSwitchBTN");
            // Revert the toggle while offline
            sortSwitch.setChecked(!isChecked);
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            // The text comes from the no_internet_avail string resource and is shown with the
            // current list, model and adapter.
            String message = activity.getString(R.string.no_internet_avail);
            Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.string.no_internet_avail)");
            entities = this.feedEntities;
            if (entities == null) {
                Intrinsics.throwNpe();
            }

            model = this.viewModel;
            if (model == null) {
                Intrinsics.throwNpe();
            }

            feedAdapter = this.adapter;
            if (feedAdapter == null) {
                Intrinsics.throwNpe();
            }

            showErrorSnackbar(message, entities, model, feedAdapter);
        }

    }

    /**
     * Otto delivers FeedEvent posts here while this object is registered on a bus. Only the
     * "refresh" action reloads; other actions, or a null action, fail the areEqual check and are
     * ignored.
     */
    @Subscribe
    public final void feedEvent(FeedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (Intrinsics.areEqual("refresh", event.getAction())) {
            ArrayList<FeedEntity> entities = this.feedEntities;
            if (entities == null) {
                Intrinsics.throwNpe();
            }

            FeedAdapter feedAdapter = this.adapter;
            if (feedAdapter == null) {
                Intrinsics.throwNpe();
            }

            FeedViewModel model = this.viewModel;
            if (model == null) {
                Intrinsics.throwNpe();
            }

            refreshFeeds(entities, feedAdapter, model);
        }

    }

    /**
     * Asks VolleyRequestManager to cancel requests under the "/v3/getFeeds/" tag once the fragment
     * leaves its activity. The call is skipped when getActivity() returns null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (this.getActivity() != null) {
            VolleyRequestManager.getInstance(this.getActivity()).cancelRequests("/v3/getFeeds/");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // On cancel the saved sort is reapplied and the feed reloads. Any other result sends
            // the user to pick an area.
            if (resultCode == Activity.RESULT_CANCELED) {
                FeedViewModel model = this.viewModel;
                if (model == null) {
                    Intrinsics.throwNpe();
                }

                ArrayList<FeedEntity> entities = this.feedEntities;
                if (entities == null) {
                    Intrinsics.throwNpe();
                }

                FeedAdapter feedAdapter = this.adapter;
                if (feedAdapter == null) {
                    Intrinsics.throwNpe();
                }

                applySortType(model, entities, feedAdapter);
                entities = this.feedEntities;
                if (entities == null) {
                    Intrinsics.throwNpe();
                }

                feedAdapter = this.adapter;
                if (feedAdapter == null) {
                    Intrinsics.throwNpe();
                }

                model = this.viewModel;
                if (model == null) {
                    Intrinsics.throwNpe();
                }

                refreshFeeds(entities, feedAdapter, model);
            } else {
                // Dismisses the info dialog, which throws if none is set. It then commits pending
                // preference edits and opens SearchAreaActivity with source "feed" and showSkip
                // false under code 12, whose result is handled below.
                AddAreaDialog infoDialog = this.getInfoDialog();
                if (infoDialog == null) {
                    Intrinsics.throwNpe();
                }

                infoDialog.dismiss();
                PrefDataHandler prefDataHandler = PrefDataHandler.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(prefDataHandler, "PrefDataHandler.getInstance()");
                prefDataHandler.getEditor().commit();
                Intent intent = new Intent(this.getActivity(), SearchAreaActivity.class);
                intent.putExtra("source", "feed");
                intent.putExtra("showSkip", false);
                this.startActivityForResult(intent, 12);
            }
        }

        // Code 12 reapplies the sort and reloads whatever the result code, so backing out of the
        // area screen also refreshes.
        if (requestCode == 12) {
            FeedViewModel model = this.viewModel;
            if (model == null) {
                Intrinsics.throwNpe();
            }

            ArrayList<FeedEntity> entities = this.feedEntities;
            if (entities == null) {
                Intrinsics.throwNpe();
            }

            FeedAdapter feedAdapter = this.adapter;
            if (feedAdapter == null) {
                Intrinsics.throwNpe();
            }

            applySortType(model, entities, feedAdapter);
            entities = this.feedEntities;
            if (entities == null) {
                Intrinsics.throwNpe();
            }

            feedAdapter = this.adapter;
            if (feedAdapter == null) {
                Intrinsics.throwNpe();
            }

            model = this.viewModel;
            if (model == null) {
                Intrinsics.throwNpe();
            }

            refreshFeeds(entities, feedAdapter, model);
        }

        // The filter result is used only when data is present; a missing feed_filter_action extra
        // reads as false. The three codes differ, so one call runs at most one of these blocks.
        if (requestCode == this.requestCode && data != null) {
            this.applyVisibility(data.getBooleanExtra("feed_filter_action", false));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Throws if the view model was never set, for example when the fragment is destroyed
        // before onActivityCreated ran.
        FeedViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwNpe();
        }

        model.resetStoken();
    }

    @Override
    public void setupErrorButtons() {
        // Only empties viewCache4. onDestroyView calls it so that views cached from the old
        // hierarchy are not returned for a new one.
        if (viewCache4 != null) {
            viewCache4.clear();
        }
    }

    @Override
    public View findCachedView(int id) {
        // Looks an id up in the current view once and then serves it from the map, keyed by the
        // boxed id. A null lookup result is stored too, but get then returns null, so the next
        // call searches again. With no view it returns null and caches nothing.
        if (viewCache4 == null) {
            viewCache4 = new HashMap();
        }

        View cachedView = (View) viewCache4.get(id);
        if (cachedView == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            cachedView = rootView.findViewById(id);
            viewCache4.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    public void onDestroyView() {
        // The base class finishes its teardown first; then the view cache is emptied so it holds
        // no views from the destroyed hierarchy.
        super.onDestroyView();
        this.setupErrorButtons();
    }
}
