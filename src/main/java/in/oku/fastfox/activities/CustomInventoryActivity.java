/*
 * Shows a paged, pull-to-refresh list of inventory entries fetched from the inventory list
 * endpoint, optionally filtered by a "q" search extra. loadInventory posts auth params with a skip
 * offset and the query. Its callback appends parsed InventoryEntity rows to the shared items list,
 * then setupErrorView stops the refresh spinner, drops any trailing "progress" row and resets the
 * scroll listener. Scrolling near the end appends that progress row and requests the next page;
 * pulling to refresh clears the list and loads from offset zero. A RefreshInventoryEvent from the
 * app event bus removes a matching entry.
 */
package in.oku.fastfox.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.oku.broex.BroexApp;
import in.oku.broex.OkuSaucerProgressActivity;
import in.oku.fastfox.entity.InventoryEntity;
import in.oku.fastfox.events.RefreshInventoryEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.squareup.otto.Subscribe;
import unnamed.EndlessScrollListener;
import unnamed.MyInventoryListAdapter;
import unnamed.ApiRequestSender;
import unnamed.AppUtils;
import unnamed.ApiResponse;
import unnamed.ApiCallback;
import unnamed.VolleyRequestManager;
import unnamed.ErrorReporter;

public class CustomInventoryActivity extends OkuSaucerProgressActivity
{
    /**
     * Read once from the intent; it is sent with every page request and also chooses the toolbar
     * title.
     */
    private String query;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds InventoryEntity rows plus, while a next page loads, one trailing "progress" string
     * that the adapter shows as a loading row.
     */
    private ArrayList<Object> items;
    private MyInventoryListAdapter adapter;
    private EndlessScrollListener scrollListener;
    private TextView emptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.applyActivityTheme(this);
        BroexApp.eventBus.register(this);
        setContentView(R.layout.activity_inventory);
        // reset only calls bindViews, and it runs after setContentView so the layout exists.
        reset();

        query = getIntent().getStringExtra("q");
        if (TextUtils.isEmpty(query)) {
            setupToolbar(getString(R.string.fastfox_notification_activity_inventory_title));
        }else{
            setupToolbar(getString(R.string.store_fastfox_activity_inventory_search_title));
        }

        emptyTextView = (TextView)findViewById(R.id.text_view_empty);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);

        items = new ArrayList<>();
        // The adapter shares this list, so every change to items here is followed by a matching
        // notify call.
        adapter = new MyInventoryListAdapter(items,this,getClass().getName(),query);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Clearing first makes loadInventory compute skip 0, so the first page is fetched
                // again.
                items.clear();
                adapter.notifyDataSetChanged();
                loadInventory(false);
            }
        });

        scrollListener = new EndlessScrollListener(linearLayoutManager, new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The placeholder is appended before the request; loadInventory(true) subtracts it
                // from the skip offset, and setupOfflineView removes it when the response arrives.
                items.add("progress");
                adapter.notifyItemInserted(items.size() - 1);
                loadInventory(true);
            }
        });
        recyclerView.addOnScrollListener(scrollListener);

        // Without a network the first page is not requested; retry() loads it later.
        if (AppUtils.isNetworkAvailable(this)){
            loadInventory(false);
        }
        else{
            showOffline();
        }
    }

    private void setupToolbar(String title){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,
                R.color.colorTextPrimary));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this,
                R.color.colorTextPrimary));
        // The indicator shows a menu icon, but selecting it still goes through onBackPressed.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_app_bar_menu_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    public void reset(){
        bindViews();
    }

    @Override
    public void retry(){
        // Reloads with skip equal to the current item count, which is 0 when nothing has loaded
        // yet.
        loadInventory(false);
    }

    @Subscribe
    public void refreshInventory(RefreshInventoryEvent event){
        // Both actions remove the first InventoryEntity with the event's id; non-entity rows such
        // as the progress placeholder are skipped. The loop breaks after one removal, so index
        // shifting does not matter.
        if ("refresh".equals(event.getAction()) || "rented_out".equals(event.getAction())) {
            for (int i = 0; i < items.size(); i++){
                if (!(items.get(i) instanceof InventoryEntity)) continue;
                InventoryEntity inventoryEntity = (InventoryEntity) items.get(i);
                if (event.getInventoryId() == inventoryEntity.getInventoryId()){
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }

        // Runs for every event, including other actions. It toggles mainLayout here, while
        // loadInventory toggles recyclerView.
        if (items.size() == 0) {
            mainLayout.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(getResources().getString(R.string.fastfox_fragment_inventory_empty_msg));
        } else {
            emptyTextView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadInventory(final boolean loadMore){
        try {
            JSONObject params = BroexApp.getAuthParams();
            // The trailing progress row is not a real item. For example, 20 loaded rows plus the
            // placeholder give size 21 and skip 20; a refresh after clearing gives skip 0.
            params.put("skip",loadMore ? items.size() - 1 : items.size());
            params.put("q",query);
            // The request tag equals the path, which lets onDestroy cancel it by that tag.
            new ApiRequestSender(this).sendRequest("/secondary/broex/fastfox/inventory/list/v1", params, null, "/secondary/broex/fastfox/inventory/list/v1", Request.Priority.HIGH,"default", new ApiCallback() {
                @Override
                public <T> void onStart(ApiResponse<T> response) {
                    // The full-screen loading state appears only for first or refresh loads;
                    // paging relies on the progress row.
                    if (!loadMore) {
                        showLoading();
                    }
                }

                @Override
                public <T> void onResponse(ApiResponse<T> response) {
                    try {
                        JSONObject respObj = new JSONObject(response.getResponseBody());
                        if ("success".equals(respObj.getString("status"))){
                            showCompleted();
                            JSONArray jsonArray = respObj.getJSONObject("resp")
                                    .getJSONArray("list");
                            Type listType = new TypeToken<List<InventoryEntity>>() {}.getType();
                            List<InventoryEntity> data = new Gson().fromJson(jsonArray.toString(),listType);
                            // Drops the progress row before appending, so new rows follow the last
                            // real entry. Example: 20 rows, then 10 parsed, gives
                            // notifyItemRangeInserted(20, 10).
                            setupOfflineView();
                            int startPos = items.size();
                            items.addAll(data);
                            adapter.notifyItemRangeInserted(startPos,items.size() - startPos);

                            // An empty first page hides the list and shows the empty message.
                            if (items.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyTextView.setVisibility(View.VISIBLE);
                                emptyTextView.setText(getResources().getString(R.string.fastfox_fragment_inventory_empty_msg));
                            } else {
                                emptyTextView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // A non-success status shows the "resp" value as a snackbar before the
                            // error state.
                            showSnackbar(respObj.getString("resp"));
                            showError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorReporter.report(e);
                        showError();
                    }
                    // Runs after success, a non-success status or a parse error alike. It stops
                    // the spinner and resets the scroll listener so a later scroll can load again.
                    setupErrorView();
                }

                @Override
                public <T> void onFailure(ApiResponse<T> response) {
                    setupErrorView();
                    showError();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            showError();
            setupErrorView();
        }
    }

    private void setupErrorView(){
        setupOfflineView();
        swipeRefreshLayout.setRefreshing(false);
        // Resets the listener's loading state, so the next onLoadMore can fire.
        scrollListener.resetLoading();
    }

    // Removes the trailing load-more progress item, if present
    private void setupOfflineView(){
        // Example: size 21 ending in "progress" removes index 20, leaving size 20.
        // notifyItemRemoved(20) then names the removed position. Calling this when no placeholder
        // exists does nothing.
        if (items.size() > 0 && "progress".equals(items.get(items.size() - 1))) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroexApp.eventBus.unregister(this);
        // Cancels in-flight list requests by their tag, so their callbacks do not touch views
        // after destruction.
        VolleyRequestManager.getInstance(this).cancelRequests("/secondary/broex/fastfox/inventory/list/v1");
    }

    @Override
    public void showLoading() {
        // Each state override calls the inherited version first, then restyles the inherited view
        // it shows.
        super.showLoading();
        progressView.setGradientColors(getResources().getColor(R.color.colorTextRegularAlpha),
                getResources().getColor(R.color.colorBackground));
    }

    @Override
    public void showCompleted() {
        super.showCompleted();
        progressView.setGradientColors(getResources().getColor(R.color.colorTextRegularAlpha),
                getResources().getColor(R.color.colorBackground));
    }

    @Override
    public void showError(){
        super.showError();
        retryButton.setBackground(getResources().getDrawable(R.drawable.solid_blue_button));
    }

    @Override
    public void showOffline(){
        super.showOffline();
        offlineRetryButton.setBackground(getResources().getDrawable(R.drawable.solid_blue_button));
        wirelessSettingsView.setTextColor(getResources().getColor(R.color.colorTextRegularAlpha));
    }

    private void showSnackbar(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Null or empty messages show nothing.
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        }
    }
}
