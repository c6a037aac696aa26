/*
 * Keeps one row per conversation partner in the chat_new table, keyed by user_id, holding the
 * latest message, its direction, timestamp, unread count, last-seen time and the sync and rate
 * flags. Every method opens the database through BroexDatabaseHelper.writableDb and either reads
 * with a query into strings, counts or ChatEntity objects, or writes with ContentValues. Write
 * failures are printed and swallowed rather than thrown. Rows are created only by insertChat or
 * insertChats, and only for ids that pass isValidUserId. The update methods change an existing
 * row, so they do nothing for a user that has not been inserted yet.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.ChatEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatDao {
	/**
	 * Returns true only when the query finds exactly one row, so zero rows gives false.
	 */
	public static boolean hasChat(Context mContext, String userId) {
		boolean hasChat = false;
		String query = "SELECT user_id FROM chat_new WHERE user_id=?;";
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(mContext);
		// String.valueOf on a null userId yields the text "null", so a null id is compared against
		// that string rather than SQL NULL; the same holds in every method here that binds userId
		// this way.
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(userId)});
		if(c.getCount() == 1) {
			hasChat = true;
		}
		c.close();
		return hasChat;
	}

	/**
	 * Overwrites the unread count outright; it does not add to it.
	 */
	public static void setUnread(Context applicationContext, String userId, int unRead) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("unread", unRead);
			db.update("chat_new", values, "user_id=?",
					new String[]{String.valueOf(userId)});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns ids newest first by ts; an empty table gives an empty list.
	 */
	public static ArrayList<String> getUserIds(Context applicationContext) {
		ArrayList<String> userIds = new ArrayList<String>();
		String _query = "SELECT user_id FROM chat_new ORDER BY ts DESC";
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		Cursor cursor = db.rawQuery(_query, null);
		if (cursor.moveToFirst()) {
			do {
				userIds.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return userIds;
		}

	/**
	 * Updates the summary row after a message: incoming messages raise the unread count by one,
	 * and ts, message and dir are always replaced.
	 */
	public static void addMessage(Context applicationContext, String userId,
			long timestamp, String message, String direction) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			// getUnread gives 0 when no row exists.
			int _unread = getUnread(applicationContext, userId);
			ContentValues values = new ContentValues();
			// For any direction other than "in", unread is not put into the values, so the stored
			// count stays. Example: unread is 2; an "in" message writes 3, an "out" message leaves
			// 2.
			if("in".equals(direction))
			{
				_unread++;
				values.put("unread", _unread);
			}
			values.put("ts", timestamp);
			values.put("message", message);
			values.put("dir", direction);
			// For an id that is not 12 digits the update is skipped, and the unread value read
			// above is discarded.
			if(isValidUserId(userId))
				db.update("chat_new", values, "user_id='"+userId+"'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Writes every column except last_seen; when a row with a conflicting key is replaced, the old
	 * last_seen is not carried into the new row.
	 */
	public static void insertChat(Context applicationContext,
		ChatEntity entity) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", entity.getUserId());
			values.put("user_name", entity.getUserName());
			values.put("ts", entity.getChatTimestamp());
			values.put("message", entity.getMessage());
			values.put("dir", entity.getDir()); 
			values.put("unread", entity.getUnRead());
			values.put("isSync", entity.getIsSync());  
			values.put("rate", entity.getIsRate());
			if(isValidUserId(entity.getUserId()))
				db.insertWithOnConflict("chat_new", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* A valid user id is exactly 12 decimal digits */
	public static boolean isValidUserId(String userId)
	{
		// The length check comes first so that charAt stays within indexes 0 to 11. A null id
		// throws NullPointerException here, which the try blocks of the callers in this class
		// catch.
		if(userId.length()==12)
		{
			for (int i = 11; i >= 0; i--) {
				// Subtracting 48, the code of '0', maps '0'..'9' onto 0..9. Any other character
				// falls outside that range; for example 'a' gives 49 and a space gives -16.
				final int digit= userId.charAt(i)-48;
				if (digit < 0 || digit > 9) 
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Bulk-inserts chats from a JSON array whose objects carry pid, un and ts. Message and dir are
	 * set empty, and unread, isSync, last_seen and rate are set to zero.
	 */
	public static void insertChats(Context applicationContext,
			JSONArray array) {
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		// All rows share one transaction. A missing key throws JSONException before
		// setTransactionSuccessful runs, so endTransaction rolls back every row inserted so far in
		// this call.
		db.beginTransaction();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("user_id", object.getString("pid"));
				values.put("user_name", object.getString("un"));
				values.put("unread", 0);
				values.put("ts", object.getLong("ts"));
				values.put("isSync", 0);
				values.put("message","");
				values.put("dir", "");
				values.put("last_seen", 0);
				values.put("rate", 0);
				// An invalid pid only skips that object; it does not abort the batch.
				if(isValidUserId(object.getString("pid")))
					db.insertWithOnConflict("chat_new", null, values,
							SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the matching chat, or null when there is none; last_seen is not loaded here, unlike
	 * getChatPage.
	 */
	public static ChatEntity getChat(Context applicationContext, String userId) {
		ChatEntity entity = null;
		String query = "SELECT user_id,user_name,unread,message,dir,ts,isSync,rate"
				+ " FROM chat_new WHERE user_id =?";

		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userId)});
		if (cursor.moveToFirst()) {
			entity = new ChatEntity();
			entity.setUserId(cursor.getString(0));
			entity.setUserName(cursor.getString(1));
			entity.setUnRead(cursor.getInt(2));
			entity.setMessage(cursor.getString(3));
			entity.setDir(cursor.getString(4));
			entity.setChatTimestamp(cursor.getLong(5));
			entity.setIsSync(cursor.getInt(6));
			entity.setIsRate(cursor.getInt(7));
		}
		cursor.close();
		return entity;
	}
	
	/**
	 * Both arguments are matched against user_id, so userName finds a row only if it equals a
	 * stored id. With no ORDER BY, the query does not fix which row is returned when both
	 * arguments match different rows.
	 */
	public static ChatEntity findChat(Context applicationContext, String userId,String userName) {
		ChatEntity entity = null;
		String query = "SELECT user_id,user_name,unread,message,dir,ts,isSync,rate"
						+" FROM chat_new"
						+" WHERE user_id =? or user_id=?;";
		
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		Cursor cursor = db.rawQuery(query,
				new String[]{String.valueOf(userId), String.valueOf(userName)});
		if (cursor.moveToFirst()) {
			entity = new ChatEntity();
			entity.setUserId(cursor.getString(0));
			entity.setUserName(cursor.getString(1));
			entity.setUnRead(cursor.getInt(2));
			entity.setMessage(cursor.getString(3));
			entity.setDir(cursor.getString(4));
			entity.setChatTimestamp(cursor.getLong(5));
			entity.setIsSync(cursor.getInt(6));
			entity.setIsRate(cursor.getInt(7));
		}
		cursor.close();
		return entity;
	}

	

	/**
	 * page is a row offset, not a page number: LIMIT page,20 skips that many rows. For example,
	 * page 20 returns rows 21 to 40 by newest ts, and page 1 returns rows 2 to 21.
	 */
	public static ArrayList<ChatEntity> getChatPage(Context applicationContext,
			int page) {
		ArrayList<ChatEntity> chats = new ArrayList<ChatEntity>();
		String query = "SELECT user_id,user_name,unread,message,dir,ts,last_seen,isSync,rate"
				+ " FROM chat_new"
				+ " ORDER BY ts DESC" 
				+ " LIMIT " + page + ",20";

		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				ChatEntity entity = new ChatEntity();
				entity.setUserId(cursor.getString(0));
				entity.setUserName(cursor.getString(1));
				entity.setUnRead(cursor.getInt(2));
				entity.setMessage(cursor.getString(3));
				entity.setDir(cursor.getString(4));
				entity.setChatTimestamp(cursor.getLong(5));
				// This query selects last_seen, so the columns after it sit one index later than
				// in getChat.
				entity.setLastSeen(cursor.getLong(6));
				entity.setIsSync(cursor.getInt(7));
				entity.setIsRate(cursor.getInt(8));
				chats.add(entity);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return chats;
	}

	public static int getUnread(Context applicationContext, String userId) {
		int result = 0;
		String query = "SELECT unread FROM chat_new WHERE user_id=?;";
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userId)});
		if(cursor.moveToFirst())
		{
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Sums the unread counts in Java; an empty table gives 0.
	 */
	public static int getTotalUnread(Context applicationContext) {
		int result = 0;
		String query = "SELECT unread FROM chat_new;";
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				result += cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;

	}

	/**
	 * Same effect as setUnread with 0.
	 */
	public static void clearUnread(Context applicationContext, String userId) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("unread", 0);
			db.update("chat_new", values, "user_id=?",
					new String[]{String.valueOf(userId)});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * A null lastSeen is stored as SQL NULL.
	 */
	public static void setLastSeen(Context applicationContext, String userId,Long lastSeen) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("last_seen", lastSeen);
			db.update("chat_new", values, "user_id=?",
					new String[]{String.valueOf(userId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setMessage(Context applicationContext, String userId,String message) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("message", message);
			db.update("chat_new", values, "user_id=?",
					new String[]{String.valueOf(userId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setDir(Context applicationContext, String userId,String direction) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("dir", direction);
			db.update("chat_new", values, "user_id=?",
					new String[]{String.valueOf(userId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setSync(Context applicationContext, String userId, int isSync) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("isSync", isSync);
			db.update("chat_new", values, "user_id=?",
					new String[]{String.valueOf(userId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteChat(Context applicationContext,
			String userId) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			db.delete("chat_new",
					"user_id=?", new String[]{String.valueOf(userId)});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Picks the unsynced chat with the oldest ts, or returns an empty string when every chat is
	 * synced or the table is empty.
	 */
	public static String getFirstUnsyncedUserId(Context applicationContext) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		String query = "SELECT  user_id FROM chat_new WHERE isSync = 0 ORDER BY ts LIMIT 1";

		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			String userId = cursor.getString(cursor.getColumnIndex("user_id"));
			cursor.close();
			return userId;
		}
		cursor.close();
		db.close();
		return "";
	}

	/* Sets the rate flag of the chat with the given user */
	public static void setRate(Context applicationContext, String userId,int isRate) {
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("rate", isRate);
			db.update("chat_new", values, "user_id=?",
					new String[]{String.valueOf(userId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 both for a missing row and for a stored rate of 0, so callers cannot tell the two
	 * apart.
	 */
	public static int getRate(Context applicationContext, String userId) {
		String query = "SELECT rate FROM chat_new WHERE user_id = ?";
		SQLiteDatabase db = BroexDatabaseHelper
				.writableDb(applicationContext);
		Cursor cursor=db.rawQuery(query, new String[]{String.valueOf(userId)});
		if(cursor.moveToFirst()){
			int rate = cursor.getInt(0);
			cursor.close();
			return rate;
		}
		cursor.close();
		return 0;
	}
}
