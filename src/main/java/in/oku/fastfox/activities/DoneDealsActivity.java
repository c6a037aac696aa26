/*
 * Shows a paged list of closed deals from the closures endpoint in a RecyclerView, optionally
 * filtered by the "q" intent extra, which also picks the toolbar title. The items list is handed
 * to the adapter and holds, in order, an optional total-rental String header, the InventoryEntity
 * rows, and a trailing "progress" String while a further page loads. loadDeals derives the skip
 * offset from that layout, and its response callback appends rows and notifies the adapter.
 * setupProgressView then strips the placeholder, ends the swipe refresh and re-arms the scroll
 * listener. Pull-to-refresh cancels the in-flight request, clears the list and reloads from offset
 * zero.
 */
package in.oku.fastfox.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.EndlessScrollListener;
import unnamed.ErrorReporter;
import unnamed.InventoryListAdapter;
import com.android.volley.Request;
import unnamed.VolleyRequestManager;

public class DoneDealsActivity extends OkuSaucerProgressActivity {

    /**
     * Mixed list backing the adapter: an optional leading String header, then InventoryEntity
     * rows, then possibly a trailing "progress" String; loadDeals and loadSuggestion both rely on
     * this order.
     */
    private ArrayList<Object> items;
    private InventoryListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Fires onLoadMore near the end of the list; setupProgressView calls resetLoading after every
     * request outcome so later pages can still be requested.
     */
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyActivityTheme(this);
        setContentView(R.layout.activity_all_customers);
        // Views are bound first; setupErrorView must run before setupOfflineView, because the
        // latter attaches the adapter and scroll listener to the recyclerView that setupErrorView
        // looks up.
        reset();


        // An absent or empty "q" extra gives the done-deals title; any other value gives the
        // closures title and is also sent as the query by loadDeals.
        if (TextUtils.isEmpty(getIntent().getStringExtra("q"))){
            setupToolbar(getString(R.string.done_deals));
        }else {
            setupToolbar(getString(R.string.closures));
        }

        setupErrorView();
        setupOfflineView();
        // Without a connection no request is sent here; the retry override later reloads the first
        // page with loadDeals(false).
        if (AppUtils.isNetworkAvailable(DoneDealsActivity.this)) {
            loadDeals(false);
        } else {
            showOffline();
        }
    }

    public void reset() {
        bindViews();
    }

    @Override
    public void retry() {
        loadDeals(false);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(DoneDealsActivity.this, R.color.colorWhite));
        toolbar.setBackgroundColor(ContextCompat.getColor(DoneDealsActivity.this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_back);
        ab.setTitle(title);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void setupErrorView() {

        recyclerView = findViewById(R.id.recycler_view);
        emptyText = findViewById(R.id.empty_text);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Cancelling by the request's path string first keeps a stale page from landing in the
        // cleared list; clearing makes loadDeals compute skip 0.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VolleyRequestManager.getInstance(DoneDealsActivity.this).cancelRequests("/secondary/broex/fastfox/closures/list/v1");
                items.clear();
                adapter.notifyDataSetChanged();
                loadDeals(false);
            }
        });
    }

    private void setupOfflineView() {

        items = new ArrayList<>();
        adapter = new InventoryListAdapter(items, DoneDealsActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(DoneDealsActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The "progress" placeholder is appended before the request so it is counted in the list
        // size, which loadDeals then subtracts when computing skip.
        scrollListener = new EndlessScrollListener(layoutManager, new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                items.add("progress");
                adapter.notifyItemInserted(items.size() - 1);
                loadDeals(true);

            }
        });

        recyclerView.addOnScrollListener(scrollListener);
    }

    public void loadDeals(final boolean loadMore) {

        try {


            JSONObject params = BroexApp.getAuthParams();
            // Skip is the number of deal rows already loaded, excluding the header and the
            // trailing placeholder. Example with a header, 10 deals and the placeholder: size 12,
            // first item a String, skip 12 - 2 = 10. Without a header, 10 deals plus the
            // placeholder give 11 - 1 = 10.
            if (items.size() == 0) {
                params.put("skip", "0");
            } else {
                if (items.get(0) instanceof String){
                    params.put("skip", String.valueOf(items.size() - 2));
                }else {
                    params.put("skip", String.valueOf(items.size() - 1));
                }

            }

            params.put("q",getIntent().getStringExtra("q"));


            ApiRequestSender apiRequestSender = new ApiRequestSender(DoneDealsActivity.this);
            apiRequestSender.sendRequest("/secondary/broex/fastfox/closures/list/v1", params, null, "/secondary/broex/fastfox/closures/list/v1", Request.Priority.HIGH, "default", new ApiCallback() {
                @Override
                public <T> void onStart(ApiResponse<T> response) {
                    // Only a first-page load shows the full loading state; a paging load relies on
                    // the placeholder row instead.
                    if (!loadMore) {
                        showLoading();
                    }
                    findViewById(R.id.empty_text).setVisibility(View.GONE);
                }

                @Override
                public <T> void onResponse(ApiResponse<T> response) {
                    JSONObject resp = null;
                    try {
                        resp = new JSONObject(response.getResponseBody());

                        if ("success".equals(resp.getString("status"))) {
                            JSONObject data = resp.getJSONObject("resp");

                            // getString throws JSONException when the field is missing, which ends
                            // in the catch below and shows the generic error.
                            String totalRental=data.getString("total_rental");
                            JSONArray mArray = data.getJSONArray("closures");


                            Type listType = new TypeToken<List<InventoryEntity>>() {
                            }.getType();
                            List<InventoryEntity> deals = new Gson().fromJson(mArray.toString(), listType);

                            int lastIndex = items.size();


                            // First page: the header is added only when the page has rows and
                            // total_rental is non-empty; an empty first page shows the empty text
                            // with the ghost icon instead.
                            if (items.size()==0) {
                                if (deals.size() > 0) {
                                    if (!TextUtils.isEmpty(totalRental)){
                                        items.add(totalRental);
                                    }
                                    items.addAll(deals);
                                    showCompletedWithView(emptyText,View.GONE);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                } else {
                                    showCompletedWithView(emptyText,View.VISIBLE);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ghost, 0, 0);
                                }
                            } else {
                                // Later page: the placeholder is removed first so lastIndex points
                                // just past the last real row and the inserted range covers only
                                // the new deals.
                                showCompleted();
                                loadSuggestion();
                                lastIndex = items.size();
                                items.addAll(deals);
                            }
                            // Example: 11 items, placeholder removed leaving 10, then 10 deals
                            // added gives notifyItemRangeInserted(10, 10). On an empty first page
                            // the count is 0.
                            adapter.notifyItemRangeInserted(lastIndex, items.size() - lastIndex);
                        } else {
                            showError(loadMore, resp.getString("resp"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorReporter.report(e);
                        showError(loadMore, getString(R.string.something_went_wrong));
                    }
                    // Runs after success, server error and parse error alike, so the placeholder,
                    // refresh spinner and scroll state are cleared in each case.
                    setupProgressView();
                }

                @Override
                public <T> void onFailure(ApiResponse<T> response) {
                    // A transport error shows the generic error, then runs this cleanup.
                    showError(loadMore, getString(R.string.something_went_wrong));
                    setupProgressView();
                }
            });

        } catch (JSONException e) {
            // Covers failures while building the request parameters, before any request is sent.
            e.printStackTrace();
            ErrorReporter.report(e);
            showError(loadMore, getString(R.string.something_went_wrong));
            setupProgressView();
        }
    }

    private void setupProgressView() {
        loadSuggestion();
        refreshLayout.setRefreshing(false);
        scrollListener.resetLoading();
    }

    /**
     * Removes the trailing "progress" placeholder if present; a second call does nothing because
     * the last item is then a row or the header. notifyItemRemoved uses the new size, which equals
     * the removed position.
     */
    private void loadSuggestion() {
        if (items.size() > 0) {
            if ("progress".equals(items.get(items.size() - 1))) {
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the same path string each request passes as its fourth argument, so no
        // callback appends to this list after destruction.
        VolleyRequestManager.getInstance(this).cancelRequests("/secondary/broex/fastfox/closures/list/v1");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_change, R.anim.slide_out_right);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // progressView comes from the base class and is only recoloured when present.
        if (progressView != null) {
            progressView.setGradientColors(getResources().getColor(R.color.colorPrimary),
                    getResources().getColor(R.color.colorPrimaryLight));
        }
    }

    @Override
    public void showCompletedWithView(View view,int visibility) {
        super.showCompletedWithView(view,visibility);
        if (progressView != null) {
            progressView.setGradientColors(getResources().getColor(R.color.colorPrimary),
                    getResources().getColor(R.color.colorPrimaryLight));
        }
    }

    @Override
    public void showError() {
        super.showError();
        retryButton.setBackground(getResources().getDrawable(R.drawable.error_btn_bg));
    }

    @Override
    public void showOffline() {
        super.showOffline();
        offlineRetryButton.setBackground(getResources().getDrawable(R.drawable.error_btn_bg));
        wirelessSettingsView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * A first-page failure switches to the base error state and shows a snackbar only for a
     * non-empty message; a paging failure keeps the list and always shows a snackbar, falling back
     * to the generic text.
     */
    private void showError(boolean loadMore, String message) {

        if (!loadMore) {
            showError();
            if (!TextUtils.isEmpty(message)) {
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
            }
        } else {
            if (!TextUtils.isEmpty(message)) {
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
