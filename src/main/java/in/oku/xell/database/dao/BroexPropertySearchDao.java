/*
 * Declares Room access to the broex_recent_search table, where each recent search is kept with a
 * millisecond timestamp and a SearchType stored as prop_type, so every read, count and delete here
 * is scoped to one type.
 */
package in.oku.xell.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import in.oku.entity.SearchSuggestion;
import in.oku.xell.database.entity.BroexPropertySearch;

import java.util.List;

import unnamed.SearchType;

@Dao
public abstract class BroexPropertySearchDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertRecentSearchByType(BroexPropertySearch broexPropertySearch);

    /**
     * Stamps the row with the current time and inserts it inside one transaction; a conflicting
     * row is replaced.
     */
    @Transaction
    public void saveSearch(SearchType searchType, SearchSuggestion suggestion, String filterPref) {
        BroexPropertySearch search = new BroexPropertySearch(System.currentTimeMillis(), searchType, suggestion, filterPref);
        this.insertRecentSearchByType(search);
    }

    @Query("DELETE FROM broex_recent_search WHERE timestamp IN (SELECT timestamp FROM broex_recent_search WHERE prop_type = :searchType ORDER BY timestamp ASC LIMIT 1)")
    public abstract void deleteOldestSearch(SearchType searchType);

    /**
     * Returns the newest rows first, capped at maxSearch; the LiveData re-runs whenever the table
     * changes.
     */
    @Query("SELECT * FROM broex_recent_search WHERE prop_type = :searchType ORDER BY timestamp DESC LIMIT :maxSearch")
    public abstract LiveData<List<BroexPropertySearch>> getTopSearches(SearchType searchType, int maxSearch);

    @Query("SELECT COUNT() FROM broex_recent_search WHERE prop_type = :searchType")
    public abstract int getCount(SearchType searchType);
}
