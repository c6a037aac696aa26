/*
 * Room database holding the city, locality, search suggestion, property search and broker
 * suggestion tables plus the CityDetail view, at schema version 3. Callers get one process-wide
 * instance through getInstance. That instance is built on first use from the application context,
 * with the 1 to 2 and 2 to 3 migrations registered.
 */
package in.oku.xell.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import in.oku.broex.BroexApp;
import in.oku.xell.database.converter.SearchTypeConverter;
import in.oku.xell.database.dao.BroexPropertySearchDao;
import in.oku.xell.database.dao.BrokerSearchDao;
import in.oku.xell.database.dao.CityDao;
import in.oku.xell.database.dao.LocalityDao;
import in.oku.xell.database.dao.XellSearchSuggestionDao;
import in.oku.xell.database.entity.BroexPropertySearch;
import in.oku.xell.database.entity.BrokerSuggestion;
import in.oku.xell.database.entity.City;
import in.oku.xell.database.entity.Locality;
import in.oku.xell.database.entity.XellSearchSuggestion;
import in.oku.xell.database.view.CityDetail;

import kotlin.jvm.internal.Intrinsics;

@Database(entities = {City.class, Locality.class, XellSearchSuggestion.class, BroexPropertySearch.class, BrokerSuggestion.class},
        views = {CityDetail.class}, version = 3, exportSchema = false)
@TypeConverters(SearchTypeConverter.class)
public abstract class XellDatabase extends RoomDatabase {
    public abstract CityDao cityDao();

    public abstract LocalityDao localityDao();

    public abstract BroexPropertySearchDao broexPropertySearchDao();

    public abstract BrokerSearchDao brokerSearchDao();

    public abstract XellSearchSuggestionDao searchSuggestionDao();

    // volatile makes a fully built instance visible to threads that skip the lock.
    private static volatile XellDatabase INSTANCE;
    public static final Companion Companion = new Companion();

    public static final XellDatabase getInstance() {
        return XellDatabase.Companion.getInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        private final XellDatabase buildDatabase() {
            android.content.Context context = BroexApp.getAppContext();
            java.lang.Class klass = XellDatabase.class;
            String name = "xell.db";

            // Registering both migrations lets Room step a version 1 file to 2 and then to 3.
            // Without a matching path, Room cannot open an older file.
            RoomDatabase roomDatabase = Room.databaseBuilder(context, klass, name)
                    .addMigrations(XellDbMigrationKt.getMIGRATION_1_2(), XellDbMigrationKt.getMIGRATION_2_3())
                    .build();

            Intrinsics.checkExpressionValueIsNotNull(roomDatabase, "Room.databaseBuilder(Bro\u2026                 .build()");

            return (XellDatabase) roomDatabase;
        }

        public final XellDatabase getInstance() {
            // Reads the volatile field once into a local, so after creation the common path costs
            // a single volatile read and takes no lock.
            XellDatabase INSTANCE = XellDatabase.INSTANCE;
            if (INSTANCE == null) {
                Object object = this;
                synchronized (object) {
                    // Checked again under the lock because another thread may have built the
                    // database while this one waited, which would otherwise create a second
                    // instance.
                    INSTANCE = XellDatabase.INSTANCE;
                    if (INSTANCE == null) {
                        INSTANCE = buildDatabase();
                        XellDatabase.INSTANCE = INSTANCE;
                    }
                }
            }

            return INSTANCE;
        }
    }
}
