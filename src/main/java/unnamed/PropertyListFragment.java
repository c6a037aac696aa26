/*
 * Shows a paged list of property cards fetched from one of two server paths, chosen once from the
 * fragment arguments. onCreate reads the arguments. onCreateView inflates the layout, wires the
 * list and its adapter, and asks loadPage for the first page; each scroll to the end asks loadPage
 * again from serverRowCount. loadPage parses each reply into OtherPropEntity rows, appends them to
 * properties for the adapter, and records the next offset in serverRowCount. onRetry resets both
 * and starts again from offset 0, while onDestroy and onDetach cancel pending requests to both
 * paths.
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
import in.oku.entity.OtherPropEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyListFragment extends RecentSuggestionFragment {
    private OkuDownListView listView;
    private TextView titleView;
    private TextView emptyView;
    /**
     * When true, loadPage calls /property/simcomp/v1 with source, propId and propertyType;
     * otherwise it calls /property/getcustomlist with listId.
     */
    private boolean throughProperty;
    /**
     * Boxed, but filled from getBoolean, which gives false for a missing key, so unboxing it in
     * the empty-list messages always has a value.
     */
    private Boolean isMyProperty;
    private String propertyType;
    private PropertyCardAdapter adapter;
    /**
     * Rows of every page received so far, in arrival order. It is handed to the adapter and
     * appended to by loadPage, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<OtherPropEntity> properties = new ArrayList<OtherPropEntity>();
    View rootView9;
    private String propId;
    private String source;
    /**
     * Sent as id on the custom list path; getString leaves it null when the argument is absent.
     */
    String listId = "";
    /**
     * Absolute offset of the next page: set to skip plus the rows in the latest success reply, and
     * reset to 0 by onRetry.
     */
    private int serverRowCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing boolean key reads as false and a missing string key as null.
        throughProperty = getArguments().getBoolean("isThroughProperty");
        propertyType = getArguments().getString("mtype");
        propId = getArguments().getString("prop_id");
        source = getArguments().getString("sc");
        isMyProperty = getArguments().getBoolean("isMyProperty");
        listId = getArguments().getString("id");

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView9 = inflater.inflate(R.layout.fragment_shortlistviews, container, false);
        // Must follow the inflate, because it hands rootView9 to the inherited rootView before
        // bindViews runs; the list views below are looked up afterwards.
        refreshOnResume();
        listView = (OkuDownListView) rootView9.findViewById(R.id.listView);
        titleView = (TextView) rootView9.findViewById(R.id.title);
        emptyView = (TextView) rootView9.findViewById(R.id.emptyView);

        // The empty view is registered here, and loadPage later sets its text for each empty or
        // error case.
        listView.setEmptyView(emptyView);
        // Only with a network does setupNoInternetView run, and it requests the first page;
        // without one the empty view gets an offline message and the error state, and no request
        // is sent.
        if(AppUtils.isNetworkAvailable(getActivity())){
            setupNoInternetView();
        }else{
            emptyView.setText("No Internet,please retry again.");
            showErrorState();
        }
        // Chooses the adapter's card type: source "s" gives simPL, "c" gives matchPL, and anything
        // else, including a null source, keeps customPropList.
        String converterType = "customPropList";
        if ("s".equals(source)) {
            converterType = "simPL";
        } else if ("c".equals(source)) {
            converterType = "matchPL";
        }
        adapter = new PropertyCardAdapter(getActivity(), properties, converterType);
        listView.setAdapter(adapter);

        listView.setOnLoadMoreListener(new OkuDownListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset equals the rows the server has sent, e.g. 20 sent rows request from "20".
                loadPage(listId, serverRowCount, true);
            }
        });

        // In Android a null listener still marks the view clickable, so taps on the header are
        // taken by it and do nothing.
        rootView9.findViewById(R.id.table).setOnClickListener(null);

        rootView9.findViewById(R.id.prev_in_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when getActivity returns
                // null.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        return rootView9;
    }

    /**
     * Points the inherited rootView at this fragment's inflated layout and then calls bindViews,
     * so rootView9 must already be set.
     */
    public void refreshOnResume() {
        rootView = rootView9;
        bindViews();
    }

    @Override
    public void onRetry() {
        // Restarts at offset 0 after clearing properties.
        properties.clear();
        serverRowCount = 0;
        // Redrawing before the reload empties the visible list at once instead of leaving old rows
        // until the reply arrives.
        adapter.notifyDataSetChanged();
        setupNoInternetView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same strings loadPage passes as path and as the fourth sendRequest argument,
        // covering both branches.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/simcomp/v1");
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/getcustomlist");
    }
    /**
     * Requests offset 0 as a first load, so the callback drives the loading and completed states.
     */
    private void setupNoInternetView() {
        loadPage(listId, 0, false);
    }

    @Override
    protected void refreshContent() {
        // Redraws from properties without sending any request.
        adapter.notifyDataSetChanged();
    }


    /**
     * Builds the request on the auth params and sends it; all results arrive in the callback. skip
     * is the row offset, and isLoadMore marks a scroll-triggered page, which leaves the page state
     * to the first load.
     */
    private void loadPage(final String id, final int skip, final boolean isLoadMore) {
        JSONObject params = BroexApp.getAuthParams();
        try {
            String apiPath;
            if (throughProperty) {
                params.put("sc", source);
                params.put("p", propId);
                params.put("m", propertyType);
                // The offset goes as a string named start here, while the other path names it
                // skip.
                params.put("start", String.valueOf(skip));
                params.put("show_card", true);
                apiPath = "/property/simcomp/v1";
            } else {
                params.put("skip", String.valueOf(skip));
                params.put("id", id);
                apiPath = "/property/getcustomlist";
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
                            // Only a first load shows the loading state; load-more pages leave the
                            // page state as it is.
                            if (!isLoadMore)
                                showLoadingState();
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                            try {
                                // A body that is not JSON throws here and reaches the catch below,
                                // as does a missing status key.
                                JSONObject responseJsonObj = new JSONObject(response.getResponseBody());

                                if (!isLoadMore)
                                    showCompletedState();

                                String status = responseJsonObj.getString("status");

                                if (status.equals("success")) {
                                    JSONObject responseObject = responseJsonObj.getJSONObject("resp");
                                    // Only the first page reads resp.t and sets the title.
                                    if (skip == 0) {
                                        titleView.setText(responseObject.getString("t"));
                                    }
                                    JSONArray propertiesJsonArray = responseObject.getJSONArray("l");
                                    // Absolute rather than cumulative: with skip 20 and 15 rows in
                                    // the reply, the next load-more starts at 35, even if some of
                                    // those rows fail to parse.
                                    serverRowCount = skip + propertiesJsonArray.length();
                                    boolean rowFailed = false;

                                    ArrayList<OtherPropEntity> temp = new ArrayList<OtherPropEntity>();
                                    JSONArray idsArray = new JSONArray();
                                    for (int i = 0; i < propertiesJsonArray.length(); i++) {
                                        // Each row is parsed in its own try, so one bad row is
                                        // skipped and flagged without dropping the rest.
                                        try {

                                            JSONObject property = (JSONObject) propertiesJsonArray.get(i);

                                            OtherPropEntity otherPropEntity = new OtherPropEntity();

                                            // Each key is optional, and an absent key leaves the
                                            // entity's default.
                                            if (property.has("prop_id")) {
                                                otherPropEntity.setPropId(property.getString("prop_id"));
                                            }

                                            if (property.has("mtype")) {
                                                otherPropEntity.setmType(property.getString("mtype"));
                                            }
                                            if (property.has("user_id")) {
                                                otherPropEntity.setUserId(property.getString("user_id"));
                                            }
                                            if (property.has("user_name")) {
                                                otherPropEntity.setUserName(property.getString("user_name"));
                                            }
                                            if (property.has("level")) {
                                                otherPropEntity.setLevel(property.getString("level"));
                                            }
                                            if (property.has("degree")) {
                                                otherPropEntity.setDegree(property.getInt("degree"));
                                            }
                                            if (property.has("recognised_by")) {
                                                otherPropEntity.setRecognisedBy(property.getInt("recognised_by"));
                                            }
                                            if (property.has("timestamp")) {
                                                otherPropEntity.setTimestamp(property.getLong("timestamp"));
                                            }
                                            if (property.has("title")) {
                                                otherPropEntity.setTitle(property.getString("title"));
                                            }
                                            if(property.has("rating")){
                                                otherPropEntity.setRateValue(property.getString("rating"));
                                            }
                                            if (property.has("description")) {
                                                // Once description exists, its four keys are
                                                // required: a missing one throws and the whole row
                                                // is dropped.
                                                JSONObject descriptionObj = property.getJSONObject("description");
                                                otherPropEntity.setProject(descriptionObj.getString("project"));
                                                otherPropEntity.setLandmark(descriptionObj.getString("landmark"));
                                                otherPropEntity.setShortDescription(descriptionObj.getString("short_description"));
                                                otherPropEntity.setPrice(descriptionObj.getString("price"));
                                            }
                                            if (property.has("is_private")) {
                                                otherPropEntity.setIsPrivate(property.getBoolean("is_private"));
                                            }
                                            if (property.has("type")) {
                                                otherPropEntity.setType(property.getString("type"));
                                            }
                                            if (property.has("bt")) {
                                                otherPropEntity.setCustActionBtnText(property.getString("bt"));
                                            }
                                            if (property.has("t")) {
                                                otherPropEntity.setCustTypeText(property.getString("t"));
                                            }
                                            if (property.has("api")) {
                                                otherPropEntity.setApi(property.getString("api"));
                                            }
                                            if (property.has("params")) {
                                                // The params object is stored as its JSON text.
                                                otherPropEntity.setParams(property.getJSONObject("params").toString());
                                            }
                                            temp.add(otherPropEntity);

                                            // Rows with an empty or missing prop_id are still
                                            // shown but are kept out of imageCounts and idsArray.
                                            // imageCounts is keyed by prop id, so a repeated id
                                            // keeps the later entity.
                                            if (!TextUtils.isEmpty(otherPropEntity.getPropId())) {
                                                imageCounts.put(otherPropEntity.getPropId(), otherPropEntity);
                                                // Only inventory rows add their id to the batch
                                                // passed to fetchImageCounts.
                                                if ("inventory".equals(otherPropEntity.getmType())) {
                                                    idsArray.put(otherPropEntity.getPropId());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            rowFailed = true;
                                        }
                                    }

                                    // The offline state is shown only when this page had failed
                                    // rows, parsed none, and no earlier rows exist; the empty-text
                                    // branch below still runs after it.
                                    if (rowFailed && temp.isEmpty() && properties.isEmpty()) {
                                        showNoInternetState();
                                    }

                                    if (!temp.isEmpty()) {
                                        // The ids go to fetchImageCounts before the rows are
                                        // appended and the list is redrawn.
                                        fetchImageCounts(idsArray);
                                        properties.addAll(temp);
                                        adapter.notifyDataSetChanged();
                                    } else if (properties.isEmpty()) {
                                        if (throughProperty) {
                                            // Trace: throughProperty true, source "s", type
                                            // inventory and isMyProperty false give "No-one has
                                            // similar inventory."; any source other than "s" gives
                                            // the no-matching message for the opposite type.
                                            if (source.equals("s")) {
                                                // equalsIgnoreCase accepts inventory in any case;
                                                // every other type gets the Requirement text.
                                                if (propertyType.equalsIgnoreCase("inventory")) {
                                                    if (isMyProperty) {
                                                        emptyView.setText("No-one has similar inventory. Keep posting!");
                                                    } else {
                                                        emptyView.setText("No-one has similar inventory.");
                                                    }
                                                } else {
                                                    if (isMyProperty) {
                                                        emptyView.setText("No-one has similar Requirement. Keep posting!");
                                                    } else {
                                                        emptyView.setText("No-one has similar Requirement.");
                                                    }
                                                }
                                            } else {
                                                if (propertyType.equalsIgnoreCase("inventory")) {
                                                    emptyView.setText("Oops! no matching requirement, will notify you as we find any");
                                                } else {
                                                    emptyView.setText("Oops! no matching inventory, will notify you as we find any");
                                                }
                                            }
                                        } else {
                                            emptyView.setText("No result found");
                                        }
                                    }
                                }

                                // A status that is neither success nor fail only finishes loading,
                                // and a fail on a load-more page shows no error.
                                if (responseJsonObj.getString("status").equals("fail")) {
                                    if (!isLoadMore) {
                                        showNoInternetState();
                                    }
                                }

                                // Called on each callback path to end the list's load-more cycle.
                                listView.finishLoading();

                            } catch (Exception e) {
                                // Malformed JSON, or a success without "resp", "t" or "l", ends
                                // here and also finishes loading.
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                                // The error text is set even for load-more, but the error state
                                // only for a first load.
                                emptyView.setText(getString(R.string.error_network));
                                if (!isLoadMore)
                                    showNoInternetState();
                                listView.finishLoading();
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            // A failed load-more keeps the current rows and only ends loading.
                            if (!isLoadMore)
                                showNoInternetState();

                            listView.finishLoading();
                        }
                    }
            );
        } catch (Exception e) {
            // Reached when building params or sending throws; this shows the error state whatever
            // isLoadMore is.
            e.printStackTrace();
            ErrorReporter.logException(e);
            emptyView.setText(getString(R.string.error_generic));
            showNoInternetState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from properties on each resume. The adapter exists by then, because
        // onCreateView runs before onResume.
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels again through the Volley RequestQueue, whose cancelAll removes requests whose
        // tag equals each path string.
        VolleyRequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("/property/simcomp/v1");
        VolleyRequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("/property/getcustomlist");
    }
}
