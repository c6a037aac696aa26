/*
 * Implements XellDatabase on Room: it builds the SQLite open helper, sets up change tracking,
 * clears all data on request and lazily creates one DAO of each type. The open helper's delegate
 * creates, drops, opens and validates the version-3 schema. On a new file the helper calls
 * createAllTables; on an older file it runs migrations and then onValidateSchema; it calls onOpen
 * on every open. The DAO getters all share this instance, whose mDatabase is set in onOpen.
 */
package in.oku.xell.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import in.oku.xell.database.dao.BroexPropertySearchDao;
import in.oku.xell.database.dao.BroexPropertySearchDao_Impl;
import in.oku.xell.database.dao.BrokerSearchDao;
import in.oku.xell.database.dao.BrokerSearchDao_Impl;
import in.oku.xell.database.dao.CityDao;
import in.oku.xell.database.dao.CityDao_Impl;
import in.oku.xell.database.dao.LocalityDao;
import in.oku.xell.database.dao.LocalityDao_Impl;
import in.oku.xell.database.dao.XellSearchSuggestionDao;
import in.oku.xell.database.dao.XellSearchSuggestionDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class XellDatabase_Impl extends XellDatabase {
    /**
     * Each DAO field is volatile so that the unlocked null check in its getter sees a fully built
     * DAO published by another thread.
     */
    private volatile BroexPropertySearchDao _broexPropertySearchDao;
    private volatile BrokerSearchDao _brokerSearchDao;
    private volatile CityDao _cityDao;
    private volatile LocalityDao _localityDao;
    private volatile XellSearchSuggestionDao _xellSearchSuggestionDao;

    /**
     * Room calls this once while building the database and uses the returned helper for every
     * connection.
     */
    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 3 is the schema version this helper expects, so older files must be upgraded by
        // the migrations registered with Room. The two hash strings passed after the delegate are
        // compared with the hash stored in room_master_table on open, which catches a schema that
        // changed without a version bump.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            // Runs only when the database file is first created. xell_locality gets ON DELETE
            // CASCADE, so deleting a city removes its localities once onOpen has switched foreign
            // keys on.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `xell_city` (`city_id` INTEGER NOT NULL, `city_name` TEXT NOT NULL, `is_user_city` INTEGER NOT NULL, PRIMARY KEY(`city_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `xell_locality` (`locality_id` INTEGER NOT NULL, `locality_name` TEXT NOT NULL, `city_id` INTEGER NOT NULL, PRIMARY KEY(`locality_id`), FOREIGN KEY(`city_id`) REFERENCES `xell_city`(`city_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_xell_locality_city_id` ON `xell_locality` (`city_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `search_suggestion` (`id` INTEGER NOT NULL, `title` TEXT, `sub_title` TEXT, `tag` TEXT, `type` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `broex_recent_search` (`timestamp` INTEGER NOT NULL, `prop_type` INTEGER NOT NULL, `filter_pref` TEXT NOT NULL, `suggestion` TEXT NOT NULL, `location` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`prop_type`, `filter_pref`, `location`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `broex_broker_search` (`query` TEXT NOT NULL, `searchTyoe` INTEGER NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`query`, `searchTyoe`))");
                // This SQL must match the text in onValidateSchema exactly, because ViewInfo
                // compares the view's stored SQL rather than its columns.
                _db.execSQL("CREATE VIEW `xell_city_detail` AS SELECT xell_city.*, COUNT(locality_id) AS localityCount FROM xell_city LEFT JOIN xell_locality ON xell_city.city_id = xell_locality.city_id WHERE xell_city.is_user_city = 1 GROUP BY xell_city.city_id");
                // Row 42 of room_master_table stores the identity hash that RoomOpenHelper reads
                // back on later opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3e9879df6dbe709266bc7b7477bf92e6')");
            }

            // Drops every table and the view, then lets each callback react. RoomOpenHelper calls
            // this for a destructive migration, and createAllTables rebuilds the schema
            // afterwards.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `xell_city`");
                _db.execSQL("DROP TABLE IF EXISTS `xell_locality`");
                _db.execSQL("DROP TABLE IF EXISTS `search_suggestion`");
                _db.execSQL("DROP TABLE IF EXISTS `broex_recent_search`");
                _db.execSQL("DROP TABLE IF EXISTS `broex_broker_search`");
                _db.execSQL("DROP VIEW IF EXISTS `xell_city_detail`");
                // The null check covers a database built without any callbacks.
                if (XellDatabase_Impl.this.mCallbacks != null) {
                    int _size = XellDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) XellDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            // The tables already exist by this point, so this only forwards the creation to the
            // callbacks.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                if (XellDatabase_Impl.this.mCallbacks != null) {
                    int _size = XellDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) XellDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            // mDatabase is set first so that the invalidation tracker and the callbacks that
            // follow all use this connection.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                XellDatabase_Impl.this.mDatabase = _db;
                // SQLite starts each connection with foreign-key enforcement off, so this must run
                // on every open for the CASCADE on xell_locality to take effect.
                _db.execSQL("PRAGMA foreign_keys = ON");
                XellDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (XellDatabase_Impl.this.mCallbacks != null) {
                    int _size = XellDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) XellDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // Removes FTS sync triggers before migrations run; onPostMigrate has nothing to put
            // back.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // For each table, this builds the expected TableInfo, reads the actual one from the
            // file and compares the two. The first mismatch returns a failed result whose message
            // shows both. Only if all five tables and the view match is the result valid.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsXellCity = new HashMap<>(3);
                // TableInfo.Column arguments are name, type, not-null flag, primary-key position
                // (0 for none), default value and created-from. city_id is position 1 because it
                // is the sole key column.
                _columnsXellCity.put(XellDbContract.XellCityEntry.COLUMN_CITY_ID, new TableInfo.Column(XellDbContract.XellCityEntry.COLUMN_CITY_ID, "INTEGER", true, 1, null, 1));
                _columnsXellCity.put(XellDbContract.XellCityEntry.COLUMN_CITY_NAME, new TableInfo.Column(XellDbContract.XellCityEntry.COLUMN_CITY_NAME, "TEXT", true, 0, null, 1));
                _columnsXellCity.put("is_user_city", new TableInfo.Column("is_user_city", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysXellCity = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesXellCity = new HashSet<>(0);
                TableInfo _infoXellCity = new TableInfo(XellDbContract.XellCityEntry.TABLE_NAME, _columnsXellCity, _foreignKeysXellCity, _indicesXellCity);
                TableInfo _existingXellCity = TableInfo.read(_db, XellDbContract.XellCityEntry.TABLE_NAME);
                if (!_infoXellCity.equals(_existingXellCity)) {
                    return new RoomOpenHelper.ValidationResult(false, "xell_city(in.oku.xell.database.entity.City).\n Expected:\n" + _infoXellCity + "\n Found:\n" + _existingXellCity);
                }
                HashMap<String, TableInfo.Column> _columnsXellLocality = new HashMap<>(3);
                _columnsXellLocality.put(XellDbContract.XellLocalityEntry.COLUMN_LOCALITY_ID, new TableInfo.Column(XellDbContract.XellLocalityEntry.COLUMN_LOCALITY_ID, "INTEGER", true, 1, null, 1));
                _columnsXellLocality.put(XellDbContract.XellLocalityEntry.COLUMN_LOCALITY_NAME, new TableInfo.Column(XellDbContract.XellLocalityEntry.COLUMN_LOCALITY_NAME, "TEXT", true, 0, null, 1));
                _columnsXellLocality.put(XellDbContract.XellLocalityEntry.COLUMN_CITY_ID, new TableInfo.Column(XellDbContract.XellLocalityEntry.COLUMN_CITY_ID, "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysXellLocality = new HashSet<>(1);
                // ForeignKey arguments are the referenced table, on-delete, on-update, local
                // columns and referenced columns. They mirror ON DELETE CASCADE and ON UPDATE NO
                // ACTION in the DDL.
                _foreignKeysXellLocality.add(new TableInfo.ForeignKey(XellDbContract.XellCityEntry.TABLE_NAME, "CASCADE", "NO ACTION", Arrays.asList(XellDbContract.XellLocalityEntry.COLUMN_CITY_ID), Arrays.asList("city_id")));
                HashSet<TableInfo.Index> _indicesXellLocality = new HashSet<>(1);
                // Non-unique index whose name and column must equal those created by
                // createAllTables and MIGRATION_1_2.
                _indicesXellLocality.add(new TableInfo.Index("index_xell_locality_city_id", false, Arrays.asList(XellDbContract.XellLocalityEntry.COLUMN_CITY_ID)));
                TableInfo _infoXellLocality = new TableInfo(XellDbContract.XellLocalityEntry.TABLE_NAME, _columnsXellLocality, _foreignKeysXellLocality, _indicesXellLocality);
                TableInfo _existingXellLocality = TableInfo.read(_db, XellDbContract.XellLocalityEntry.TABLE_NAME);
                if (!_infoXellLocality.equals(_existingXellLocality)) {
                    return new RoomOpenHelper.ValidationResult(false, "xell_locality(in.oku.xell.database.entity.Locality).\n Expected:\n" + _infoXellLocality + "\n Found:\n" + _existingXellLocality);
                }
                HashMap<String, TableInfo.Column> _columnsSearchSuggestion = new HashMap<>(6);
                _columnsSearchSuggestion.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                // In this table only title, sub_title, tag and type pass false for not-null,
                // matching the columns declared without NOT NULL.
                _columnsSearchSuggestion.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsSearchSuggestion.put("sub_title", new TableInfo.Column("sub_title", "TEXT", false, 0, null, 1));
                _columnsSearchSuggestion.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
                _columnsSearchSuggestion.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsSearchSuggestion.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSearchSuggestion = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSearchSuggestion = new HashSet<>(0);
                TableInfo _infoSearchSuggestion = new TableInfo("search_suggestion", _columnsSearchSuggestion, _foreignKeysSearchSuggestion, _indicesSearchSuggestion);
                TableInfo _existingSearchSuggestion = TableInfo.read(_db, "search_suggestion");
                if (!_infoSearchSuggestion.equals(_existingSearchSuggestion)) {
                    return new RoomOpenHelper.ValidationResult(false, "search_suggestion(in.oku.xell.database.entity.XellSearchSuggestion).\n Expected:\n" + _infoSearchSuggestion + "\n Found:\n" + _existingSearchSuggestion);
                }
                HashMap<String, TableInfo.Column> _columnsBroexRecentSearch = new HashMap<>(6);
                _columnsBroexRecentSearch.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                // The key positions follow PRIMARY KEY(prop_type, filter_pref, location):
                // prop_type 1, filter_pref 2, location 3, and timestamp, suggestion and type 0. A
                // different key order in the file fails the check.
                _columnsBroexRecentSearch.put("prop_type", new TableInfo.Column("prop_type", "INTEGER", true, 1, null, 1));
                _columnsBroexRecentSearch.put("filter_pref", new TableInfo.Column("filter_pref", "TEXT", true, 2, null, 1));
                _columnsBroexRecentSearch.put("suggestion", new TableInfo.Column("suggestion", "TEXT", true, 0, null, 1));
                _columnsBroexRecentSearch.put("location", new TableInfo.Column("location", "TEXT", true, 3, null, 1));
                _columnsBroexRecentSearch.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysBroexRecentSearch = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesBroexRecentSearch = new HashSet<>(0);
                TableInfo _infoBroexRecentSearch = new TableInfo("broex_recent_search", _columnsBroexRecentSearch, _foreignKeysBroexRecentSearch, _indicesBroexRecentSearch);
                TableInfo _existingBroexRecentSearch = TableInfo.read(_db, "broex_recent_search");
                if (!_infoBroexRecentSearch.equals(_existingBroexRecentSearch)) {
                    return new RoomOpenHelper.ValidationResult(false, "broex_recent_search(in.oku.xell.database.entity.BroexPropertySearch).\n Expected:\n" + _infoBroexRecentSearch + "\n Found:\n" + _existingBroexRecentSearch);
                }
                HashMap<String, TableInfo.Column> _columnsBrokerSuggestion = new HashMap<>(3);
                _columnsBrokerSuggestion.put("query", new TableInfo.Column("query", "TEXT", true, 1, null, 1));
                // query and searchTyoe hold positions 1 and 2 of the composite key; timestamp is
                // the only nullable column in this table.
                _columnsBrokerSuggestion.put("searchTyoe", new TableInfo.Column("searchTyoe", "INTEGER", true, 2, null, 1));
                _columnsBrokerSuggestion.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysBrokerSuggestion = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesBrokerSuggestion = new HashSet<>(0);
                TableInfo _infoBrokerSuggestion = new TableInfo("broex_broker_search", _columnsBrokerSuggestion, _foreignKeysBrokerSuggestion, _indicesBrokerSuggestion);
                TableInfo _existingBrokerSuggestion = TableInfo.read(_db, "broex_broker_search");
                if (!_infoBrokerSuggestion.equals(_existingBrokerSuggestion)) {
                    return new RoomOpenHelper.ValidationResult(false, "broex_broker_search(in.oku.xell.database.entity.BrokerSuggestion).\n Expected:\n" + _infoBrokerSuggestion + "\n Found:\n" + _existingBrokerSuggestion);
                }
                // The view is checked last, by name and SQL text.
                ViewInfo _infoCityDetail = new ViewInfo("xell_city_detail", "CREATE VIEW `xell_city_detail` AS SELECT xell_city.*, COUNT(locality_id) AS localityCount FROM xell_city LEFT JOIN xell_locality ON xell_city.city_id = xell_locality.city_id WHERE xell_city.is_user_city = 1 GROUP BY xell_city.city_id");
                ViewInfo _existingCityDetail = ViewInfo.read(_db, "xell_city_detail");
                if (!_infoCityDetail.equals(_existingCityDetail)) {
                    return new RoomOpenHelper.ValidationResult(false, "xell_city_detail(in.oku.xell.database.view.CityDetail).\n Expected:\n" + _infoCityDetail + "\n Found:\n" + _existingCityDetail);
                }
                // Reached only when every table and the view matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "3e9879df6dbe709266bc7b7477bf92e6", "42252d137b04a753857079753b952021");
        // The configuration carries the context, the file name and _openCallback; the factory from
        // the Room configuration builds the helper that drives these callbacks.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        // The shadow-table map stays empty. The view map ties xell_city_detail to xell_city and
        // xell_locality, so observers of the view are notified when either table changes.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(1);
        HashSet<String> _views = new HashSet<>(2);
        _views.add(XellDbContract.XellCityEntry.TABLE_NAME);
        _views.add(XellDbContract.XellLocalityEntry.TABLE_NAME);
        _viewTables.put("xell_city_detail", _views);
        // These five tables are the ones whose writes are tracked; the view is covered through
        // _viewTables rather than listed here.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, XellDbContract.XellCityEntry.TABLE_NAME, XellDbContract.XellLocalityEntry.TABLE_NAME, "search_suggestion", "broex_recent_search", "broex_broker_search");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // assertNotMainThread fails on the main thread unless Room was told to allow main-thread
        // queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // On API 21 and up, foreign-key checks are deferred to commit, so deleting xell_city
        // before xell_locality cannot fail midway. Below 21, enforcement is switched off before
        // the transaction starts, since SQLite ignores a foreign_keys change inside a transaction,
        // and switched back on in finally.
        boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // When enforcement is on, deleting xell_city cascades to xell_locality; the explicit
            // DELETE of xell_locality then clears that table in either case.
            _db.execSQL("DELETE FROM `xell_city`");
            _db.execSQL("DELETE FROM `xell_locality`");
            _db.execSQL("DELETE FROM `search_suggestion`");
            _db.execSQL("DELETE FROM `broex_recent_search`");
            _db.execSQL("DELETE FROM `broex_broker_search`");
            super.setTransactionSuccessful();
        } finally {
            // Ending the transaction here also runs on failure, and it rolls back unless
            // setTransactionSuccessful was reached.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // The checkpoint copies WAL content into the main file before VACUUM shrinks it.
            // VACUUM is skipped while a transaction is still open, because SQLite rejects it
            // inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation: the unlocked read returns an existing DAO without locking, and
     * the second check under the lock stops two threads from each building one, so every caller
     * gets the same CityDao_Impl.
     */
    @Override // in.oku.xell.database.XellDatabase
    public CityDao cityDao() {
        CityDao cityDao;
        if (this._cityDao != null) {
            return this._cityDao;
        }
        synchronized (this) {
            if (this._cityDao == null) {
                this._cityDao = new CityDao_Impl(this);
            }
            cityDao = this._cityDao;
        }
        return cityDao;
    }

    /**
     * Same double-checked pattern as cityDao(), so all callers share one LocalityDao_Impl.
     */
    @Override // in.oku.xell.database.XellDatabase
    public LocalityDao localityDao() {
        LocalityDao localityDao;
        if (this._localityDao != null) {
            return this._localityDao;
        }
        synchronized (this) {
            if (this._localityDao == null) {
                this._localityDao = new LocalityDao_Impl(this);
            }
            localityDao = this._localityDao;
        }
        return localityDao;
    }

    /**
     * Same pattern again, producing a single XellSearchSuggestionDao_Impl per database instance.
     */
    @Override // in.oku.xell.database.XellDatabase
    public XellSearchSuggestionDao searchSuggestionDao() {
        XellSearchSuggestionDao xellSearchSuggestionDao;
        if (this._xellSearchSuggestionDao != null) {
            return this._xellSearchSuggestionDao;
        }
        synchronized (this) {
            if (this._xellSearchSuggestionDao == null) {
                this._xellSearchSuggestionDao = new XellSearchSuggestionDao_Impl(this);
            }
            xellSearchSuggestionDao = this._xellSearchSuggestionDao;
        }
        return xellSearchSuggestionDao;
    }

    /**
     * Same pattern, producing a single BroexPropertySearchDao_Impl per database instance.
     */
    @Override // in.oku.xell.database.XellDatabase
    public BroexPropertySearchDao broexPropertySearchDao() {
        BroexPropertySearchDao broexPropertySearchDao;
        if (this._broexPropertySearchDao != null) {
            return this._broexPropertySearchDao;
        }
        synchronized (this) {
            if (this._broexPropertySearchDao == null) {
                this._broexPropertySearchDao = new BroexPropertySearchDao_Impl(this);
            }
            broexPropertySearchDao = this._broexPropertySearchDao;
        }
        return broexPropertySearchDao;
    }

    /**
     * Same pattern, producing a single BrokerSearchDao_Impl per database instance.
     */
    @Override // in.oku.xell.database.XellDatabase
    public BrokerSearchDao brokerSearchDao() {
        BrokerSearchDao brokerSearchDao;
        if (this._brokerSearchDao != null) {
            return this._brokerSearchDao;
        }
        synchronized (this) {
            if (this._brokerSearchDao == null) {
                this._brokerSearchDao = new BrokerSearchDao_Impl(this);
            }
            brokerSearchDao = this._brokerSearchDao;
        }
        return brokerSearchDao;
    }
}
