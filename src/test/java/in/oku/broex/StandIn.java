package in.oku.broex;

import backend.Backend;
import backend.Store;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;

/**
 * The job tests' set-up as a rule: the backend stand-in on port 8080 (NewUser.startBackend) with the test's user
 * made in it and in the app's prefs before the test's own @Before, and stopped after the test.
 */
public class StandIn extends ExternalResource {
    /** Makes the test's user (NewUser::withProfile, LoggedInUser::create …); returns the user's record. */
    public interface User {
        JsonObject create(Backend backend) throws Exception;
    }

    private final User who;
    public Backend backend;
    public Store store;
    public JsonObject user;

    public StandIn(User who) {
        this.who = who;
    }

    @Override
    protected void before() throws Throwable {
        start();
        user = who.create(backend);
    }

    /** Starts the stand-in (again after stop(): with a fresh store). */
    public void start() throws Exception {
        backend = NewUser.startBackend();
        store = backend.store;
    }

    /** A copy of the seed's listing as one of the user's own, stored as listing "9" + id; returns it. */
    public JsonObject myListing(String id) {
        JsonObject mine = store.get("listings", id).deepCopy();
        mine.addProperty("id", "9" + id);
        mine.addProperty("user_id", NewUser.PHONE);
        store.put("listings", "9" + id, mine);
        return mine;
    }

    /** Stops the stand-in now (a test of the app without its server). */
    public void stop() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    @Override
    protected void after() {
        stop();
    }
}
