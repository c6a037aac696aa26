/*
 * Room data-access implementation for the search_suggestion table. Inserts use INSERT OR REPLACE,
 * so a suggestion whose id already exists overwrites the old row. deleteOldestSuggestion removes
 * the single row with the smallest timestamp, using one shared prepared statement.
 * getAllSuggestion returns LiveData that re-runs its query, newest first, whenever the table is
 * invalidated, while getCount answers synchronously on the calling thread. Both write methods
 * assert they are not inside a suspending transaction and wrap their work in a transaction.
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

import in.oku.xell.database.entity.XellSearchSuggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class XellSearchSuggestionDao_Impl extends XellSearchSuggestionDao {
  private final RoomDatabase __db;

  /**
   * Compiled once; binds an entity's six fields to the insert's placeholders in column order.
   */
  private final EntityInsertionAdapter<XellSearchSuggestion> __insertionAdapterOfXellSearchSuggestion;

  /**
   * Pooled statement: every acquire must be matched by a release once execution is done.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldestSuggestion;

  public XellSearchSuggestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfXellSearchSuggestion = new EntityInsertionAdapter<XellSearchSuggestion>(__db) {
      @Override
      public String createQuery() {
        // The order of columns here fixes the bind indexes 1 to 6 used below.
        return "INSERT OR REPLACE INTO `search_suggestion` (`id`,`title`,`sub_title`,`tag`,`type`,`timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, XellSearchSuggestion value) {
        // The id and timestamp are primitives and are always bound. The four text fields fall back
        // to bindNull when they are null.
        stmt.bindLong(1, value.getEntityId());
        if (value.getDisplayText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayText());
        }
        if (value.getSubText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubText());
        }
        if (value.getTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTag());
        }
        if (value.getEntityType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEntityType());
        }
        stmt.bindLong(6, value.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteOldestSuggestion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery picks one id by ascending timestamp, so only the oldest row goes. On an
        // empty table the subquery is empty and nothing is deleted.
        final String _query = "DELETE FROM search_suggestion where id  IN (SELECT id from search_suggestion ORDER BY timestamp ASC LIMIT 1)";
        return _query;
      }
    };
  }

  @Override
  public void insertSuggestion(final XellSearchSuggestion xellSearchSuggestion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfXellSearchSuggestion.insert(xellSearchSuggestion);
      // Only a successful insert is marked; an exception skips this line, and endTransaction then
      // rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOldestSuggestion() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the statement goes
    // back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldestSuggestion.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldestSuggestion.release(_stmt);
    }
  }

  @Override
  public LiveData<List<XellSearchSuggestion>> getAllSuggestion() {
    final String _sql = "SELECT  * FROM search_suggestion ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array decides which writes trigger a re-query, and false means the query is not
    // run inside a transaction. The callable runs again on every invalidation.
    return __db.getInvalidationTracker().createLiveData(new String[]{"search_suggestion"},false,new Callable<List<XellSearchSuggestion>>() {
      @Override
      public List<XellSearchSuggestion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDisplayText = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubText = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_title");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Sized from the cursor's row count so the list does not grow while rows are read.
          final List<XellSearchSuggestion> _result = new ArrayList<XellSearchSuggestion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final XellSearchSuggestion _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpDisplayText;
            _tmpDisplayText = _cursor.getString(_cursorIndexOfDisplayText);
            final String _tmpSubText;
            _tmpSubText = _cursor.getString(_cursorIndexOfSubText);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final String _tmpEntityType;
            _tmpEntityType = _cursor.getString(_cursorIndexOfEntityType);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // The constructor takes the column values in table order: id, title, sub_title, tag,
            // type, timestamp.
            _item = new XellSearchSuggestion(_tmpId,_tmpDisplayText,_tmpSubText,_tmpTag,_tmpEntityType,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is reused by every re-run of the callable, so it is released only when the
        // callable itself is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT () FROM search_suggestion";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT yields one row; if no row is returned, 0 is used instead.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query object is released back to its pool.
      _statement.release();
    }
  }
}
