/*
 * Shows a paged, pull-to-refresh customer list for the "q" search string, loading rows from the
 * customer list endpoint into the items list that the adapter renders. onActivityCreated wires the
 * adapter, the refresh listener and the endless-scroll listener, then loads the first page when
 * items is empty and the network is available. loadPage posts the auth parameters with skip and q,
 * and its callback appends parsed rows and switches between the list and the empty text. After
 * each response or failure callback, setupNetworkRetry removes the footer marker, stops the
 * refresh spinner and resets the scroll listener so another page can load. isPaging decides
 * whether a failure shows the full error screen or only a Snackbar.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Request;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.oku.broex.BroexApp;
import in.oku.fastfox.entity.AllCustomerListEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged customer list for the query passed as "q". Each request sends skip equal to the current
 * number of rows in items, not counting the footer progress marker.
 */
public class CustomerListFragment extends StatefulFragment {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private EndlessScrollListener scrollListener;

    private CustomerListAdapter adapter;
    /**
     * Holds parsed customer rows plus a trailing "progress" String while a further page loads. The
     * adapter gets this same list, so each change here is followed by a notify call.
     */
    private ArrayList<Object> items;
    private SwipeRefreshLayout refreshLayout;

    private String query;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<>();

        // Arguments must be set before the fragment is created, otherwise getArguments() is null;
        // a missing "q" leaves query null.
        query = getArguments().getString("q");
    }

    /**
     * Kept so onResumeHook can hand the inflated layout to the inherited rootView before the base
     * views are bound.
     */
    View rootView2;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView2 = inflater.inflate(2131558644,container,false);
        // Binds the inherited views to this layout, so later showLoading/showContent/showError
        // calls act on it.
        onResumeHook();
        return rootView2;
    }

    public void onResumeHook() {
        rootView = rootView2;
        bindBaseViews();
    }

    @Override
    public void retryLoad(){
        // A retry is treated as a first-page load, so a second failure shows the full error screen
        // again.
        loadPage(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emptyText = getView().findViewById(R.id.empty_list_text);
        recyclerView = getView().findViewById(R.id.recycler_view_site_visit);
        refreshLayout = getView().findViewById(R.id.refresh_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CustomerListAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels any pending list request before clearing, so a page response from the
                // old request is not appended to the fresh list.
                VolleyRequestManager.getInstance(getActivity()).cancelRequests("/secondary/broex/fastfox/customer/list/v1");
                items.clear();
                adapter.notifyDataSetChanged();
                loadPage(false);
            }
        });
        
        scrollListener = new EndlessScrollListener(layoutManager, new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The marker is added before loadPage runs; loadPage leaves it out of skip, and
                // the callback removes it before adding rows.
                items.add("progress");
                adapter.notifyItemInserted(items.size()-1);
                loadPage(true);
            }
        });

        recyclerView.addOnScrollListener(scrollListener);

        // When items already holds rows from an earlier view of this fragment instance, the list
        // is shown without a new request.
        if(items.size() == 0){
            if(AppUtils.isNetworkAvailable(getActivity())){
                loadPage(false);
            }else showError();
        }else contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests one page. With isPaging false a failure replaces the screen with the network error
     * state; with true it only shows a Snackbar.
     */
    private void loadPage(final boolean isPaging) {
        try {
            JSONObject params = BroexApp.getAuthParams();
            int skip = items.size();
            // The footer marker is not a data row. Example: 20 customers plus "progress" gives
            // size 21, so skip is 20.
            if (skip > 0 && "progress".equals(items.get(skip - 1))) skip--;
            params.put("skip", skip);
            params.put("q", query);
            ApiRequestSender requestSender = new ApiRequestSender(getActivity());
            requestSender.sendRequest("/secondary/broex/fastfox/customer/list/v1", params, null, "/secondary/broex/fastfox/customer/list/v1", Request.Priority.HIGH, "default", new ApiCallback() {
                @Override
                public <T> void onStart(ApiResponse<T> response) {
                    // Paging loads already show the footer marker, so only first-page loads switch
                    // to the loading screen.
                    if (!isPaging) {
                        showLoading();
                    }
                }

                @Override
                public <T> void onResponse(ApiResponse<T> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponseBody());
                        String status = jsonObject.getString("status");
                        // A non-success status sends the server's "resp" text to showMessage
                        // instead of parsing rows.
                        if ("success".equals(status)) {

                            // Content is shown before parsing; a parse error falls into the catch
                            // below and then goes to the error state or Snackbar.
                            showContent();

                            JSONArray listArray = jsonObject.getJSONArray("resp");
                            Type type = new TypeToken<ArrayList<AllCustomerListEntity>>() {}.getType();
                            ArrayList<AllCustomerListEntity> networks = new Gson().fromJson(listArray.toString(), type);

                            // The marker is removed before start is taken, so new rows go where
                            // the marker was. Example: 20 rows plus marker, then 10 returned:
                            // marker removed, start 20, rows inserted at 20 to 29.
                            setupErrorButtons();

                            int start = items.size();
                            items.addAll(networks);
                            adapter.notifyItemRangeInserted(start, items.size() - start);
                            // The list can only be empty here when there were no rows before and
                            // the server returned none.
                            if(items.size() == 0){
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.no_network_in_customer));
                            }else {
                                emptyText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else showMessage(isPaging, jsonObject.getString("resp"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                        // getString needs the fragment to be attached, so the message is skipped
                        // once it has been detached.
                        if (isAdded()) showMessage(isPaging, getString(R.string.app_error_dialog_msg_main));
                    }
                    // Runs after both the success and the error paths, so the spinner and the
                    // scroll listener are reset either way.
                    setupNetworkRetry();
                }

                @Override
                public <T> void onFailure(ApiResponse<T> response) {
                    setupNetworkRetry();
                    showMessage(isPaging, getString(R.string.app_error_dialog_msg_main));
                }
            });
        } catch (Exception e) {
            // Catches failures while building or sending the request, before any callback has run.
            e.printStackTrace();
            ErrorReporter.logException(e);
            showMessage(isPaging, getString(R.string.app_error_dialog_msg_main));
        }
    }

    /**
     * Clears the loading state left by a request so that pull-to-refresh and endless scrolling can
     * start again.
     */
    private void setupNetworkRetry() {
        setupErrorButtons();
        refreshLayout.setRefreshing(false);
        scrollListener.resetLoading();
    }
    
    // Removes the trailing "progress" placeholder item, if there is one.
    private void setupErrorButtons() {
        if (items.size() > 0) {
            if ("progress".equals(items.get(items.size() - 1))) {
                items.remove(items.size() - 1);
                // After the removal, items.size() equals the old index of the marker, which is the
                // position to report.
                adapter.notifyItemRemoved(items.size());
            }
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // progressView may not exist in every state, so it is checked before restyling.
        if(progressView!=null){
            progressView.setGradientColors(getResources().getColor(R.color.warm_light),getResources().getColor(R.color.white_1));
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        if(progressView!=null){
            progressView.setGradientColors(getResources().getColor(R.color.warm_light),getResources().getColor(R.color.white_1));
        }
    }

    @Override
    public void showNetworkError() {
        super.showNetworkError();
        // getResources needs the fragment to be attached.
        if (isAdded())
            networkRetryButton.setBackground(getResources().getDrawable(R.drawable.message_positive_btn_drawable_selector));
    }

    @Override
    public void showError() {
        super.showError();
        if(errorRetryButton!=null)
            errorRetryButton.setBackground(getResources().getDrawable(R.drawable.message_positive_btn_drawable_selector));
        if(errorHint!=null){
            errorHint.setTextColor(getResources().getColor(R.color.warm_light));
        }
    }

    /**
     * First-page failures show the network error screen, plus a Snackbar only when there is text.
     * Paging failures show a Snackbar every time, falling back to the generic error text when the
     * message is empty.
     */
    private void showMessage(boolean isPaging, String message) {
        if (!isPaging) {
            showNetworkError();
            if (!TextUtils.isEmpty(message)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
            }
        } else if (!TextUtils.isEmpty(message)) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.app_error_dialog_msg_main), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending list requests by their tag, so no callback runs after the fragment is
        // destroyed.
        VolleyRequestManager.getInstance(getActivity()).cancelRequests("/secondary/broex/fastfox/customer/list/v1");
    }
}
