/*
 * Shows the recent searches for one search type, taken from the fragment argument "key", and opens
 * the next search screen from them. onViewCreated reads the type, finds the container, title and
 * search button, and fills the list through refreshRecentSearches. refreshRecentSearches asks
 * RecentSearchDao for that type's entries and adds one clickable TextView per entry, tagged with
 * the entry's timestamp. onClick handles both the button and those rows. The button opens a broker
 * or suggestion screen through OkuSearchActivity. A row looks up its entry by timestamp, passes it
 * on through okuListener, refreshes the stored timestamp and rebuilds the list.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.oku.broex.OkuSearchActivity;
import in.oku.entity.RecentSearchEntity;

import java.util.ArrayList;

public class RecentSearchTabFragment extends BaseFragment implements View.OnClickListener {

	Button searchButton;
	private LinearLayout recentContainer;
	private TextView recentTitle;
	private String searchType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View recentSearchLayout = inflater.inflate(R.layout.fragment_recent_searches, container, false);
		return recentSearchLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getArguments() must be non-null here, and searchType stays fixed for the fragment's
		// life. A value of "Broker" switches both the button text and the branch taken in onClick.
		searchType = getArguments().getString("key");

		recentContainer = (LinearLayout) view.findViewById(R.id.rse_container);
		recentTitle = (TextView) view.findViewById(R.id.rse_title);

		searchButton = (Button) view.findViewById(R.id.rse_search_btn);

		// The container and title must be found before this call, because refreshRecentSearches
		// writes to both.
		refreshRecentSearches();

		if ("Broker".equals(searchType)) {
			searchButton.setText("Enter Broker Name or Locality");
		} else {
			searchButton.setText("Enter Location, Project or Keyword");
		}
		searchButton.setOnClickListener(this);

		setHasOptionsMenu(true);
	}

	/**
	 * Performs action related to each button.
	 */
	@Override
	public void onClick(View v) {
		// Any other view that reaches this listener is taken to be a row built by
		// createRecentView, whose tag holds a timestamp.
		if (v.getId() == R.id.rse_search_btn) {
			if ("Broker".equals(searchType)){
				//Broker Search.
				OkuSearchActivity sa = (OkuSearchActivity) getActivity();
				BrokerSearchTabsFragment brokerSearchFragment2 = new BrokerSearchTabsFragment();
				sa.showExtraFragment(v, null, brokerSearchFragment2);
				return;
			} else {
				Bundle b = new Bundle();
				b.putString("key", searchType);
				// The city comes from this fragment's own arguments and goes to
				// SearchSuggestionFragment unchanged, along with the type.
				b.putString("city", getArguments().getString("city"));
				OkuSearchActivity sa = (OkuSearchActivity) getActivity();
				sa.showExtraFragment(v, b, new SearchSuggestionFragment());
				return;
			}
		} else { //onClick for Recent Searches
			// The tag is the long boxed in createRecentView, so toString and parseLong give back
			// the same value. For example, a tag of 1500000000000 becomes the string
			// "1500000000000" and then the same long again.
			long timestamp = Long.parseLong(v.getTag().toString());
			RecentSearchEntity rse = RecentSearchDao.getRecentSearchByTimestamp(getActivity(), timestamp);
			if (searchType.equalsIgnoreCase("Broker")) {
				Bundle b = new Bundle();
				b.putString("name", rse.getLocation());
				// A stored city of "name", in any case, marks a search by broker name, so
				// isLocation is false. Any other city marks a locality search.
				if (rse.getCity().equalsIgnoreCase("name")) {
					b.putBoolean("isLocation", false);
				} else {
					b.putBoolean("isLocation", true);
				}
				okuListener.onViewReady(v, b, new BrokerSearchTabsFragment());
			} else {
				Bundle b = new Bundle();
				b.putString("key", rse.getType());
				b.putString("query", rse.getLocation());
				b.putString("city", rse.getCity());
				okuListener.onViewReady(v, b, new SearchTabsFragment());
			}

			// The entry's fields are already copied into the bundle before its timestamp is
			// refreshed. The list is then rebuilt so the row tags match the stored timestamps
			// again.
			RecentSearchDao.refreshTimestamp(getActivity(), timestamp);
			refreshRecentSearches();

			return;
		}
	}

	/**
	 * Loads all Recent Searches done previously.
	 */
	public void refreshRecentSearches() {
		// Old rows are cleared first, so repeated calls do not add duplicate rows.
		recentContainer.removeAllViews();
		ArrayList<RecentSearchEntity> recentList = RecentSearchDao.getRecentSearches(getActivity(), searchType);

		// The title depends on the count: 2 or more gives the plural, exactly 1 the singular, and
		// 0 the empty message.
		if (recentList.size() > 1) {
			recentTitle.setText("Recent Searches");
		} else if (recentList.size() == 1) {
			recentTitle.setText("Recent Search");
		} else {
			recentTitle.setText("No Recent Search");
		}

		//Logic to invert the list of Recent Searches.
		for (int i = recentList.size() - 1; i >= 0; i--) {
			// The loop walks the DAO's list from last to first, so the last entry ends up on top.
			// With 3 entries, the views are added for indices 2, 1 and 0.
			String displayRecent = recentList.get(i).getDisplayLocation();
			long tagRecent = recentList.get(i).getTimestamp();
			TextView recentSearchView = createRecentView(displayRecent, tagRecent);
			recentContainer.addView(recentSearchView);
		}
	}

	private TextView createRecentView(String text,long tag) { //Creates the Recent Search View.
		TextView view = new TextView(getActivity());

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only a top margin separates the rows, and setMargins takes raw pixels, not dp.
		llp.setMargins(0, 10, 0, 0);
		view.setLayoutParams(llp);
		// All rows share this fragment as their listener, which is why rows reach the else branch
		// of onClick.
		view.setOnClickListener(this);
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setTextColor(getResources().getColor(R.color.oku_text_color));
		view.setTextSize(18f);
		view.setText(text);
		// setTag boxes the long, and onClick reads it back through toString.
		view.setTag(tag);

		return view;
	}
}
