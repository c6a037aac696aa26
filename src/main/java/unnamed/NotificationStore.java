/*
 * Stores notifications in the notification SQLite table through static helpers that fetch the
 * database from BroexDatabaseHelper.writableDb on each call. A batch save inserts with replace
 * inside one transaction and then trims the table to the 20 newest rows by timestamp. Readers list
 * every row newest first or look up a single row's id and read flag, and markNotificationRead sets
 * that flag.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.NotificationEntity;

import java.util.ArrayList;

public class NotificationStore {
    /**
     * Any exception during the loop rolls back the whole batch. An empty list commits nothing, but
     * the table is still trimmed.
     */
    public static void saveNotifications(Context context, ArrayList<NotificationEntity> list) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("id", list.get(i).getId());
                cv.put("notify_type", list.get(i).getNotifyType());
                cv.put("dl", list.get(i).getDeeplink());
                cv.put("img", list.get(i).getImagePath());
                cv.put("type_id", list.get(i).getNotifyTypeId());
                cv.put("resource_id", list.get(i).getResourceId());
                cv.put("message", list.get(i).getMessage());
                cv.put("is_read", list.get(i).getIsRead());
                cv.put("timestamp", list.get(i).getTimestamp());
                cv.put("bimg", list.get(i).getBimgUrl());
                // CONFLICT_REPLACE replaces any stored row that clashes on a unique or primary key
                // instead of failing.
                db.insertWithOnConflict("notification", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Trimming runs after endTransaction and outside it, so it happens even when the batch was
        // rolled back.
        trimNotifications(context);
    }

    /**
     * Maps every row to an entity, newest timestamp first. Column positions in the getters must
     * match the SELECT list.
     */
    public static ArrayList<NotificationEntity> getNotifications(Context context) {
        ArrayList<NotificationEntity> list = new ArrayList<NotificationEntity>();

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        String query = "SELECT "
                + "id,notify_type,resource_id,message,dl,img,type_id,is_read,timestamp,bimg"
                + " FROM "
                + "notification"
                + " ORDER BY "
                + "timestamp DESC";


        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                NotificationEntity notificationEntity = new NotificationEntity(cursor.getString(0));
                notificationEntity.setNotifyType(cursor.getString(1));
                notificationEntity.setResourceId(cursor.getString(2));
                notificationEntity.setMessage(cursor.getString(3));
                notificationEntity.setDeeplink(cursor.getString(4));
                notificationEntity.setImagePath(cursor.getString(5));
                notificationEntity.setNotifyTypeId(cursor.getInt(6));
                notificationEntity.setIsRead(cursor.getInt(7));
                notificationEntity.setTimestamp(cursor.getLong(8));
                notificationEntity.setBimgUrl(cursor.getString(9));
                list.add(notificationEntity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Sets is_read to 1 for the matching id. An unknown id updates no rows and raises no error.
     */
    public static void markNotificationRead(Context context, String id) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);
            db.update("notification", cv, "id=?", new String[]{String.valueOf(id)});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // keeps only the 20 newest notifications
    public static void trimNotifications(Context context) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        try {
            // For example, with 25 rows the 5 oldest by timestamp are deleted. When timestamps tie
            // at the twentieth place, SQLite picks which tied rows survive.
            String query = "DELETE FROM " + " " + "notification" +
                    " WHERE id not in (" + "SELECT "
                    + "id FROM "
                    + "notification ORDER BY "
                    + "timestamp desc LIMIT 20)";
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills only the id and is_read fields and leaves the rest as the constructor sets them.
     * Returns null when no row has this id.
     */
    public static NotificationEntity getNotificationById(Context context, String id) {
        String query = "SELECT "
                + "id , is_read"
                + " FROM "
                + "notification"
                + " WHERE "
                + "id"
                + " = ?";
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});

        if (cursor.moveToFirst()) {
            NotificationEntity notificationEntity = new NotificationEntity(cursor.getString(0));
            notificationEntity.setIsRead(cursor.getInt(1));
            cursor.close();
            return notificationEntity;
        }
        cursor.close();
        return null;
    }
}
