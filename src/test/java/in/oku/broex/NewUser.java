package in.oku.broex;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import backend.Backend;
import in.oku.services.LogActivityHandleRespService;
import in.oku.services.SyncService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import unnamed.BroexCityDao;
import unnamed.PrefDataHandler;
import unnamed.SubareaDao;

/**
 * A broker who has just registered: what /v1/otp, /v1/otp/validate and /user/login leave in the backend
 * stand-in and in the app (prefs, local city tables), as RegistrationActivity leaves them before ProfileActivity.
 */
public final class NewUser {
    public static final String PHONE = "919876543210";
    public static final String TOKEN = "new-user-token";
    public static final String SECRET = "new-user-secret";

    private NewUser() {
    }

    /** The backend stand-in on port 8080, waiting up to a minute while another test run still holds the port. */
    public static Backend startBackend() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return Backend.start(8080);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Fresh app singletons (prefs holder, database helper, FileProvider roots) for this test's application. */
    public static void resetApp() throws Exception {
        for (String[] f : new String[][]{{"unnamed.PrefDataHandler", "objPrefDataHandler"},
                {"unnamed.BroexDatabaseHelper", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
        // FileProvider keeps the storage folders of the first test that shared a file; each test has its own.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Binding the app's local services gives their binders, as Android does (Robolectric alone connects with none):
     * the log-activity reply handler and the sync service.
     */
    public static void serveLocalServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : Arrays.asList(LogActivityHandleRespService.class, SyncService.class)) {
            Intent intent = new Intent(app, cls);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        }
    }

    /** The user as /v1/otp/validate creates it, logged in with TOKEN; the app's prefs after registration. */
    public static JsonObject register(Backend backend) throws Exception {
        resetApp();
        serveLocalServices();
        JsonObject user = new JsonObject();
        user.addProperty("id", PHONE);
        user.addProperty("t_id", Integer.parseInt(backend.store.newId()));
        for (String key : new String[]{"name", "city", "email", "company"}) {
            user.addProperty(key, "");
        }
        user.addProperty("level", "1");
        user.addProperty("rating", "-1");
        user.addProperty("xell_status", "NO");
        user.addProperty("svr", false);
        user.addProperty("password", SECRET);
        user.add("selectedProjects", new JsonArray());
        user.add("contacts", new JsonObject());
        backend.store.put("users", PHONE, user);
        backend.store.tokens.put(TOKEN, PHONE);

        Context context = BroexApp.getAppContext();
        HashMap<String, String> cities = new HashMap<>();
        backend.store.all("cities").forEach(c -> cities.put(c.get("name").getAsString(), c.get("subareas").getAsString()));
        BroexCityDao.saveCities(context, cities);
        SubareaDao.saveSubareas(context, cities);
        PrefDataHandler.getInstance().getEditor().clear()
                .putString("phone", PHONE).putString("token", TOKEN).putString("password", SECRET)
                .putBoolean("login", true).putBoolean("isOTPPage", true).putInt("cityResynSeq", 1)
                .putString("user_id", PHONE).putString("user_name", "").putString("city", "").putString("email", "")
                .putBoolean("svr", false).putString("areaOfOperationSelection", "MUST")
                .putString("xellCurrentPage", "XELL_CITY_PAGE").commit();
        return user;
    }

    /** What ProfileActivity leaves after /user/updatedetail succeeded for a broker of Gurgaon. */
    public static JsonObject withProfile(Backend backend) throws Exception {
        JsonObject user = register(backend);
        user.addProperty("name", "Amit Verma");
        user.addProperty("city", "Gurgaon");
        user.addProperty("joined", System.currentTimeMillis());
        PrefDataHandler.getInstance().getEditor().putString("user_name", "Amit Verma").putString("city", "Gurgaon")
                .putString("level", "1").putBoolean("profileUpdate", true).commit();
        return user;
    }
}
