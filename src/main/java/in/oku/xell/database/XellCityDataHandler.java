/*
 * Reads and writes the city and locality tables through raw SQLite handles from
 * BroexDatabaseHelper. saveXellCities upserts cities and updateUserCities then flags which ones
 * belong to the user. updateUserLocalities replaces the locality table wholesale, and
 * getUserLocalities reads it back joined with city names. Each method catches exceptions, hands
 * them to ErrorReporter instead of throwing, and calls BroexDatabaseHelper.initialize in its
 * finally block, so callers get an empty or partial result rather than an error.
 */
package in.oku.xell.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import in.oku.xell.model.CityModel;
import in.oku.xell.model.Locality;
import in.oku.xell.model.LocalityModel;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BroexDatabaseHelper;
import kotlin.collections.CollectionsKt;
import unnamed.ErrorReporter;
import kotlin.jvm.internal.Intrinsics;

public final class XellCityDataHandler {
    /**
     * Context used only to obtain database handles and to reinitialize the helper.
     */
    private final Context context;

    public final void saveXellCities(ArrayList<CityModel> cityList) {
        Intrinsics.checkParameterIsNotNull(cityList, "cityList");
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(this.context);
        // All inserts share one transaction, so a failure partway leaves none of them applied.
        db.beginTransaction();

        try {
            Iterator iterator = cityList.iterator();

            while(iterator.hasNext()) {
                CityModel city = (CityModel)iterator.next();
                ContentValues contentValues = new ContentValues();
                contentValues.put("city_id", city.getId());
                contentValues.put("city_name", city.getName());
                // Conflict code 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row with an existing
                // city_id is deleted and reinserted rather than failing, and columns not set here
                // take their defaults again.
                db.insertWithOnConflict("xell_city", (String)null, contentValues, 5);
            }

            // Without this call endTransaction rolls everything back, which is what happens when
            // the loop throws.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            db.endTransaction();
            BroexDatabaseHelper.initialize(this.context);
        }

    }

    public final void updateUserCities(ArrayList<Integer> cityIdList) {
        Intrinsics.checkParameterIsNotNull(cityIdList, "cityIdList");
        // An empty list skips the whole update, so the existing flags are left unchanged.
        if (!cityIdList.isEmpty()) {
            SQLiteDatabase db = BroexDatabaseHelper.writableDb(this.context);
            // Joins the ids with a comma and space and no limit. For example, [3, 7] gives "3, 7",
            // producing city_id IN (3, 7) and city_id NOT IN (3, 7).
            String userCityStr = CollectionsKt.joinToString(cityIdList, ", ", "", "", -1, "...", null);
            String userCityWhereClause = "city_id IN (" + userCityStr + ")";
            String nonUserCityWhereClause = "city_id NOT IN (" + userCityStr + ")";
            ContentValues userCityValues = new ContentValues();
            userCityValues.put("is_user_city", 1);
            ContentValues nonUserCityValues = new ContentValues();
            nonUserCityValues.put("is_user_city", 0);
            db.beginTransaction();

            try {
                // Both updates run in one transaction so every row is flagged 1 or 0 together, and
                // a listed id with no row simply matches nothing.
                db.update("xell_city", userCityValues, userCityWhereClause, (String[])null);
                db.update("xell_city", nonUserCityValues, nonUserCityWhereClause, (String[])null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ErrorReporter.report(e);
            } finally {
                db.endTransaction();
                BroexDatabaseHelper.initialize(this.context);
            }
        }

    }

    public final ArrayList<CityModel> getUserCities() {
        Cursor cursor = (Cursor)null;
        ArrayList<CityModel> cities = new ArrayList<>();
        SQLiteDatabase db = BroexDatabaseHelper.readableDb(this.context);

        try {
            // No selection is given, so every city is returned with its is_user_city flag rather
            // than being filtered by it.
            cursor = db.query("xell_city", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
            Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");

            while(cursor.moveToNext()) {
                int cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"));
                String cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name"));
                Intrinsics.checkExpressionValueIsNotNull(cityName, "getString(getColumnIndex…yEntry.COLUMN_CITY_NAME))");
                CityModel city = new CityModel(cityId, cityName);
                int isUserCity = cursor.getInt(cursor.getColumnIndexOrThrow("is_user_city"));
                // Only a stored value of 1 counts as a user city, and any other value reads as
                // false.
                city.setUserCity(isUserCity == 1);
                cities.add(city);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            BroexDatabaseHelper.initialize(this.context);
        }

        return cities;
    }

    public final void updateUserLocalities(ArrayList<LocalityModel> localityList) {
        Intrinsics.checkParameterIsNotNull(localityList, "localityList");
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(this.context);
        db.execSQL("PRAGMA foreign_keys=ON;");
        db.beginTransaction();

        try {
            // Deleting every row first makes the table match the given list on success, and on
            // failure the rollback restores the old rows.
            db.delete("xell_locality", (String)null, (String[])null);
            Iterator iterator = localityList.iterator();

            while(iterator.hasNext()) {
                LocalityModel localityModel = (LocalityModel)iterator.next();
                ContentValues localityValues = new ContentValues();
                localityValues.put("locality_id", localityModel.getId());
                localityValues.put("locality_name", localityModel.getName());
                localityValues.put("city_id", localityModel.getCityId());
                db.insertWithOnConflict("xell_locality", (String)null, localityValues, 5);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            db.endTransaction();
            BroexDatabaseHelper.initialize(this.context);
        }

    }

    public final ArrayList<Locality> getUserLocalities(String cityIds) {
        Intrinsics.checkParameterIsNotNull(cityIds, "cityIds");
        Cursor cursor = (Cursor)null;
        ArrayList<Locality> localityList = new ArrayList<>();
        SQLiteDatabase db = BroexDatabaseHelper.readableDb(this.context);
        db.execSQL("PRAGMA foreign_keys=ON;");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // cityIds is placed into the clause as given, so "3, 7" gives xell_locality.city_id IN (3,
        // 7). The table prefix is needed because both joined tables have a city_id column.
        String selection = "xell_locality.city_id IN (" + cityIds + ")";

        try {
            // The inner join drops localities whose city_id has no matching city row, and it
            // supplies the city_name for each result.
            qb.setTables("xell_locality INNER JOIN xell_city ON xell_locality.city_id = xell_city.city_id");
            cursor = qb.query(db, (String[])null, selection, (String[])null, (String)null, (String)null, (String)null);
            Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");

            while(cursor.moveToNext()) {
                int localityId = cursor.getInt(cursor.getColumnIndexOrThrow("locality_id"));
                String localityName = cursor.getString(cursor.getColumnIndexOrThrow("locality_name"));
                Intrinsics.checkExpressionValueIsNotNull(localityName, "getString(getColumnIndex…ry.COLUMN_LOCALITY_NAME))");
                // Both tables contribute a city_id column, but the join makes them equal, so
                // whichever index is returned gives the same value.
                int cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"));
                String cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name"));
                Intrinsics.checkExpressionValueIsNotNull(cityName, "getString(getColumnIndex…yEntry.COLUMN_CITY_NAME))");
                Locality locality = new Locality(localityId, localityName, cityId, cityName);
                localityList.add(locality);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            BroexDatabaseHelper.initialize(this.context);
        }

        return localityList;
    }

    public XellCityDataHandler(Context _context) {
        Intrinsics.checkParameterIsNotNull(_context, "_context");

        this.context = _context;
    }
}
