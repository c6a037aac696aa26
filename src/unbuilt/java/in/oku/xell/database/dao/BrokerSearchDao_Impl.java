/*
 * Implements BrokerSearchDao on a RoomDatabase for the broex_broker_search table, with
 * SearchTypeConverter turning BrokerSearchType into the integer searchTyoe column and back.
 * Inserts and the oldest-row delete each run in their own transaction, and the delete reuses one
 * statement compiled at construction. getTopSearches returns LiveData whose query re-runs when the
 * table is invalidated, while getCount reads one row count synchronously.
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

import in.oku.xell.database.converter.SearchTypeConverter;
import in.oku.xell.database.entity.BrokerSearchType;
import in.oku.xell.database.entity.BrokerSuggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class BrokerSearchDao_Impl extends BrokerSearchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BrokerSuggestion> __insertionAdapterOfBrokerSuggestion;

  private final SearchTypeConverter __searchTypeConverter = new SearchTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldestSuggestion;

  public BrokerSearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBrokerSuggestion = new EntityInsertionAdapter<BrokerSuggestion>(__db) {
      @Override
      public String createQuery() {
        // Bind positions follow this column list: 1 query, 2 searchTyoe, 3 timestamp.
        return "INSERT OR REPLACE INTO `broex_broker_search` (`query`,`searchTyoe`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrokerSuggestion value) {
        if (value.getQuery() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuery());
        }
        // A BrokerSearchType becomes its getValue() number; a null one throws NullPointerException
        // in the converter.
        stmt.bindLong(2, __searchTypeConverter.fromBrokerSearchType(value.getSearchTyoe()));
        // The timestamp is a boxed Long, so a missing value is stored as NULL instead of failing
        // to unbox.
        if (value.getTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTimestamp());
        }
      }
    };
    this.__preparedStmtOfDeleteOldestSuggestion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no arguments: the inner SELECT takes the single oldest timestamp across the whole
        // table, and the DELETE removes the rows with that timestamp.
        final String _query = "DELETE FROM broex_broker_search WHERE timestamp IN (SELECT timestamp from broex_broker_search ORDER BY timestamp ASC LIMIT 1)";
        return _query;
      }
    };
  }

  @Override
  public void saveBrokerSearch(BrokerSuggestion brokerSuggestion) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if it returns normally; a thrown exception skips
    // setTransactionSuccessful and rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBrokerSuggestion.insert(brokerSuggestion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOldestSuggestion() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldestSuggestion.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction so later calls can reuse the compiled statement.
      __preparedStmtOfDeleteOldestSuggestion.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BrokerSuggestion>> getTopSearches(int maxSearch) {
    final String _sql = "SELECT * FROM broex_broker_search ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxSearch);
    // Watches only broex_broker_search; each change there re-runs the callable and pushes a new
    // list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"broex_broker_search"}, false, new Callable<List<BrokerSuggestion>>() {
      @Override
      public List<BrokerSuggestion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
          final int _cursorIndexOfSearchTyoe = CursorUtil.getColumnIndexOrThrow(_cursor, "searchTyoe");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final List<BrokerSuggestion> _result = new ArrayList<BrokerSuggestion>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BrokerSuggestion _item;
            final String _tmpQuery;
            _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
            final BrokerSearchType _tmpSearchTyoe;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSearchTyoe);
            // Only a stored 1 reads back as NAME; any other number becomes LOCATION, so values
            // outside the converter's cases do not fail.
            _tmpSearchTyoe = __searchTypeConverter.toBrokerSearchType(_tmp);
            final Long _tmpTimestamp;
            // NULL timestamps come back as null rather than 0, which keeps the boxed Long
            // round-trip intact.
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item = new BrokerSuggestion(_tmpQuery,_tmpSearchTyoe,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only once the callable is garbage-collected, since the
        // LiveData may run it again.
        _statement.release();
      }
    });
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT() FROM broex_broker_search";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT() returns one row even when the table is empty, so this reads 0 then; the fallback
      // covers a cursor with no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
