/*
 * Declares Room access to the broex_broker_search table of broker queries: insert with replace on
 * conflict, read the newest rows, count them, and remove the single oldest by timestamp. Unlike
 * property searches, nothing here is split by search type.
 */
package in.oku.xell.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import in.oku.xell.database.entity.BrokerSuggestion;

import java.util.List;

@Dao
public abstract class BrokerSearchDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveBrokerSearch(BrokerSuggestion brokerSuggestion);

    @Query("DELETE FROM broex_broker_search WHERE timestamp IN (SELECT timestamp from broex_broker_search ORDER BY timestamp ASC LIMIT 1)")
    public abstract void deleteOldestSuggestion();

    @Query("SELECT * FROM broex_broker_search ORDER BY timestamp DESC LIMIT :maxSearch")
    public abstract LiveData<List<BrokerSuggestion>> getTopSearches(int maxSearch);

    @Query("SELECT COUNT() FROM broex_broker_search")
    public abstract int getCount();


}
