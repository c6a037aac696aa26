package in.oku.xell.database.dao;

import androidx.lifecycle.LiveData;

import in.oku.xell.database.entity.BrokerSuggestion;

import java.util.List;

public abstract class BrokerSearchDao {

    public abstract void saveBrokerSearch(BrokerSuggestion brokerSuggestion);

    /**
     * Not filtered by search type. It targets the oldest rows across all broker searches.
     */
    public abstract void deleteOldestSuggestion();

    /**
     * Newest first, at most maxSearch rows, re-emitted on every table change.
     */
    public abstract LiveData<List<BrokerSuggestion>> getTopSearches(int maxSearch);

    public abstract int getCount();


}
