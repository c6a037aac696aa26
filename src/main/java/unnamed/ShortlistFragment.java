/*
 * Shows a paged list of brokers fetched from one of three sources picked from the fragment
 * arguments: /property/getsv/v1 for a property, a path and body supplied by a search card, or
 * /user/getcustomlist by id. onCreateView inflates the layout, wires the list and the
 * CustomBrokerListAdapter, and asks loadPage for the first page. Each scroll to the end asks for
 * the next page from rowsSent. loadPage parses each reply into CustomBrokerEntity rows, appends
 * them to brokers, and adds the reply's row count to rowsSent. retryLoad resets both and starts
 * again, and onDetach cancels pending requests.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.volley.Request;

import in.oku.UIcomponent.OkuDownListView;
import in.oku.broex.BroexApp;
import in.oku.entity.CustomBrokerEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortlistFragment extends StatefulFragment implements View.OnClickListener{
    private OkuDownListView listView;
    private TextView titleView;
    private TextView emptyView;
    private ImageView backButton;
    private LinearLayout headerLayout;
    /**
     * Checked first in loadPage, so it wins over fromSearchCard when both are set.
     */
    private boolean shortlistMode;
    private String propId;
    /**
     * When set, the arguments must also hold api and params, and params must parse as a JSON
     * object.
     */
    private boolean fromSearchCard;
    private CustomBrokerListAdapter adapter;
    private ArrayList<CustomBrokerEntity> brokers = new ArrayList<CustomBrokerEntity>();
    /**
     * Cumulative row count: each success reply adds its length, and retryLoad sets it back to 0.
     */
    private int rowsSent = 0;
    View rootView8;
    /**
     * Read in onCreateView rather than onCreate, and null when the id argument is absent.
     */
    String listId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags default to false when their keys are absent.
        shortlistMode = getArguments().getBoolean("isShortlistViews",false);
        propId = getArguments().getString("prop_id");
        fromSearchCard = getArguments().getBoolean("isFromSearchCustomBrokerCard",false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView8 = inflater.inflate(R.layout.fragment_shortlistviews, container, false);
        // Must follow the inflate, because it hands rootView8 to the inherited rootView before
        // bindBaseViews runs.
        refreshOnResume();
        listId = getArguments().getString("id");
        listView = (OkuDownListView) rootView8.findViewById(R.id.listView);
        titleView = (TextView) rootView8.findViewById(R.id.title);
        emptyView = (TextView) rootView8.findViewById(R.id.emptyView);
        backButton=(ImageView)rootView8.findViewById(R.id.prev_in_title);
        headerLayout=(LinearLayout)rootView8.findViewById(R.id.table);

        // All three views share onClick, which acts only on the back button, so taps on the title
        // and header are taken and do nothing.
        titleView.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);


        listView.setEmptyView(emptyView);
        // With a network, setupNetworkRetry fetches the first page; without one, the empty view
        // shows an offline message and the error state, and no request is sent.
        if(AppUtils.isNetworkAvailable(getActivity())){
            setupNetworkRetry();
        }else{
            emptyView.setText("No Internet,please retry again.");
            showError();
        }
        adapter = new CustomBrokerListAdapter(getActivity(), brokers, ImageCacheManager.getInstance().getCachedImageLoader(getActivity()));
        listView.setAdapter(adapter);

        listView.setOnLoadMoreListener(new OkuDownListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of rows the server has sent so far, so with 40 rows
                // sent the next request sends skip "40".
                loadPage(listId, rowsSent, true);
            }
        });


        return rootView8;
    }

    public void refreshOnResume() {
        rootView = rootView8;
        bindBaseViews();
    }
    @Override
    public void retryLoad() {
        // Always restarts at offset 0. Rows already in brokers are cleared.
        brokers.clear();
        rowsSent = 0;
        // Redrawing before the reload empties the visible list at once.
        adapter.notifyDataSetChanged();
        setupNetworkRetry();
    }
    /**
     * Cancels pending calls to the two fixed paths, and the search-card path, once the fragment is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/user/getcustomlist");
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/getsv/v1");
        if (fromSearchCard) {
            // Reads api from the arguments again, the same path loadPage used.
            VolleyRequestManager.getInstance(getContext()).cancelRequests(getArguments().getString("api"));
        }
    }

    private void setupNetworkRetry() {
        // Requests offset 0 as a first load, so the callback drives the loading and content
        // states.
        loadPage(listId, 0, false);
    }

    /**
     * Requests one page starting at skip. Load-more calls leave the loading state alone and show
     * no error on onFailure.
     */
    private void loadPage(final String id, final int skip, final boolean isLoadMore) {
        JSONObject params = BroexApp.getAuthParams();
        try {
            // Serves the shortlist and custom list branches; the search-card branch replaces
            // params and puts skip again.
            params.put("skip", String.valueOf(skip));
            String apiPath;
            if (shortlistMode) {
                // This branch sends prop_id and no id.
                params.put("prop_id", propId);
                apiPath = "/property/getsv/v1";
            }
            else if (fromSearchCard){
                // The search card supplies both path and body. The auth params built above are
                // dropped with the old object, so phone and token are put again from preferences,
                // as empty strings when unset.
                apiPath = getArguments().getString("api");
                params = new JSONObject(getArguments().getString("params"));
                params.put("phone", PrefDataHandler.getInstance().getPrefs().getString("phone",""));
                params.put("token", PrefDataHandler.getInstance().getPrefs().getString("token",""));
                params.put("skip", String.valueOf(skip));
            }
            else {
                params.put("skip", String.valueOf(skip));
                params.put("id", id);
                apiPath = "/user/getcustomlist";
            }

            ApiRequestSender requestSender = new ApiRequestSender(getContext());
            requestSender.sendRequest(
                    apiPath,
                    params,
                    null,
                    apiPath,
                    Request.Priority.IMMEDIATE,
                    "default",
                    new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                            if (!isLoadMore)
                                showLoading();
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                            try {
                                JSONObject responseJson = new JSONObject(response.getResponseBody());

                                if (!isLoadMore)
                                    showContent();

                                String status = responseJson.getString("status");

                                if (status.equals("success")) {
                                    JSONObject respObj = responseJson.getJSONObject("resp");
                                    // Only the first page reads resp.t and sets the title.
                                    if (skip == 0) {
                                        titleView.setText(respObj.getString("t"));
                                    }
                                    JSONArray jsonArr = respObj.getJSONArray("l");

                                    ArrayList<CustomBrokerEntity> temp = new ArrayList<CustomBrokerEntity>();

                                    // Each row has its own try, so a bad row is skipped with no
                                    // flag and the rest are kept.
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        try {
                                            JSONObject objects = jsonArr.getJSONObject(i);
                                            CustomBrokerEntity brokerEntity = new CustomBrokerEntity();
                                            if (objects.has("name")) {
                                                brokerEntity.setName(objects.getString("name"));
                                            }
                                            if (objects.has("phone")) {
                                                brokerEntity.setPhone(objects.getString("phone"));
                                            }
                                            if (objects.has("level")) {
                                                brokerEntity.setLevel(objects.getString("level"));
                                            }
                                            if (objects.has("recognised_by")) {
                                                brokerEntity.setRecognised_by(objects.getInt("recognised_by"));
                                            }
                                            if (objects.has("degree")) {
                                                brokerEntity.setDegree(objects.getInt("degree"));
                                            }
                                            if (objects.has("custom")) {
                                                brokerEntity.setCustom(objects.getString("custom"));
                                            }
                                            if (objects.has("dl")) {
                                                brokerEntity.setDl(objects.getString("dl"));
                                            }
                                            if (objects.has("rating")){
                                                brokerEntity.setRateValue(objects.getString("rating"));
                                            }
                                            temp.add(brokerEntity);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    // Counts raw rows, skipped ones included: replies of 20 and
                                    // then 20 rows give 40, so the next skip matches the rows the
                                    // server sent.
                                    rowsSent += jsonArr.length();

                                    if (!temp.isEmpty()) {
                                        brokers.addAll(temp);
                                        adapter.notifyDataSetChanged();
                                    } else if (brokers.isEmpty()) {
                                        if (shortlistMode) {
                                            emptyView.setText("No views or shortlist, you will get them soon");
                                        } else {
                                            emptyView.setText("No result found");
                                        }
                                    }
                                }

                                // Unlike onFailure, a fail status sets the network error text and
                                // shows the error state for load-more pages too.
                                if (responseJson.getString("status").equals("fail")) {
                                    emptyView.setText(getString(R.string.error_network));
                                    showNetworkError();
                                }

                                listView.finishLoading();

                            } catch (Exception e) {
                                // Malformed JSON, or a success without "resp", "t" or "l", ends
                                // here. finishLoading is then called as well.
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                                emptyView.setText(getString(R.string.error_network));
                                // The error state is shown whatever isLoadMore is.
                                showNetworkError();
                                listView.finishLoading();
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            if (!isLoadMore)
                                showNetworkError();

                            listView.finishLoading();
                        }
                    }
            );
        } catch (Exception e) {
            // Reached when parsing the search-card params, building params or sending throws; the
            // error state is shown whatever isLoadMore is.
            e.printStackTrace();
            ErrorReporter.logException(e);
            emptyView.setText(getString(R.string.error_generic));
            showNetworkError();
        }


    }

    @Override
    public void onClick(View v) {
        // Only the back button acts, and it does nothing once the fragment is detached. It
        // finishes the hosting activity instead of calling onBackPressed.
        if(v.getId()==R.id.prev_in_title && getActivity()!=null)
        {
            getActivity().finish();
        }
    }
}
