/*
 * Integer settings stored by key in the config_data table, read and changed one key at a time. A
 * key must be created first, as initNotifCounter does for notif_counter, because increment,
 * decrement and reset only update an existing row. A missing key reads as 0. Failed writes are
 * printed and swallowed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ConfigDao {
	/**
	 * Replaces any existing notif_counter row, so calling it again resets the counter to 0.
	 */
	public static void initNotifCounter(Context applicationContext) {
		SQLiteDatabase _db = BroexDatabaseHelper.writableDb(applicationContext);
		try {
			String notifCounter = "notif_counter";
			ContentValues values = new ContentValues();
			values.put("key", notifCounter);
			values.put("value_int", 0);
			_db.insertWithOnConflict("config_data", null, values,SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 for a missing key, the same as a stored 0.
	 */
	public static int getConfigInt(Context applicationContext, String key) {
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		String query = "SELECT  value_int FROM config_data WHERE key=?;";
		
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});
		if (cursor.moveToFirst()) {
			int value= cursor.getInt(0);
			cursor.close();
			return value;
		}
		cursor.close();
		return 0;
	}
	
	public static void incrementConfig(Context mContext, String key) {
		SQLiteDatabase _db = BroexDatabaseHelper.writableDb(mContext);
		try {
			// The addition happens inside the single UPDATE statement, so the value is not read
			// into Java first.
			String query="UPDATE config_data SET value_int=value_int+1 WHERE key=?";
			_db.execSQL(query, new Object[]{String.valueOf(key)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void decrementConfig(Context mContext, String key) {
		SQLiteDatabase _db = BroexDatabaseHelper.writableDb(mContext);
		try {
			// Nothing stops the value from going below zero.
			String query="UPDATE config_data SET value_int=value_int-1 WHERE key=?";
			_db.execSQL(query, new Object[]{String.valueOf(key)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike initNotifCounter, this does not create the key when it is absent.
	 */
	public static void resetConfig(Context mContext, String key) {
		SQLiteDatabase _db = BroexDatabaseHelper.writableDb(mContext);
		try {
			ContentValues values = new ContentValues();
			values.put("value_int", 0);
			_db.update("config_data", values, "key=?", new String[]{String.valueOf(key)});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
