/*
 * Shows a paged property list, requesting each page from /property/getlist/new and appending the
 * parsed rows to items, the same list object the adapter draws from. The first load runs from
 * onCreateView with the progress animation. Later pages come from the adapter's load-more
 * callback, which appends a null loading row that removeLoadingRow drops when a response or
 * failure arrives. rowsSent grows by each page's length and becomes the next request's skip. The
 * adapter's loading flag is cleared after every response or failure, so the next scroll near the
 * end can request another page.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.squareup.otto.Subscribe;

import com.google.android.material.snackbar.Snackbar;

import in.oku.UIcomponent.OkuSaucerProgress;
import in.oku.broex.BroexApp;
import in.oku.broex.OkuBrokerPage;
import in.oku.entity.OtherPropEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A paged list of properties of type listType for the static user_id. Each request sends "skip"
 * equal to the number of rows the server has sent so far.
 */
public class BrokerPropertyListFragment extends ImageCountBaseFragment {
    /**
     * Anchor view for the snackbars.
     */
    View rootView;
    private RecyclerView recyclerView;
    private BrokerPropertyListAdapter adapter;
    /**
     * This default is used only when there is no arguments bundle at all.
     */
    private String listType = "inventory";
    private boolean loadingMore = false;
    /**
     * Shared with the adapter by reference, so rows added here appear once the adapter is
     * notified.
     */
    private ArrayList<OtherPropEntity> items;
    /**
     * Counts every row the server has returned, and is used as the next skip.
     */
    private int rowsSent;
    private OkuSaucerProgress progressView;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.property_list_row_layout, container, false);
        rootView = view;
        items = new ArrayList<>();
        // Reset on each view creation, so a recreated view starts again from skip 0.
        rowsSent = 0;
        Bundle args = getArguments();
        // An arguments bundle replaces the default with its "mtype" value, which is null when the
        // key is absent.
        if (args != null)
            listType = args.getString("mtype");
        progressView = (OkuSaucerProgress) view.findViewById(R.id.progress_view);
        contentLayout = view.findViewById(R.id.content_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        // Starts with emptyLayout shown. loadProperties(true) swaps in contentLayout while the
        // progress animation runs.
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.property_list);
        // Runs before the adapter is created below, while the response handlers read the adapter
        // field assigned a few lines later.
        loadProperties(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The layout manager must be set before the adapter is built, because the adapter's
        // constructor wires load-more scrolling only when it finds a LinearLayoutManager.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BrokerPropertyListAdapter(getActivity(),items,recyclerView);
        recyclerView.setAdapter(adapter);
        // When online, a null entry is appended as the loading row, and onResponse removes it
        // before adding the next page. When offline, nothing is appended.
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When offline, nothing calls resetLoading, so the adapter's flag stays set and
                // load-more stays off until a later load gets a response or failure.
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    items.add(null);
                    adapter.notifyItemInserted(items.size() - 1);
                    loadingMore = true;
                    loadProperties(false);
                }else{
                    showSnackbar(getString(R.string.network_off_message));

                }
            }
        });
        return view;
    }

    /**
     * A "retryClick" string posted on the event bus reloads the list with the progress animation.
     */
    @Subscribe
    public void getMessage(String str) {
      // Every other string posted on the bus is ignored.
      if(str.equals("retryClick")){
            loadProperties(true);
        }
    }

    /**
     * progressAnim true is a full reload with the progress view, and false is a quiet load-more
     * page. Both send rowsSent as skip, so a retry after some pages have loaded asks for the next
     * page instead of starting over.
     */
    private void loadProperties(boolean progressAnim){
        if(progressAnim){
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            progressView.setProgress(0);
            progressView.startAnimating();
        }
        JSONObject params  = BroexApp.getAuthParams();
        try{
            // Sent as a string. For example, after pages of 20 and 15 rows, skip is "35".
            params.put("skip",String.valueOf(rowsSent));
            params.put("mtype",listType);
            params.put("user_id",user_id);
            new ApiRequestSender(getContext())
                    .sendRequest("/property/getlist/new",
                            params,
                            null,
                            "/property/getlist/new",
                            Request.Priority.IMMEDIATE,
                            "default",
                            new ApiCallback() {
                                @Override
                                public <T> void onStart(ApiResponse<T> apiResponse) {

                                }

                                @Override
                                public <T> void onResponse(ApiResponse<T> apiResponse) {
                                    try {
                                        JSONObject response = new JSONObject(apiResponse.getResponseBody());
                                        JSONArray newImageCount = new JSONArray();
                                        // The progress view is jumped to 81. When that animation
                                        // completes, the layouts go back to contentLayout gone and
                                        // emptyLayout visible, the same as in onCreateView.
                                        if(progressAnim){
                                            progressView.stopAnimating();
                                            progressView.setProgress(81);
                                                progressView.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
                                                    @Override
                                                    public void onComplete() {
                                                        contentLayout.setVisibility(View.GONE);
                                                        emptyLayout.setVisibility(View.VISIBLE);
                                                        progressView.stopAnimating();
                                                    }
                                                });
                                            progressView.startAnimating();
                                            recyclerView.setVisibility(View.VISIBLE);
                                        }
                                        // A missing status key throws into the outer catch before
                                        // removeLoadingRow runs.
                                        if(response.getString("status").equals("success")){
                                            // Drops the null loading row, if any, before
                                            // appending.
                                            removeLoadingRow();
                                            JSONArray properties = response.getJSONArray("resp");
                                            // Added before the rows are parsed, so a row that
                                            // fails to parse below still advances skip.
                                            rowsSent += properties.length();
                                            // An empty page may switch the host pager to page 1.
                                            if(properties.length()==0){
                                                checkEmpty();
                                            }
                                            for (int i = 0; i < properties.length(); i++) {
                                                // A row missing any required key throws inside this
                                                // try and is skipped, while the other rows of the
                                                // page are still added.
                                                try {
                                                    JSONObject prpObj = (JSONObject)properties.get(i);
                                                    OtherPropEntity propEntity = new OtherPropEntity();
                                                    propEntity.setPropId(prpObj.getString("prop_id"));
                                                    propEntity.setmType(prpObj.getString("mtype"));
                                                    propEntity.setUserId(prpObj.getString("user_id"));
                                                    propEntity.setUserName(prpObj.getString("user_name"));
                                                    propEntity.setLevel(prpObj.getString("level"));
                                                    propEntity.setRecognisedBy(prpObj.getInt("recognised_by"));
                                                    propEntity.setDegree(prpObj.getInt("degree"));
                                                    propEntity.setTimestamp(prpObj.getLong("timestamp"));
                                                    propEntity.setTitle(prpObj.getString("title"));
                                                    JSONObject desc = prpObj.getJSONObject("short_desc");
                                                    propEntity.setProject(desc.getString("project"));
                                                    propEntity.setLandmark(desc.getString("landmark"));
                                                    propEntity.setShortDescription(desc.getString("short_description"));
                                                    propEntity.setPrice(desc.getString("price"));
                                                    // is_private is read only for inventory lists and
                                                    // only when the key is present.
                                                    if(listType.equals("inventory")&&prpObj.has("is_private")){
                                                        propEntity.setIsPrivate(prpObj.getBoolean("is_private"));
                                                    }
                                                    items.add(propEntity);
                                                    // Each row is announced as its own insertion at the
                                                    // end of the list.
                                                    adapter.notifyItemInserted(items.size() - 1);
                                                    // Registered by prop id in imageCounts, which comes
                                                    // from ImageCountBaseFragment.
                                                    imageCounts.put(propEntity.getPropId(),propEntity);
                                                    // Only inventory-type ids are sent, and the
                                                    // image-count request goes out only for inventory
                                                    // lists that received a non-empty page.
                                                    if("inventory".equals(propEntity.getmType())){
                                                        newImageCount.put(propEntity.getPropId());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if("inventory".equals(listType)){
                                                if(properties.length()>0){
                                                    // The ids collected above are sent, which is an
                                                    // empty array when the page holds no inventory-type
                                                    // rows.
                                                    fetchImageCounts(newImageCount);
                                                }
                                            }
                                        } else {
                                            // A non-success status only drops the loading row.
                                            // rowsSent is unchanged, so the next load sends the
                                            // same skip.
                                            removeLoadingRow();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ErrorReporter.report(e);
                                    }
                                    // Runs after every response, including non-success and parse
                                    // errors, so load-more can fire again.
                                    adapter.resetLoading();
                                }

                                @Override
                                public <T> void onFailure(ApiResponse<T> apiResponse) {
                                    // rowsSent is unchanged here too, so Retry requests the same
                                    // skip again.
                                    adapter.resetLoading();
                                    removeLoadingRow();
                                    if(progressAnim){
                                        contentLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        progressView.stopAnimating();
                                    }
                                    showSnackbar(getString(R.string.error_prop_fetch));
                                }
                            });

        }catch (Exception e){
            // An exception while building params skips the request, so neither callback runs to
            // reset the adapter flag or remove a loading row.
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    private void removeLoadingRow(){
        // Only a trailing null is removed; with an empty list or a real last row nothing changes.
        // notifyItemRemoved gets the old last index, which equals the new size: with 21 entries,
        // index 20 is reported after removal.
        if (items.size() > 0 && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
        }
    }

    private void showSnackbar(String msg){
        // LENGTH_INDEFINITE would stay on screen, so a handler dismisses it after 10000 ms. Retry
        // reloads with progress when online and otherwise shows another snackbar.
        final Snackbar snackbar = Snackbar.make(rootView, msg,
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    loadProperties(true);
                }else{
                    // Each offline Retry opens a new snackbar with its own 10-second dismiss
                    // timer.
                    showSnackbar(getString(R.string.network_off_message));
                }
            }
        });
        snackbar.show();
        // The no-argument Handler binds to the Looper of the thread calling showSnackbar.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
            }
        }, 10000);

    }

    private void checkEmpty(){
        // && binds tighter than ||, so an empty items list switches pages for any listType. The
        // cast requires the host activity to be OkuBrokerPage.
        if(listType.equals("requirement")&&items==null||items.size()==0){
            ((OkuBrokerPage)getActivity()).setCurrentPage(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return, so the shortlist and message buttons re-read AppState after
        // changes made on other screens.
        refreshContent();
    }

    @Override
    protected void refreshContent() {
        // Guards calls made before onCreateView has created the adapter.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the same string passed to sendRequest as its fourth argument.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/getlist/new");

    }
}
