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

/**
 * "Total" tab of MyInventoriesActivity: the paged list of all the partner's inventories for the
 * search text from the "q" argument (the inventory list request without an action). The adapter
 * shows the stale label on its rows because listType is this class's name. The total is posted on
 * the event bus for the tab count.
 */
public class InventoryListFragment2 extends StatefulFragment {

    private String query;

    private InventoryListAdapter2 adapter;
    private RecyclerView recyclerView;

    private View rootView4;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefresh;
    private ArrayList<Object> items;
    private EndlessScrollListener scrollListener;
    /**
     * Every list request is sent under this tag, so refresh and onDestroy can cancel it.
     */
    private String totalRequestTag = "MINI_FASTFOX_GET_INVENTORIES_LIST_TOTAL";

    private int totalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = getArguments().getString("q");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView4 = inflater.inflate(R.layout.layout_fragment_inventory_list, container, false);
        onResumeHook();
        return rootView4;
    }

    /**
     * Points the base class at this layout before the state views are bound.
     */
    public void onResumeHook() {
        rootView = rootView4;
        bindBaseViews();
    }

    @Override
    public void retryLoad() {
        loadInventories(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emptyText = (TextView) getView().findViewById(R.id.inventorylist_empty_text);
        recyclerView = (RecyclerView) getView().findViewById(R.id.inventorylist);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.inventorylist_swipe_refresh_layout);

        items = new ArrayList<>();
        adapter = new InventoryListAdapter2(items, getActivity(), getClass().getName());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The running request is cancelled before the list is cleared, so a late page
                // cannot be appended to the emptied list.
                RequestManager2.getInstance(getActivity()).cancelRequests(totalRequestTag);
                totalCount = 0;
                items.clear();
                adapter.notifyDataSetChanged();
                BroexApp.eventBus.post(new UpdateInventoryTabCountEvent("updateTotalCount", totalCount));
                loadInventories(false);
            }
        });

        scrollListener = new EndlessScrollListener(layoutManager, new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // add loading progressbar at the bottom
                items.add("progress");
                adapter.notifyItemInserted(items.size() - 1);

                loadInventories(true);
            }
        });
        recyclerView.addOnScrollListener(scrollListener);

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadInventories(false);
        } else {
            showError();
        }
    }

    /**
     * A rented-out inventory leaves the list and the total; a refreshed one stays, no longer
     * stale.
     */
    @Subscribe
    public void refreshInventory(RefreshInventoryEvent refreshEvent) {
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof InventoryEntity)) continue;
            InventoryEntity inventoryEntity = (InventoryEntity) items.get(i);
            if (refreshEvent.getInventoryId() == inventoryEntity.getInventoryId()) {
                if ("rented_out".equals(refreshEvent.getAction())) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);

                    totalCount--;
                    BroexApp.eventBus.post(new UpdateInventoryTabCountEvent("updateTotalCount", totalCount));
                } else if ("refresh".equals(refreshEvent.getAction())) {
                    inventoryEntity.setIsStale(false);
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
        if (items.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.no_available_inventories));
        } else {
            emptyText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadInventories(final boolean silent) {

        try {

            JSONObject reqJson = BroexApp.getAuthParams();
            // Paging is offset based on the rows loaded so far (the trailing placeholder of a
            // page load is not a row).
            reqJson.put("skip", silent ? items.size() - 1 : items.size());
            reqJson.put("q", query);

            new ApiRequestSender(getActivity()).sendRequest("/secondary/broex/fastfox/inventory/list/v1",
                    reqJson, null, totalRequestTag, Request.Priority.HIGH, "default", new ApiCallback() {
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
                                    JSONArray inventoryJsonArray = dataJson.getJSONArray("list");

                                    Type type = new TypeToken<ArrayList<InventoryEntity>>() {}.getType();

                                    ArrayList<InventoryEntity> inventories = new Gson().fromJson(inventoryJsonArray.toString(), type);

                                    removeProgressItem();

                                    int pos = items.size();
                                    items.addAll(inventories);
                                    adapter.notifyItemRangeInserted(pos, items.size() - pos);

                                    // The server's total when it sends one, else the rows loaded.
                                    totalCount = dataJson.optInt("totalcount", items.size());

                                    if (items.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyText.setVisibility(View.VISIBLE);
                                        emptyText.setText(getResources().getString(R.string.no_available_inventories));
                                    } else {
                                        emptyText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }

                                    BroexApp.eventBus.post(new UpdateInventoryTabCountEvent("updateTotalCount", totalCount));

                                } else {
                                    showMessage(silent, resp.getString("resp"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorReporter.report(e);

                                showMessage(silent, getString(R.string.issue_please_try_again_later));
                            }
                            finishLoading();
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            finishLoading();
                            showMessage(silent, getString(R.string.issue_please_try_again_later));
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);

            showMessage(silent, getString(R.string.issue_please_try_again_later));
            finishLoading();
        }
    }

    /**
     * Runs after every outcome: stops the swipe spinner and lets the scroll listener ask for the
     * next page again.
     */
    private void finishLoading() {
        removeProgressItem();

        swipeRefresh.setRefreshing(false);
        scrollListener.resetLoading();
    }

    // removes the trailing loading item, if any
    private void removeProgressItem() {
        if (items.size() > 0 && "progress".equals(items.get(items.size() - 1))) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager2.getInstance(getActivity()).cancelRequests(totalRequestTag);
    }

    @Override
    public void showLoading() {
        super.showLoading();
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
     * A first load or refresh replaces the list with the network error view and shows the message
     * if there is one; a page load keeps the list and always shows a snackbar.
     */
    private void showMessage(boolean silent, String message) {
        if (!silent) {
            showNetworkError();
            if (!TextUtils.isEmpty(message)) {
                BroexApp.eventBus.post(new ShowSnackBarEvent("showSnackbar", message));
            }
        } else {
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.issue_please_try_again_later);
            }
            BroexApp.eventBus.post(new ShowSnackBarEvent("showSnackbar", message));
        }
    }
}
