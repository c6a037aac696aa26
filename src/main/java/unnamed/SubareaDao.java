package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.CityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SubareaDao {

    /**
     * Each map entry is a city key and a comma-separated value of subarea names. Each name gets
     * its own row, e.g. "A,B" under city C gives rows (A, C) and (B, C).
     */
    public static void saveSubareas(Context context, HashMap<String, String> list) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        db.beginTransaction();
        try {
            ContentValues cv;
            for (Map.Entry<String, String> entry : list.entrySet()) {

                // Names are not trimmed, so "A, B" stores " B" with a leading space.
                String[] subareas = entry.getValue().split(",");
                for (String subarea : subareas) {
                    cv = new ContentValues();
                    cv.put("name", subarea);
                    cv.put("city", entry.getKey());
                    // With CONFLICT_REPLACE, a row that hits a unique constraint replaces the
                    // older row, so saving the same data twice does not fail.
                    db.insertWithOnConflict("subarea", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // Any exception skips this line, so endTransaction rolls back all cities saved in this
            // call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sends all the subareas present in the database and assigns them isSelected = false;
     *
     * @param context Context Object
     * @return all subareas in the database
     */
    public static ArrayList<CityEntity> getSubareas(Context context) {
        ArrayList<CityEntity> list = new ArrayList<>();

        String query = "SELECT name, city FROM subarea";

        Cursor cursor = BroexDatabaseHelper.writableDb(context).rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // The selection flag always starts false; any earlier choices are not stored in
                // the table.
                CityEntity cityEntity = new CityEntity(cursor.getString(0), cursor.getString(1), false);
                list.add(cityEntity);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The whole list is read first and then sorted in memory with CityNameComparator, not by
        // the SQL query.
        Collections.sort(list,new CityNameComparator());
        return list;
    }
}
