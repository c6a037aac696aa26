/*
 * Shows paged property search results in a list and lets the user narrow them with a filter dialog
 * and an include/exclude switch. Base request parameters come from the fragment arguments: ptype,
 * a deal type derived from key, project and city. applyFilters rebuilds them, layers saved and
 * dialog values on top, clears the list and calls fetchResults, which posts them to
 * "/property/search/v3" and appends the parsed rows. Paging state lives in rowsSent and
 * resultCount; each new filter run resets them and each successful response grows them. Scrolling
 * near the end appends a progress row, which the response handling removes again.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.oku.broex.BroexApp;
import in.oku.broex.CustomBrokerListActivity;
import in.oku.entity.OtherPropEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertySearchFragment extends RecentSuggestionFragment implements BundleCallback, FilterDialogFragment.FilterResultListener, FilterSelectionListener {
    /**
     * Parameters layered over the base ones on the next applyFilters; set by setupNoInternetView
     * and mergeParams, then replaced by an empty object when the next request is built, so later
     * merges add nothing.
     */
    private JSONObject savedParams;
    private SearchPropertyListAdapter adapter;
    private View rootView12;
    private RecyclerView recyclerView;
    private String city;
    private FloatingActionButton fab;
    private TextView messageView;
    private String query;
    private String key;
    private String pType;
    private PaginationScrollListener scrollListener;
    /**
     * Current request parameters; their JSON string is sent as prop_data, and saveFilterMap and
     * hasAnyFilter read filter values back from it.
     */
    private JSONObject searchParams;
    private LinearLayout resultsContainer;
    /**
     * Values handed to the filter dialog; filled from searchParams when the dialog is opened, and
     * reused by the switch to re-run the last filters.
     */
    private HashMap<String, String> filterMap;
    private FilterMode filterMode;
    private ArrayList<OtherPropEntity> propertyList;
    /**
     * Running sum of the server's cc values, sent back as cc with the next page request;
     * applyFilters resets it to 0.
     */
    private int resultCount;
    /**
     * Count of rows the server returned since the last applyFilters, sent as the start offset.
     */
    private int rowsSent;
    private SwitchCompat includeSwitch;
    private TextView filterButton;
    /**
     * Whether searchParams holds any filter value; recomputed before each first-page fetch and
     * used to pick the filter icon.
     */
    private boolean hasFilters;

    public PropertySearchFragment() {
        filterMap = new HashMap<>();
        propertyList = new ArrayList<>();
    }

    /**
     * The id argument is stored as query and filterMode as pType; values go into both the fields
     * and the arguments bundle, and onCreateView reads them back from the bundle, so the bundle is
     * what counts after re-creation.
     */
    public static PropertySearchFragment newInstance(String city, String id, String filterMode, String key) {
        PropertySearchFragment fragment = new PropertySearchFragment();

        Bundle args = new Bundle();
        args.putString("city", city);
        fragment.city = city;
        args.putString("query", id);
        fragment.query = id;
        args.putString("pType", filterMode);
        fragment.pType = filterMode;
        args.putString("key", key);
        fragment.key = key;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView12 = inflater.inflate(R.layout.fragment_feed, container, false);
        // Arguments are read with empty defaults, so a missing key gives "" and setupLoadingView's
        // key.equalsIgnoreCase call does not meet null.
        query = getArguments().getString("query", "");
        key = getArguments().getString("key", "");
        pType = getArguments().getString("pType", "");
        city = getArguments().getString("city", "");
        // Hands this layout to the superclass as rootView and calls its bindViews before the views
        // below are looked up.
        refreshOnResume();
        recyclerView = (RecyclerView) rootView12.findViewById(R.id.feed_recycler_view);
        messageView = (TextView) rootView12.findViewById(R.id.message_view);
        fab = (FloatingActionButton) rootView12.findViewById(R.id.fab);
        resultsContainer = (LinearLayout) rootView12.findViewById(R.id.results_container);
        includeSwitch = (SwitchCompat) rootView12.findViewById(R.id.switch_include);
        filterButton = (TextView) rootView12.findViewById(R.id.txt_filter);
        filterMode = FilterMode.DEFAULT;

        // Built only when absent, so a re-created view keeps the parameters of the last filter run
        // instead of reverting to the arguments.
        if (searchParams == null) {
            searchParams = setupLoadingView();
        }
        // The adapter shares propertyList by reference, so the list changes below need only a
        // notify call; this fragment is passed in as its callbacks.
        adapter = new SearchPropertyListAdapter(getActivity(), propertyList, key, pType, query, this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        scrollListener = new PaginationScrollListener(mLayoutManager, new PaginationScrollListener.PaginationListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page with reload true, so onStart neither shows the loading
                // state nor scrolls to the top; the progress row added next is removed by
                // startSuggestionRotation on the response and failure paths.
                fetchResults(searchParams.toString(), true);
                OtherPropEntity progressEntity = new OtherPropEntity();
                progressEntity.setType("progress");
                propertyList.add(progressEntity);
                adapter.notifyItemInserted(propertyList.size() - 1);
            }

            @Override
            public void onTopStateChanged(boolean top) {
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
        // Page one is fetched only when a network is available; otherwise the no-internet text is
        // shown in the error state.
        if (AppUtils.isNetworkAvailable(getActivity()))
            setupErrorView();
        else {
            messageView.setText(getActivity().getString(R.string.noInternet));
            showErrorState();
        }

        includeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Either switch position replaces DEFAULT, so code 0 is sent only until the switch
                // is first toggled in this view.
                if (isChecked) {
                    filterMode = FilterMode.INCLUDE;
                } else {
                    filterMode = FilterMode.EXCLUDE;
                }
                // Re-runs the current filters from page one so the new mode code goes out as
                // universe.
                setupNoInternetView();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter dialog prefilled from the current parameters.
                loadSuggestion();
            }
        });
        return rootView12;
    }

    public void refreshOnResume() {
        rootView = rootView12;
        bindViews();
    }

    @Override
    public void onRetry() {
        // Retries page one with the current parameters, recomputing the filter icon first.
        setupErrorView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel pending search requests, which all share this tag
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/search/v3");
    }

    @Override
    protected void refreshContent() {
        // Redraws every row; called after a page of results is appended.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onApply(HashMap<String, String> map) {
        // Dialog results start a new search from page one.
        applyFilters(map, true);
    }

    @Override
    public void onClear(HashMap<String, String> map) {
        Toast.makeText(getActivity(), "Filter cleared", Toast.LENGTH_SHORT).show();
        // The map the dialog returns is applied as it is, so any keys it still holds become the
        // new filters.
        applyFilters(map, false);
    }

    /**
     * Loads page one: the icon reflects the parameters about to be sent, and reload false lets
     * onStart show the loading state and scroll to the top.
     */
    private void setupErrorView() {
        hasFilters = hasAnyFilter();
        updateFilterIcon();
        fetchResults(searchParams.toString(), false);
    }

    /**
     * Builds the base parameters: ptype from pType, dtype "lease" when key equals Rent ignoring
     * case and "sale,originalbooking" for any other key, project from query, and city. For example
     * key "rent" with pType "residential" gives ptype residential and dtype lease. Returns null if
     * a put throws JSONException.
     */
    private JSONObject setupLoadingView() {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("ptype", pType);
            if (key.equalsIgnoreCase("Rent"))
                params.put("dtype", "lease");
            else
                params.put("dtype", "sale,originalbooking");
            params.put("project", query);
            params.put("city", city);

        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    private void loadSuggestion() {
        // Copies the current parameters into filterMap first so the dialog opens showing them;
        // this fragment receives both the selection and the apply/clear callbacks.
        saveFilterMap();
        FilterDialogFragment dialogFragment = new FilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("pType", pType);
        bundle.putSerializable("resultMap", filterMap);
        dialogFragment.setArguments(bundle);
        dialogFragment.setSelectionListener(this);
        dialogFragment.setResultListener(this);
        dialogFragment.show(getFragmentManager().beginTransaction(), "filter");
    }

    /**
     * Rebuilds searchParams from the base values, then from savedParams if set, resets paging,
     * empties the list, writes each filter entry in and fetches page one if the network is up. A
     * null filterResult throws in the loop.
     */
    public void applyFilters(HashMap<String, String> filterResult, boolean isSearchApplied) {
        if (searchParams != null) {
            searchParams = new JSONObject();
            searchParams = setupLoadingView();
        }
        // Saved values win over the base ones key by key, so values from the previous run survive
        // unless the dialog map overwrites them.
        if (savedParams != null) {
            mergeParams(savedParams);
        } else {
            searchParams = setupLoadingView();
        }
        // Paging restarts, so the next request goes out with start and cc of 0.
        resultCount = 0;
        rowsSent = 0;
        if (propertyList != null) {
            propertyList.clear();
            adapter.notifyDataSetChanged();
        }
        // Raw plot sizes are kept for the rate conversion after the loop; they stay null when the
        // map has no plot size, and then that rate is not converted.
        String tmpPlotMin = null, tmpPlotMax = null;
        for (Map.Entry<String, String> entry : filterResult.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            try {
                if ("ptype".equals(key)) {
                    // Changing ptype also updates the field, so later base rebuilds use the new
                    // type.
                    pType = value;
                    searchParams.put("ptype", value);
                } else if ("mtype".equals(key)) {
                    searchParams.put("mtype", value);
                } else if ("min_plotsize".equals(key)) {
                    tmpPlotMin = filterResult.get("min_plotsize");
                    // For example "2 k sqft" is stored as "2000.0 sqft".
                    searchParams.put(key, normalizeSize(tmpPlotMin));
                } else if ("max_plotsize".equals(key)) {
                    tmpPlotMax = filterResult.get("max_plotsize");
                    searchParams.put(key, normalizeSize(tmpPlotMax));
                } else if ("min_floorsize".equals(key)) {
                    searchParams.put(key, filterResult.get("min_floorsize"));
                } else if ("max_floorsize".equals(key)) {
                    searchParams.put(key, filterResult.get("max_floorsize"));
                } else if ("min_price".equals(key) && filterResult.get("min_price") != null) {
                    // Prices may carry a fraction: "1250000.0" is sent as the long 1250000,
                    // truncated toward zero; a non-numeric string throws NumberFormatException,
                    // which escapes this JSONException handler.
                    searchParams.put(key, (long) Double.parseDouble(filterResult.get("min_price")));
                } else if ("max_price".equals(key) && filterResult.get("max_price") != null) {
                    searchParams.put(key, (long) Double.parseDouble(filterResult.get("max_price")));
                } else if ("min_rate".equals(key) || "max_rate".equals(key)) {
                    // rates are turned into prices after the loop
                } else {
                    searchParams.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Placed after the loop because HashMap order is unspecified, so the plot size may not be
        // known when the rate entry comes up; the result replaces any min_price put in the loop.
        // Example: min_rate "2 K" with min_plotsize "1.5 k sqft" gives 2000 × 1500 = 3000000.0.
        if (filterResult.containsKey("min_rate") && tmpPlotMin != null) {
            try {
                searchParams.put("min_price", computeRatePrice(filterResult.get("min_rate"), tmpPlotMin));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same conversion for the upper bound, using the raw max plot size.
        if (filterResult.containsKey("max_rate") && tmpPlotMax != null) {
            try {
                searchParams.put("max_price", computeRatePrice(filterResult.get("max_rate"), tmpPlotMax));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (AppUtils.isNetworkAvailable(getActivity()))
            setupErrorView();
        else {
            messageView.setText(getResources().getText(R.string.no_net_availabe));
            showErrorState();
        }
    }

    /**
     * Expands a "number [k] unit" string: with three space-separated tokens the number is
     * multiplied by 1000 when the middle token is k in any case, with two it is kept, and the last
     * token is the unit. "2.5 k sqft" becomes "2500.0 sqft" and "300 sqft" becomes "300.0 sqft"; a
     * single token gives null, and a non-numeric number throws NumberFormatException.
     */
    private String normalizeSize(String pVal) {
        Double firstNumber = 1.0, secondNumber = 1.0;
        String returnStr = null;
        String[] values = pVal.split(" ");
        if (values.length > 2) {
            firstNumber = Double.parseDouble(values[0]);
            if ("k".equalsIgnoreCase(values[1])) {
                firstNumber = firstNumber * 1000;
            }
            returnStr = firstNumber + " " + values[2];
        } else if (values.length == 2) {
            secondNumber = Double.parseDouble(values[0]);
            returnStr = secondNumber + " " + values[1];
        }
        return returnStr;
    }

    /**
     * Multiplies a rate by a plot size. The size is read as in normalizeSize: three tokens with k
     * mean ×1000, two tokens the plain number, otherwise 1.0. The rate needs two tokens: K
     * multiplies by 1000, L by 100000, any other suffix leaves the number, and a single token
     * gives a rate of 0. Example: "3 L" with "200 sqft" gives 300000 × 200 = 60000000.0.
     */
    private double computeRatePrice(String rate, String yardSize) {
        String[] tmpSplt = rate.split(" ");
        Double firstNumber = 1.0;
        String[] values = yardSize.split(" ");
        if (values.length > 2) {
            firstNumber = Double.parseDouble(values[0]);
            if ("k".equalsIgnoreCase(values[1])) {
                firstNumber = firstNumber * 1000;
            }
        } else if (values.length == 2) {
            firstNumber = Double.parseDouble(values[0]);
        }
        double parsedNumber = 0;
        if (tmpSplt.length > 1) {
            parsedNumber = Double.parseDouble(tmpSplt[0]);
            String prefixStr = tmpSplt[1];
            if ("K".equalsIgnoreCase(prefixStr)) {
                parsedNumber = parsedNumber * 1000;
            } else if ("L".equalsIgnoreCase(prefixStr)) {
                parsedNumber = parsedNumber * 100000;
            }
        }
        return parsedNumber * firstNumber;
    }

    /**
     * Posts one page request; query is the searchParams JSON string, and reload marks a next-page
     * load (true) as opposed to a first-page load (false), which decides whether loading and error
     * states take over the screen.
     */
    private void fetchResults(String query, final boolean reload) {
        // Auth fields come first and the search fields are added to the same object.
        JSONObject jsonObject = BroexApp.getAuthParams();
        try {
            // Saved parameters become an empty object, not null, once a request is built, so the
            // next applyFilters still takes the merge branch but adds nothing.
            if (savedParams != null) {
                savedParams = new JSONObject();
            }
            // The offset is the number of rows the server has sent, so the progress row and rows
            // that failed to parse are not counted. After applyFilters clears the list, the
            // offset is "0".
            jsonObject.put("start", String.valueOf(rowsSent));
            jsonObject.put("prop_data", query);
            // Sends back the running total received so far.
            jsonObject.put("cc", String.valueOf(resultCount));
            // Carries the include/exclude mode as 0, 1 or 2.
            jsonObject.put("universe", filterMode.code);
            // The tag matches the one cancelled in onDestroy.
            new ApiRequestSender(getContext()).sendRequest("/property/search/v3", jsonObject, null, "/property/search/v3", Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                @Override
                public <T> void onStart(ApiResponse<T> response) {
                    // Only a first page hides the list behind the loading state and jumps to the
                    // top; next-page loads show the progress row instead.
                    if (!reload) {
                        showLoadingState();
                        recyclerView.scrollToPosition(0);
                    }
                }

                @Override
                public <T> void onResponse(ApiResponse<T> response) {
                    try {
                        JSONObject msgObject = new JSONObject(response.getResponseBody());
                        showCompletedState();
                        adapter.showAll = false;
                        if (msgObject.getString("status").equals("success")) {
                            JSONObject res = msgObject.getJSONObject("resp");
                            // The cc value is added to the running total rather than replacing it.
                            resultCount += res.getInt("cc");
                            JSONArray jsonArray = res.getJSONArray("l");
                            // Counts every returned row, including ones that fail to parse below,
                            // so the offset stays in step with what the server sent.
                            rowsSent += jsonArray.length();
                            ArrayList<OtherPropEntity> tmpList = new ArrayList<OtherPropEntity>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jObject = (JSONObject) jsonArray.get(i);
                                    OtherPropEntity projectEntity = new OtherPropEntity();
                                    try {
                                        // Rows default to type property; a type field in the row
                                        // overrides it further down.
                                        projectEntity.setType("property");
                                        if (jObject.has("prop_id"))
                                            projectEntity.setPropId(jObject.getString("prop_id"));
                                        if (jObject.has("mtype"))
                                            projectEntity.setmType(jObject.getString("mtype"));
                                        if (jObject.has("user_id"))
                                            projectEntity.setUserId(jObject.getString("user_id"));
                                        if (jObject.has("user_name"))
                                            projectEntity.setUserName(jObject.getString("user_name"));
                                        if (jObject.has("level"))
                                            projectEntity.setLevel(jObject.getString("level"));
                                        if (jObject.has("degree"))
                                            projectEntity.setDegree(jObject.getInt("degree"));
                                        if (jObject.has("recognised_by"))
                                            projectEntity.setRecognisedBy(jObject.getInt("recognised_by"));
                                        if (jObject.has("timestamp"))
                                            projectEntity.setTimestamp(jObject.getLong("timestamp"));
                                        if (jObject.has("rating"))
                                            projectEntity.setRateValue(jObject.getString("rating"));
                                        if (jObject.has("title"))
                                            projectEntity.setTitle(jObject.getString("title"));
                                        if (jObject.has("description")) {
                                            // A description must hold all four keys; a missing one
                                            // throws, and the catch below drops the whole row
                                            // while rowsSent still counts it.
                                            JSONObject desc = jObject.getJSONObject("description");
                                            projectEntity.setProject(desc.getString("project"));
                                            projectEntity.setLandmark(desc.getString("landmark"));
                                            projectEntity.setShortDescription(desc.getString("short_description"));
                                            projectEntity.setPrice(desc.getString("price"));
                                        }
                                        if (jObject.has("type"))
                                            projectEntity.setType(jObject.getString("type"));
                                        if (jObject.has("dl"))
                                            projectEntity.setDeeplink(jObject.getString("dl"));
                                        if (jObject.has("bt"))
                                            projectEntity.setCustActionBtnText(jObject.getString("bt"));
                                        if (jObject.has("t"))
                                            projectEntity.setCustTypeText(jObject.getString("t"));
                                        if (jObject.has("is_private"))
                                            projectEntity.setIsPrivate(jObject.getBoolean("is_private"));
                                        if (jObject.has("api"))
                                            projectEntity.setApi(jObject.getString("api"));
                                        if (jObject.has("params"))
                                            projectEntity.setParams(jObject.getJSONObject("params").toString());
                                        if (jObject.has("is_exact")) {
                                            projectEntity.setIsExact(jObject.getString("is_exact"));
                                        }
                                        tmpList.add(projectEntity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Removes the trailing progress row before new rows are appended, so
                            // it does not end up mid-list.
                            startSuggestionRotation();
                            if (!tmpList.isEmpty()) {
                                propertyList.addAll(tmpList);
                                refreshContent();
                            }
                            // The empty message shows only when nothing at all is listed, so an
                            // empty next page keeps earlier results visible.
                            if (propertyList.isEmpty()) {
                                messageView.setVisibility(View.VISIBLE);
                                messageView.setText("No record found!!!");
                                resultsContainer.setVisibility(View.GONE);
                            } else {
                                resultsContainer.setVisibility(View.VISIBLE);
                                messageView.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-success status also removes the progress row, but only a
                            // first-page load switches to the no-internet state.
                            startSuggestionRotation();
                            if (!reload)
                                showNoInternetState();
                        }
                        // Releases the scroll listener so another page can be requested; the catch
                        // below does the same when parsing fails.
                        scrollListener.resetLoadingState();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                        scrollListener.resetLoadingState();
                    }
                }

                @Override
                public <T> void onFailure(ApiResponse<T> response) {
                    adapter.showAll = false;
                    // A first-page failure takes over the screen; a next-page failure keeps the
                    // list, drops the progress row and shows a toast worded by whether the network
                    // is down.
                    if(!reload) {
                        showNoInternetState();
                        scrollListener.resetLoadingState();
                    } else {
                        startSuggestionRotation();
                        scrollListener.resetLoadingState();
                        if(!AppUtils.isNetworkAvailable(getActivity())) {
                            Toast.makeText(getActivity(), getString(R.string.no_net_availabe), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building or sending the request throws; the no-internet state is shown
            // whatever reload is.
            e.printStackTrace();
            ErrorReporter.logException(e);
            showNoInternetState();
            adapter.showAll = false;
        }
    }

    /**
     * Removes the last row only if it is a progress row, so calling it when none was added leaves
     * the list intact; an empty list is skipped.
     */
    private void startSuggestionRotation() {
        if (propertyList.size() > 0)
            if (propertyList.get(propertyList.size() - 1).getType().equals("progress")) {
                propertyList.remove(propertyList.size() - 1);
                adapter.notifyDataSetChanged();
            }
    }

    /**
     * Re-runs the search from page one with the current filters: searchParams is stored as
     * savedParams so applyFilters merges it back over fresh base values, and filterMap supplies
     * the values last loaded for the dialog. Without a network only the no-internet text is shown.
     */
    public void setupNoInternetView() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Holds the same object; applyFilters assigns searchParams a new one, so the old
            // values stay readable for the merge.
            savedParams = searchParams;
            resultCount = 0;
            applyFilters(filterMap, hasFilters);
        } else {
            messageView.setText(getActivity().getString(R.string.noInternet));
            showErrorState();
        }
    }

    /**
     * Rebuilds the base values, then copies every key of the given object over them, so saved
     * values win, ptype and city included. The parameter shadows the field, which is set to it
     * only while still null.
     */
    public void mergeParams(JSONObject savedParams) {
        searchParams = setupLoadingView();
        if (savedParams != null) {
            Iterator<String> iter = savedParams.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    searchParams.put(key, savedParams.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.savedParams == null)
            this.savedParams = savedParams;
    }

    /**
     * Reads filter keys from searchParams into filterMap for the dialog; optString returns numbers
     * as text, so a long price 500000 becomes "500000". mtype is put even when absent, as null;
     * the other keys are written only when present, and keys already in filterMap are never
     * removed here.
     */
    private void saveFilterMap() {
        String mtype = searchParams.optString("mtype", null);
        String category = searchParams.optString("category", null);
        String bhk = searchParams.optString("bhk", null);
        String min_price = searchParams.optString("min_price", null);
        String max_price = searchParams.optString("max_price", null);
        String min_floor = searchParams.optString("min_floorsize", null);
        String max_floor = searchParams.optString("max_floorsize", null);
        String min_plot = searchParams.optString("min_plotsize", null);
        String max_plot = searchParams.optString("max_plotsize", null);

        filterMap.put("mtype", mtype);
        if (category != null)
            filterMap.put("category", category);
        if (bhk != null)
            filterMap.put("bhk", bhk);
        if (min_price != null)
            filterMap.put("min_price", min_price);
        if (max_price != null)
            filterMap.put("max_price", max_price);
        if (min_floor != null)
            filterMap.put("min_floorsize", min_floor);
        if (max_floor != null)
            filterMap.put("max_floorsize", max_floor);
        if (min_plot != null)
            filterMap.put("min_plotsize", min_plot);
        if (max_plot != null)
            filterMap.put("max_plotsize", max_plot);
    }

    /**
     * Opens CustomBrokerListActivity with the received bundle as its extras.
     */
    @Override
    public void onBundleReceived(Bundle bundle) {
        Intent intent = new Intent(getActivity(), CustomBrokerListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Result universe sent with each request as its numeric code.
     */
    enum FilterMode {
        DEFAULT(0), INCLUDE(1), EXCLUDE(2);
        private int code;

        FilterMode(int code) {
            this.code = code;
        }
    }

    /**
     * True when any of nine keys (mtype, bhk, the floor, plot and price bounds, category) holds a
     * non-empty value; ptype and the base fields never count. Numbers are read as their text, so a
     * price of 0 still counts; any exception gives false.
     */
    private boolean hasAnyFilter() {
        try {
            if ((searchParams.has("mtype") && !TextUtils.isEmpty(searchParams.getString("mtype"))) ||
                    (searchParams.has("bhk") && !TextUtils.isEmpty(searchParams.getString("bhk"))) ||
                    (searchParams.has("min_floorsize") && !TextUtils.isEmpty(searchParams.getString("min_floorsize"))) || (searchParams.has("max_floorsize") && !TextUtils.isEmpty(searchParams.getString("max_floorsize"))) ||
                    (searchParams.has("min_plotsize") && !TextUtils.isEmpty(searchParams.getString("min_plotsize"))) || (searchParams.has("max_plotsize") && !TextUtils.isEmpty(searchParams.getString("max_plotsize"))) ||
                    (searchParams.has("min_price") && !TextUtils.isEmpty(searchParams.getString("min_price"))) || (searchParams.has("max_price") && !TextUtils.isEmpty(searchParams.getString("max_price"))) ||
                    (searchParams.has("category") && !TextUtils.isEmpty(searchParams.getString("category")))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the active icon while hasFilters is set, otherwise the inactive one.
     */
    private void updateFilterIcon() {
        if (hasFilters)
            filterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filter_active_12dp, 0, 0, 0);
        else
            filterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filter_deactive_12dp, 0, 0, 0);
    }
}
