/*
 * Shows a paged, pull-to-refresh list of uptime visits fetched from the server and filtered by the
 * "q" search text. Loaded rows, a leading "header" marker and a trailing "progress" placeholder
 * share one items list with the adapter from newAdapter, and each change to that list is followed
 * by a matching adapter notification. The first page comes from onCreateView or a swipe refresh,
 * and later pages come from EndlessScrollListener; both go through loadUptimes, whose callbacks
 * end in setupNetworkRetry. Subclasses set path, rowsType, emptyMessage and header in their
 * constructors, before onCreateView reads them.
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

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.oku.broex.BroexApp;
import in.oku.fastfox.entity.UpTimeListEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpTimeInventoryListFragment extends StatefulFragment {

  private TextView emptyText;
  private RecyclerView recyclerView;
  private RecyclerView.Adapter adapter;
  private ArrayList<Object> items;
  private View rootView6;
  private SwipeRefreshLayout swipeRefresh;
  private String query = "";
  private EndlessScrollListener scrollListener;
  /**
   * What the list loads and shows: the uptime visits; UpcomingListFragment sets the upcoming
   * visits' request, rows and empty text, without the header row.
   */
  protected String path = "/secondary/broex/fastfox/uptime/v1";
  protected Type rowsType = new TypeToken<ArrayList<UpTimeListEntity>>() {}.getType();
  protected int emptyMessage = R.string.uptime_empty_messagge;
  protected boolean header = true;

  protected RecyclerView.Adapter newAdapter(ArrayList<Object> items) {
    return new UptimeVisitsAdapter(getActivity(), items);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The list is created here rather than in onCreateView, so a recreated view reuses the rows
    // already loaded and onCreateView only shows them.
    items = new ArrayList<>();
    // Read once per fragment instance and sent as "q" with every page request; a non-empty value
    // also keeps the header row out.
    query = getArguments().getString("q");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView6 = inflater.inflate(R.layout.fragment_uptime_list, container, false);
    // Must run before the base views are used: it points the base class's rootView at this layout
    // and binds those views, and showContent, showError and contentLayout depend on them.
    onResumeHook();

    emptyText = rootView6.findViewById(R.id.empty_text);
    recyclerView = rootView6.findViewById(R.id.recycler_view);

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
    layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
    // This second manager replaces the first one and is the one that the endless scroll listener
    // is given.
    recyclerView.setLayoutManager(layoutManager1);

    adapter = newAdapter(items);

    swipeRefresh = rootView6.findViewById(R.id.swipe_refresh);

    recyclerView.setAdapter(adapter);

    scrollListener = new EndlessScrollListener(layoutManager1,
        new EndlessScrollListener.OnLoadMoreListener() {
      @Override public void onLoadMore() {
        // The placeholder goes in before the request so that loadUptimes leaves it out of skip and
        // the response handler can remove it again.
        items.add("progress");
        adapter.notifyItemInserted(items.size() - 1);
        loadUptimes(true);
      }
    });

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // Requests are tagged with path in loadUptimes, so this drops any page still in flight
        // before the list is emptied; with the list empty, the reload asks for skip 0.
        VolleyRequestManager.getInstance(getActivity()).cancelRequests(path);
        items.clear();
        adapter.notifyDataSetChanged();
        loadUptimes(false);
      }
    });

    recyclerView.addOnScrollListener(scrollListener);

    if (items.size() == 0) {
      if (AppUtils.isNetworkAvailable(getActivity())) {
        loadUptimes(false);
      } else {
        showError();
      }
    } else {
      contentLayout.setVisibility(View.VISIBLE);
    }

    return rootView6;
  }

  public void onResumeHook() {
    rootView = rootView6;
    bindBaseViews();
  }

  @Override public void retryLoad() {
    loadUptimes(false);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  private void loadUptimes(boolean loadMore) {
    try {
      JSONObject jsonObject = BroexApp.getAuthParams();

      if (items.size() == 0) {
        jsonObject.put("skip", "0");
      } else {
        // A non-empty list ends with the "progress" placeholder that onLoadMore appends before
        // calling, and an unfiltered list starts with the header row; neither is counted, so 20
        // rows plus the placeholder give skip "20" with or without the header.
        int skip = items.size() - 1 - ("header".equals(items.get(0)) ? 1 : 0);
        jsonObject.put("skip", String.valueOf(skip));
      }

      jsonObject.put("q", query);

      ApiCallback apiCallback = new ApiCallback() {
        @Override public <T> void onStart(ApiResponse<T> response) {
          // Only a first page replaces the screen with the loading view; a further page shows only
          // the row placeholder.
          if (!loadMore) {
            showLoading();
          }
        }

        @Override public <T> void onResponse(ApiResponse<T> response) {
          try {
            JSONObject jsonResponse = new JSONObject(response.getResponseBody());

            if ("success".equals(jsonResponse.getString("status"))) {
              showContent();

              JSONArray jsonArray = jsonResponse.getJSONArray("resp");
              ArrayList<Object> uptimeVisitEntities = new Gson().fromJson(jsonArray.toString(), rowsType);

              // The placeholder is dropped before oldSize is taken, so the inserted range covers
              // only the new rows.
              setupErrorButtons();

              int oldSize = items.size();

              // add all items
              items.addAll(uptimeVisitEntities);

              adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);

              if (items.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getResources().getString(emptyMessage));
              } else {

                // Only on a first page without a search. For example, 20 rows arrive, the header
                // goes in at 0 and the list holds 21 items, so the next load-more gives skip 22 -
                // 1 - 1 = 20.
                if (header && TextUtils.isEmpty(query) && oldSize == 0) {
                  items.add(0, "header");
                  adapter.notifyItemInserted(0);
                }
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
              }
            } else {
              showError(loadMore, jsonResponse.getString("resp"));
            }

          } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);

            // getString needs the fragment to be attached, so a response that arrives after it was
            // detached shows nothing.
            if (isAdded()) {
              showError(loadMore, getString(R.string.uptime_error));
            }
          }

          // Runs after success and error alike, so the refresh spinner stops and the scroll
          // listener is reset for the next page.
          setupNetworkRetry();
        }

        @Override public <T> void onFailure(ApiResponse<T> response) {
          if (isAdded()) {
            showError(loadMore, getString(R.string.uptime_error));
          }
          setupNetworkRetry();
        }
      };

      ApiRequestSender apiRequestSender = new ApiRequestSender(getActivity());
      apiRequestSender.sendRequest(path, jsonObject, null,
          path, ApiRequest.Priority.HIGH,
          "default", apiCallback);
    } catch (Exception e) {
      // Reached when building or sending the request throws, before any callback has run.
      e.printStackTrace();
      ErrorReporter.report(e);
      setupNetworkRetry();
      showError(loadMore, getString(R.string.uptime_error));
    }
  }

  private void setupNetworkRetry() {
    setupErrorButtons();
    swipeRefresh.setRefreshing(false);
    scrollListener.resetLoading();
  }

  // Removes the trailing "progress" placeholder, if present
  private void setupErrorButtons() {
    if (items.size() > 0) {
      if ("progress".equals(items.get(items.size() - 1))) {
        items.remove(items.size() - 1);
        adapter.notifyItemRemoved(items.size());
      }
    }
  }

  @Override public void showLoading() {
    super.showLoading();

    if (progressView != null) {
      progressView.setGradientColors(getResources().getColor(R.color.clr_pr),
          getResources().getColor(R.color.clr_pr_l));
    }
  }

  @Override public void showContent() {
    super.showContent();
    if (progressView != null) {
      progressView.setGradientColors(getResources().getColor(R.color.clr_pr),
          getResources().getColor(R.color.clr_pr_l));
    }
  }

  @Override public void showNetworkError() {
    super.showNetworkError();
    if (isAdded()) {
      networkRetryButton.setBackground(getResources().getDrawable(R.drawable.bg_ep_btn));
    }
  }

  @Override public void showError() {
    super.showError();
    errorRetryButton.setBackground(getResources().getDrawable(R.drawable.bg_ep_btn));
    errorHint.setTextColor(getResources().getColor(R.color.clr_pr));
  }

  /**
   * A failed first page switches to the network error screen and shows the message in a snackbar
   * when there is one. A failed later page keeps the loaded rows and only shows a snackbar, using
   * the generic uptime error text when no message came back.
   */
  private void showError(boolean loadMore, String error) {
    if (!loadMore) {
      showNetworkError();
      if (TextUtils.isEmpty(error) == false) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
            .show();
      }
    } else {
      if (TextUtils.isEmpty(error) == false) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
            .show();
      } else {
        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.uptime_error),
            Snackbar.LENGTH_LONG).show();
      }
    }
  }
}
