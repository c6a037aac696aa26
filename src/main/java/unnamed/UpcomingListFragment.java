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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.oku.broex.BroexApp;
import in.oku.fastfox.entity.UpcomingListEntity;
import in.oku.fastfox.events.ShowSnackBarEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of inventories with upcoming site visits, for the search text from the "q" argument
 * (null for all). Tapping a row's visits posts a SiteVisitEvent that UpcomingVisitsActivity turns
 * into the visit list.
 */
public class UpcomingListFragment extends StatefulFragment {

    private static final String PATH = "/secondary/broex/fastfox/upcoming/v1";

    private TextView emptyText;
    private RecyclerView recyclerView;
    private UpcomingVisitsAdapter adapter;
    private ArrayList<Object> items;
    private View rootView5;
    private SwipeRefreshLayout swipeRefresh;
    private String query;
    private EndlessScrollListener scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept across view re-creation (back from the visit list), so the rows are not reloaded.
        items = new ArrayList<>();
        query = getArguments().getString("q");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView5 = inflater.inflate(R.layout.fragment_upcoming_list, container, false);
        onResumeHook();

        emptyText = rootView5.findViewById(R.id.empty_text);
        recyclerView = rootView5.findViewById(R.id.recycler_view);
        swipeRefresh = rootView5.findViewById(R.id.swipe_refresh);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UpcomingVisitsAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessScrollListener(layoutManager, new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                items.add("progress");
                adapter.notifyItemInserted(items.size() - 1);
                loadUpcomingVisits(true);
            }
        });
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels a pending page so it cannot append its rows after the list is cleared.
                RequestManager2.getInstance(getActivity()).cancelRequests(PATH);
                items.clear();
                adapter.notifyDataSetChanged();
                loadUpcomingVisits(false);
            }
        });

        if (items.size() == 0) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadUpcomingVisits(false);
            } else {
                showError();
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }

        return rootView5;
    }

    public void onResumeHook() {
        rootView = rootView5;
        bindBaseViews();
    }

    @Override
    public void retryLoad() {
        loadUpcomingVisits(false);
    }

    private void loadUpcomingVisits(final boolean loadMore) {
        try {
            JSONObject params = BroexApp.getAuthParams();
            // The trailing "progress" placeholder of a page load is not a row.
            params.put("skip", loadMore ? items.size() - 1 : items.size());
            params.put("q", query);

            new ApiRequestSender(getActivity()).sendRequest(PATH, params, null, PATH,
                    Request.Priority.HIGH, "default", new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                            if (!loadMore) {
                                showLoading();
                            }
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                            try {
                                JSONObject resp = new JSONObject(response.getResponseBody());

                                if ("success".equals(resp.getString("status"))) {
                                    showContent();

                                    JSONArray jsonArray = resp.getJSONArray("resp");
                                    Type type = new TypeToken<ArrayList<UpcomingListEntity>>() {}.getType();
                                    ArrayList<UpcomingListEntity> upcoming = new Gson().fromJson(jsonArray.toString(), type);

                                    removeProgressItem();

                                    int oldSize = items.size();
                                    items.addAll(upcoming);
                                    adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);

                                    if (items.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyText.setVisibility(View.VISIBLE);
                                        emptyText.setText(getString(R.string.no_upcoming_visits));
                                    } else {
                                        emptyText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    showMessage(loadMore, resp.getString("resp"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorReporter.report(e);
                                if (isAdded()) {
                                    showMessage(loadMore, getString(R.string.issue_please_try_again_later));
                                }
                            }
                            finishLoading();
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            finishLoading();
                            if (isAdded()) {
                                showMessage(loadMore, getString(R.string.issue_please_try_again_later));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            finishLoading();
            showMessage(loadMore, getString(R.string.issue_please_try_again_later));
        }
    }

    /**
     * Runs after every outcome: drops the placeholder, stops the refresh spinner and lets the
     * scroll listener ask for the next page again.
     */
    private void finishLoading() {
        removeProgressItem();
        swipeRefresh.setRefreshing(false);
        scrollListener.resetLoading();
    }

    private void removeProgressItem() {
        if (items.size() > 0 && "progress".equals(items.get(items.size() - 1))) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager2.getInstance(getActivity()).cancelRequests(PATH);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (progressView != null)
            progressView.setGradientColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.bodyText1));
    }

    @Override
    public void showContent() {
        super.showContent();
        if (progressView != null)
            progressView.setGradientColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.bodyText1));
    }

    @Override
    public void showNetworkError() {
        super.showNetworkError();
        networkRetryButton.setBackground(getResources().getDrawable(R.drawable.outline_button));
    }

    @Override
    public void showError() {
        super.showError();
        errorRetryButton.setBackground(getResources().getDrawable(R.drawable.outline_button));
        errorHint.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * A first load or refresh shows the network error view, with the message on a snackbar if
     * there is one; a page load keeps the list and always shows a snackbar.
     */
    private void showMessage(boolean loadMore, String message) {
        if (!loadMore) {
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
