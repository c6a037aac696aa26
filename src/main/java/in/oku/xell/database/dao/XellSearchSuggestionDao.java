package in.oku.xell.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import in.oku.xell.database.entity.XellSearchSuggestion;

import java.util.List;

/**
 * Recent Xell search suggestions (table search_suggestion), one row per entity id.
 */
@Dao
public abstract class XellSearchSuggestionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertSuggestion(XellSearchSuggestion xellSearchSuggestion);

    /**
     * Newest first, re-emitted on every change of the table.
     */
    @Query("SELECT  * FROM search_suggestion ORDER BY timestamp DESC")
    public abstract LiveData<List<XellSearchSuggestion>> getAllSuggestion();

    /**
     * Deletes the one row with the smallest timestamp.
     */
    @Query("DELETE FROM search_suggestion where id  IN (SELECT id from search_suggestion ORDER BY timestamp ASC LIMIT 1)")
    public abstract void deleteOldestSuggestion();

    @Query("SELECT COUNT () FROM search_suggestion")
    public abstract int getCount();
}
