package in.oku.xell.database.dao;

import androidx.lifecycle.LiveData;

import in.oku.entity.SearchSuggestion;
import in.oku.xell.database.entity.BroexPropertySearch;

import java.util.List;

import unnamed.SearchType;

public abstract class BroexPropertySearchDao {
    public abstract void insertRecentSearchByType(BroexPropertySearch broexPropertySearch);

    /**
     * The row is stamped with wall-clock millis. That timestamp orders getTopSearches and picks
     * the row deleteOldestSearch removes.
     */
    public void saveSearch(SearchType searchType, SearchSuggestion suggestion, String filterPref) {
        BroexPropertySearch search = new BroexPropertySearch(System.currentTimeMillis(), searchType, suggestion, filterPref);
        this.insertRecentSearchByType(search);
    }

    /**
     * Only the rows holding the oldest timestamp for this type are targeted.
     */
    public abstract void deleteOldestSearch(SearchType searchType);

    public abstract LiveData<List<BroexPropertySearch>> getTopSearches(SearchType searchType, int maxSearch);

    public abstract int getCount(SearchType searchType);
}
