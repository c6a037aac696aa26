/*
 * Shows a paged list of inventory entries from the inventory list endpoint, with pull-to-refresh,
 * load-more on scroll, and removal of entries named by refresh events. onCreate reads the query
 * and onCreateView hands the layout to the base class. onActivityCreated then builds the list and
 * starts the first load, so items and the views exist before loadInventories or the event handler
 * runs. Each successful load appends the server's next page after the entries already held and
 * posts the server's count to the tab through the app event bus. The list, its adapter and the
 * count are shared by the scroll, refresh, event and network callbacks.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Request;
import com.squareup.otto.Subscribe;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.oku.broex.BroexApp;
import in.oku.fastfox.entity.InventoryEntity;
import in.oku.fastfox.events.RefreshInventoryEvent;
import in.oku.fastfox.events.ShowSnackBarEvent;
import in.oku.fastfox.events.UpdateInventoryTabCountEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryStaleFragment extends StatefulFragment {

    /**
     * Search text from the "q" argument, sent unchanged with every page request.
     */
    private String query;

    protected MyInventoryListAdapter adapter;
    private RecyclerView recyclerView;

    private View rootView3;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds InventoryEntity rows plus, while a page is loading, one trailing "progress" String
     * marker; the adapter is built over this same list, so each change here is followed by a
     * matching notify call.
     */
    protected ArrayList<Object> items;
    private EndlessScrollListener scrollListener;
    /**
     * Tag on every list request, so refresh and onDestroy can cancel pages still in flight.
     */
    protected String staleRequestTag = "MINI_FASTFOX_GET_INVENTORIES_LIST_STALE";
    /**
     * The list request's action, the reply's count field and the tab count event: the Stale tab's;
     * TotalInventoryListFragment sets the Total tab's.
     */
    protected String action = "stale", countField = "stalecount", countEvent = "updateStaleCount";

    /**
     * Count last reported by the server, lowered by one locally for each entry removed by an
     * event.
     */
    private int staleCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        query = getArguments().getString("q");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView3 = inflater.inflate(R.layout.layout_fragment_inventory_list, container, false);
        onResumeHook();
        return rootView3;
    }

    public void onResumeHook() {
        // The base class binds its shared views, such as contentLayout and progressView, from
        // rootView, so rootView must be set before bindBaseViews runs.
        rootView = rootView3;
        bindBaseViews();
    }

    @Override
    public void retryLoad() {
        // A retry from the base class is non-silent, so the full loading state is shown again.
        loadInventories(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emptyText = (TextView) getView().findViewById(R.id.inventorylist_empty_text);
        recyclerView = (RecyclerView) getView().findViewById(R.id.inventorylist);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.inventorylist_swipe_refresh_layout);

        // Created here each time the activity is created, so a new view starts from an empty list
        // and skip 0.
        items = new ArrayList<>();
        adapter = new MyInventoryListAdapter(items, getActivity(), getClass().getName());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pending pages are cancelled first so a reply for the old list cannot append
                // after the clear; the tab is then told zero before the reload from skip 0.
                VolleyRequestManager.getInstance(getActivity()).cancelRequests(staleRequestTag);
                staleCount = 0;
                items.clear();
                adapter.notifyDataSetChanged();
                BroexApp.eventBus.post(new UpdateInventoryTabCountEvent(countEvent, staleCount));
                loadInventories(false);
            }
        });

        scrollListener = new EndlessScrollListener(layoutManager, new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // add loading progressbar at the bottom
                items.add("progress");
                adapter.notifyItemInserted(items.size()-1);

                // A silent load: the full-screen loading state is not shown and errors surface
                // only as a snackbar.
                loadInventories(true);
            }
        });
        recyclerView.addOnScrollListener(scrollListener);

        // Without a network the first page is not requested and the error screen is shown instead;
        // swipe refresh can still load it later.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadInventories(false);
        } else {
            showError();
        }
    }

    /**
     * Otto handler: for "refresh" and "rented_out" actions it removes the first entity whose id
     * matches and lowers the tab count; for any action it then switches between the empty text and
     * the content layout.
     */
    @Subscribe
    public void refreshInventory(RefreshInventoryEvent refreshEvent) {
        if ("refresh".equals(refreshEvent.getAction()) || "rented_out".equals(refreshEvent.getAction())) {
            // The progress marker is skipped; the loop breaks after one removal, so the indices
            // shifted by remove(i) are never read.
            for (int i=0;i<items.size();i++) {
                if (!(items.get(i) instanceof InventoryEntity)) {
                    continue;
                }
                InventoryEntity inventoryEntity = (InventoryEntity) items.get(i);
                if (refreshEvent.getInventoryId() == inventoryEntity.getInventoryId()) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);

                    staleCount--;
                    BroexApp.eventBus.post(new UpdateInventoryTabCountEvent(countEvent, staleCount));
                    break;
                }
            }
        }
        // Runs for every event, even when nothing was removed, and toggles contentLayout from the
        // base class.
        if (items.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.no_available_inventories));
        } else {
            emptyText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * silent marks a load-more request. The callbacks run later and append to whatever items holds
     * at that moment.
     */
    public void loadInventories(final boolean silent) {

        try {

            JSONObject reqJson = BroexApp.getAuthParams();
            // The skip offset is the number of entities already held, leaving out the progress
            // marker: 20 entities plus the marker give size 21 and skip 20.
            int skip = items.size();
            if (skip > 0 && "progress".equals(items.get(skip - 1))) {
                skip--;
            }
            reqJson.put("skip", skip);
            reqJson.put("action", action);
            // Under org.json rules a null query removes the q key instead of sending a value.
            reqJson.put("q", query);

            new ApiRequestSender(getActivity()).sendRequest("/secondary/broex/fastfox/inventory/list/v1",
                    reqJson, null, staleRequestTag, Request.Priority.HIGH, "default", new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                            if (!silent) {
                                showLoading();
                            }
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {

                            try {

                                JSONObject resp = new JSONObject(response.getResponseBody());
                                String status = resp.getString("status");

                                if (status.equals("success")) {
                                    showContent();

                                    JSONObject dataJson = resp.getJSONObject("resp");
                                    // The total count is read as a string and parsed, then posted
                                    // to the tab after the page has been added.
                                    staleCount = Integer.valueOf(dataJson.getString(countField));
                                    JSONArray inventoryJsonArray = dataJson.getJSONArray("list");

                                    Type type = new TypeToken<ArrayList<InventoryEntity>>() {}.getType();

                                    ArrayList<InventoryEntity> inventories = new Gson().fromJson(inventoryJsonArray.toString(), type);

                                    // The progress marker is removed before appending, so the new
                                    // page lands right after the last entity.
                                    setupErrorButtons();

                                    // Example: 20 entities held once the marker is gone and 10
                                    // received give pos 20 and a range insert of 10 rows starting
                                    // at 20.
                                    int pos = items.size();
                                    items.addAll(inventories);
                                    adapter.notifyItemRangeInserted(pos, items.size() - pos);

                                    if (items.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyText.setVisibility(View.VISIBLE);
                                        emptyText.setText(getResources().getString(R.string.no_available_inventories));
                                    } else {
                                        emptyText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }

                                    BroexApp.eventBus.post(new UpdateInventoryTabCountEvent(countEvent, staleCount));

                                } else {
                                    // On a non-success status the server's resp text becomes the
                                    // message.
                                    showMessage(silent, resp.getString("resp"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorReporter.report(e);

                                showMessage(silent, getString(R.string.issue_please_try_again_later));
                            }
                            // Runs after both success and error replies so the refresh spinner
                            // stops and the scroll listener may ask for the next page; on success
                            // the marker is already gone, so removing it again does nothing.
                            setupNetworkRetry();
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            setupNetworkRetry();
                            showMessage(silent, getString(R.string.issue_please_try_again_later));
                        }
                    });
        } catch (JSONException e) {
            // Reached only if building the request JSON fails; the same cleanup as a failed reply
            // keeps refresh and scrolling usable.
            e.printStackTrace();
            ErrorReporter.report(e);

            showMessage(silent, getString(R.string.issue_please_try_again_later));
            setupNetworkRetry();
        }
    }

    private void setupNetworkRetry() {
        setupErrorButtons();

        swipeRefresh.setRefreshing(false);
        scrollListener.resetLoading();
    }

    // removes the trailing loading item, if any
    private void setupErrorButtons() {
        if (items.size() > 0 && "progress".equals(items.get(items.size()-1))) {
            items.remove(items.size()-1);
            // Notified at the new size, which is the removed marker's old index: size 21 removes
            // index 20, leaves size 20 and notifies 20.
            adapter.notifyItemRemoved(items.size());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending list requests by tag so their callbacks do not run against a destroyed
        // fragment.
        VolleyRequestManager.getInstance(getActivity()).cancelRequests(staleRequestTag);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // progressView comes from the base class and may be null, hence the check before colouring
        // it.
        if (progressView != null)
            progressView.setGradientColors(getResources().getColor(R.color.accent_material_dark), getResources().getColor(R.color.cardview_light_background));
    }

    @Override
    public void showContent() {
        super.showContent();
        if (progressView != null)
            progressView.setGradientColors(getResources().getColor(R.color.accent_material_dark), getResources().getColor(R.color.cardview_light_background));
    }

    @Override
    public void showNetworkError() {
        super.showNetworkError();
        networkRetryButton.setBackground(getResources().getDrawable(R.drawable.profile_tab_btn));
    }

    @Override
    public void showError() {
        super.showError();
        errorRetryButton.setBackground(getResources().getDrawable(R.drawable.profile_tab_btn));
        errorHint.setTextColor(getResources().getColor(R.color.accent_material_dark));
    }

    /**
     * Non-silent loads switch to the network error screen and add a snackbar only when there is
     * text; silent loads never change the screen and always post a snackbar, falling back to the
     * generic retry text when message is empty.
     */
    private void showMessage(boolean silent, String message) {
        if (!silent) {
            showNetworkError();
            if (!TextUtils.isEmpty(message)) {
                BroexApp.eventBus.post(new ShowSnackBarEvent("showSnackbar", message));
            }
        } else {
            if (!TextUtils.isEmpty(message)) {
                BroexApp.eventBus.post(new ShowSnackBarEvent("showSnackbar", message));
            } else {
                BroexApp.eventBus.post(new ShowSnackBarEvent("showSnackbar", getString(R.string.issue_please_try_again_later)));
            }
        }
    }
}
