/*
 * Stores and searches project rows in a local SQLite "project" table. Write methods map each JSON
 * object to a row (id, name, "ptype" as category, city) or delete rows, inside a transaction that
 * commits only if every step succeeds, so a failure leaves the table as it was. Search methods
 * return pages of up to 100 ProjectEntity objects whose category is the given one or 'location'
 * and whose name contains the search text, optionally within one city. Each call gets its database
 * from BroexDatabaseHelper.writableDb and keeps no state between calls.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.ProjectEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityDataCleaner {

    /**
     * With CONFLICT_REPLACE, an incoming row that clashes with an existing row on a unique key
     * replaces it, so saving the same array twice leaves one copy of each row.
     */
    public static void saveProjects(Context context, JSONArray projectJSONArray) {
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        sqLiteDatabase.beginTransaction();
        try {
            for (int i = 0; i < projectJSONArray.length(); i++) {
                // A missing element or key throws JSONException here, which skips
                // setTransactionSuccessful. For example, if the third of three objects lacks
                // "city", none of the three inserts is kept.
                JSONObject projObj = projectJSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", projObj.getInt("id"));
                values.put("name", projObj.getString("name"));
                values.put("category", projObj.getString("ptype"));
                values.put("city", projObj.getString("city"));
                sqLiteDatabase.insertWithOnConflict("project", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back everything since beginTransaction.
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * The delete and the inserts share one transaction, so the city's rows are swapped in one
     * step. If any object fails to parse, the delete is rolled back too and the old rows remain.
     * Inserted rows take their city from the JSON, not from the argument.
     */
    public static void replaceProjectsForCity(Context context, JSONArray projectJSONArray, String city) {
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        sqLiteDatabase.beginTransaction();
        try {
            String deleteQuery = "delete from project where city = ?";
            // String.valueOf turns a null city into the text "null", so a null argument matches
            // only rows whose city is literally that text.
            sqLiteDatabase.execSQL(deleteQuery, new Object[]{String.valueOf(city)});
            for (int i = 0; i < projectJSONArray.length(); i++) {
                JSONObject projObj = projectJSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", projObj.getInt("id"));
                values.put("name", projObj.getString("name"));
                values.put("category", projObj.getString("ptype"));
                values.put("city", projObj.getString("city"));
                sqLiteDatabase.insertWithOnConflict("project", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public static void deleteProjectsByCity(Context context, String city) {
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        sqLiteDatabase.beginTransaction();
        try {
            String deleteQuery = "delete from project where city = ?";
            sqLiteDatabase.execSQL(deleteQuery, new Object[]{String.valueOf(city)});
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public static void deleteAllProjects(Context context) {
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        sqLiteDatabase.beginTransaction();
        try {
            String deleteQuery = "delete from project";
            sqLiteDatabase.execSQL(deleteQuery);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    // findRows is the offset of the page of up to 100 rows
    public static ArrayList<ProjectEntity> searchProjects(Context context, String category, String projectName, int findRows) {
        // Single quotes are removed from the search text before it is built into the LIKE pattern.
        projectName = projectName.replaceAll("'", "");
        ArrayList<ProjectEntity> result = new ArrayList<ProjectEntity>();
        // The first placeholder binds the caller's category; rows with category 'location' match
        // whatever category is passed.
        String selectQuery = "SELECT id,name,category,city FROM project where category in (?, 'location') AND name LIKE ?";
        if (projectName != null && projectName.length() > 0) {
            // With non-empty search text, shorter names come first, so an exact or near-exact
            // match leads the page. With empty text, no ORDER BY is added and row order is not
            // fixed.
            selectQuery += " order by length (name)";
        }
        // SQLite reads "LIMIT a, b" as offset a and count b. For example, findRows = 200 returns
        // the 201st to 300th matches.
        selectQuery += "  LIMIT " + findRows + ", 100";
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        // The text is wrapped in %, so "ab" matches any name containing "ab". Empty text gives
        // "%%", which matches every non-null name.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(category), "%" + projectName + "%"});
        // An empty cursor fails moveToFirst, so no match yields an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                ProjectEntity entity = new ProjectEntity(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                result.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Works like searchProjects, with an added exact match on city bound to the second
     * placeholder.
     */
    public static ArrayList<ProjectEntity> searchProjectsInCity(Context context, String category, String city, String name, int findRows) {
        String searchName = name.replaceAll("'", "");
        ArrayList<ProjectEntity> result = new ArrayList<ProjectEntity>();
        String selectQuery = "SELECT id,name,category,city FROM project where category in (?, 'location') AND city=? AND name LIKE ?";
        // The ordering test uses the original name, not the quote-stripped copy. A name made only
        // of quotes therefore gets ordered by length even though its pattern is "%%".
        if (name != null && name.length() > 0) {
            selectQuery += " order by length(name)";
        }
        selectQuery += " LIMIT " + findRows + ",100";
        SQLiteDatabase sqLiteDatabase = BroexDatabaseHelper.writableDb(context);
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,
                new String[]{String.valueOf(category), String.valueOf(city), "%" + searchName + "%"});
        if (cursor.moveToFirst()) {
            do {
                ProjectEntity entity = new ProjectEntity(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                result.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

}
