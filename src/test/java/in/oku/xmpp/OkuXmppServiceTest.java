/*
 * Starts a ChatServer with a logged-in user before each test and stops it afterwards. queue()
 * stores messages as unsent outbox rows. The first test logs the app in and checks that the peer
 * gets both messages in order, that receipts move them to status 0, and that the backend holds the
 * text. The second stores a wrong password and checks that the service stops itself
 * unauthenticated.
 */
package in.oku.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import in.oku.broex.BroexApp;
import in.oku.broex.ChatServer;
import in.oku.broex.LoggedInUser;
import in.oku.broex.TestApp;
import in.oku.entity.ChatEntity;
import in.oku.entity.MessageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChatDao;
import unnamed.ChatMessageStore;
import unnamed.PrefDataHandler;

/** H2: the chat connection, and the outbox it delivers one message at a time on the server's receipts. */
@RunWith(RobolectricTestRunner.class)
public class OkuXmppServiceTest {
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatServer();
        LoggedInUser.create(chat.backend);
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    /** Local times of the queued messages, one ms apart: the outbox sends the oldest first. */
    private static long typedAt = System.currentTimeMillis();

    /** What OkuMessageActivity leaves for a message typed while offline: the chat row and the message at status -1. */
    private static void queue(String id, String text) {
        Context context = BroexApp.getAppContext();
        // The chat row is inserted once per peer, so a second queued message does not add another.
        if (!ChatDao.hasChat(context, ChatServer.PEER)) {
            ChatEntity peer = new ChatEntity();
            peer.setUserId(ChatServer.PEER);
            peer.setUserName(ChatServer.PEER_NAME);
            ChatDao.insertChat(context, peer);
        }
        // typedAt is static, so the times keep rising across tests instead of restarting.
        ChatMessageStore.saveMessage(context, new MessageEntity(ChatServer.PEER, id, text, "text", "out", 0,
                ++typedAt, -1, "", "", "", "", LoggedInUser.PHONE + "-" + ChatServer.PEER));
    }

    @Test
    public void loginDeliversTheOutboxInOrder() throws Exception {
        chat.peerLogsIn();
        queue("m1", "Is the 3BHK still free?");
        queue("m2", "I have a buyer");
        // The app logs in only after both messages are queued, so both are already waiting.
        chat.appLogsIn();
        TestApp.waitFor("both messages at the peer", () -> {
            // Service starts are run again on every poll of the condition.
            chat.runServiceStarts();
            return chat.peerInbox.size() == 2;
        });
        assertEquals("Is the 3BHK still free?", chat.peerInbox.get(0).getBody());
        assertEquals("I have a buyer", chat.peerInbox.get(1).getBody());
        // m2 reaching status 0, up from the -1 it was queued with, shows the server's receipt was
        // applied.
        TestApp.waitFor("server receipts", () -> ChatMessageStore.getMessageById(BroexApp.getAppContext(), "m2").getStatus() == 0);
        assertEquals("I have a buyer", chat.backend.store.get("chat_messages", "m2").get("mesg").getAsString());
    }

    @Test
    public void aWrongSecretIsRefusedAndTheServiceStops() {
        // A stored password the server does not accept makes the login fail.
        PrefDataHandler.getInstance().getEditor().putString("password", "an-old-secret").commit();
        BroexApp.startSession();
        chat.runServiceStarts();
        TestApp.waitFor("the service to give up", chat::serviceStoppedItself);
        assertFalse(OkuXmppService.connection.isAuthenticated());
    }
}
