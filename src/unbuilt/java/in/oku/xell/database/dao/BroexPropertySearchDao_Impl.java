/*
 * Implements BroexPropertySearchDao on a RoomDatabase. Writes bind a BroexPropertySearch's fields
 * into the broex_recent_search columns, reads map cursor rows back, and SearchTypeConverter turns
 * the SearchType into the integer prop_type on both sides. Every write runs in its own
 * transaction, and saveSearch wraps the inherited method in an outer one. The delete statement is
 * built once and shared across calls, while each query acquires a pooled RoomSQLiteQuery and
 * releases it when done; getTopSearches returns LiveData that re-runs its query whenever the table
 * is invalidated.
 */
package in.oku.xell.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.oku.entity.SearchSuggestion;
import in.oku.xell.database.converter.SearchTypeConverter;
import in.oku.xell.database.entity.BroexPropertySearch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.SearchType;

public final class BroexPropertySearchDao_Impl extends BroexPropertySearchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BroexPropertySearch> __insertionAdapterOfBroexPropertySearch;

  /**
   * One converter instance serves every bind and read here, so prop_type numbers follow its fixed
   * cases.
   */
  private final SearchTypeConverter __searchTypeConverter = new SearchTypeConverter();

  /**
   * Compiled once and reused; each caller must acquire it and release it after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldestSearch;

  public BroexPropertySearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBroexPropertySearch = new EntityInsertionAdapter<BroexPropertySearch>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order fixes the bind positions below: 1 timestamp, 2 prop_type, 3
        // filter_pref, and 4 to 6 the suggestion's fields.
        return "INSERT OR REPLACE INTO `broex_recent_search` (`timestamp`,`prop_type`,`filter_pref`,`suggestion`,`location`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BroexPropertySearch value) {
        stmt.bindLong(1, value.getTimeStamp());
        // A null SearchType throws NullPointerException inside the converter, because the
        // converter calls getValue() on it.
        stmt.bindLong(2, __searchTypeConverter.fromSearchType(value.getServiceType()));
        if (value.getPrefJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPrefJson());
        }
        // The suggestion is stored flattened into three columns; a null suggestion binds NULL to
        // all three.
        final SearchSuggestion _tmpSuggestion = value.getSuggestion();
        if (_tmpSuggestion != null) {
          if (_tmpSuggestion.getSuggestion() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpSuggestion.getSuggestion());
          }
          if (_tmpSuggestion.getLocation() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpSuggestion.getLocation());
          }
          if (_tmpSuggestion.getType() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpSuggestion.getType());
          }
        } else {
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
      }
    };
    this.__preparedStmtOfDeleteOldestSearch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The inner SELECT picks the oldest timestamp of one type, and the outer DELETE removes
        // the rows holding that timestamp.
        final String _query = "DELETE FROM broex_recent_search WHERE timestamp IN (SELECT timestamp FROM broex_recent_search WHERE prop_type = ? ORDER BY timestamp ASC LIMIT 1)";
        return _query;
      }
    };
  }

  @Override
  public void insertRecentSearchByType(BroexPropertySearch broexPropertySearch) {
    // Throws if called from a suspending transaction. Otherwise the insert and the commit run in
    // one transaction, which rolls back if the insert throws because setTransactionSuccessful is
    // then skipped.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBroexPropertySearch.insert(broexPropertySearch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveSearch(SearchType searchType, SearchSuggestion suggestion, String filterPref) {
    // Starts an outer transaction; the insert inside super.saveSearch opens a nested one, so
    // nothing commits until this method marks success and ends it.
    __db.beginTransaction();
    try {
      super.saveSearch(searchType, suggestion, filterPref);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOldestSearch(SearchType searchType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldestSearch.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, __searchTypeConverter.fromSearchType(searchType));
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends so the next caller can reuse the compiled statement.
      __preparedStmtOfDeleteOldestSearch.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BroexPropertySearch>> getTopSearches(SearchType searchType, int maxSearch) {
    final String _sql = "SELECT * FROM broex_recent_search WHERE prop_type = ? ORDER BY timestamp DESC LIMIT ?";
    // Two arguments are reserved: the converted type first, then the row cap.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __searchTypeConverter.fromSearchType(searchType));
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxSearch);
    // The tracker watches only broex_recent_search; false marks the query as not run inside a
    // transaction, and the callable runs again after each invalidation.
    return __db.getInvalidationTracker().createLiveData(new String[]{"broex_recent_search"}, false, new Callable<List<BroexPropertySearch>>() {
      @Override
      public List<BroexPropertySearch> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the SELECT * column order does not matter.
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "prop_type");
          final int _cursorIndexOfPrefJson = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_pref");
          final int _cursorIndexOfSuggestion = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<BroexPropertySearch> _result = new ArrayList<BroexPropertySearch>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BroexPropertySearch _item;
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final SearchType _tmpServiceType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfServiceType);
            _tmpServiceType = __searchTypeConverter.toSearchType(_tmp);
            final String _tmpPrefJson;
            _tmpPrefJson = _cursor.getString(_cursorIndexOfPrefJson);
            final SearchSuggestion _tmpSuggestion;
            // A suggestion is rebuilt unless all three columns are NULL. A stored suggestion whose
            // three fields were all null therefore reads back as null, while a single non-null
            // column, such as location, yields an object with the other two fields null.
            if (!(_cursor.isNull(_cursorIndexOfSuggestion) && _cursor.isNull(_cursorIndexOfLocation) && _cursor.isNull(_cursorIndexOfType))) {
              final String _tmpSuggestion_tmpSuggestion;
              _tmpSuggestion_tmpSuggestion = _cursor.getString(_cursorIndexOfSuggestion);
              final String _tmpSuggestion_tmpLocation;
              _tmpSuggestion_tmpLocation = _cursor.getString(_cursorIndexOfLocation);
              final String _tmpSuggestion_tmpType;
              _tmpSuggestion_tmpType = _cursor.getString(_cursorIndexOfType);
              _tmpSuggestion = new SearchSuggestion(_tmpSuggestion_tmpSuggestion,_tmpSuggestion_tmpLocation,_tmpSuggestion_tmpType);
            }  else  {
              _tmpSuggestion = null;
            }
            _item = new BroexPropertySearch(_tmpTimeStamp,_tmpServiceType,_tmpSuggestion,_tmpPrefJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object lives as long as the LiveData's callable, so it goes back to the pool
        // only when that callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public int getCount(SearchType searchType) {
    final String _sql = "SELECT COUNT() FROM broex_recent_search WHERE prop_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __searchTypeConverter.fromSearchType(searchType));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT() yields one row even for an empty table, which gives 0 there; the else branch only
      // covers a cursor with no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled query are released even if reading throws.
      _statement.release();
    }
  }
}
