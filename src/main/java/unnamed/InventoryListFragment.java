/*
 * Shows a selectable, paged list of DemoPropertyEntity items and routes list actions to methods
 * inherited from RequirementListFragment. onActivityCreated wires things in a fixed order:
 * setupNetworkRetry builds the view model and its observers; setupErrorButtons installs the layout
 * manager, endless-scroll listener, pull-to-refresh, select-all checkbox and action buttons;
 * setupLoadingViews attaches the adapter, swipe handling and decoration, then starts the first
 * load. Pages delivered by the view model's property list observer are appended to itemList, which
 * every action, observer and swipe callback reads and changes. Pending delayed refreshes are
 * cancelled when the view is destroyed.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InventoryListFragment extends RequirementListFragment
    implements View.OnClickListener {
  public static final Factory Factory = new Factory();
  /**
   * Passed to the adapter and to every action helper; as a field of the fragment it outlives any
   * one view, so items can still be present when a new view is built.
   */
  private final ArrayList<DemoPropertyEntity> itemList = new ArrayList<>();
  private RequirementAdapter adapter;
  private RequirementViewModel viewModel;
  private EndlessScrollListener scrollListener;

  private LinearLayoutManager layoutManager;
  private HashMap viewCache;
  /**
   * Runs the delayed pull-to-refresh reload; onDestroyView drops all of its pending callbacks.
   */
  private final Handler refreshHandler = new Handler();

  @Nullable
  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(2131558652, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    // Order matters: setupLoadingViews hands this.viewModel to the first load, so
    // setupNetworkRetry must already have created it, and every step looks views up through
    // getView(), which exists only after onCreateView.
    super.onActivityCreated(savedInstanceState);
    super.initViews();
    setupNetworkRetry();
    setupErrorButtons();
    setupLoadingViews();
  }

  @Override
  public void retryLoad() {
    // Uses the same three flags as the first load and the pull-to-refresh reload; also reached
    // from a "refresh" dashboard event.
    loadRequirements(true, false, true, adapter, itemList, viewModel);
  }

  @Override
  public void onClick(@Nullable View view) {
    // Each action has an icon and a container id that share one case, and every action needs at
    // least one selected item in itemList.
    switch (view.getId()) {
      case R.id.mWhatsAppIV:
      case R.id.mWhatsAppLL:
        // When getShowWhatsApp is false the limit message wins before the selection is checked, so
        // an empty selection with the flag off reports the limit, not the missing selection.
        if (getShowWhatsApp()) {
          if (getSelectedIds(itemList).size() == 0) {
            showSnackbar(getActivity().getString(R.string.please_select_req));
          } else {
            shareWhatsApp(viewModel, itemList, adapter);
          }
        } else {
          showSnackbar(getActivity().getString(R.string.select_max_limit_text));
        }
        return;
      case R.id.mDeleteIV:
      case R.id.mDeleteLL:
        if (getSelectedIds(itemList).size() == 0) {
          showSnackbar(getActivity().getString(R.string.please_select_req));
        } else {
          onDeleteClicked(itemList, viewModel, adapter, false, 0);
        }
        return;
      case R.id.mRefreshIV:
      case R.id.mRefreshLL:
        if (getSelectedIds(itemList).size() == 0) {
          showSnackbar(getActivity().getString(R.string.please_select_req));
        } else {
          // Unlike onRefreshSwiped, which passes one item's resource id and index, this passes an
          // empty id and position 0.
          refreshProperty("", viewModel, itemList, adapter, 0);
        }
    }
  }

  /**
   * Every lookup goes through getView() or getActivity(); a null result throws
   * NullPointerException through Intrinsics.throwNpe. The layout manager is kept in a field so the
   * EndlessScrollListener is built on the same instance the RecyclerView uses.
   */
  private final void setupErrorButtons() {
    FragmentActivity activity = this.getActivity();
    if (activity == null) {
      Intrinsics.throwNpe();
    }

    this.layoutManager = new LinearLayoutManager(activity);
    View rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    RecyclerView recyclerView = rootView.findViewById(R.id.mRecyclerView);
    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "view!!.mRecyclerView");
    recyclerView.setLayoutManager(this.layoutManager);
    LinearLayoutManager manager = this.layoutManager;
    EndlessScrollListener.OnLoadMoreListener loadMoreListener = new OnLoadMoreListenerImpl();
    // Stored in scrollListener so removeLastItem can call resetLoading on it later.
    this.scrollListener = new EndlessScrollListener(manager, loadMoreListener);
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    recyclerView = rootView.findViewById(R.id.mRecyclerView);
    RecyclerView.OnScrollListener onScrollListener = this.scrollListener;
    if (onScrollListener == null) {
      Intrinsics.throwNpe();
    }

    recyclerView.addOnScrollListener(onScrollListener);
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefresh);
    if (swipeRefresh == null) {
      Intrinsics.throwNpe();
    }

    // Pull-to-refresh first unchecks the select-all box, then after 1000 ms stops the spinner,
    // empties itemList and starts a full reload.
    swipeRefresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) (new SwipeRefreshLayout.OnRefreshListener() {
      public final void onRefresh() {
        View fragmentView = InventoryListFragment.this.getView();
        if (fragmentView == null) {
          Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(fragmentView, "view!!");
        AppCompatCheckBox checkBox = (AppCompatCheckBox) fragmentView.findViewById(R.id.mCheckBox);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
        // If the box was checked this fires its change listener at once with false, which
        // deselects all items when every one was selected.
        checkBox.setChecked(false);
        // Posted on refreshHandler so onDestroyView can cancel it; the runnable calls getView()
        // and would throw if it ran after the view was gone.
        refreshHandler.postDelayed(new Runnable() {
          public final void run() {
            View currentView = InventoryListFragment.this.getView();
            if (currentView == null) {
              Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(currentView, "view!!");
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) currentView.findViewById(R.id.mSwipeRefresh);
            if (refreshLayout == null) {
              Intrinsics.throwNpe();
            }

            refreshLayout.setRefreshing(false);
            // The property list observer only appends, so clearing here makes the reloaded page
            // replace the old rows instead of extending them.
            InventoryListFragment.this.getItemList().clear();
            RequirementAdapter currentAdapter = InventoryListFragment.this.getAdapter();
            if (currentAdapter == null) {
              Intrinsics.throwNpe();
            }

            currentAdapter.notifyDataSetChanged();
            InventoryListFragment fragment = InventoryListFragment.this;
            ArrayList requirements = InventoryListFragment.this.getItemList();
            RequirementViewModel model = InventoryListFragment.this.getViewModel();
            RequirementAdapter listAdapter = InventoryListFragment.this.getAdapter();
            fragment.loadRequirements(true, false, true, listAdapter, requirements, model);
          }
        }, 1000L);
      }
    }));
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    ((AppCompatCheckBox) rootView.findViewById(R.id.mCheckBox))
        .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (new CompoundButton.OnCheckedChangeListener() {
          // Checking selects every item; unchecking deselects only when all items are selected.
          // Example: with 5 of 5 selected, unchecking clears all five; with 3 of 5, those three
          // stay selected and only the button state is updated.
          public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              InventoryListFragment.this.updateWhatsAppButton(InventoryListFragment.this.getItemList());
              InventoryListFragment.this.selectAll(InventoryListFragment.this.getItemList(),
                  InventoryListFragment.this.getAdapter());
            } else if (InventoryListFragment.this.getSelectedIds(InventoryListFragment.this.getItemList()).size()
                == InventoryListFragment.this.getItemList().size()) {
              InventoryListFragment.this.deselectAll(InventoryListFragment.this.getItemList(),
                  InventoryListFragment.this.getAdapter());
            }

            InventoryListFragment.this.updateWhatsAppButton(InventoryListFragment.this.getItemList());
          }
        }));
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.mRefreshLL);
    // The fragment itself handles clicks for the refresh, WhatsApp, delete and checkbox-row views;
    // onClick dispatches on the view id.
    layout.setOnClickListener(this);
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    ImageView icon = (ImageView) rootView.findViewById(R.id.mRefreshIV);
    icon.setOnClickListener(this);
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    layout = (LinearLayout) rootView.findViewById(R.id.mWhatsAppLL);
    layout.setOnClickListener(this);
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    icon = (ImageView) rootView.findViewById(R.id.mWhatsAppIV);
    icon.setOnClickListener(this);
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    layout = (LinearLayout) rootView.findViewById(R.id.mDeleteLL);
    layout.setOnClickListener(this);
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    icon = (ImageView) rootView.findViewById(R.id.mDeleteIV);
    icon.setOnClickListener(this);
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    layout = (LinearLayout) rootView.findViewById(R.id.mCheckBoxLL);
    layout.setOnClickListener(this);
  }

  /**
   * The view model is scoped to this fragment. Every observer is tied to the view's lifecycle,
   * so callbacks stop when the view is destroyed.
   */
  private final void setupNetworkRetry() {
    // Four observers are registered on this one view model, each bound to the view lifecycle
    // owner; they read the adapter and itemList when they fire, not when registered.
    this.viewModel = ViewModelProviders.of(this).get(RequirementViewModel.class);
    RequirementViewModel model = this.viewModel;
    if (model == null) {
      Intrinsics.throwNpe();
    }

    // Read before observing so that the value LiveData redelivers to the new observer can be
    // recognised by identity.
    final Object pendingPage = model.getPropertyList().getValue();
    model.getPropertyList().observe(this.getViewLifecycleOwner(), (new Observer() {
      // A page already appended before the view was re-created is redelivered once; skip it.
      private Object replayedPage = InventoryListFragment.this.getItemList().isEmpty() ? null : pendingPage;

      // The match is by reference, and the guard is dropped after the first delivery whatever it
      // held. Example: a re-created view with 20 items gets the same page object again; skipping
      // it keeps 20 rows instead of 40.
      public void onChanged(@Nullable Object t) {
        if (t != null && t == replayedPage) {
          replayedPage = null;
          return;
        }
        replayedPage = null;
        this.applyItems((ArrayList) t);
      }

      // Pages are appended, never swapped in. An empty page shows the empty state only when
      // itemList is empty too; otherwise the current rows stay and setErrorVisible(true) runs as
      // for a non-empty page. A null page throws NullPointerException.
      public final void applyItems(ArrayList propertyList) {
        InventoryListFragment.this.showContent();
        if (propertyList == null) {
          Intrinsics.throwNpe();
        }

        if (propertyList.size() > 0) {
          InventoryListFragment.this.getItemList().addAll(propertyList);
          InventoryListFragment.this.setErrorVisible(true);
          RequirementAdapter listAdapter = InventoryListFragment.this.getAdapter();
          if (listAdapter == null) {
            Intrinsics.throwNpe();
          }

          listAdapter.notifyDataSetChanged();
        } else if (InventoryListFragment.this.getItemList().isEmpty()) {
          InventoryListFragment.this.setEmptyVisible(true);
          InventoryListFragment.this.setErrorVisible(false);
        } else {
          InventoryListFragment.this.setErrorVisible(true);
        }

        InventoryListFragment.this.updateWhatsAppButton(InventoryListFragment.this.getItemList());
      }
    }));
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwNpe();
    }

    model.getAlertMessage().observe(this.getViewLifecycleOwner(), (new Observer() {
      public void onChanged(@Nullable Object t) {
        this.handleFailure((String) t);
      }

      // The full-screen error is chosen only when nothing is listed: showError with a network,
      // showNetworkError without. With items present they stay and only the snackbar appears; a
      // null message throws before it.
      public final void handleFailure(String errorMessage) {
        if (InventoryListFragment.this.isRefreshing()) {
          InventoryListFragment.this.progressView.stopAnimating();
        }

        if (InventoryListFragment.this.getItemList().isEmpty()) {
          Context context = InventoryListFragment.this.getActivity();
          if (context == null) {
            Intrinsics.throwNpe();
          }

          if (AppUtils.isNetworkAvailable(context)) {
            InventoryListFragment.this.showError();
          } else {
            InventoryListFragment.this.showNetworkError();
          }
        }

        InventoryListFragment fragment = InventoryListFragment.this;
        if (errorMessage == null) {
          Intrinsics.throwNpe();
        }

        fragment.showSnackbar(errorMessage);
        InventoryListFragment.this.setErrorVisible(false);
      }
    }));
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwNpe();
    }

    // Unlike the page guard this does not compare values: if any flag existed before observing,
    // the first delivery is skipped whether it is true or false.
    final boolean pendingFlag = model.getLoadingFlag().getValue() != null;
    model.getLoadingFlag().observe(this.getViewLifecycleOwner(), (new Observer() {
      // A flag already applied before the view was re-created is redelivered once; skip it.
      private boolean replayedFlag = pendingFlag;

      public void onChanged(@Nullable Object t) {
        if (replayedFlag) {
          replayedFlag = false;
          return;
        }
        this.removeLastItem((Boolean) t);
      }

      // True drops the last element of itemList, redraws, and calls resetLoading on the scroll
      // listener when it exists; false changes nothing, and null throws NullPointerException.
      public final void removeLastItem(Boolean needRemove) {
        if (needRemove == null) {
          Intrinsics.throwNpe();
        }

        if (needRemove) {
          InventoryListFragment.this.getItemList().remove(InventoryListFragment.this.getItemList().size() - 1);
          RequirementAdapter listAdapter = InventoryListFragment.this.getAdapter();
          if (listAdapter == null) {
            Intrinsics.throwNpe();
          }

          listAdapter.notifyDataSetChanged();
          EndlessScrollListener listener = InventoryListFragment.this.getScrollListener();
          if (listener != null) {
            listener.resetLoading();
          }
        }

      }
    }));
    model = this.viewModel;
    if (model == null) {
      Intrinsics.throwNpe();
    }

    // Toast messages use the same snackbar as failures but leave loading and error state
    // untouched.
    model.getToastMessage().observe(this.getViewLifecycleOwner(), (new Observer() {
      public void onChanged(@Nullable Object t) {
        this.showMessage((String) t);
      }

      public final void showMessage(String message) {
        InventoryListFragment fragment = InventoryListFragment.this;
        if (message == null) {
          Intrinsics.throwNpe();
        }

        fragment.showSnackbar(message);
      }
    }));
  }

  /**
   * The first load is issued last, only after the RecyclerView has its adapter, swipe helper and
   * decoration.
   */
  private final void setupLoadingViews() {
    Context context = this.getActivity();
    if (context == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(context, "activity!!");
    this.adapter = new RequirementAdapter(context, this.itemList, this);
    View rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    RecyclerView recyclerView = rootView.findViewById(R.id.mRecyclerView);
    if (recyclerView == null) {
      Intrinsics.throwNpe();
    }

    RequirementAdapter listAdapter = this.adapter;
    if (listAdapter == null) {
      Intrinsics.throwNpe();
    }

    recyclerView.setAdapter(listAdapter);
    // Items already in itemList, for example from an earlier view of this fragment instance, are
    // redrawn at once.
    if (!((Collection) this.itemList).isEmpty()) {
      listAdapter = this.adapter;
      if (listAdapter == null) {
        Intrinsics.throwNpe();
      }

      listAdapter.notifyDataSetChanged();
    }

    SwipeListener swipeListener = new SwipeListener() {
      public void onDeleteSwiped(int position) {
        // -1 is RecyclerView.NO_POSITION, reported for a holder no longer bound to the adapter;
        // such swipes are ignored.
        if (position != -1) {
          InventoryListFragment.this.onDeleteClicked(InventoryListFragment.this.getItemList(),
              InventoryListFragment.this.getViewModel(), InventoryListFragment.this.getAdapter(), true,
              position);
        }
      }

      // A refresh swipe marks the swiped item selected before refreshing it with that item's
      // resource id and index.
      public void onRefreshSwiped(int position) {
        if (position != -1) {
          ((DemoPropertyEntity) InventoryListFragment
              .this
              .getItemList()
              .get(position))
              .setSelectFlag(true);
          InventoryListFragment fragment = InventoryListFragment.this;
          String resourceId = ((DemoPropertyEntity) fragment
              .getItemList()
              .get(position))
              .getResourceId();
          Intrinsics.checkExpressionValueIsNotNull(resourceId, "mMyReqList[position].resourceId");
          fragment.refreshProperty(resourceId, InventoryListFragment.this.getViewModel(),
              InventoryListFragment.this.getItemList(),
              InventoryListFragment.this.getAdapter(), position);
        }
      }
    };
    // ItemTouchHelper drives the swipe gestures and calls into SwipeActionCallback, which holds
    // the listener above.
    ItemTouchHelper.Callback calback = (ItemTouchHelper.Callback) (new SwipeActionCallback(swipeListener, this.getActivity()));
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(calback);
    View containerView = this.getView();
    if (containerView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(containerView, "view!!");
    itemTouchHelper.attachToRecyclerView((RecyclerView) containerView.findViewById(R.id.mRecyclerView));
    rootView = this.getView();
    if (rootView == null) {
      Intrinsics.throwNpe();
    }

    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
    recyclerView = rootView.findViewById(R.id.mRecyclerView);
    recyclerView.addItemDecoration((RecyclerView.ItemDecoration) (new BlankItemDecoration()));
    this.loadRequirements(true, false, true, this.adapter, this.itemList, this.viewModel);
  }

  /**
   * Called through the Otto bus; areEqual compares null safely, so an event with a null or other
   * action type is ignored and only "refresh" reloads.
   */
  @Subscribe
  public final void dashboardEvent(@NotNull DashboardEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");
    if (Intrinsics.areEqual("refresh", event.getActionType())) {
      this.retryLoad();
    }
  }

  /**
   * Returns the field itself, so observers and swipe callbacks change the very list the fragment
   * shows.
   */
  public final ArrayList getItemList() {
    return this.itemList;
  }

  public final RequirementAdapter getAdapter() {
    return this.adapter;
  }

  public final RequirementViewModel getViewModel() {
    return this.viewModel;
  }

  public final EndlessScrollListener getScrollListener() {
    return this.scrollListener;
  }

  @Override
  public void onResumeHook() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cancels every pending runnable, including a delayed refresh, so none can call getView() on a
    // destroyed view.
    refreshHandler.removeCallbacksAndMessages(null);
    this.onResumeHook();
  }

  /**
   * Exposed through the static Factory field; create returns a new fragment with no arguments set.
   */
  public static final class Factory {
    private Factory() {
    }

    @NotNull
    public final InventoryListFragment create() {
      return new InventoryListFragment();
    }
  }

  private final class OnLoadMoreListenerImpl implements EndlessScrollListener.OnLoadMoreListener {
    @Override
    public void onLoadMore() {
      InventoryListFragment fragment = InventoryListFragment.this;
      ArrayList requirements = InventoryListFragment.this.getItemList();
      RequirementViewModel viewModel = InventoryListFragment.this.getViewModel();
      RequirementAdapter currentAdapter = InventoryListFragment.this.getAdapter();
      fragment.loadRequirements(false, true, false, currentAdapter, requirements, viewModel);
    }
  }

}
