/*
 * Defines the Room migrations from schema version 1 to 2 and from 2 to 3, exposed through static
 * getters. Each one runs DDL that matches what XellDatabase_Impl creates for a fresh install, so
 * Room's schema check after migrating finds the same tables, view and index.
 */
package in.oku.xell.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class XellDbMigrationKt {
    private static final Migration MIGRATION_1_2 = (Migration) new Migration(1, 2) {
        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase database) {
            // The LEFT JOIN keeps user cities that have no localities, and COUNT(locality_id)
            // skips the NULL joined value. Such a city gets localityCount 0, while a city with
            // three localities gets 3.
            database.execSQL("CREATE VIEW IF NOT EXISTS `xell_city_detail` AS SELECT xell_city.*, COUNT(locality_id) AS localityCount FROM xell_city LEFT JOIN xell_locality ON xell_city.city_id = xell_locality.city_id WHERE xell_city.is_user_city = 1 GROUP BY xell_city.city_id");
            database.execSQL("CREATE  INDEX `index_xell_locality_city_id` ON `xell_locality` (`city_id`)");
        }
    };
    private static final Migration MIGRATION_2_3 = (Migration) new Migration(2, 3) {
        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `broex_recent_search` (`timestamp` INTEGER NOT NULL, `prop_type` INTEGER NOT NULL, `filter_pref` TEXT NOT NULL, `suggestion` TEXT NOT NULL, `location` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`prop_type`, `filter_pref`, `location`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `broex_broker_search` (`query` TEXT NOT NULL, `searchTyoe` INTEGER NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`query`, `searchTyoe`))");
        }
    };

    public static final Migration getMIGRATION_1_2() {
        return MIGRATION_1_2;
    }

    public static final Migration getMIGRATION_2_3() {
        return MIGRATION_2_3;
    }
}
