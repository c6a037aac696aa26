package in.oku.broex;

import backend.Backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


import unnamed.PrefDataHandler;

/**
 * A broker who has signed up and finished onboarding: the user record the backend made at OTP validation (then
 * named, with a city and an area of operation) and a token it issued, and the prefs the sign-up flow left
 * (RegistrationActivity, ProfileActivity, SearchAreaActivity, InitActivity/SyncService).
 */
public final class LoggedInUser {
    public static final String PHONE = "919811122233";
    public static final String PASSWORD = "secret-of-neha";
    public static final String TOKEN = "token-of-neha";
    public static final String NAME = "Neha Kapoor";
    public static final String CITY = "Gurgaon";

    private LoggedInUser() {
    }

    /** Creates the user in the backend's store and sets the app's prefs; returns the user's record. */
    public static JsonObject create(Backend backend) {
        JsonObject user = new JsonObject();
        user.addProperty("id", PHONE);
        user.addProperty("t_id", 1201);
        user.addProperty("name", NAME);
        user.addProperty("city", CITY);
        user.addProperty("email", "neha@kapoorhomes.example");
        user.addProperty("company", "Kapoor Homes");
        user.addProperty("level", "1");
        user.addProperty("rating", "-1");
        user.addProperty("xell_status", "NO");
        user.addProperty("svr", false);
        user.addProperty("password", PASSWORD);
        JsonArray projects = new JsonArray();
        projects.add(11);
        user.add("selectedProjects", projects);
        user.add("contacts", new JsonObject());
        backend.store.put("users", PHONE, user);
        backend.store.tokens.put(TOKEN, PHONE);

        freshApp();
        PrefDataHandler.getInstance().getEditor()
                .putString("phone", PHONE).putString("token", TOKEN).putString("password", PASSWORD)
                .putString("user_id", PHONE).putString("user_name", NAME).putString("city", CITY)
                .putString("email", "neha@kapoorhomes.example").putString("level", "1")
                .putBoolean("svr", false).putString("areaOfOperationSelection", "DONE")
                .putString("areaOfOperations", "[{\"id\":11,\"name\":\"Green Crest\",\"projectName\":\"Green Crest\","
                        + "\"ptype\":\"residential\",\"city\":\"Gurgaon\"}]")
                .putBoolean("login", true)
                .putBoolean("initDone", true).putBoolean("getAppInstall", true)
                .commit();
        return user;
    }

    /** Fresh prefs and database for this test's application, as a new install would have. */
    public static void freshApp() {
        try {
            NewUser.resetApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
