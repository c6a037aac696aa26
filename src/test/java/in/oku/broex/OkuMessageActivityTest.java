package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import in.oku.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChatMessageStore;

/** J31: chat with another broker — text both ways through the chat server, and what the backend archives. */
@RunWith(RobolectricTestRunner.class)
public class OkuMessageActivityTest {
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatServer();
        LoggedInUser.create(chat.backend);
        chat.appLogsIn();
        chat.peerLogsIn();
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    /** As OkuBrokerPage's chat button opens it. */
    private static OkuMessageActivity openChatWithPeer() {
        ChatEntity peer = new ChatEntity();
        peer.setUserId(ChatServer.PEER);
        peer.setUserName(ChatServer.PEER_NAME);
        peer.setChatTimestamp(System.currentTimeMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OkuMessageActivity.class)
                .putExtra("source", "brokerPage").putExtra("entity", peer).putExtra("initial", true);
        return Robolectric.buildActivity(OkuMessageActivity.class, intent).setup().get();
    }

    private static List<String> shownTexts(OkuMessageActivity screen) {
        ListView list = screen.findViewById(R.id.messages_container);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.message_text);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private void send(OkuMessageActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.message_send)).setText(text);
        screen.findViewById(R.id.send).performClick();
    }

    @Test
    public void textGoesToThePeerAndHisReplyShows() throws Exception {
        OkuMessageActivity screen = openChatWithPeer();
        send(screen, "Is the Green Crest 3BHK still available?");
        TestApp.waitFor("the peer to get it", () -> {
            chat.runServiceStarts();
            return chat.peerInbox.size() == 1;
        });
        assertEquals("Is the Green Crest 3BHK still available?", chat.peerInbox.get(0).getBody());
        assertEquals(LoggedInUser.PHONE + "-" + ChatServer.PEER + ":1", chat.peerInbox.get(0).getSubject());

        chat.peerSends(LoggedInUser.PHONE, "Yes, visit on Sunday?");
        TestApp.waitFor("his reply", () -> shownTexts(screen).contains("Yes, visit on Sunday?"));
        assertEquals(List.of("Is the Green Crest 3BHK still available?", "Yes, visit on Sunday?"), shownTexts(screen));
        TestApp.waitFor("the archive", () -> chat.backend.store.table("chat_messages").size() == 2);
    }

    /** Opens the rating form from the bar shown after a first message, and gives stars (and a comment). */
    private static View rate(OkuMessageActivity screen, int stars, String comment) {
        screen.findViewById(R.id.rating_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((RatingBar) form.findViewById(R.id.ratingBar_prop)).setRating(stars);
        ((EditText) form.findViewById(R.id.commentsBox)).setText(comment);
        form.findViewById(R.id.btnSubmit).performClick();
        return form;
    }

    @Test
    public void ratingThePeerIsStoredAndToldToHim() {
        OkuMessageActivity screen = openChatWithPeer();
        send(screen, "Thanks for the visit");
        rate(screen, 4, "");
        TestApp.waitFor("the rating message at the peer", () -> {
            chat.runServiceStarts();
            return chat.peerInbox.size() >= 2 && ChatMessageStore.getFailedMessage(screen) == null;
        });
        assertEquals(4, chat.backend.store.get("chat_ratings", LoggedInUser.PHONE + ":" + ChatServer.PEER).get("r").getAsInt());
        assertEquals(List.of("Thanks for the visit", LoggedInUser.NAME + " has rated this interaction !"),
                chat.peerInbox.stream().map(Message::getBody).collect(Collectors.toList()));
    }

    @Test
    public void oneStarNeedsAComment() {
        OkuMessageActivity screen = openChatWithPeer();
        View form = rate(screen, 1, "");
        assertEquals("Please share comments...", ((TextView) form.findViewById(R.id.txtError)).getText().toString());
        assertTrue(chat.backend.store.table("chat_ratings").isEmpty());
    }

    @Test
    public void blankTextIsNotSent() {
        OkuMessageActivity screen = openChatWithPeer();
        send(screen, "   ");
        assertTrue(shownTexts(screen).isEmpty());
        assertTrue(ChatMessageStore.getPendingMessages(screen, ChatServer.PEER).isEmpty());
    }
}
