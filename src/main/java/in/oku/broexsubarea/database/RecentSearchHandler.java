/*
 * Stores and reads recent sub-area searches in sub_area_table of the app's SQLite database.
 * addSearch replaces the whole table with the given list. getSubAreaRecentSearch reads back at
 * most ten rows, and getSubAreaRecentSearchDataById reads the row for one pid. Both readers build
 * entities with the flag set to true and pass them through getParseData, so the stored formattedDN
 * never reaches a caller.
 */
package in.oku.broexsubarea.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.broexsubarea.entity.SubAreaEntity;

import java.util.ArrayList;

import unnamed.BroexDatabaseHelper;
import unnamed.ErrorReporter;
import kotlin.jvm.internal.Intrinsics;

public final class RecentSearchHandler {
    public final void addSearch(Context mContext,
                                ArrayList<SubAreaEntity> mList) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mList, "mList");

        // Clearing first makes the table hold only this list. The delete commits in its own
        // transaction, so a failure in the loop below leaves the table empty or only partly
        // filled.
        deleteTableData(mContext);
        SQLiteDatabase database = BroexDatabaseHelper.writableDb(mContext);
        database.beginTransaction();
        try {
            int len = mList.size();
            for (int i = 0; i < len; i++) {
                SubAreaEntity subAreaEntity = mList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("pid", subAreaEntity.getPId());
                contentValues.put("subText", subAreaEntity.getSubText());
                contentValues.put("formattedDN", subAreaEntity.getFormattedDN());
                contentValues.put("dn", subAreaEntity.getDn());
                contentValues.put("n", subAreaEntity.getN());
                // With CONFLICT_REPLACE, a row that breaks a unique or primary-key constraint
                // replaces the older row instead of failing the insert.
                database.insertWithOnConflict("sub_area_table", null,
                        contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        } finally {
            // The transaction is marked successful even when the loop threw, so rows inserted
            // before the exception are still committed.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final void deleteTableData(Context mContext) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        SQLiteDatabase database = BroexDatabaseHelper.writableDb(mContext);
        database.beginTransaction();
        // A DELETE with no WHERE clause removes every row but keeps the table itself.
        database.execSQL("DELETE FROM sub_area_table");
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final ArrayList<SubAreaEntity> getSubAreaRecentSearch(Context mContext) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        ArrayList<SubAreaEntity> recentSearchList = new ArrayList();
        // LIMIT 10 caps the result at ten rows. There is no ORDER BY, so which ten rows are
        // returned, and in what order, is left to SQLite.
        Cursor cursor = BroexDatabaseHelper.readableDb(mContext).rawQuery("SELECT pid,subText,formattedDN,dn,n FROM sub_area_table ACE LIMIT 10", null);

        try {
            // A null or empty cursor skips the loop, and the method returns an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int pId = cursor.getInt(0);
                    String subText = cursor.getString(1);
                    // Each column check throws if the stored value is NULL. The catch below logs
                    // the exception, and the rows added before it are still returned.
                    Intrinsics.checkExpressionValueIsNotNull(subText, "cursor.getString(1)");
                    String formattedDn = cursor.getString(2);
                    Intrinsics.checkExpressionValueIsNotNull(formattedDn, "cursor.getString(2)");
                    String dn = cursor.getString(3);
                    Intrinsics.checkExpressionValueIsNotNull(dn, "cursor.getString(3)");
                    String n = cursor.getString(4);
                    Intrinsics.checkExpressionValueIsNotNull(n, "cursor.getString(4)");
                    SubAreaEntity subAreaEntity = new SubAreaEntity(pId, subText, formattedDn, dn, n, true);
                    recentSearchList.add(getParseData(subAreaEntity));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        } finally {
            if (cursor == null) {
                Intrinsics.throwNpe();
            }
            cursor.close();
        }
        return recentSearchList;
    }

    public final SubAreaEntity getSubAreaRecentSearchDataById(Context mContext,
                                                              int pId) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");

        SubAreaEntity entitySubArea = null;
        String query = "SELECT pid,subText,formattedDN,dn,n FROM sub_area_table WHERE pid=" + pId;
        Cursor cursor = BroexDatabaseHelper.readableDb(mContext).rawQuery(query, null);

        try {
            // If several rows share the pid, the loop keeps only the last one it reads.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // This overwrites the parameter with the same pid read back from the row.
                    pId = cursor.getInt(0);
                    String subText = cursor.getString(1);
                    Intrinsics.checkExpressionValueIsNotNull(subText, "cursor.getString(1)");
                    String formattedDn = cursor.getString(2);
                    Intrinsics.checkExpressionValueIsNotNull(formattedDn, "cursor.getString(2)");
                    String dn = cursor.getString(3);
                    Intrinsics.checkExpressionValueIsNotNull(dn, "cursor.getString(3)");
                    String n = cursor.getString(4);
                    Intrinsics.checkExpressionValueIsNotNull(n, "cursor.getString(4)");
                    entitySubArea = new SubAreaEntity(pId, subText, formattedDn, dn, n, true);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        } finally {
            if (cursor == null)
                Intrinsics.throwNpe();
            cursor.close();
        }

        // If no row matched, or a read error came before the first entity was built, the method
        // returns null instead of an entity.
        if (entitySubArea==null)
            return null;

        return getParseData(entitySubArea);
    }

    // Copies the entity, using the display name in place of the formatted one
    private SubAreaEntity getParseData(SubAreaEntity subAreaEntity){
        // dn fills both the formattedDN and dn slots, and the last argument is always true,
        // whatever value the input entity had.
        SubAreaEntity recentSearchEntity = new SubAreaEntity(subAreaEntity.getPId(),subAreaEntity.getSubText(),subAreaEntity.getDn(),subAreaEntity.getDn(),subAreaEntity.getN(),
                true);
        return recentSearchEntity;
    }
}
