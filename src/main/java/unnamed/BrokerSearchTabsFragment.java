/*
 * Holds two BrokerSearchResultFragment tabs, one keyed "name" and one keyed "location", in a
 * ViewPager, and searches the current tab when the keyboard search action or the search button is
 * used. When arguments are given, "isLocation" picks the starting tab and the argument "name"
 * becomes the preset query of that tab only. Without arguments the input gets focus and the
 * keyboard opens. Each non-empty search is first saved as a recent broker search, and the hosting
 * OkuSearchActivity is then told to refresh page 2.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.oku.UIcomponent.OkuPagerTabString;
import in.oku.broex.OkuSearchActivity;
import in.oku.entity.RecentSearchEntity;

/**
 * Class for broker search
 */
@Deprecated
public class BrokerSearchTabsFragment extends BaseFragment {
    private ViewPager pager;
    private Fragment[] tabFragments;
    private EditText searchInput;
    private boolean hasArguments;
    private boolean locationSearch;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(2131558727, container, false);
        OkuPagerTabString tabLayout = v.findViewById(R.id.pagertabstring);
        tabLayout.setUserPage("brokerSearch");
        pager = v.findViewById(R.id.pager);
        searchInput = v.findViewById(R.id.search_text_field);

        // When there are no arguments, locationSearch keeps its default of false and no tab gets a
        // preset query.
        Bundle args = getArguments();
        if (args != null) {
            hasArguments = true;
            locationSearch = args.getBoolean("isLocation", false);
        } else {
            hasArguments = false;
        }

        tabFragments = new Fragment[2];
        BrokerSearchResultFragment nameFrag = new BrokerSearchResultFragment();
        Bundle nameArgs = new Bundle();
        nameArgs.putString("key", "name");
        // Only the tab selected by "isLocation" gets a "query" argument; the other tab gets just
        // its key.
        if (hasArguments && !locationSearch) {
            nameArgs.putString("query", args.getString("name", ""));
        }
        nameFrag.setArguments(nameArgs);
        BrokerSearchResultFragment locFrag = new BrokerSearchResultFragment();
        Bundle locArgs = new Bundle();
        locArgs.putString("key", "location");
        if (hasArguments && locationSearch) {
            locArgs.putString("query", args.getString("name", ""));
        }
        locFrag.setArguments(locArgs);
        // The array order must match the titles and the pager positions, because both search
        // handlers index this array with pager.getCurrentItem().
        tabFragments[0] = nameFrag;
        tabFragments[1] = locFrag;

        String titles[] = new String[2];
        titles[0] = "Name";
        titles[1] = "Location";
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), getActivity());
        adapter.setFragments(tabFragments);
        adapter.setTitles(titles);

        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed by returning true. Any other
                // editor action returns false, so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(getActivity(), searchInput);
                    int curPos = pager.getCurrentItem();
                    String query = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        saveRecentSearch(query);
                        ((BrokerSearchResultFragment) tabFragments[curPos]).resetResults();
                        ((BrokerSearchResultFragment) tabFragments[curPos]).search(query);
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Type Broker Name or Location for search", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        ImageButton retreive = v.findViewById(R.id.search_retreive);
        retreive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity(), searchInput);
                int curPos = pager.getCurrentItem();
                String query = searchInput.getText().toString();
                // This does the same as the keyboard handler. Both an empty query and a null one
                // show the toast and do not search.
                if (query != null && !query.isEmpty()) {
                    saveRecentSearch(query);
                    ((BrokerSearchResultFragment) tabFragments[curPos]).resetResults();
                    ((BrokerSearchResultFragment) tabFragments[curPos]).search(query);
                }else{
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Type Broker Name or Location for search", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Position 1 is the location tab and position 0 is the name tab, matching the order of
        // tabFragments.
        if (hasArguments) {
            if (locationSearch) {
                pager.setCurrentItem(1);
            } else {
                pager.setCurrentItem(0);
            }
        } else {
            searchInput.requestFocus();
            KeyboardUtils.showKeyboard(getActivity());
        }

        return v;
    }

    private void saveRecentSearch(String query) {
        RecentSearchEntity entity = null;
        // The recent search is stored as "name" or "location" according to the tab that is current
        // when the search runs, with the query used for both text fields.
        if (pager.getCurrentItem() == 0) {
            entity = new RecentSearchEntity("Broker", "name", query, query, TimeUtils.now().longValue());
        } else {
            entity = new RecentSearchEntity("Broker", "location", query, query, TimeUtils.now().longValue());
        }
        // After saving, the host is cast to OkuSearchActivity, so this fragment must live inside
        // that activity or the cast throws ClassCastException.
        RecentSearchDao.saveRecentSearch(getActivity(), entity, "Broker");
        ((OkuSearchActivity) getActivity()).refreshPage(2);
    }
}
