/*
 * Drives a chat conversation through a ChatServer that provides both the backend and the chat
 * service. The home screen is built, the app logs in to chat, and the Conversations tab at pager
 * index 2 is shown; then a peer logs in and sends one message. The test polls until the list holds
 * exactly one conversation row, checks its name and text, and clicks it to confirm
 * OkuMessageActivity opens for that peer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import in.oku.broex.ChatServer;
import in.oku.broex.HomeActivity;
import in.oku.broex.LoggedInUser;
import in.oku.broex.OkuMessageActivity;
import in.oku.broex.R;
import in.oku.broex.TestApp;
import in.oku.entity.ChatEntity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My conversations — a broker's first message arrives over chat and opens from the Conversations tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatServer();
        // Seeds the logged-in user into the chat server's backend before the home screen is built.
        LoggedInUser.create(chat.backend);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the chat server so the next test can start its own.
        chat.stop();
    }

    @Test
    public void aNewBrokersMessageShowsInConversationsAndOpensTheChat() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        chat.appLogsIn();
        ViewPager pager = home.findViewById(R.id.oku_pager);
        // Index 2 is the Conversations tab; idling afterwards lets the pager create that page's
        // fragment view before it is looked up.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.getFragmentAt(R.id.oku_pager, 2).getView().findViewById(R.id.chatListView);

        // The peer logs in before sending so that the message can be routed to the app.
        chat.peerLogsIn();
        chat.peerSends(LoggedInUser.PHONE, "Hi Neha, any 2BHK in Green Crest?");
        // Header and footer views are excluded from the adapter count: with one header and no
        // footer, an adapter count of 2 means one conversation.
        TestApp.waitFor("the conversation", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The first conversation row sits right after the header views.
        int position = list.getHeaderViewsCount();
        // Passing a null convertView builds the row fresh from the adapter instead of relying on a
        // laid-out child.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(ChatServer.PEER_NAME, ((TextView) row.findViewById(R.id.txtChatName)).getText().toString());
        assertEquals("Hi Neha, any 2BHK in Green Crest?", ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());

        list.performItemClick(row, position, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OkuMessageActivity.class.getName(), open.getComponent().getClassName());
        // The opened chat's entity names the peer's user id.
        assertEquals(ChatServer.PEER, ((ChatEntity) open.getParcelableExtra("entity")).getUserId());
    }
}
