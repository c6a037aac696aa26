/*
 * Checks the request layer end to end by sending real HTTP requests through ApiRequestSender to a
 * MockWebServer and asserting both what the caller's callback receives and what reached the
 * server. Each test queues canned JSON replies, calls send(), which blocks until the callback has
 * stored a reply, then takes the recorded requests in arrival order. Credentials seeded into
 * preferences in setUp supply the phone and token sent with each request, and the password the
 * re-login path hashes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;

import in.oku.broex.BroexApp;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request layer's rules, through ApiRequestSender against a server on this machine at base_url. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestSenderTest {
    /**
     * Answers queued responses strictly in order, one per incoming request, and records every
     * request so takeRequest can return them in arrival order.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Written by the callback on success and on failure alike; JUnit builds a fresh test instance
     * per test method, so it starts null in each test.
     */
    private ApiResponse<?> reply;

    /**
     * Both outcomes land in the same field, so the tests tell success from failure only by the
     * reply body's contents.
     */
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public <T> void onStart(ApiResponse<T> response) {
        }

        @Override
        public <T> void onResponse(ApiResponse<T> response) {
            reply = response;
        }

        @Override
        public <T> void onFailure(ApiResponse<T> response) {
            reply = response;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Bound to a fixed loopback port, so the tests rely on requests reaching this address;
        // tearDown's shutdown frees the port for the next test's server.
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        // commit() writes synchronously, so the phone, token and password are stored before any
        // request is built.
        PrefDataHandler.getInstance().getEditor().putString("phone", "9876543210")
                .putString("token", "old-token").putString("password", "secret").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void send(String path) throws Exception {
        // prop_id is an extra field beside the auth fields; the no_auth test checks it survives
        // into the replayed request.
        JSONObject params = BroexApp.getAuthParams().put("prop_id", "42");
        new ApiRequestSender(BroexApp.getAppContext()).sendRequest(path, params, null, path,
                Request.Priority.NORMAL, "default", callback);
        // Volley delivers its callbacks through the main looper, which Robolectric runs only when
        // idled, so the loop pumps it every 10 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (reply == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the 10 s deadline passes with no callback.
        assertNotNull("no reply", reply);
    }

    private JSONObject body(RecordedRequest request) throws Exception {
        // Reading the body consumes its buffer, so body() can be called only once per recorded
        // request.
        return new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void successReplyReachesTheCallerWithTheAuthFields() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"resp\":{\"id\":42}}"));
        send("/property/getone/v2");
        assertEquals(42, new JSONObject(reply.getResponseBody()).getJSONObject("resp").getInt("id"));
        // With a timeout, takeRequest gives null if nothing arrives in time; here the request has
        // already arrived.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/property/getone/v2", request.getPath());
        JSONObject sent = body(request);
        assertEquals("9876543210", sent.getString("phone"));
        assertEquals("old-token", sent.getString("token"));
        assertEquals("42", sent.getString("prop_id"));
    }

    @Test
    public void failReplyHandsTheMessageToTheCaller() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"fail\",\"resp\":\"Listing not found\"}"));
        send("/property/getone/v2");
        JSONObject data = new JSONObject(reply.getResponseBody());
        assertEquals("fail", data.getString("status"));
        assertEquals("Listing not found", data.getString("resp"));
    }

    @Test
    public void noAuthLogsInAgainAndReplaysTheRequestWithTheNewToken() throws Exception {
        // Three replies are consumed in order: the original call gets no_auth, the login gets
        // new-token, and the replayed call gets "done".
        server.enqueue(new MockResponse().setBody("{\"status\":\"fail\",\"err\":\"no_auth\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"resp\":{\"token\":\"new-token\"}}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"resp\":\"done\"}"));
        send("/property/refresh");
        assertEquals("done", new JSONObject(reply.getResponseBody()).getString("resp"));

        // Requests come back in the order received, so these three takes prove the sequence
        // original, login, replay.
        assertEquals("/property/refresh", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        RecordedRequest login = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/user/login", login.getPath());
        JSONObject loginBody = body(login);
        assertEquals("9876543210", loginBody.getString("phone"));
        // The expected password is the Base64 of SHA-256 over "secret::" plus the app's
        // password_salt string, trimmed.
        assertEquals(AppUtils.encodeBase64(AppUtils.sha256("secret::"
                + BroexApp.getAppContext().getString(in.oku.broex.R.string.password_salt))).trim(),
                loginBody.getString("password"));
        RecordedRequest replay = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/property/refresh", replay.getPath());
        JSONObject replayBody = body(replay);
        // The replay carries the new token yet keeps prop_id, and the new token is also persisted
        // in preferences.
        assertEquals("new-token", replayBody.getString("token"));
        assertEquals("42", replayBody.getString("prop_id"));
        assertEquals("new-token", PrefDataHandler.getInstance().getPrefs().getString("token", ""));
    }

    @Test
    public void aFailedReLoginReachesTheCaller() throws Exception {
        // Only two replies are queued: the login fails, so no replay happens and the caller
        // receives the login's failure message.
        server.enqueue(new MockResponse().setBody("{\"status\":\"fail\",\"err\":\"no_auth\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"fail\",\"resp\":\"Wrong password\"}"));
        send("/property/refresh");
        assertEquals("Wrong password", new JSONObject(reply.getResponseBody()).getString("resp"));
    }
}
