/*
 * Stores shortlist entries in the SQLite table shortlist_new and reads them back. Each row carries
 * two flags: is_sync is 0 when a change is pending, 1 when it is marked synced and 2 when it is
 * marked failed; is_delete is 1 once the row is soft-deleted. insert and markDeleted set is_sync
 * to 0, so getUnsynced can pick the row up once it is old enough, and markSynced or markSyncFailed
 * then update it. Reads for display skip soft-deleted rows, and purgeDeleted removes a row only
 * after it is flagged. Write methods catch and print exceptions instead of throwing; the read
 * queries do not.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.ShortListEntity;

import java.util.ArrayList;

public class ShortListDao {

    /**
     * Copies every field, including the entity's own timestamp and sync/delete flags, so server
     * data keeps its state. With CONFLICT_REPLACE, a row that hits a unique constraint replaces
     * the existing row.
     */
    public static void insertAll(Context context, ArrayList<ShortListEntity> entities) {

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        // All inserts share one transaction: if any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole batch, so no partial list is stored.
        db.beginTransaction();

        try {
            ContentValues contentValues = null;
            for(int index = 0 ; index < entities.size() ; index++) {
                contentValues = new ContentValues();
                contentValues.put("project", entities.get(index).getProject());
                contentValues.put("landmark", entities.get(index).getLandmark());
                contentValues.put("description", entities.get(index).getShortDescription());
                contentValues.put("price", entities.get(index).getPrice());
                contentValues.put("prop_id", entities.get(index).getPropId());
                contentValues.put("prop_type", entities.get(index).getPropType());
                contentValues.put("user_id", entities.get(index).getUserId());
                contentValues.put("user_name", entities.get(index).getUserName());
                contentValues.put("level", entities.get(index).getLevel());
                contentValues.put("recognized", entities.get(index).getRecognisedBy());
                contentValues.put("degree", entities.get(index).getDegree());
                contentValues.put("time_stamp", (entities.get(index).getTimestamp()));
                contentValues.put("is_sync", entities.get(index).getIsSync());
                contentValues.put("is_delete", entities.get(index).getIsDelete());
                db.insertWithOnConflict("shortlist_new", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes a local change: the timestamp is the current time, and the row starts unsynced and
     * not deleted, whatever flags the entity carries.
     */
    public static void insert(Context context, ShortListEntity entity) {

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("time_stamp", TimeUtils.now());
            contentValues.put("project", entity.getProject());
            contentValues.put("landmark", entity.getLandmark());
            contentValues.put("description", entity.getShortDescription());
            contentValues.put("price", entity.getPrice());
            contentValues.put("prop_id", entity.getPropId());
            contentValues.put("prop_type", entity.getPropType());
            contentValues.put("user_id", entity.getUserId());
            contentValues.put("user_name", entity.getUserName());
            contentValues.put("level", entity.getLevel());
            contentValues.put("recognized", entity.getRecognisedBy());
            contentValues.put("degree", entity.getDegree());
            // is_sync 0 makes the row a candidate for getUnsynced once its timestamp is older than
            // the query's 40000 window.
            contentValues.put("is_sync", 0);
            contentValues.put("is_delete", 0);
            db.insertWithOnConflict("shortlist_new", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Soft delete: the row stays in the table but leaves getPage and getPropIds, and is_sync 0
     * queues the deletion to be reported before purgeDeleted removes it.
     */
    public static void markDeleted(Context context, String propertyId) {

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_delete", 1);
            cv.put("is_sync", 0);
            db.update("shortlist_new",
                    cv,
                    "prop_id=?",
                    new String[]{String.valueOf(propertyId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ShortListEntity getUnsynced(Context context) {

        // Picks one pending row whose timestamp is more than 40000 units before now, e.g. now() =
        // 100000 selects rows stamped below 60000. Failed rows (is_sync 2) are not picked, and
        // with no ORDER BY any matching row may come back.
        String query = "SELECT project,landmark,description,price,prop_id,prop_type,user_id,user_name,level,recognized,degree,time_stamp,is_sync,is_delete " +
                "FROM shortlist_new WHERE is_sync=0 AND time_stamp<" + (TimeUtils.now() - 40000) +
                "  LIMIT 1";

        Cursor cursor = BroexDatabaseHelper.writableDb(context).rawQuery(query, null);
        // Columns are read by position, so the order must match the SELECT list above; both
        // branches close the cursor before returning.
        if (cursor.moveToFirst()) {
            ShortListEntity entity = new ShortListEntity();
            entity.setProject(cursor.getString(0));
            entity.setLandmark(cursor.getString(1));
            entity.setShortDescription(cursor.getString(2));
            entity.setPrice(cursor.getString(3));
            entity.setPropId(cursor.getString(4));
            entity.setPropType(cursor.getString(5));
            entity.setUserId(cursor.getString(6));
            entity.setUserName(cursor.getString(7));
            entity.setLevel(cursor.getString(8));
            entity.setRecognisedBy(cursor.getInt(9));
            entity.setDegree(cursor.getInt(10));
            entity.setTimestamp(cursor.getLong(11));
            entity.setIsSync(cursor.getInt(12));
            entity.setIsDelete(cursor.getInt(13));
            cursor.close();
            return entity;
        } else {
            cursor.close();
            return null;
        }
    }


    /**
     * Returns null when no row has this prop_id, and the first matching row otherwise, including
     * soft-deleted rows.
     */
    public static ShortListEntity getByPropId(Context context, String failedPropertyId) {

        ShortListEntity shortListItem = null;
        String query = "SELECT project,landmark,description,price,prop_id,prop_type,user_id,user_name,level,recognized,degree,time_stamp,is_sync,is_delete " +
                "FROM shortlist_new WHERE prop_id=?";

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(failedPropertyId)});
        if (cursor.moveToFirst()) {
            shortListItem = new ShortListEntity();
            shortListItem.setProject(cursor.getString(0));
            shortListItem.setLandmark(cursor.getString(1));
            shortListItem.setShortDescription(cursor.getString(2));
            shortListItem.setPrice(cursor.getString(3));
            shortListItem.setPropId(cursor.getString(4));
            shortListItem.setPropType(cursor.getString(5));
            shortListItem.setUserId(cursor.getString(6));
            shortListItem.setUserName(cursor.getString(7));
            shortListItem.setLevel(cursor.getString(8));
            shortListItem.setRecognisedBy(cursor.getInt(9));
            shortListItem.setDegree(cursor.getInt(10));
            shortListItem.setTimestamp(cursor.getLong(11));
            shortListItem.setIsSync(cursor.getInt(12));
            shortListItem.setIsDelete(cursor.getInt(13));
        }
        cursor.close();
        return shortListItem;
    }

    /**
     * Returns the list of shortlisted items in the db. The number of items is defined by LIMIT.
     * Offset defines from where the data should be selected.
     * @param context Context object
     * @param offset Offset from which data should be selected
     * @param limit Number of rows to be returned.
     * @return returns the list of shortlisted items
     */
    public static ArrayList<ShortListEntity> getPage(Context context, int offset, int limit) {

        ArrayList<ShortListEntity> shortlistedItems = new ArrayList<>();

        // SQLite reads "LIMIT a,b" as offset a and count b, e.g. offset 40, limit 20 returns the
        // 41st to 60th newest non-deleted rows.
        String query = "SELECT project,landmark,description,price,prop_id,prop_type,user_id,user_name,level,recognized,degree,time_stamp,is_sync,is_delete " +
                "FROM shortlist_new" +
                " WHERE is_delete=0 ORDER BY time_stamp DESC LIMIT " + offset + "," + limit ;

        Cursor cursor = BroexDatabaseHelper.writableDb(context).rawQuery(query, null);

        // moveToFirst guards the empty case, so an empty table yields an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                ShortListEntity shortListEntity = new ShortListEntity();
                shortListEntity.setProject(cursor.getString(0));
                shortListEntity.setLandmark(cursor.getString(1));
                shortListEntity.setShortDescription(cursor.getString(2));
                shortListEntity.setPrice(cursor.getString(3));
                shortListEntity.setPropId(cursor.getString(4));
                shortListEntity.setPropType(cursor.getString(5));
                shortListEntity.setUserId(cursor.getString(6));
                shortListEntity.setUserName(cursor.getString(7));
                shortListEntity.setLevel(cursor.getString(8));
                shortListEntity.setRecognisedBy(cursor.getInt(9));
                shortListEntity.setDegree(cursor.getInt(10));
                shortListEntity.setTimestamp(cursor.getLong(11));
                shortListEntity.setIsSync(cursor.getInt(12));
                shortListEntity.setIsDelete(cursor.getInt(13));
                shortlistedItems.add(shortListEntity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return shortlistedItems;
    }

    // returns 20 items starting at offset
    public static ArrayList<ShortListEntity> getFirstPage(Context context, int offset) {
        // Fixes the page size at 20; the offset still comes from the caller.
        return ShortListDao.getPage(context, offset, 20);
    }

    public static ArrayList<String> getPropIds(Context context){
        ArrayList<String> propIds = new ArrayList<>();
        // Same filter and newest-first order as getPage, but reads only the ids and returns every
        // row.
        String query = "SELECT prop_id FROM shortlist_new WHERE is_delete=0 ORDER BY time_stamp DESC";
        Cursor cursor = BroexDatabaseHelper.writableDb(context).rawQuery(query,null);
        if(cursor.moveToFirst()){
            do {

                propIds.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return propIds;
    }

    /**
     * Clears the pending state only; a row with is_delete 1 stays in the table until purgeDeleted
     * runs.
     */
    public static void markSynced(Context context, String propertyId) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        ContentValues cv;
        try {
            cv = new ContentValues();
            cv.put("is_sync", 1);
            db.update("shortlist_new",
                    cv,
                    "prop_id=?",
                    new String[]{String.valueOf(propertyId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void markSyncFailed(Context context, String propertyId) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        ContentValues cv;
        try {
            cv = new ContentValues();
            // Value 2 keeps the row out of getUnsynced, which selects only is_sync 0.
            cv.put("is_sync", 2);
            db.update("shortlist_new",
                    cv,
                    "prop_id=?",
                    new String[]{String.valueOf(propertyId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // removes the item only if it is marked for delete
    public static void purgeDeleted(Context context, String propertyId) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        try {
            // The is_delete condition leaves a row that was re-added through insert in place even
            // though it shares the prop_id.
            db.delete("shortlist_new",
                    "prop_id=? AND is_delete = 1",
                    new String[]{String.valueOf(propertyId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
