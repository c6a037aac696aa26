/*
 * Caches feed items in the feed_new table, flattening each FeedEntity and its nested Description
 * into one row. saveFeeds writes a whole list in one transaction, getFeeds rebuilds the entities
 * from the first 50 rows, and clearFeeds empties the table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.FeedEntity;

import java.util.ArrayList;

/**
 * Saves, reads and clears the cached feeds in the feed_new table.
 */
public class FeedDao {
	/**
	 * A feed whose getDescription() is null throws here, and the exception rolls back the entire
	 * batch.
	 */
	public static void saveFeeds(Context applicationContext,
			ArrayList<FeedEntity> feeds) {
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		db.beginTransaction();
		try {
			for (int i = 0; i < feeds.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("project", feeds.get(i)
						.getDescription().getProject());
				values.put("description", feeds.get(i)
						.getDescription().getShortDescription());
				values.put("price", feeds.get(i).getDescription()
						.getPrice());
				values.put("resource_id", feeds.get(i)
						.getResourceId());
				values.put("feed_type", feeds.get(i).getFeedType());
				values.put("user_id", feeds.get(i).getUserId());
				values.put("user_name", feeds.get(i).getUserName());
				values.put("user_short_name", feeds.get(i)
						.getShortName());
				values.put("timestamp", feeds.get(i)
						.getTimestamp());
				// CONFLICT_REPLACE means a row that conflicts with an incoming one on a table
				// constraint is replaced rather than kept.
				db.insertWithOnConflict("feed_new", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other DAOs in this package, save failures are also sent to ErrorReporter,
			// not just printed.
			ErrorReporter.report(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns at most 50 rows, ordered by ascending id; rows beyond the first 50 are not returned.
	 * Reads through readableDb, while every other method in this package uses writableDb.
	 */
	public static ArrayList<FeedEntity> getFeeds(Context applicationContext) {
		ArrayList<FeedEntity> feeds = new ArrayList<FeedEntity>();
		String query = "SELECT  project,description,price,resource_id,feed_type,user_id,user_name,user_short_name,timestamp"
				+ " FROM feed_new ORDER BY id ASC LIMIT 50";
		SQLiteDatabase db = BroexDatabaseHelper.readableDb(applicationContext);
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					FeedEntity entity = new FeedEntity();
					// The price, project and short description come back into a new Description
					// object, mirroring how saveFeeds split them.
					FeedEntity.Description description = new FeedEntity.Description();
					description.setProject(cursor.getString(0));
					description.setShortDescription(cursor.getString(1));
					description.setPrice(cursor.getString(2));
					entity.setDescription(description);
					entity.setResourceId(cursor.getString(3));
					entity.setFeedType(cursor.getString(4));
					entity.setUserId(cursor.getString(5));
					entity.setUserName(cursor.getString(6));
					entity.setShortName(cursor.getString(7));
					entity.setTimestamp(cursor.getLong(8));
					feeds.add(entity);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return feeds;
	}

	/**
	 * The delete commits at endTransaction because the transaction was marked successful first.
	 */
	public static void clearFeeds(Context applicationContext) {
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		db.beginTransaction();
		String query = "DELETE FROM feed_new";
		db.execSQL(query);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
