/*
 * Builds a registered Xell broker by writing three stores in turn: the backend's xell_users
 * record, the app's Room database and the shared prefs. StandIn takes create as its user factory,
 * and it returns the profile user from NewUser.withProfile with the Xell fields added.
 */
package in.oku.xell;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Arrays;

import backend.Backend;
import in.oku.broex.NewUser;
import in.oku.xell.database.XellDatabase;
import in.oku.xell.database.entity.City;
import unnamed.PrefDataHandler;

/**
 * A broker who registered for Xell with Gurgaon as business city (no localities) and finished the first sync:
 * the business area the backend keeps, the Xell cities in Room and the prefs XellRegistrationActivity and
 * XELLSyncActivity leave.
 */
public final class XellUser {
    private XellUser() {
    }

    public static JsonObject create(Backend backend) throws Exception {
        JsonObject user = NewUser.withProfile(backend);
        user.addProperty("xell_status", "REGISTERED");
        user.addProperty("email", "amit@verma.example");
        JsonObject area = new JsonObject();
        area.addProperty("id", NewUser.PHONE);
        JsonArray cities = new JsonArray();
        JsonObject gurgaon = new JsonObject();
        gurgaon.addProperty("id", 3);
        gurgaon.addProperty("name", "Gurgaon");
        cities.add(gurgaon);
        area.add("cities", cities);
        area.add("localities", new JsonArray());
        // The area is keyed by the user's phone and starts with Gurgaon (id 3) and no localities;
        // the edit tests build on these counts.
        backend.store.put("xell_users", NewUser.PHONE, area);

        // The database singleton is reached by reflection, closed if open and cleared, so
        // getInstance opens a new one rather than one left from an earlier test.
        Field instance = XellDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((XellDatabase) instance.get(null)).close();
        }
        instance.set(null, null);
        // The inserts run on a separate thread that is joined at once, since Room by default
        // refuses database work on the main thread.
        Thread t = new Thread(() -> XellDatabase.getInstance().cityDao().insertAllCities(
                Arrays.asList(new City(3, "Gurgaon", true), new City(7, "Noida", false))));
        t.start();
        t.join();

        // commit() writes synchronously, so the prefs are in place before create returns.
        PrefDataHandler.getInstance().getEditor().putString("flow", "xell").putString("xellCurrentPage", "XELL_HOME_PAGE")
                .putBoolean("initDone", true).putString("xellUserName", "Amit Verma")
                .putString("xellUserEmail", "amit@verma.example").commit();
        return user;
    }
}
