/*
 * A search screen fragment: once the user types more than two trimmed characters, it asks the
 * server's suggestions endpoint for matches and lists them. Picking a row, pressing the keyboard's
 * search action or tapping the button all build a SearchSuggestion2 and call submitSearch.
 * submitSearch records a recent search, refreshes a page on the host activity and hands a
 * SearchTabsFragment with key, query and city to okuListener. Suggestion requests are tagged with
 * the endpoint path, so each new request cancels the one still pending, and onDestroy cancels them
 * all. The arguments must hold "key", and the host must be an OkuSearchActivity.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.broex.OkuSearchActivity;
import in.oku.entity.RecentSearchEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to show Auto Suggested list along with edit text
 */
public class SearchSuggestionFragment extends BaseFragment implements ApiCallback {

    private EditText etSearch;

    /**
     * Wraps the suggestions list itself, so edits to that list show after notifyDataSetChanged.
     * Each row's text comes from toString, which is displayName.
     */
    private ArrayAdapter suggestionAdapter;
    private ListView suggestionList;
    private String searchKey;
    private String cityName;
    private ArrayList<SearchSuggestion2> suggestions = new ArrayList<SearchSuggestion2>();

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            // The item comes from the adapter, so the row's name, not its shown text, becomes the
            // query.
            SearchSuggestion2 s = (SearchSuggestion2) arg0.getAdapter().getItem(position);
            submitSearch(s);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View searchLayout = inflater.inflate(R.layout.fragment_search2_suggestion, container, false);

        //Header consumes touches so they do not reach the views below
        LinearLayout llItemHeader = (LinearLayout) searchLayout.findViewById(R.id.ll_item_header);
        llItemHeader.setOnClickListener(null);

        // searchKey must be non-null: submitSearch calls equalsIgnoreCase on it.
        searchKey = getArguments().getString("key");
        cityName = ((OkuSearchActivity) getActivity()).getSelectedCities();

        TextView tvPlaceholder = (TextView) searchLayout.findViewById(R.id.item_placeholder);
        tvPlaceholder.setText(searchKey);

        suggestionList = (ListView) searchLayout.findViewById(R.id.item_suggestion_list);
        suggestionList.setOnItemClickListener(itemListener);

        etSearch = (EditText) searchLayout.findViewById(R.id.item_edit_input);
        etSearch.requestFocus();

        suggestionAdapter = new ArrayAdapter<SearchSuggestion2>(getActivity(),
                android.R.layout.simple_list_item_1, suggestions);
        suggestionList.setAdapter(suggestionAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString().trim();
                // "ab " trims to "ab" (length 2) and sends nothing, while "abc" sends a request.
                // Text of two or fewer characters leaves the previous list as it is.
                if (query.length() > 2) {
                    // The list is cleared at once so stale results disappear while the request is
                    // pending. onResponse refills it.
                    suggestions.clear();

                    fetchSuggestions(query);

                    suggestionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; returning false for other actions lets the
                // system handle them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = etSearch.getText().toString().trim();
                    if (searchText != null && !searchText.isEmpty()) {
                        // Free text has no separate display form, so it fills both name and
                        // display name.
                        SearchSuggestion2 ss = new SearchSuggestion2(searchText, searchText);
                        submitSearch(ss);
                    } else {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getActivity().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The button repeats the editor-action path, so both entry points validate the same way.
        ImageButton btnSubmit  = (ImageButton) searchLayout.findViewById(R.id.item_search_btn);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchText = etSearch.getText().toString().trim();
                if (searchText != null && !searchText.isEmpty()) {
                    SearchSuggestion2 ss = new SearchSuggestion2(searchText, searchText);
                    submitSearch(ss);
                } else {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
                }
            }
        });

        KeyboardUtils.showKeyboard(getActivity());

        return searchLayout;
    }

    /**
     * This function is used to start the search when user click on submit button,
     * press the search button of the soft keyboard or pick a suggestion
     *
     * @param ss the chosen suggestion
     */
    private void submitSearch(SearchSuggestion2 ss) {

        KeyboardUtils.hideKeyboard(getActivity(), etSearch);

        //Register this search in Recent Search DB
        RecentSearchEntity rs = new RecentSearchEntity(searchKey, cityName, ss.getName(), ss.getDisplayName(), TimeUtils.now());

        // The searchKey argument is also passed on its own, in addition to the entity.
        RecentSearchDao.saveRecentSearch(getActivity(), rs, searchKey);

        // Page 0 for "Buy/Sell", matched without regard to case, and page 1 for every other key.
        if (searchKey.equalsIgnoreCase("Buy/Sell")) {
            ((OkuSearchActivity) getActivity()).refreshPage(0);
        } else {
            ((OkuSearchActivity) getActivity()).refreshPage(1);
        }
        Bundle b = new Bundle();
        b.putString("key", searchKey);
        b.putString("query", ss.getName());
        b.putString("city", cityName);
        okuListener.onViewReady(null, b, new SearchTabsFragment());
    }

    /**
     * fetchSuggestions is used to get list of suggestion from server using the text the user has entered.
     *
     * @param query search prefix entered by user
     */
    private void fetchSuggestions(String query) {

        // City and the trimmed prefix are added to the auth parameters under the keys the endpoint
        // reads.
        JSONObject params = BroexApp.getAuthParams();

        try {
            params.put("city", cityName);
            params.put("search_str", query);

            // A reply still pending is for an earlier text, so it is dropped.
            VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/suggestions");
            ApiRequestSender apiRequestSender = new ApiRequestSender(getContext());
            apiRequestSender.sendRequest("/property/suggestions",
                    params,
                    null,
                    "/property/suggestions",
                    Request.Priority.IMMEDIATE,
                    "default",
                    this);
        } catch (Exception e){
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {

        String apiName = response.getEndpoint();

        try {
            // A body that is not JSON throws here, and the catch below reports it.
            JSONObject json = new JSONObject(response.getResponseBody());

            // Responses are matched by endpoint. The same path string is the request tag that onDestroy
            // cancels.
            if ("/property/suggestions".equals(apiName)) {
                // A status other than "success" leaves the list as onTextChanged cleared it. A
                // missing "status" key throws.
                if (json.getString("status").equals("success")) {
                    suggestions.clear();
                    JSONArray respArray = json.getJSONArray("resp");
                    for (int i = 0; i < respArray.length(); i++) {
                        JSONObject suggestedPropObj = respArray.getJSONObject(i);
                        // Each entry needs "n" and "dn". A missing key throws, and the catch below
                        // shows the entries read so far.
                        SearchSuggestion2 suggestedPropLoc = new SearchSuggestion2(suggestedPropObj.getString("n"), suggestedPropObj.getString("dn"));
                        suggestions.add(suggestedPropLoc);
                    }
                    // The rebuilt list is shown only after the whole array is read.
                    suggestionAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Volley does not deliver responses for cancelled requests, so no late reply reaches the
        // adapter after teardown.
        VolleyRequestManager.getInstance(getContext()).cancelRequests("/property/suggestions");
    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {

    }

    @Override
    public <T> void onStart(ApiResponse<T> response) {

    }

    /**
     * Search Suggestion model used to hold search suggestion data
     */
    class SearchSuggestion2 {

        /**
         * name is sent as the query and saved with the recent search, while displayName is the
         * text shown in the list.
         */
        private String name;
        private String displayName;

        public SearchSuggestion2(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        public String getName() {

            return name;
        }

        public String getDisplayName() {

            return displayName;
        }

        @Override
        public String toString() {

            // ArrayAdapter uses this for each row's text.
            return displayName;
        }
    }
}
