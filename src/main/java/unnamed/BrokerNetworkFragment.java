/*
 * Shows the signed-in user's broker network as a paged, filterable contact list fetched from the
 * "/v1/getMyNetwork" endpoint. Every fetch goes through loadContacts, which receives a name filter
 * and a skip offset. Fresh searches (skip 0) replace the remembered filter, and load-more pages
 * append to the shared contacts list that backs the adapter. A generation counter discards replies
 * from superseded requests. When hosted in HomeActivity, the fragment registers a NetworkCallback
 * there so the activity can trigger a full reload or report no-data and error states; onDetach
 * removes that callback again.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.android.volley.Request;

import in.oku.UIcomponent.OkuDownListView;
import in.oku.broex.BroexApp;
import in.oku.broex.HomeActivity;
import in.oku.broex.R;
import in.oku.entity.ContactEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrokerNetworkFragment extends StatefulFragment implements View.OnClickListener, ApiCallback {
    private OkuDownListView listView;
    private ContactAdapter adapter;
    private ArrayList<ContactEntity> contacts = new ArrayList<>();
    View rootView11;
    private TextView emptyView;
    ImageButton refreshButton;
    private String currentFilter = "";
    /**
     * Bumped once per sent request; each reply compares its captured value with this to decide
     * whether it is still current.
     */
    private int requestGeneration;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView11 = inflater.inflate(R.layout.fragement_broker_network, container, false);
        // Must run right after inflation so the base class has its root view before showLoading or
        // showContent are used below.
        onResumeHook();
        rootView11.findViewById(R.id.search_txt).setOnClickListener(null);
        rootView11.findViewById(R.id.network_refresh_btn).setOnClickListener(this);
        emptyView = rootView11.findViewById(R.id.desc_txt);
        refreshButton = rootView11.findViewById(R.id.network_refresh_btn);
        emptyView.setOnClickListener(null);
        listView = rootView11.findViewById(R.id.broker_network_list);
        // The list and the adapter share one TextView, so later message and visibility changes
        // affect both.
        listView.setEmptyView(emptyView);
        adapter = new ContactAdapter(getActivity(), contacts);
        adapter.setEmptyTextView(emptyView);

        listView.setAdapter(adapter);
        // Load-more sends the current name filter and skips the contacts already shown, e.g. 40 held gives
        // skip 40.
        listView.setOnLoadMoreListener(() -> {
            setupErrorButtons();
        });
        ((EditText) rootView11.findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // `count` is the number of characters just inserted, not the text length, so
                // typing one letter does nothing, while pasting three or more characters at once
                // clears the list and starts a fresh search.
                if (count >= 3) {
                    if (contacts.size() > 0) {
                        contacts.clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadContacts(s.toString(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setupNetworkRetry();
        return rootView11;
    }

    private void setupErrorButtons() {
        // Reuses the filter from the last fresh search, so paging keeps the same name filter even
        // if the field text has changed since.
        loadContacts(currentFilter, contacts.size());
    }

    private void setupNetworkRetry() {
        // Only HomeActivity can drive reloads; under any other host, nothing here shows loading or
        // fetches.
        if (getActivity() instanceof HomeActivity) {
            showLoading();
            ((HomeActivity) getActivity()).setPermissionCallback(new NetworkCallback() {
                @Override
                public void onRefresh() {
                    // An activity-triggered refresh always starts over with no name filter, which
                    // also resets currentFilter.
                    loadContacts("", 0);
                }

                @Override
                public void onNoData() {
                    showContent();
                    emptyView.setText(getString(R.string.no_data_found));
                }

                @Override
                public void onError() {
                    showContent();
                    emptyView.setText(getString(R.string.access_net));
                }
            });
        }
    }

    /**
     * Points the base class at this fragment's inflated view before bindBaseViews runs.
     */
    public void onResumeHook() {
        this.rootView = rootView11;
        bindBaseViews();
    }

    @Override
    public void retryLoad() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.network_refresh_btn:
                // The list is cleared before the callback is re-registered, so a reload does not
                // append onto old rows.
                if (contacts.size() > 0) {
                    contacts.clear();
                    adapter.notifyDataSetChanged();
                }
                setupNetworkRetry();
                break;
            default:
                break;
        }
    }

    private void loadContacts(String name, int skip) {
        // Only a fresh search (skip 0) records its filter; page requests leave it alone so paging
        // stays on the same query.
        if (skip == 0) currentFilter = name;
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Example: a paste of "abc" sends generation 1, then a paste of "abcd" sends
            // generation 2; if generation 1's reply arrives late, it is ignored rather than
            // appended to the "abcd" results.
            final int generation = ++requestGeneration;
            // Hidden while a request is in flight and shown again by the success or failure
            // handlers.
            refreshButton.setVisibility(View.GONE);

            try {
                JSONObject jsonObject = BroexApp.getAuthParams();
                jsonObject.put("skip", skip);
                // With an empty filter, no namePhone key is sent at all.
                if (!TextUtils.isEmpty(name)) {
                    jsonObject.put("namePhone", name);
                }
                (new ApiRequestSender(getContext())).sendRequest("/v1/getMyNetwork", jsonObject, null,
                        "/v1/getMyNetwork", Request.Priority.HIGH, "default", new ApiCallback() {
                            @Override
                            public <T> void onStart(ApiResponse<T> response) {
                                // During load-more, the list's own footer already shows progress,
                                // so the full loading state is skipped.
                                if (!listView.isLoading()) {
                                    showLoading();
                                }
                            }

                            @Override
                            public <T> void onResponse(ApiResponse<T> response) {
                                if (generation != requestGeneration) return;
                                try {
                                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                                    // Called before the status is checked, so a non-success reply
                                    // still ends the list's loading state.
                                    listView.finishLoading();
                                    if ("/v1/getMyNetwork".equals(response.getTag())) {
                                        showContent();
                                        if (jsonObject.getString("status").equals("success")) {
                                            refreshButton.setVisibility(View.VISIBLE);
                                            JSONArray jsonArray = jsonObject.getJSONArray("resp");
                                            // Entries are gathered in a temporary list so that a
                                            // malformed entry (a missing phone, name or city key
                                            // throws) aborts the whole page before anything is
                                            // appended.
                                            ArrayList<ContactEntity> newContacts = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                jsonObject = jsonArray.getJSONObject(i);

                                                String phoneNumber = jsonObject.getString("phone");
                                                String title = jsonObject.getString("name");
                                                String desc = jsonObject.getString("city");
                                                ContactEntity contact = new ContactEntity(phoneNumber, title, desc);

                                                newContacts.add(contact);
                                            }


                                            if (newContacts.size() > 0)
                                                contacts.addAll(newContacts);

                                            adapter.notifyDataSetChanged();

                                            // The decision uses the whole list, not just this
                                            // page; an empty page after earlier pages keeps the
                                            // existing rows visible.
                                            if (contacts.size() > 0) {
                                                emptyView.setVisibility(View.GONE);
                                                refreshButton.setVisibility(View.VISIBLE);
                                            } else {
                                                emptyView.setVisibility(View.VISIBLE);
                                                emptyView.setText(R.string.no_broker_connections);
                                            }


                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorReporter.logException(e);
                                    // Parse failures still end load-more and the loading state, so
                                    // the UI does not stay stuck.
                                    listView.finishLoading();
                                    showContent();
                                }
                            }

                            @Override
                            public <T> void onFailure(ApiResponse<T> response) {
                                if (generation != requestGeneration) return;
                                if ("/v1/getMyNetwork".equals(response.getTag())) {

                                    listView.finishLoading();
                                    showContent();
                                    refreshButton.setVisibility(View.VISIBLE);
                                    // Rows that were already loaded are kept on failure; the empty
                                    // message appears only when nothing has been loaded.
                                    if (contacts.isEmpty()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyView.setText(R.string.no_broker_connections);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
            }
        } else {
            // Offline: no request is sent and the generation is not bumped, so a reply already in
            // flight is still applied.
            listView.finishLoading();
            showContent();
            emptyView.setText("No Internet to check your fresh Broker Connections.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearPermissionCallback();
        }
    }

    /**
     * The fragment's own ApiCallback methods are empty; every request uses the anonymous callback
     * built in loadContacts.
     */
    @Override
    public <T> void onStart(ApiResponse<T> response) {

    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {

    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {

    }

    /**
     * Events the hosting HomeActivity can raise once this callback is registered: reload from
     * scratch, show the no-data text, or show the network-access text.
     */
    public interface NetworkCallback {

        void onRefresh();

        void onNoData();

        void onError();
    }
}
