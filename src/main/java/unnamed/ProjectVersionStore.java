/*
 * Keeps one version number per city name in the "project_version" table. saveProjectVersion
 * inserts or replaces a row, updateProjectVersion changes only a row that already exists, and
 * getProjectVersion reads the value back, with 0 when the city has no row. hasProjectVersion tells
 * an absent row apart from a stored 0. Each call opens the database through
 * BroexDatabaseHelper.writableDb and holds no state.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ProjectVersionStore {

    public static void saveProjectVersion(Context context, String city_name, int version) {
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("city_name", city_name);
            values.put("version", version);
            // CONFLICT_REPLACE overwrites an existing row that clashes on a unique key. With a
            // unique city_name, a second save for the same city replaces its version instead of
            // adding a row.
            sqLiteDatabase.insertWithOnConflict("project_version", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public static boolean hasProjectVersion(Context context, String city_name) {
        String selectQuery = "SELECT city_name FROM project_version WHERE city_name=?;";
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(city_name)});
        // Only exactly one row counts as present; zero rows, or two rows for the same name, return
        // false.
        int cnt = cursor.getCount();
        cursor.close();
        if (cnt == 1) {
            return true;
        }
        return false;
    }

    public static void deleteProjectVersion(Context context, String city_name) {
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        try {
            // Runs without an explicit transaction. A failure is printed and the method returns
            // normally.
            sqLiteDatabase.delete("project_version", "city_name=?", new String[]{String.valueOf(city_name)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleteAllProjectVersions(Context context) {
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        sqLiteDatabase.beginTransaction();
        try {
            String deleteQuery = "delete from project_version";
            sqLiteDatabase.execSQL(deleteQuery);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public static int getProjectVersion(Context context, String city_name) {
        String selectQuery = "SELECT  version FROM project_version WHERE " + "city_name=?;";
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(city_name)});

        // A missing row yields 0, the same as a stored version of 0.
        if (cursor.moveToFirst()) {
            int x = cursor.getInt(0);
            cursor.close();
            return x;
        }
        cursor.close();
        return 0;
    }

    public static void updateProjectVersion(Context context, String city_name, int newVersion) {
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("version", newVersion);
            // updating row
            sqLiteDatabase.update("project_version", values, "city_name=?", new String[]{String.valueOf(city_name)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
