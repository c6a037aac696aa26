/*
 * Caches address-book contacts in contact_new, identified by number, with a name, a sync flag and
 * a top flag. saveContacts writes or refreshes contacts and marks them unsynced.
 * getUnsyncedContacts then returns the rows with sync=0, and markContactsSynced sets every such
 * row to 1. markTop promotes numbers so that searchContacts lists them first.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.BrokerEntity;
import in.oku.entity.ContactEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactDao {
	/**
	 * Runs as one transaction. The inner try lets one bad contact be skipped without preventing
	 * the commit of the others.
	 */
	public static void saveContacts(Context applicationContext, ArrayList<ContactEntity> contacts) {
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		db.beginTransaction();
		try {
			for(ContactEntity contactEntity: contacts) {
				try {
				ContentValues values = new ContentValues();
				values.put("number", contactEntity.getPhone());
				values.put("name", contactEntity.getName());
				values.put("sync", 0);
				// CONFLICT_IGNORE returns -1 when a conflicting row blocks the insert. The
				// fallback update then rewrites that row's name and sets sync back to 0, so a
				// re-saved contact is returned by getUnsyncedContacts again.
				long rowAffected=db.insertWithOnConflict("contact_new", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				if(rowAffected==-1){
					db.update("contact_new", values, "number=?", new String[]{contactEntity.getPhone()});
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	
	}
	
	/**
	 * numbers is a comma-separated list; each entry is trimmed and unquoted, then bound as a
	 * parameter. For example, "'123', \"456\",789" gives args 123, 456 and 789 with the condition
	 * number in (?,?,?).
	 */
	public static void markTop(Context applicationContext, String numbers) {
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("top", 1);
			String[] parts = numbers.split(",");
			String[] args = new String[parts.length];
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				args[i] = unquote(parts[i].trim());
				placeholders.append(i > 0 ? ",?" : "?");
			}
			db.update("contact_new", values, "number in (" + placeholders + ")", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Strips one pair of matching outer quotes; a lone quote character or mixed quotes such as 'x"
	 * are returned unchanged.
	 */
	private static String unquote(String value) {
		if (value.length() >= 2
				&& ((value.startsWith("'") && value.endsWith("'"))
				|| (value.startsWith("\"") && value.endsWith("\"")))) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
	
	/**
	 * Does not take the list read by getUnsyncedContacts. Any row with sync=0 when this runs is
	 * flagged, including rows saved after that list was read.
	 */
	public static void markContactsSynced(Context applicationContext) {
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		try {
			ContentValues values = new ContentValues();
			values.put("sync", 1);
			db.update("contact_new", values, "sync=0", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Single quotes are removed and the pattern is wrapped in % for a substring match. % or _
	 * inside the pattern still act as LIKE wildcards, and an empty pattern matches every non-null
	 * name or number. page is a row offset, as in the chat queries: page 20 returns results 21 to
	 * 40.
	 */
	public static ArrayList<BrokerEntity> searchContacts(Context applicationContext, int page,String pattern) {
		pattern=pattern.replaceAll("'", "");
		ArrayList<BrokerEntity> contacts=new ArrayList<BrokerEntity>();
		String query="SELECT  number,name FROM contact_new WHERE ";
		query+=" (name LIKE ? OR number LIKE ? ) ";
		query+=" ORDER BY top DESC,name LIMIT "+page+",20";
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		String like = "%" + pattern + "%";
		Cursor cursor = db.rawQuery(query, new String[]{like, like});
		if (cursor.moveToFirst()) {
			do{
				contacts.add(new BrokerEntity(cursor.getString(0),cursor.getString(1)));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return contacts;
	}

	/**
	 * Returns a map of number to name.
	 */
	public static HashMap<String,String> getUnsyncedContacts(Context applicationContext) {
		HashMap<String,String> unsyncedContacts = new HashMap<String, String>();
		SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
		String query = "SELECT  number,name FROM contact_new WHERE sync=0";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				unsyncedContacts.put(cursor.getString(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return unsyncedContacts;
	}

	
}
