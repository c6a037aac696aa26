/*
 * Shows paged broker search results for one search kind, fetched from the "/user/search" endpoint.
 * The query and kind come from the fragment arguments, and search() can later replace the query.
 * The list's load-more callback asks for the next page using the last text sent. Each request
 * sends the number of brokers already listed as the skip value, and parsed rows are appended to
 * the brokers list the adapter displays. Loading, content and error views are switched through the
 * show calls, and pending search requests are cancelled in onDestroy.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.volley.Request;

import in.oku.UIcomponent.OkuDownListView;
import in.oku.broex.BroexApp;
import in.oku.entity.BrokerEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrokerSearchResultFragment extends StatefulFragment {
    private View rootView7;
    private ArrayList<BrokerEntity> brokers = new ArrayList<>();
    private OkuDownListView listView;
    private TextView emptyText;
    private BrokerListAdapter adapter;
    String searchQuery = "";
    private String searchText;
    private String searchType;

    public BrokerSearchResultFragment(){

    }

    /**
     * param1 is stored as "query" and param2 as "key", the search kind, which is the reverse of
     * the parameter order.
     */
    public static BrokerSearchResultFragment newInstance(String param1, String param2) {
        BrokerSearchResultFragment fragment = new BrokerSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", param2);
        bundle.putString("query", param1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView7 = inflater.inflate(R.layout.broker_view_fragment, container, false);
        // Points the inherited rootView at this layout before bindBaseViews runs.
        onResumeHook();

        // Arguments must be set, since a null bundle throws here.
        searchType = getArguments().getString("key");
        // A missing query defaults to "" and is trimmed, so a blank preset sends no request at
        // start.
        searchQuery = getArguments().getString("query", "").trim();
        listView = (OkuDownListView) rootView7.findViewById(R.id.brokerListView);
        emptyText = (TextView) rootView7.findViewById(R.id.brokerEmptyText);
        listView.setEmptyView(emptyText);

        adapter = new BrokerListAdapter(getActivity(), ImageCacheManager.getInstance().getCachedImageLoader(getActivity()), brokers);
        listView.setAdapter(adapter);

        listView.setOnLoadMoreListener(new OkuDownListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses searchText, the text of the last request, rather than searchQuery.
                searchBrokers(searchText, true);
            }
        });

        // With no network, the empty view shows the placeholder and no request is made.
        if (!TextUtils.isEmpty(searchQuery)) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                setupErrorButtons();
            } else {
                emptyText.setText(getResources().getString(R.string.placeholder_no_network));
                showError();
            }
        }

        return rootView7;
    }

    public void onResumeHook() {
        rootView = rootView7;
        bindBaseViews();
    }

    @Override
    public void retryLoad() {
        setupErrorButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels by the same "/user/search" string that searchBrokers passes to sendRequest.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/user/search");
    }

    /**
     * Results are not cleared here. Callers reset first; otherwise skip would start at the old
     * count and the new rows would be appended after the old ones.
     */
    public void search(String query) {
        searchQuery = query;

        if (AppUtils.isNetworkAvailable(getActivity())) {
            setupErrorButtons();
        } else {
            emptyText.setText("No network...");
            showError();
        }
    }

    private void setupErrorButtons() {
        if (!TextUtils.isEmpty(searchQuery)) {
            searchBrokers(searchQuery, false);
        }
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    public void resetResults(){
        // Notifies the adapter only when something was actually removed.
        if(brokers!=null && !brokers.isEmpty()){
            brokers.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With loadMore false, the first page shows the loading view. With loadMore true, only the
     * list footer is involved.
     */
    private void searchBrokers(String qry, final boolean loadMore) {
        searchText = qry;

        JSONObject authParams = BroexApp.getAuthParams();
        try{
            authParams.put("name_phone", qry);
            // The offset is the count already shown. With 20 listed, skip is "20" and the reply is
            // appended after them.
            authParams.put("skip", String.valueOf(brokers.size()));
            // Only the "location" kind adds search_param. Every other kind sends the name or phone
            // search alone.
            if ("location".equals(searchType)) {
                authParams.put("search_param", "location");
            }
            ApiRequestSender apiRequestSender = new ApiRequestSender(getContext());
            apiRequestSender.sendRequest("/user/search", authParams
                    , null, "/user/search", Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                            if(!loadMore) {
                                showLoading();
                            }
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                            try {
                                JSONObject rootObject = new JSONObject(response.getResponseBody());
                                // Content is shown before the status check, so a failure message
                                // appears in emptyText.
                                showContent();
                                if(rootObject.getString("status").equals("success")){
                                    JSONArray rows = rootObject.getJSONArray("users");

                                    ArrayList<BrokerEntity> brokerEntities = new ArrayList<>();
                                    for (int i=0; i<rows.length(); i++){
                                        JSONObject row = (JSONObject) rows.get(i);

                                        // A row missing any of these fields throws. The catch then
                                        // drops the whole page and ends loading.
                                        BrokerEntity broker = new BrokerEntity(row.getString("phone"),
                                                row.getString("name"), row.getString("city"),
                                                row.getString("level"), row.getString("recognised_by"),
                                                row.getString("degree"), row.getString("rating")
                                        );

                                        broker.setCompany(row.getString("company"));

                                        brokerEntities.add(broker);
                                    }

                                    if(!brokerEntities.isEmpty()) {
                                        brokers.addAll(brokerEntities);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // The not-found text is set only when nothing is listed after
                                    // the append, so an empty later page keeps the earlier
                                    // results.
                                    if(brokers.isEmpty()) {
                                        emptyText.setText("No broker record found for " + searchText);
                                    }
                                }else{
                                    String errorMsg = "Something went wrong.";
                                    // On a non-success status, "users" holds the error text
                                    // instead of an array.
                                    if(rootObject.has("users")){
                                        errorMsg = rootObject.getString("users");
                                    }
                                    emptyText.setText(errorMsg);
                                }

                                listView.finishLoading();
                            }catch (Exception e){
                                e.printStackTrace();
                                ErrorReporter.report(e);
                                finishLoading(loadMore);
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            // Failures from other endpoints are ignored.
                            if("/user/search".equals(response.getEndpoint())){
                                finishLoading(loadMore);
                            }
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.report(e);
            finishLoading(loadMore);
        }
    }

    /**
     * A failed first page shows the network error view. A failed load-more only stops the footer
     * loading.
     */
    private void finishLoading(boolean loadMore) {
        if(!loadMore){
            showNetworkError();
        }
        listView.finishLoading();
    }
}
