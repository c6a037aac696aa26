/*
 * Robolectric tests of FCMService. Each test starts a fresh backend, creates a logged-in user and
 * creates the service, then feeds it RemoteMessage objects through onMessageReceived. Results are
 * read from three places: the backend store for the token, NotificationStore for saved
 * notifications, and the shadow NotificationManager and shadow application for posted
 * notifications and started services. tearDown stops the backend, so no test sees another test's
 * backend.
 */
package in.oku.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;

import in.oku.broex.BroexApp;
import in.oku.broex.LoggedInUser;
import in.oku.broex.NewUser;
import in.oku.broex.TestApp;
import in.oku.xmpp.OkuXmppService;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NotificationStore;
import unnamed.PrefDataHandler;

/** H1: push messages — the token sent to the backend, and pushes turned into notifications, stored data and chat wake-ups. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private Backend backend;
    private FCMService fcm;

    @Before
    public void setUp() throws Exception {
        // The backend starts first because LoggedInUser.create writes the user into it.
        backend = NewUser.startBackend();
        LoggedInUser.create(backend);
        // Only onCreate runs; the tests call the service's handlers themselves.
        fcm = Robolectric.buildService(FCMService.class).create().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A push as Firebase hands it to the service: type, title and the data JSON. */
    private void push(String type, String title, String data) {
        // Map.of throws on a null key or value, so a push that lacks a field has to be built by
        // hand, as aPushWithoutATypeIsIgnored does.
        fcm.onMessageReceived(new RemoteMessage.Builder("broex@fcm").setData(Map.of("type", type, "title", title, "data", data)).build());
    }

    /**
     * Reads, through the shadow manager, the notification posted under the given id; null when
     * none has that id.
     */
    private static Notification shown(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void theTokenReachesTheBackendAndPushesAreShown() {
        fcm.onNewToken("fcm-token-1");
        // The pushIdUpdated pref is polled before the store is read, so the check cannot run ahead
        // of the asynchronous token upload.
        TestApp.waitFor("push id registered", () -> PrefDataHandler.getInstance().getPrefs().getBoolean("pushIdUpdated", false));
        assertEquals("fcm-token-1", backend.store.get("users", LoggedInUser.PHONE).get("push_id").getAsString());

        push("notification", "New requirement", "{\"id\":\"n7\",\"resource_id\":\"501\",\"notify_type\":\"requirement\","
                + "\"notify_type_id\":4,\"message\":\"Wanted: 3BHK in Green Crest\"}");
        // A notification push is saved unread (isRead 0) and also posted under id 1 with its
        // message as the big text.
        assertEquals("Wanted: 3BHK in Green Crest", NotificationStore.getNotifications(fcm).get(0).getMessage());
        assertEquals(0, NotificationStore.getNotifications(fcm).get(0).getIsRead());
        assertEquals("Wanted: 3BHK in Green Crest", String.valueOf(shown(1).extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));

        // While the app is open, a chat push makes sure that the chat connection runs; after it has left the screen, not.
        BroexApp.startSession();
        // Earlier started services are cleared, so getNextStartedService below can only return one
        // started by this chat push.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        push("chat", "Rohit Sharma", "{\"cid\":\"919822233344-" + LoggedInUser.PHONE + ":1\",\"mesg\":\"Call me\"}");
        assertEquals("Rohit Sharma: Call me", String.valueOf(shown(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1]));
        assertEquals(OkuXmppService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // After endSession, a chat push with a new cid suffix must start no service at all.
        BroexApp.endSession();
        push("chat", "Rohit Sharma", "{\"cid\":\"919822233344-" + LoggedInUser.PHONE + ":2\",\"mesg\":\"Are you there?\"}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aPushWithoutATypeIsIgnored() {
        fcm.onMessageReceived(new RemoteMessage.Builder("broex@fcm").setData(Map.of("title", "Hello", "data", "{\"message\":\"x\"}")).build());
        assertTrue(shadowOf((NotificationManager) BroexApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void pushesBeforeSignUpEndsAreDropped() {
        // With initDone false, as before sign-up ends, the push is neither stored under its id nor
        // posted.
        PrefDataHandler.getInstance().getEditor().putBoolean("initDone", false).commit();
        push("notification", "New requirement", "{\"id\":\"n8\",\"resource_id\":\"502\",\"notify_type\":\"requirement\",\"message\":\"x\"}");
        assertNull(NotificationStore.getNotificationById(fcm, "n8"));
        assertTrue(shadowOf((NotificationManager) BroexApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
