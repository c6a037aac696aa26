/*
 * Reads and writes rows of the chat_message_new SQLite table through static helpers, fetching the
 * database from BroexDatabaseHelper.writableDb on every call and keeping no state between calls.
 * Row readers map a fixed thirteen-column SELECT list onto MessageEntity by position, and the
 * writers use ContentValues with update or insert-with-replace, catching and printing exceptions
 * instead of passing them on. saveMessagesFromJson is the bulk import path. It walks a JSON array
 * inside one transaction, derives a property id and type from each chat id, adds synthetic card
 * rows when the property changes, and hands direction, text and an unread count to ChatDao.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import in.oku.broex.BroexApp;
import in.oku.entity.MessageEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageStore {

    /**
     * Collects the distinct prop_id values of the whole table, not only this user's rows, and then
     * deletes the user's rows. The returned list can therefore include properties that only other
     * users' messages refer to. A failed delete is printed, and the list is still returned.
     */
    public static ArrayList<String> removeUserMessages(Context context, String userId) {
        ArrayList<String> propIds = new ArrayList<>();
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        // The read runs before the delete, so property ids of the rows about to be removed are
        // still in the result.
        Cursor cursor = db.rawQuery("SELECT DISTINCT prop_id FROM chat_message_new", null);
        if (cursor.moveToFirst()) {
            do {
                propIds.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        try {
            db.delete("chat_message_new", "user_id=?", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return propIds;
    }

    /**
     * Returns the user's newest row by local_ts whose mime is not 'call', or null when there is
     * none. The getter indexes below must stay in step with the order of the SELECT list.
     */
    public static MessageEntity getLatestMessage(Context context, String user_id) {
        String query;
        MessageEntity messageEntity = null;
        query = "SELECT user_id,message_id,message,mime,dir,server_ts,local_ts,status,data,prop_id,prop_desc,prop_type,chat_id"
                + " FROM chat_message_new WHERE user_id =?"
                + " AND mime<> 'call'"
                + " ORDER BY local_ts DESC LIMIT 1";
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(user_id)});

        if (c.moveToFirst()) {
            messageEntity = new MessageEntity();
            messageEntity.setUserId(c.getString(0));
            messageEntity.setMessageId(c.getString(1));
            messageEntity.setMessage(c.getString(2));
            messageEntity.setMime(c.getString(3));
            messageEntity.setDir(c.getString(4));
            messageEntity.setServerTs(c.getLong(5));
            messageEntity.setLocalTs(c.getLong(6));
            messageEntity.setStatus(c.getInt(7));
            messageEntity.setData(c.getString(8));
            messageEntity.setPropId(c.getString(9));
            messageEntity.setPropDesc(c.getString(10));
            messageEntity.setPropType(c.getString(11));
            messageEntity.setChatId(c.getString(12));
        }

        c.close();

        return messageEntity;

    }

    /**
     * Only card and prop rows with this message id get the new description; other mime types that
     * share the id keep theirs.
     */
    public static void updatePropDesc(Context context, String name, String messageId) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues cv = new ContentValues();
            cv.put("prop_desc", name);
            String where = "message_id=? AND ((mime='card') OR (mime='prop'))";
            db.update("chat_message_new", cv, where, new String[]{String.valueOf(messageId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads every matching row just to count them. Returns true for one or more rows with this
     * chat_id and false for none.
     */
    public static boolean hasChatMessages(Context context, String sid) {
        String query = "SELECT * FROM chat_message_new WHERE chat_id=?";
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sid)});
        int count = cursor.getCount();
        cursor.close();
        if (count < 1)
            return false;

        return true;
    }

    /**
     * The column name is concatenated into the SQL, so it must name an existing column of
     * chat_message_new. The filter `<> ''` also drops NULL values, because a comparison with NULL
     * is not true. With no ORDER BY, which matching row comes first is left to SQLite. The result
     * is "" when nothing matches.
     */
    public static String getPropColumn(Context context, String prop_id, String column) {
        String value = "";
        String query = "SELECT " + column + " FROM chat_message_new"
                + " WHERE prop_id=? AND " + column + "<> ''";
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(prop_id)});
        if (c.moveToFirst())
            value = c.getString(0);

        c.close();
        return value;

    }

    /**
     * Same distinct query as in removeUserMessages but without deleting anything. A NULL prop_id
     * comes back as a null entry in the list.
     */
    public static ArrayList<String> getAllPropIds(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        String query = "SELECT DISTINCT prop_id FROM chat_message_new";
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();

        return list;

    }


    /**
     * Returns the user's rows with status 5, oldest first. These are exactly the rows that
     * getMessagePage leaves out.
     */
    public static ArrayList<MessageEntity> getPendingMessages(Context context, String user_id) {

        ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        String query = "SELECT user_id,message_id,message,mime,dir,server_ts,local_ts,status,data,prop_id,prop_desc,prop_type,chat_id"
                + " FROM chat_message_new"
                + " WHERE user_id=? AND status"
                + " = 5 " + " ORDER BY local_ts ASC ";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(user_id)});
        if (c.moveToFirst()) {
            do {
                MessageEntity me = new MessageEntity();
                me.setUserId(c.getString(0));
                me.setMessageId(c.getString(1));
                me.setMessage(c.getString(2));
                me.setMime(c.getString(3));
                me.setDir(c.getString(4));
                me.setServerTs(c.getLong(5));
                me.setLocalTs(c.getLong(6));
                me.setStatus(c.getInt(7));
                me.setData(c.getString(8));
                me.setPropId(c.getString(9));
                me.setPropDesc(c.getString(10));
                me.setPropType(c.getString(11));
                me.setChatId(c.getString(12));
                messages.add(me);
            } while (c.moveToNext());
        }

        c.close();

        return messages;
    }


    /**
     * Returns inbound rows whose status is not 2, newest first. In saveMessagesFromJson, status 2
     * is what a JSON entry with an "rts" key gets. Rows with a NULL status are also excluded by
     * the `!=` test.
     */
    public static ArrayList<MessageEntity> getIncomingMessages(Context context, String user_id) {

        ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        String query = "SELECT user_id,message_id,message,mime,dir,server_ts,local_ts,status,data,prop_id,prop_desc,prop_type,chat_id"
                + " FROM chat_message_new"
                + " WHERE user_id=? AND dir"
                + " ='in' AND status!=2" + " ORDER BY local_ts DESC";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(user_id)});
        if (c.moveToFirst()) {
            do {
                MessageEntity me = new MessageEntity();
                me.setUserId(c.getString(0));
                me.setMessageId(c.getString(1));
                me.setMessage(c.getString(2));
                me.setMime(c.getString(3));
                me.setDir(c.getString(4));
                me.setServerTs(c.getLong(5));
                me.setLocalTs(c.getLong(6));
                me.setStatus(c.getInt(7));
                me.setData(c.getString(8));
                me.setPropId(c.getString(9));
                me.setPropDesc(c.getString(10));
                me.setPropType(c.getString(11));
                me.setChatId(c.getString(12));
                messages.add(me);
            } while (c.moveToNext());
        }

        c.close();

        return messages;
    }

    /**
     * Returns the prop_id of the user's newest row of any mime, including card and call rows, or
     * null when the user has no rows.
     */
    public static String getLatestPropId(Context context, String user_id) {

        String query = "SELECT prop_id FROM chat_message_new WHERE user_id=?"
                + " ORDER BY local_ts DESC LIMIT 1;";

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(user_id)});

        String prop_id = null;

        if (c.moveToFirst())
            prop_id = c.getString(0);

        c.close();
        return prop_id;

    }

    /**
     * offset counts rows skipped back from the newest, excluding status 5. For example, with 45
     * eligible rows, offset 0 yields rows 26 to 45, offset 20 yields rows 6 to 25, and offset 40
     * yields only the oldest five, each page in ascending local_ts.
     */
    public static ArrayList<MessageEntity> getMessagePage(Context context, String user_id, int offset) {

        ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        // newest 20 rows after the offset, returned oldest first
        String query = "SELECT * FROM " + "(SELECT user_id,message_id,message,mime,dir,server_ts,local_ts,status,data,prop_id,prop_desc,prop_type,chat_id"
                + " FROM chat_message_new"
                + " WHERE user_id=? AND status"
                + " != 5 " + "ORDER BY local_ts DESC LIMIT " + offset + ",20" + ") ORDER BY local_ts ASC";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(user_id)});
        if (c.moveToFirst()) {
            do {
                MessageEntity me = new MessageEntity();
                me.setUserId(c.getString(0));
                me.setMessageId(c.getString(1));
                me.setMessage(c.getString(2));
                me.setMime(c.getString(3));
                me.setDir(c.getString(4));
                me.setServerTs(c.getLong(5));
                me.setLocalTs(c.getLong(6));
                me.setStatus(c.getInt(7));
                me.setData(c.getString(8));
                me.setPropId(c.getString(9));
                me.setPropDesc(c.getString(10));
                me.setPropType(c.getString(11));
                me.setChatId(c.getString(12));
                messages.add(me);
            } while (c.moveToNext());
        }

        c.close();
        return messages;
    }

    /**
     * Returns null when no row has this id. If several rows share it, for example a card row
     * written by insertCardMessage and its message, only the first row the cursor yields is
     * mapped.
     */
    public static MessageEntity getMessageById(Context context, String messageId) {
        String query;
        MessageEntity messageEntity = null;
        query = "SELECT user_id,message_id,message,mime,dir,server_ts,local_ts,status,data,prop_id,prop_desc,prop_type,chat_id"
                + " FROM chat_message_new WHERE message_id =?";
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(messageId)});

        if (c.moveToFirst()) {
            messageEntity = new MessageEntity();
            messageEntity.setUserId(c.getString(0));
            messageEntity.setMessageId(c.getString(1));
            messageEntity.setMessage(c.getString(2));
            messageEntity.setMime(c.getString(3));
            messageEntity.setDir(c.getString(4));
            messageEntity.setServerTs(c.getLong(5));
            messageEntity.setLocalTs(c.getLong(6));
            messageEntity.setStatus(c.getInt(7));
            messageEntity.setData(c.getString(8));
            messageEntity.setPropId(c.getString(9));
            messageEntity.setPropDesc(c.getString(10));
            messageEntity.setPropType(c.getString(11));
            messageEntity.setChatId(c.getString(12));
        }
        c.close();
        return messageEntity;
    }

    /**
     * Looks across all users for the oldest row with status -1, skipping card and call rows. Only
     * that single row is returned, so later failed rows become reachable only once earlier ones
     * change status.
     */
    public static MessageEntity getFailedMessage(Context context) {
        MessageEntity messageEntity = null;
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        String query = "SELECT user_id,message_id,message,mime,dir,server_ts,local_ts,status,data,prop_id,prop_desc,prop_type,chat_id"
                + " FROM chat_message_new WHERE status"
                + " =-1 AND mime <> 'card' AND "
                + "mime<> 'call' order by local_ts ASC";

        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            messageEntity = new MessageEntity();
            messageEntity.setUserId(c.getString(0));
            messageEntity.setMessageId(c.getString(1));
            messageEntity.setMessage(c.getString(2));
            messageEntity.setMime(c.getString(3));
            messageEntity.setDir(c.getString(4));
            messageEntity.setServerTs(c.getLong(5));
            messageEntity.setLocalTs(c.getLong(6));
            messageEntity.setStatus(c.getInt(7));
            messageEntity.setData(c.getString(8));
            messageEntity.setPropId(c.getString(9));
            messageEntity.setPropDesc(c.getString(10));
            messageEntity.setPropType(c.getString(11));
            messageEntity.setChatId(c.getString(12));
        }
        c.close();
        return messageEntity;

    }

    /**
     * CONFLICT_REPLACE makes SQLite delete any existing row that clashes on a unique or primary
     * key and then insert this one. The write is therefore an upsert rather than an error on
     * duplicates.
     */
    public static void saveMessage(Context context, MessageEntity messageEntity) {

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues cv = new ContentValues();
            cv.put("message_id", messageEntity.getMessageId());
            cv.put("message", messageEntity.getMessage());
            cv.put("mime", messageEntity.getMime());
            cv.put("dir", messageEntity.getDir());
            cv.put("server_ts", messageEntity.getServerTs());
            cv.put("local_ts", messageEntity.getLocalTs());
            cv.put("data", messageEntity.getData());
            cv.put("status", messageEntity.getStatus());
            cv.put("prop_id", messageEntity.getPropId());
            cv.put("prop_desc", messageEntity.getPropDesc());
            cv.put("prop_type", messageEntity.getPropType());
            cv.put("user_id", messageEntity.getUserId());
            cv.put("chat_id", messageEntity.getChatId());
            // The row is dropped without any error when ChatDao.isValidUserId rejects the user id.
            if (ChatDao.isValidUserId(messageEntity.getUserId()))
                db.insertWithOnConflict("chat_message_new", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when a row matches both ids and its dir is 'in'. Outbound rows and unknown ids
     * give false.
     */
    public static boolean isIncomingMessage(Context context, String userId, String messageId) {
        boolean messageStatus = false;

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        String query = "SELECT user_id FROM chat_message_new WHERE message_id=? AND user_id=?"
                + " AND dir='in'";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(messageId), String.valueOf(userId)});

        if (c.moveToFirst()) {
            messageStatus = true;
        }
        c.close();
        return messageStatus;
    }

    /**
     * Moves this user's rows from status 1 to status 2. Rows at any other status are left
     * unchanged.
     */
    public static void markDeliveredMessages(Context context, String user_id) {

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", 2);
            db.update("chat_message_new", cv, "user_id=? AND status= 1", new String[]{String.valueOf(user_id)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates every row with this message_id whatever its mime. This includes a card row from
     * insertCardMessage, which reuses the mid of the message it precedes.
     */
    public static void updateMessageStatus(Context context, int status, String messageId) {
        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        try {
            ContentValues cv = new ContentValues();
            cv.put("status", status);

            db.update("chat_message_new", cv, "message_id=?", new String[]{String.valueOf(messageId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only jpg/jpeg image rows are touched. getImagePaths later reads this data back as JSON and
     * looks for a "path" key.
     */
    public static void updateMessageData(Context context, String data, String messageId) {

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        try {
            ContentValues cv = new ContentValues();
            cv.put("data", data);

            String where = "message_id=? AND ((mime ='img/jpg') OR (mime ='img/jpeg'))";

            db.update("chat_message_new", cv, where, new String[]{String.valueOf(messageId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a card row from the JSON of the message it precedes. It takes that message's mid, its
     * status mapping and its raw "id" as chat_id, whereas the message row stores the stripped chat
     * id. A JSON error is printed and no card is written, while the caller's loop goes on.
     */
    private static void insertCardMessage(SQLiteDatabase db, JSONObject jsonObject, String user_id, String prop_id, String prop_type) {
        try {

            ContentValues cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("message_id", jsonObject.getString("mid"));
            cv.put("message", "");
            cv.put("mime", "card");
            cv.put("dir", "");
            cv.put("server_ts", 0);
            // placed just before the message it introduces
            cv.put("local_ts", jsonObject.getLong("cts") - 1);
            // "rts" is checked before "dts", so an entry with both keys gets status 2.
            if (jsonObject.has("rts"))
                cv.put("status", 2);
            else if (jsonObject.has("dts"))
                cv.put("status", 1);
            else
                cv.put("status", 0);

            cv.put("data", "");
            cv.put("prop_id", prop_id);
            cv.put("prop_type", prop_type);
            cv.put("prop_desc", "");
            cv.put("chat_id", jsonObject.getString("id"));

            db.insertWithOnConflict("chat_message_new", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imports one user's messages from server JSON. Any exception, such as a missing key making
     * getString throw, stops the loop, skips setTransactionSuccessful and rolls back every insert
     * made on db in this call. It also skips the ChatDao.setUnread call.
     */
    public static void saveMessagesFromJson(Context context, String user_id, JSONArray messagesJson) {

        int unread = 0;


        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);
        // Grouping the whole batch in one transaction means rows are committed together or not at
        // all.
        db.beginTransaction();
        try {
            // These values carry over between iterations. latest_prop_id holds the property of the
            // previously stored entry, and it decides whether the next text message needs a card.
            String prop_id = "", prop_type = "", latest_prop_id = "";
            JSONObject jsonObject;
            // The array is walked from its last element down to index 0, so entry 0 is handled
            // last.
            for (int i = messagesJson.length() - 1; i >= 0; --i) {
                jsonObject = messagesJson.getJSONObject(i);
                // Entries with an empty "mesg" are skipped completely: no row, no unread count,
                // and no change to latest_prop_id.
                if (!TextUtils.isEmpty(jsonObject.getString("mesg"))) {
                    String chat_id = MessageFactory.stripDeviceSuffix(jsonObject.getString("id"));

                    // the property id follows ':' for inventory chats and '#' for requirement chats
                    if (chat_id.contains(":")) {
                        // For example, "abc:42" splits into ["abc","42"] and gives prop_id "42".
                        // When both separators are present, ':' wins. If nothing follows the
                        // separator, split drops the trailing empty part and array[1] throws,
                        // which aborts the batch.
                        prop_type = "inventory";
                        String[] array = chat_id.split(":");
                        prop_id = array[1];
                    } else if (chat_id.contains("#")) {
                        prop_type = "requirement";
                        String[] array = chat_id.split("#");
                        prop_id = array[1];
                    } else {
                        // Clearing latest_prop_id as well means the next message that does name a
                        // property always gets a card.
                        prop_id = "";
                        prop_type = "";
                        latest_prop_id = "";
                    }

                    // a card row precedes the first text message about a different property
                    if (!jsonObject.getString("mime").equals("prop") && !latest_prop_id.equals(prop_id) && !prop_id.equals("")) {
                        // For example, text entries whose chat ids carry properties 7, 7 and 9 in
                        // that order produce a card before the first and the third entries.
                        // Prop-mime entries never get a card here.
                        insertCardMessage(db, jsonObject, user_id, prop_id, prop_type);
                    }

                    ContentValues cv = new ContentValues();
                    cv.put("user_id", user_id);
                    cv.put("message_id", jsonObject.getString("mid"));

                    if (jsonObject.getString("mime").equals("prop")) {

                        cv.put("mime", "prop");
                        // The property comes from the "i" field through AppUtils, replacing the
                        // value parsed from the chat id. Because latest_prop_id is set from it at
                        // the end of the iteration, a following text message about the same
                        // property gets no card.
                        prop_id = AppUtils.getCommaSecondPart(jsonObject.getString("i"));
                        prop_type = AppUtils.getEntityTypeFromCode(jsonObject.getString("i"));
                        cv.put("prop_id", prop_id);
                        cv.put("prop_type", prop_type);
                        cv.put("prop_desc", jsonObject.getString("m"));
                        cv.put("message", jsonObject.getString("mesg"));

                    } else {
                        cv.put("mime", "text");
                        cv.put("prop_id", prop_id);
                        cv.put("prop_type", prop_type);
                        cv.put("prop_desc", "");
                        cv.put("message", jsonObject.getString("mesg"));
                    }
                    // A true "dir" is stored as "out" and a false one as "in", the same strings
                    // the queries above filter on.
                    cv.put("dir", jsonObject.getBoolean("dir") ? "out" : "in");
                    cv.put("server_ts", jsonObject.getLong("cts"));
                    // local_ts equals cts here, which is what the cts - 1 of a card row is
                    // measured against.
                    cv.put("local_ts", jsonObject.getLong("cts"));
                    if (jsonObject.has("rts"))
                        cv.put("status", 2);
                    else if (jsonObject.has("dts"))
                        cv.put("status", 1);
                    else
                        cv.put("status", 0);

                    cv.put("data", "");
                    cv.put("chat_id", chat_id);

                    // Counts inbound entries that lack "rts". Outbound entries never count toward
                    // unread.
                    if (!jsonObject.has("rts"))
                        if ((jsonObject.getBoolean("dir") ? "out" : "in").equals("in"))
                            unread++;

                    // Index 0 is the last entry processed, so ChatDao gets the direction and text
                    // of that entry only if its "mesg" was non-empty.
                    if (i == 0) {
                        ChatDao.setDir(context, user_id, jsonObject.getBoolean("dir") ? "out" : "in");
                        ChatDao.setMessage(context, user_id, jsonObject.getString("mesg"));

                    }
                    db.insertWithOnConflict("chat_message_new", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    latest_prop_id = prop_id;
                }

            }
            // The count covers only the entries in this batch, and it is passed with the
            // application instance rather than the caller's context.
            ChatDao.setUnread(BroexApp.getInstance(), user_id, unread);
            // This line is reached only when no entry threw, so endTransaction commits only in
            // that case.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns "path" values from the data JSON of the user's jpg/jpeg rows, oldest first. Rows
     * whose data does not parse are printed and skipped, and rows without a "path" key add
     * nothing.
     */
    public static ArrayList<String> getImagePaths(Context context, String userId) {
        ArrayList<String> result = new ArrayList<>();

        String query = "SELECT data"
                + " FROM chat_message_new WHERE "
                + "((mime ='img/jpg') OR (mime ='img/jpeg'))"
                + " AND user_id=? ORDER BY local_ts ASC";

        SQLiteDatabase db = BroexDatabaseHelper.writableDb(context);

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(userId)});
        if (c.moveToFirst()) {
            do {
                try {
                    JSONObject dataJson = new JSONObject(c.getString(0));

                    if (dataJson.has("path"))
                        result.add(dataJson.getString("path"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }

        c.close();

        return result;
    }
}
