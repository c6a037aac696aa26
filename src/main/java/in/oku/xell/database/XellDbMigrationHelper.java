/*
 * Copies every row of the legacy xell_city and xell_locality tables from a plain SQLiteDatabase
 * into the Room database, then drops the legacy tables. Each table is read through a cursor into
 * an in-memory list, cities first and then localities. Both lists are inserted through the Room
 * DAOs on a single-thread executor while the caller blocks for the result. The legacy tables are
 * dropped only once those inserts return without error.
 */
package in.oku.xell.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.xell.database.entity.City;
import in.oku.xell.database.entity.Locality;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.io.CloseableKt;
import kotlin.Unit;

public final class XellDbMigrationHelper {
    public static final Companion Companion = new Companion();

    /**
     * Static entry point so Java callers need no Companion reference; it passes the database
     * straight to Companion.migrateToRoom.
     */
    public static final void migrateToRoom(SQLiteDatabase database) {
        Companion.migrateToRoom(database);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void migrateToRoom(SQLiteDatabase broexDb) {
            final XellDatabase instance = XellDatabase.Companion.getInstance();
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final List cities = new ArrayList();
            final List localities = new ArrayList();
            // The cursor is handled as a Closeable so closeFinally closes it whether the loop
            // finishes or throws; on a throw it closes with the error as cause and the error is
            // rethrown.
            Closeable closeable = (Closeable) broexDb.query(XellDbContract.XellCityEntry.TABLE_NAME, null, null, null, null, null, null);
            Throwable cause = null;
            try {
                Cursor cursor = (Cursor) closeable;
                // A null cursor or an empty table leaves the list empty, and the later insert then
                // receives an empty list.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        City.Companion companion = City.Companion;
                        cities.add(companion.fromCursor(cursor));
                    }
                    cursor.close();
                }
                Unit unit = Unit.INSTANCE;
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(closeable, error);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(closeable, cause);
            Closeable localityCloseable = (Closeable) broexDb.query(XellDbContract.XellLocalityEntry.TABLE_NAME, null, null, null, null, null, null);
            try {
                Cursor localityCursor = (Cursor) localityCloseable;
                if (localityCursor != null) {
                    while (localityCursor.moveToNext()) {
                        Locality.Companion localityCompanion = Locality.Companion;
                        localities.add(localityCompanion.fromCursor(localityCursor));
                    }
                    localityCursor.close();
                }
                Unit unit = Unit.INSTANCE;
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(localityCloseable, error);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(localityCloseable, cause);
            try {
                // Cities go in before localities because each locality's city_id references
                // xell_city, and the Room connection turns foreign keys on when it opens. get()
                // blocks until both inserts finish, so the drops below only run after a successful
                // copy; a failure surfaces as the exception from get() and is rethrown unchanged.
                executor.submit(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        instance.cityDao().insertAllCities(cities);
                        instance.localityDao().insertLocalities(localities);
                    }
                }).get();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
            broexDb.execSQL("DROP TABLE IF EXISTS xell_city");
            broexDb.execSQL("DROP TABLE IF EXISTS xell_locality");
            executor.shutdown();
        }

        // Rethrows checked exceptions of the insert task without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
