/*
 * Holds the table and column names for the city and locality tables. Both entry classes implement
 * BaseColumns and have private constructors, so each has only its INSTANCE. XellDbMigrationHelper
 * reads the legacy tables by these TABLE_NAME values, and XellDatabase_Impl reuses the column
 * constants when it checks the Room schema.
 */
package in.oku.xell.database;

import android.provider.BaseColumns;

public final class XellDbContract {

    public static final class XellCityEntry implements BaseColumns {
        public static final String COLUMN_CITY_ID = "city_id";
        public static final String COLUMN_CITY_NAME = "city_name";
        public static final String COLUMN_IS_USER_CITY = "is_user_city";
        public static final XellCityEntry INSTANCE = new XellCityEntry();
        public static final String TABLE_NAME = "xell_city";

        private XellCityEntry() {
        }
    }

    public static final class XellLocalityEntry implements BaseColumns {
        public static final String COLUMN_CITY_ID = "city_id";
        public static final String COLUMN_LOCALITY_ID = "locality_id";
        public static final String COLUMN_LOCALITY_NAME = "locality_name";
        public static final XellLocalityEntry INSTANCE = new XellLocalityEntry();
        public static final String TABLE_NAME = "xell_locality";

        private XellLocalityEntry() {
        }
    }
}
