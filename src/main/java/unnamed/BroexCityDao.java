/*
 * Reads and writes the city table, whose rows pair a name with a subarea string, through the
 * database from BroexDatabaseHelper.writableDb. saveCities writes a name-to-subarea map in one
 * transaction. The readers return sorted names, CityEntity objects, or the subarea of one name.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.CityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BroexCityDao {
	public static void saveCities(Context applicationContext, HashMap<String,String> cities) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		// If any insert throws, setTransactionSuccessful is skipped, endTransaction rolls every
		// insert back, and the exception is not passed on.
		db.beginTransaction();
		try {
			Iterator it=cities.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry item=(Map.Entry)it.next();
				ContentValues values=new ContentValues();
				values.put("name", (String)item.getKey());
				values.put("subarea", (String)item.getValue());
				// CONFLICT_REPLACE replaces an existing row when an insert breaks a constraint of
				// the table, instead of failing.
				db.insertWithOnConflict("city", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}catch(Exception e) {
			e.getStackTrace();
		}finally {
			db.endTransaction();
		}
	}
	
	public static ArrayList<String> getCityNames(Context applicationContext) {
		ArrayList<String> cityNames= new ArrayList<String>();
		String query="SELECT name FROM city";
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()) {
			do{
				cityNames.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		// Natural String order is case-sensitive, so "b", "A", "C" sorts to "A", "C", "b".
		Collections.sort(cityNames);
		return cityNames;
	}
	
	public static ArrayList<CityEntity> getCities(Context applicationContext) {
		ArrayList<CityEntity> cities= new ArrayList<CityEntity>();
		String query="SELECT name FROM city";
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst()) {
			do{
				cities.add(new CityEntity(cursor.getString(0),null,true));
			}while(cursor.moveToNext());
		}
		cursor.close();
		Collections.sort(cities,new CityNameComparator());
		return cities;
	}
	
	public static String getSubarea(Context applicationContext, String cityName) {
		String query="SELECT subarea FROM city WHERE name=?";
		SQLiteDatabase db=BroexDatabaseHelper.writableDb(applicationContext);
		// String.valueOf turns a null name into the text "null". With no matching row an empty
		// string is returned; with several, only one row's subarea.
		Cursor cursor=db.rawQuery(query, new String[]{String.valueOf(cityName)});
		if(cursor.moveToFirst()) {
			String subAreaString=cursor.getString(0);
			cursor.close();
			return subAreaString;
		}
		cursor.close();
		return "";
	}
}
