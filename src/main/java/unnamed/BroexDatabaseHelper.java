/*
 * Opens and versions the SQLite file "broEx.db" (schema version 23) through one lazily created
 * SQLiteOpenHelper, which the static writableDb and readableDb accessors hand out. A fresh install
 * runs onCreate, which builds each table from the SQL strings held in fields plus sub_area_table
 * and resets the "ai", "ri" and "si" preference counters. An upgrade resets the same counters and
 * then picks a path from the "initDone" preference. If it is set, a branch chosen by the old
 * version applies the steps needed to reach version 23 and keeps existing data; otherwise every
 * table is dropped and rebuilt. The migration helpers also edit the "unSynced" string set of
 * endpoint paths in preferences, so the order in which they run decides which paths remain.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.oku.broex.BroexApp;
import in.oku.xell.database.XellDbMigrationHelper;

import java.util.HashSet;
import java.util.Set;

public class BroexDatabaseHelper extends SQLiteOpenHelper {

    private final String contactNewTableSql = "CREATE TABLE contact_new" +
            "(number TEXT PRIMARY KEY," +
            "name TEXT," +
            "broex INTEGER," +
            "sync INTEGER," +
            "top INTEGER);";
    private final String dashboardTableSql = "CREATE TABLE dashboard" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "data TEXT);";
    /**
     * Same DDL is repeated inline in recreateFeedAndDashboard and recreateFeedTable, so a column
     * change here must be copied there or upgraded and fresh installs will differ.
     */
    private final String feedNewTableSql = "CREATE TABLE feed_new" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "project Text," +
            "price Text," +
            "description Text," +
            "resource_id Text," +
            "feed_type Text," +
            "user_id Text," +
            "user_name Text," +
            "user_short_name Text," +
            "timestamp INTEGER);";
    /**
     * prop_id is the key, so one row per property; the version 9 and version 7/8 upgrade branches
     * repeat this DDL inline and must be kept identical.
     */
    private final String shortlistNewTableSql = "CREATE TABLE shortlist_new" +
            "(project Text," +
            "landmark Text," +
            "description Text," +
            "price Text," +
            "prop_id Text PRIMARY KEY," +
            "prop_type Text," +
            "user_id Text," +
            "user_name Text," +
            "level Text," +
            "recognized INTEGER," +
            "degree INTEGER," +
            "time_stamp INTEGER," +
            "is_sync INTEGER," +
            "is_delete INTEGER" +
            ");";
    /**
     * bimg is part of the fresh schema; databases from versions 9 to 17 get it through
     * addNotificationBimgColumn instead.
     */
    private final String notificationTableSql = "CREATE TABLE notification" +
            "(id Text PRIMARY KEY," +
            "message Text," +
            "resource_id Text," +
            "notify_type Text," +
            "dl Text," +
            "type_id INTEGER," +
            "img Text," +
            "timestamp INTEGER," +
            "is_read INTEGER," +
            "bimg Text);";
    /**
     * imageCount is part of the fresh schema; the version 9 and 7/8 branches add it with ALTER
     * TABLE.
     */
    private final String propertyNewTableSql = "CREATE TABLE property_new" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "prop_id Text," +
            "mtype Text," +
            "dtype Text," +
            "ptype Text," +
            "category Text," +
            "title Text," +
            "shortdesc Text," +
            "city Text," +
            "landmark Text," +
            "project Text," +
            "project_id INTEGER," +
            "tags Text," +
            "timestamp INTEGER," +
            "is_sync INTEGER," +
            "imageCount INTEGER);";
    /**
     * No key or unique constraint, so nothing in the schema stops duplicate rows for a user_id.
     */
    private final String chatNewTableSql = "CREATE TABLE chat_new" +
            "(user_id Text," +
            "user_name Text," +
            "ts INTEGER," +
            "last_seen INTEGER," +
            "message Text," +
            "dir Text," +
            "unread INTEGER," +
            "isSync INTEGER," +
            "rate INTEGER);";
    /**
     * The unique pair allows one message_id to appear once per mime, e.g. ("m1","text") and
     * ("m1","image") can both be stored, but a second ("m1","text") row violates the constraint.
     */
    private final String chatMessageNewTableSql = "CREATE TABLE chat_message_new" +
            "(message_id Text," +
            "chat_id Text," +
            "message Text," +
            "mime Text," +
            "dir Text," +
            "server_ts INTEGER," +
            "local_ts INTEGER," +
            "data Text," +
            "status INTEGER," +
            "prop_id Text," +
            "prop_desc Text," +
            "prop_type Text," +
            "user_id Text, " +
            "CONSTRAINT unique_col UNIQUE (message_id,mime));";
    private final String cityTableSql = "CREATE TABLE city" +
            "(name TEXT PRIMARY KEY," +
            "subarea TEXT );";
    private final String subareaTableSql = "CREATE TABLE subarea" +
            "(name TEXT PRIMARY KEY," +
            "city TEXT );";
    /**
     * No primary key, so the same project id may be stored more than once.
     */
    private String projectTableSql = "CREATE TABLE project" +
            "(id INTEGER," +
            "name TEXT," +
            "category TEXT," +
            "city TEXT );";
    private final String configDataTableSql = "CREATE TABLE config_data" +
            "(key Text PRIMARY KEY, value_int INTEGER,value_str Text);";
    private String projectVersionTableSql="CREATE TABLE project_version" +
            "(city_name TEXT PRIMARY KEY," +
            "version INTEGER );";
    private String eventTableSql = "CREATE TABLE event" +
            "(action TEXT PRIMARY KEY," +
            "time INTEGER," +
            "seen INTEGER," +
            "priority INTEGER);";
    /**
     * The key is the timestamp, so two entries saved with the same timestamp conflict on insert.
     */
    private String recentTableSql = "CREATE TABLE recent(" +
            "type TEXT," +
            "location TEXT," +
            "dlocation TEXT," +
            "city TEXT," +
            "timestamp INTEGER PRIMARY KEY);";
    /**
     * id is assigned locally; serverId and propertyId hold values copied from the legacy image
     * table by migrateImageTable.
     */
    private String imageNewTableSql="CREATE TABLE image_new" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "propertyId INTEGER," +
            "serverId INTEGER," +
            "url TEXT," +
            "status INTEGER," +
            "path TEXT," +
            "filename TEXT," +
            "propid TEXT," +
            "retry INTEGER);";
    /**
     * Single shared helper, only read or assigned inside the class lock in getInstance.
     */
    private static BroexDatabaseHelper instance;

    /**
     * Creates the helper on the first call only; the Context passed on later calls is ignored.
     */
    private static BroexDatabaseHelper getInstance(Context c) {
        synchronized (BroexDatabaseHelper.class) {
            if (instance == null) {
                instance = new BroexDatabaseHelper(c);
            }
            return instance;
        }
    }

    private BroexDatabaseHelper(Context context) {
        // Raising 23 makes SQLiteOpenHelper call onUpgrade on existing installs, which then needs
        // a branch for the new old version or falls into the full rebuild.
        super(context, "broEx.db", null, 23);
    }

    /**
     * Has no body; the helper is created on the first writableDb or readableDb call instead.
     */
    public static void initialize(Context context) {
    }

    /**
     * The first open through either accessor is where SQLiteOpenHelper runs onCreate or onUpgrade.
     */
    public static SQLiteDatabase writableDb(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    public static SQLiteDatabase readableDb(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three counters are reset before any table exists and written by the single commit
        // that follows.
        PrefDataHandler.getInstance().getEditor().putInt("ai", 0);
        PrefDataHandler.getInstance().getEditor().putInt("ri", 0);
        PrefDataHandler.getInstance().getEditor().putInt("si", 0);
        PrefDataHandler.getInstance().getEditor().commit();
        db.execSQL(contactNewTableSql);
        db.execSQL(cityTableSql);
        db.execSQL(subareaTableSql);
        db.execSQL(projectTableSql);
        db.execSQL(feedNewTableSql);
        db.execSQL(shortlistNewTableSql);
        db.execSQL(notificationTableSql);
        db.execSQL(propertyNewTableSql);
        db.execSQL(configDataTableSql);
        db.execSQL(projectVersionTableSql);
        db.execSQL(eventTableSql);
        db.execSQL(recentTableSql);
        db.execSQL(chatNewTableSql);
        db.execSQL(chatMessageNewTableSql);
        db.execSQL(imageNewTableSql);
        db.execSQL(dashboardTableSql);
        // sub_area_table is created only here and in createSubAreaTable. recreateAllTables drops it
        // and creates it through createSubAreaTable.
        db.execSQL("CREATE TABLE sub_area_table " +
                "( pid INTEGER PRIMARY KEY " +
                ",subText TEXT " +
                ",formattedDN TEXT " +
                ",dn TEXT " +
                ",n TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These resets and getAppInstall run on every call, before the version check and
        // regardless of which migration path is taken.
        PrefDataHandler.getInstance().getEditor().putInt("ai", 0);
        PrefDataHandler.getInstance().getEditor().putInt("ri", 0);
        PrefDataHandler.getInstance().getEditor().putInt("si", 0);
        PrefDataHandler.getInstance().getEditor().putBoolean("getAppInstall", true);
        PrefDataHandler.getInstance().getEditor().commit();
        if (newVersion > oldVersion) {
            // initDone separates an installed app that keeps its data through step migrations from
            // one that is wiped by recreateAllTables.
            if (PrefDataHandler.getInstance().getPrefs().getBoolean("initDone", false)) {
                //Migration for initialized app
                PrefDataHandler.getInstance().getEditor().putBoolean("initDone", false);
                PrefDataHandler.getInstance().getEditor().putBoolean("isOTPPage", true);
                AppPrefs.setLogin(true);
                PrefDataHandler.getInstance().getEditor().putBoolean("profileUpdate", true);
                PrefDataHandler.getInstance().getEditor().putBoolean("appUpgrading", true);
                PrefDataHandler.getInstance().getEditor().commit();
                // Branches do not fall through; each lists every step from that version to 23.
                // Versions with no branch, such as 20 or anything below 7, land in the final else
                // and lose all data.
                if (oldVersion == 22) {
                    // From 22 the only difference is the missing sub_area_table.
                    createSubAreaTable(db);
                } else if (oldVersion == 21) {
                    createSubAreaTable(db);
                    XellDbMigrationHelper.migrateToRoom(db);
                } else if (oldVersion == 19) {
                    createSubAreaTable(db);
                    recreateFeedTable(db);
                } else if (oldVersion == 18) {
                    createSubAreaTable(db);
                    recreateFeedAndDashboard(db);
                } else if (oldVersion == 17) {
                    createSubAreaTable(db);
                    // From 17, notification gets bimg, feed and dashboard are rebuilt, and
                    // addUserUpgradeEndpoint adds a path that recreateFeedAndDashboard already put
                    // in the set, so the set keeps one copy.
                    addNotificationBimgColumn(db);
                    recreateFeedAndDashboard(db);
                    addUserUpgradeEndpoint();
                } else if (oldVersion == 16) {
                    createSubAreaTable(db);
                    recreateFeedAndDashboard(db);
                    addNotificationBimgColumn(db);
                } else if (oldVersion == 15) {
                    createSubAreaTable(db);
                    // Versions 14 and 15 still hold the legacy image table, which is moved into
                    // image_new before the feed rebuild.
                    migrateImageTable(db);
                    recreateFeedAndDashboard(db);
                    addNotificationBimgColumn(db);
                } else if (oldVersion == 14) {
                    createSubAreaTable(db);
                    migrateImageTable(db);
                    recreateFeedAndDashboard(db);
                    addNotificationBimgColumn(db);
                } else if (oldVersion == 13) {
                    createSubAreaTable(db);
                    // resetUnsyncedEndpoints must run before recreateFeedAndDashboard: the reset
                    // replaces the set, then the feed step adds to it. From 13 the set ends as
                    // {"/user/upgrade/app", "/chat/sync/v2", "/v3/getFeeds/"}; in the reverse
                    // order "/v3/getFeeds/" would be lost.
                    recreateChatTables(db);
                    resetUnsyncedEndpoints();
                    migrateImageTable(db);
                    recreateFeedAndDashboard(db);
                    addNotificationBimgColumn(db);
                } else if (oldVersion == 12 || oldVersion == 11 || oldVersion == 10) {
                   createSubAreaTable(db);
                    recreateChatTables(db);
                    resetUnsyncedEndpoints();
                    migrateImageTable(db);
                    recreateFeedAndDashboard(db);
                    addNotificationBimgColumn(db);
                } else if(oldVersion == 9){
                    createSubAreaTable(db);
                    recreateChatTables(db);
                    resetUnsyncedEndpoints();
                    migrateImageTable(db);
                    recreateFeedAndDashboard(db);
                    addNotificationBimgColumn(db);
                    // CREATE TABLE has no IF NOT EXISTS, so this path requires that a version 9
                    // database has no shortlist_new table yet.
                    db.execSQL("DROP TABLE IF EXISTS shortlist");
                    db.execSQL("CREATE TABLE shortlist_new" +
                            "(project Text," +
                            "landmark Text," +
                            "description Text," +
                            "price Text," +
                            "prop_id Text PRIMARY KEY," +
                            "prop_type Text," +
                            "user_id Text," +
                            "user_name Text," +
                            "level Text," +
                            "recognized INTEGER," +
                            "degree INTEGER," +
                            "time_stamp INTEGER," +
                            "is_sync INTEGER," +
                            "is_delete INTEGER" +
                            ");");
                    db.execSQL("ALTER TABLE property_new ADD COLUMN imageCount INTEGER");
                    // Runs only after shortlist_new has been created above.
                    new SortListManager(BroexApp.getAppContext()).syncSortList();
                } else if (oldVersion == 8 || oldVersion == 7 ){
                    createSubAreaTable(db);
                    recreateChatTables(db);
                    resetUnsyncedEndpoints();
                    migrateImageTable(db);
                    recreateFeedAndDashboard(db);
                    addNotificationBimgColumn(db);
                    // Versions 7 and 8 differ from 9 only by also setting apiUpgrade.
                    PrefDataHandler.getInstance().getEditor().putBoolean("apiUpgrade", true);
                    PrefDataHandler.getInstance().getEditor().commit();
                    db.execSQL("DROP TABLE IF EXISTS shortlist");
                    db.execSQL("CREATE TABLE shortlist_new" +
                            "(project Text," +
                            "landmark Text," +
                            "description Text," +
                            "price Text," +
                            "prop_id Text PRIMARY KEY," +
                            "prop_type Text," +
                            "user_id Text," +
                            "user_name Text," +
                            "level Text," +
                            "recognized INTEGER," +
                            "degree INTEGER," +
                            "time_stamp INTEGER," +
                            "is_sync INTEGER," +
                            "is_delete INTEGER" +
                            ");");
                    db.execSQL("ALTER TABLE property_new ADD COLUMN imageCount INTEGER");
                    new SortListManager(BroexApp.getAppContext()).syncSortList();
                } else {
                    // Any other old version resets cityResynSeq and then loses all local tables.
                    PrefDataHandler.getInstance().getEditor().putInt("cityResynSeq", 0);
                    PrefDataHandler.getInstance().getEditor().commit();
                    recreateAllTables(db);
                }
            } else {
                //Migration for upgrading but not initialized before
                PrefDataHandler.getInstance().getEditor().remove("unSynced");
                PrefDataHandler.getInstance().getEditor().commit();
                recreateAllTables(db);
            }
            // Written after either path, but only when newVersion is greater than oldVersion.
            PrefDataHandler.getInstance().getEditor().putString("softUpgradeVersion", CommonUtils.Helper.getAppVersion());
            PrefDataHandler.getInstance().getEditor().commit();
        }

    }

    /**
     * Also drops tables that are never recreated (shortlist, deal, featured, xell_city,
     * xell_locality); IF EXISTS lets each drop pass when the table is absent. sub_area_table must
     * be dropped first because createSubAreaTable has no IF NOT EXISTS.
     */
    private void recreateAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS contact_new");
        db.execSQL("DROP TABLE IF EXISTS city");
        db.execSQL("DROP TABLE IF EXISTS subarea");
        db.execSQL("DROP TABLE IF EXISTS project");
        db.execSQL("DROP TABLE IF EXISTS feed_new");
        db.execSQL("DROP TABLE IF EXISTS shortlist");
        db.execSQL("DROP TABLE IF EXISTS shortlist_new");
        db.execSQL("DROP TABLE IF EXISTS notification");
        db.execSQL("DROP TABLE IF EXISTS property_new");
        db.execSQL("DROP TABLE IF EXISTS config_data");
        db.execSQL("DROP TABLE IF EXISTS project_version");
        db.execSQL("DROP TABLE IF EXISTS event");
        db.execSQL("DROP TABLE IF EXISTS recent");
        db.execSQL("DROP TABLE IF EXISTS chat_new");
        db.execSQL("DROP TABLE IF EXISTS image_new");
        db.execSQL("DROP TABLE IF EXISTS chat_message_new");
        db.execSQL("DROP TABLE IF EXISTS deal");
        db.execSQL("DROP TABLE IF EXISTS featured");
        db.execSQL("DROP TABLE IF EXISTS dashboard");
        db.execSQL("DROP TABLE IF EXISTS xell_city");
        db.execSQL("DROP TABLE IF EXISTS xell_locality");
        db.execSQL("DROP TABLE IF EXISTS sub_area_table");

        // The create list matches onCreate.
        createSubAreaTable(db);
        db.execSQL(contactNewTableSql);
        db.execSQL(cityTableSql);
        db.execSQL(subareaTableSql);
        db.execSQL(projectTableSql);
        db.execSQL(feedNewTableSql);
        db.execSQL(shortlistNewTableSql);
        db.execSQL(notificationTableSql);
        db.execSQL(propertyNewTableSql);
        db.execSQL(configDataTableSql);
        db.execSQL(projectVersionTableSql);
        db.execSQL(eventTableSql);
        db.execSQL(recentTableSql);
        db.execSQL(chatNewTableSql);
        db.execSQL(chatMessageNewTableSql);
        db.execSQL(imageNewTableSql);
        db.execSQL(dashboardTableSql);
    }

    private void addNotificationBimgColumn(SQLiteDatabase db) {
        // Adds the column without checking for it, so the notification table must not already have
        // bimg or execSQL throws.
        db.execSQL("ALTER TABLE notification ADD COLUMN bimg TEXT");
    }

    /**
     * Merges the feed and app-upgrade paths into the stored set and keeps its existing entries; a
     * path already present stays a single entry.
     */
    private void addFeedSyncEndpoints() {
        // Copy so the stored set is not modified in place
        Set<String> unSyncedSet = new HashSet<String>(PrefDataHandler.getInstance().getPrefs().getStringSet("unSynced", new HashSet<String>()));
        unSyncedSet.add("/v3/getFeeds/");
        unSyncedSet.add("/user/upgrade/app");
        PrefDataHandler.getInstance().getEditor().putStringSet("unSynced", unSyncedSet);
        PrefDataHandler.getInstance().getEditor().commit();
    }

    /**
     * Same merge as addFeedSyncEndpoints but only for the app-upgrade path; used by the version 17
     * branch.
     */
    private void addUserUpgradeEndpoint() {
        // Copy so the stored set is not modified in place
        Set<String> unSyncedSet = new HashSet<String>(PrefDataHandler.getInstance().getPrefs().getStringSet("unSynced", new HashSet<String>()));
        unSyncedSet.add("/user/upgrade/app");
        PrefDataHandler.getInstance().getEditor().putStringSet("unSynced", unSyncedSet);
        PrefDataHandler.getInstance().getEditor().commit();
    }


    //Dropping deal and featured tables, recreating feed and dashboard
    private void recreateFeedAndDashboard(SQLiteDatabase db) {
        // Dropping feed_new discards its rows; addFeedSyncEndpoints at the end queues the feed
        // endpoint.
        db.execSQL("DROP TABLE IF EXISTS deal");
        db.execSQL("DROP TABLE IF EXISTS featured");
        db.execSQL("DROP TABLE IF EXISTS feed_new");
        // Must match feedNewTableSql exactly.
        db.execSQL("CREATE TABLE feed_new" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "project Text," +
                "price Text," +
                "description Text," +
                "resource_id Text," +
                "feed_type Text," +
                "user_id Text," +
                "user_name Text," +
                "user_short_name Text," +
                "timestamp INTEGER);");
        // Created without a drop or IF NOT EXISTS, so the database being upgraded must not already
        // have a dashboard table.
        db.execSQL(dashboardTableSql);
        addFeedSyncEndpoints();
    }

    /**
     * No IF NOT EXISTS: every upgrade branch calls this once on a database without the table, and
     * recreateAllTables drops it first.
     */
    private void createSubAreaTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sub_area_table " +
                "( pid INTEGER PRIMARY KEY " +
                ",subText TEXT " +
                ",formattedDN TEXT " +
                ",dn TEXT " +
                ",n TEXT );");
    }

    /**
     * Used only for version 19, which rebuilds feed_new but keeps dashboard and queues no
     * endpoint.
     */
    private void recreateFeedTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS feed_new");
        db.execSQL("CREATE TABLE feed_new" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "project Text," +
                "price Text," +
                "description Text," +
                "resource_id Text," +
                "feed_type Text," +
                "user_id Text," +
                "user_name Text," +
                "user_short_name Text," +
                "timestamp INTEGER);");
    }

    /**
     * image_new is created unconditionally, then filled from the legacy table if one exists.
     * Columns map unsyncPropID→propertyId, id→serverId, file_name→filename; each copied row gets a
     * new local id and a null retry.
     */
    private void migrateImageTable(SQLiteDatabase db) {
        db.execSQL(imageNewTableSql);
        // Without a legacy image table, only the empty image_new is left.
        if(tableExists(db, "image")) {
            db.execSQL("INSERT INTO image_new (propertyId, serverId, url, status, path, filename, propid ) " +
                    " SELECT unsyncPropID, id, url, status, path, file_name, propid from image");
            db.execSQL("DROP TABLE image");
        }
    }

    /**
     * Returns false for a null name, a null database or a closed database; otherwise counts
     * sqlite_master rows of type "table" with that exact name.
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
        if (!cursor.moveToFirst()) {
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        // sqlite_master holds at most one table per name, so the count is 0 or 1.
        return count > 0;
    }

    /**
     * Replaces the stored set instead of merging, discarding any paths queued before the upgrade.
     */
    private void resetUnsyncedEndpoints() {
        Set<String> unSyncedSet = new HashSet<>();
        unSyncedSet.add("/user/upgrade/app");
        unSyncedSet.add("/chat/sync/v2");
        PrefDataHandler.getInstance().getEditor().putStringSet("unSynced", unSyncedSet);
        PrefDataHandler.getInstance().getEditor().commit();
    }

    /**
     * Both chat tables are dropped before being recreated because their CREATE statements lack IF
     * NOT EXISTS; all stored chats and messages are lost.
     */
    private void recreateChatTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS chat_new");
        db.execSQL(chatNewTableSql);
        db.execSQL("DROP TABLE IF EXISTS chat_message_new");
        db.execSQL(chatMessageNewTableSql);
    }
}
