/*
 * Shows a list of inventory entries fetched from the post_token list endpoint, optionally narrowed
 * by a "q" intent extra. onCreate sets up the toolbar, the refresh gesture and an empty list with
 * its adapter, then requests data when a network is available or shows the offline view when not.
 * setupErrorView sends the request, and its callback refills the shared list and switches between
 * the list and an empty message, or shows the error view. The endpoint path also serves as the key
 * under which pending requests are cancelled on refresh and on destroy.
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
import in.oku.broex.R;
import in.oku.fastfox.entity.InventoryEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.ErrorReporter;
import com.android.volley.Request;
import unnamed.VolleyRequestManager;
import unnamed.ShiftingDueAdapter;

public class ShiftingDueActivity extends OkuSaucerProgressActivity {

    private RecyclerView recyclerView;
    private ArrayList<InventoryEntity> inventoryList;
    private ShiftingDueAdapter adapter;

    private TextView messageView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyActivityTheme(this);

        setContentView(R.layout.activity_shifting);

        reset();

        // With no "q" extra the generic inventory title is used, and with one the
        // customer-specific title is used.
        if (TextUtils.isEmpty(getIntent().getStringExtra("q"))) {
            setupToolbar(getString(R.string.cplus_inventory));
        } else {
            setupToolbar(getString(R.string.customer_x_inventory));
        }

        setupOfflineView();
        setupProgressView();

        // The request is only sent when a network is found at start; otherwise the offline view is
        // shown, and retry() below sends the request again.
        if (AppUtils.isNetworkAvailable(this)) {
            setupErrorView();
        } else {
            showOffline();
        }
    }

    public void reset() {
        bindViews();
    }

    @Override
    public void retry() {
        // Retrying repeats the same list request with the same "q" value from the intent.
        setupErrorView();
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_white_24dp);
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupOfflineView() {

        // Assigns the inherited mainLayout field next to this class's own views, all looked up
        // from the layout set in onCreate.
        mainLayout = findViewById(R.id.parent_layout);
        messageView = findViewById(R.id.placeholder_msg);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.swipe_refresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels requests under the key that setupErrorView passes as the fourth argument
                // to sendRequest, then starts a fresh request.
                VolleyRequestManager.getInstance(ShiftingDueActivity.this).cancelRequests("/secondary/broex/fastfox/post_token/list/v1");
                setupErrorView();
            }
        });
    }

    private void setupProgressView() {
        // Created once and never reassigned; onResponse clears and refills this same list and
        // notifies the adapter of each change.
        inventoryList = new ArrayList<>();
        adapter = new ShiftingDueAdapter(inventoryList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setupErrorView() {
        // The "q" extra is added to the auth params. With org.json a null value removes the key,
        // so with no extra only the auth params are sent.
        JSONObject params = BroexApp.getAuthParams();
        try {
            params.put("q", getIntent().getStringExtra("q"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequestSender(this).sendRequest("/secondary/broex/fastfox/post_token/list/v1",
                params, null, "/secondary/broex/fastfox/post_token/list/v1", Request.Priority.HIGH, "default", new ApiCallback() {
                    @Override
                    public <T> void onStart(ApiResponse<T> response) {
                        // Each new request hides the empty-list message behind the loading state
                        // before any result arrives.
                        showLoading();
                        messageView.setVisibility(View.GONE);
                    }

                    @Override
                    public <T> void onResponse(ApiResponse<T> response) {
                        try {
                            JSONObject res = new JSONObject(response.getResponseBody());
                            if ("success".equals(res.getString("status"))) {
                                Type listType = new TypeToken<List<InventoryEntity>>() {
                                }.getType();
                                // The "resp" array is re-serialized and parsed by Gson into
                                // InventoryEntity objects, using the generic type captured by the
                                // TypeToken above.
                                List<InventoryEntity> inventoryEntities = new Gson().fromJson(res.getJSONArray("resp").toString(), listType);
                                // The old rows are removed and announced first, then the new ones
                                // are inserted as one range. For example, 5 old rows and 3 new
                                // ones give a full-set change, then an insert at positions 0 to 2.
                                inventoryList.clear();
                                adapter.notifyDataSetChanged();
                                inventoryList.addAll(inventoryEntities);
                                adapter.notifyItemRangeInserted(0, inventoryList.size());

                                // An empty "resp" array hides the list and shows the
                                // empty_shifting text in its place.
                                if (inventoryList.size() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    messageView.setText(getResources().getString(R.string.empty_shifting));
                                    showCompletedWithView(messageView, View.VISIBLE);
                                } else {
                                    showCompletedWithView(messageView, View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // When status is not "success", "resp" is read as a message
                                // string. If it is missing, getString throws, and the catch below
                                // shows the error view without a snackbar.
                                showError();
                                showSnackbar(res.getString("resp"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                            showError();
                        }
                        // Runs after both the success path and the catch, so the pull-to-refresh
                        // spinner always stops once a response arrives.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public <T> void onFailure(ApiResponse<T> response) {
                        refreshLayout.setRefreshing(false);
                        showError();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests under the same endpoint key once the activity is torn down.
        VolleyRequestManager.getInstance(this).cancelRequests("/secondary/broex/fastfox/post_token/list/v1");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed so it gets the same exit animation
        // as the back key.
        if (item.getItemId() == android.R.id.home) {
            ShiftingDueActivity.this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the activity finishes: no enter animation for the screen below, and a
        // slide-out-left for this one.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_left);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Once the base class has shown the loading state, the progress gradient is recoloured
        // with the primary colours when that view exists.
        if (progressView != null) {
            progressView.setGradientColors(getResources().getColor(R.color.colorPrimary),
                    getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void showCompletedWithView(View placeholderMessage, int placeHolderVisibility) {
        super.showCompletedWithView(placeholderMessage, placeHolderVisibility);
        if (progressView != null) {
            progressView.setGradientColors(getResources().getColor(R.color.colorPrimary),
                    getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void showError() {
        super.showError();
        // Restyles the inherited retry button once the base class has shown it.
        retryButton.setBackground(getResources().getDrawable(R.drawable.rounded_white));
    }

    @Override
    public void showOffline() {
        super.showOffline();
        offlineRetryButton.setBackground(getResources().getDrawable(R.drawable.rounded_white));
        wirelessSettingsView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    private void showSnackbar(String msg) {
        // A null or empty server message produces no snackbar.
        if (!TextUtils.isEmpty(msg)) {
            Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
        }
    }
}
