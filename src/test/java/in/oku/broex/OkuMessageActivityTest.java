/*
 * Tests the chat screen opened with one peer, against a ChatServer that logs in both the app and
 * the peer, collects what reaches the peer in peerInbox and carries a backend store. Each test
 * opens the screen as the broker page does and sends text, a photo, a listing or a rating. It then
 * polls with runServiceStarts until the peer has the messages, and checks their bodies, their XML
 * and the backend records. shownTexts lays the message list out itself, since a ListView has no
 * rows to read until laid out. Two tests check that a one-star rating without a comment and a
 * blank text are held back.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import in.oku.entity.ChatEntity;
import in.oku.entity.PropertyEntity;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChatMessageStore;
import unnamed.PropertyDao;

/** Chat with another broker — text both ways, a photo, one of my listings and a rating, through the chat server and the backend. */
@RunWith(RobolectricTestRunner.class)
public class OkuMessageActivityTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no connection or inbox carries over
     * between tests.
     */
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatServer();
        // The user is seeded into the server's own backend first, then the app and then the peer
        // log in.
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
        // The peer entity carries id, name and a timestamp; "initial" true and source "brokerPage"
        // mirror the broker page's chat button.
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
        // Measuring and laying out at 1080x5000 creates rows for every message the test sends.
        // Rows without a message_text view are skipped, so the result holds only message texts in
        // display order.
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
        // The send button reads the text box, so callers fill it first.
        screen.findViewById(R.id.send).performClick();
    }

    @Test
    public void textGoesToThePeerAndHisReplyShows() throws Exception {
        OkuMessageActivity screen = openChatWithPeer();
        send(screen, "Is the Green Crest 3BHK still available?");
        // Each poll calls chat.runServiceStarts, since the message only reaches the peer once that
        // has run.
        TestApp.waitFor("the peer to get it", () -> {
            chat.runServiceStarts();
            return chat.peerInbox.size() == 1;
        });
        assertEquals("Is the Green Crest 3BHK still available?", chat.peerInbox.get(0).getBody());
        // The subject is checked exactly: my phone, "-", the peer's id, then ":1".
        assertEquals(LoggedInUser.PHONE + "-" + ChatServer.PEER + ":1", chat.peerInbox.get(0).getSubject());

        chat.peerSends(LoggedInUser.PHONE, "Yes, visit on Sunday?");
        TestApp.waitFor("his reply", () -> shownTexts(screen).contains("Yes, visit on Sunday?"));
        // The list shows both sides in order, my message first, then the reply.
        assertEquals(List.of("Is the Green Crest 3BHK still available?", "Yes, visit on Sunday?"), shownTexts(screen));
        // Two rows in the backend's chat_messages table means both the sent text and the reply
        // were archived.
        TestApp.waitFor("the archive", () -> chat.backend.store.table("chat_messages").size() == 2);
    }

    /** Opens the rating form from the bar shown after a first message, and gives stars (and a comment). */
    private static View rate(OkuMessageActivity screen, int stars, String comment) {
        // The rating button shows once a first message exists; idling the main looper lets the
        // form fragment land in fragment_container before it is read.
        screen.findViewById(R.id.rating_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((RatingBar) form.findViewById(R.id.ratingBar_prop)).setRating(stars);
        ((EditText) form.findViewById(R.id.commentsBox)).setText(comment);
        // The form is returned so a caller can read its error text after submitting.
        form.findViewById(R.id.btnSubmit).performClick();
        return form;
    }

    @Test
    public void ratingThePeerIsStoredAndToldToHim() {
        OkuMessageActivity screen = openChatWithPeer();
        send(screen, "Thanks for the visit");
        rate(screen, 4, "");
        // The peer must have both the text and the rating notice, and getFailedMessage must be
        // null, meaning no message is left marked failed.
        TestApp.waitFor("the rating message at the peer", () -> {
            chat.runServiceStarts();
            return chat.peerInbox.size() >= 2 && ChatMessageStore.getFailedMessage(screen) == null;
        });
        // The rating is stored under "my phone:peer" with the stars in field "r"; an empty comment
        // passes at 4 stars, unlike the one-star case below.
        assertEquals(4, chat.backend.store.get("chat_ratings", LoggedInUser.PHONE + ":" + ChatServer.PEER).get("r").getAsInt());
        assertEquals(List.of("Thanks for the visit", LoggedInUser.NAME + " has rated this interaction !"),
                chat.peerInbox.stream().map(Message::getBody).collect(Collectors.toList()));
    }

    /** The chat screen's "more" menu: photo from the gallery, camera, share a listing. */
    private static View moreMenu(OkuMessageActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.more);
        // The "more" menu is a popup window, so its view is taken from the application shadow's
        // latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndSent() throws Exception {
        // Storage is granted so that tapping addImage starts the gallery pick checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OkuMessageActivity screen = openChatWithPeer();
        moreMenu(screen).findViewById(R.id.addImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(screen.getCacheDir(), "site-visit.jpg");
        // A 640x480 JPEG is written to the cache dir and returned as the picked image.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_btn).performClick();   // the preview's "send"

        TestApp.waitFor("the photo at the peer", () -> {
            shownTexts(screen);   // lays the list out: binding the new row starts its upload
            chat.runServiceStarts();
            return chat.peerInbox.size() == 1;
        });
        // The upload is found as the store key starting with "chat-". The message to the peer has
        // the body "Image" and must carry the file's download path in its XML.
        String file = chat.backend.store.files.keySet().stream().filter(f -> f.startsWith("chat-")).findFirst().get();
        assertEquals("Image", chat.peerInbox.get(0).getBody());
        assertTrue(chat.peerInbox.get(0).toXML().toString().contains("/chat/file/" + file));   // <url> of the upload
    }

    @Test
    public void oneOfMyListingsIsSharedIntoTheChat() {
        // The listing is saved locally through PropertyDao and marked synced with server id 9501,
        // the id the shared message must carry.
        PropertyEntity mine = new PropertyEntity();
        mine.setMType("inventory");
        mine.setCity("Gurgaon");
        mine.setProject("Green Crest");
        mine.setTitle("3BHK in Green Crest");
        mine.setTags(new JSONObject());
        PropertyDao.markSynced(RuntimeEnvironment.getApplication(), PropertyDao.insertProperty(RuntimeEnvironment.getApplication(), mine), "9501");
        OkuMessageActivity screen = openChatWithPeer();
        moreMenu(screen).findViewById(R.id.promote).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker runs as its own activity from the captured intent, and its result code and
        // intent are handed back to the chat screen by hand.
        MyListingsActivity listings = Robolectric.buildActivity(MyListingsActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = listings.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        TestApp.layOut(list);   // after the window's: the adapter gets its rows back to reuse
        // requestLayout followed by a second pass rebuilds the rows using the views the adapter
        // got back.
        list.requestLayout();
        TestApp.layOut(list);
        // Header views come first in a ListView, so the first listing row sits at
        // getHeaderViewsCount().
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("3BHK in Green Crest", ((TextView) row.findViewById(R.id.txt_listingName)).getText().toString());
        row.findViewById(R.id.select_property_list_item_container).performClick();
        shadowOf(screen).receiveResult(pick.intent, shadowOf(listings).getResultCode(), shadowOf(listings).getResultIntent());

        TestApp.waitFor("the listing at the peer", () -> {
            chat.runServiceStarts();
            return chat.peerInbox.size() == 1;
        });
        assertEquals("Shared a Listing", chat.peerInbox.get(0).getBody());
        // The message XML must carry the server id 9501 set above, so the listing is sent by its
        // synced id.
        assertTrue(chat.peerInbox.get(0).toXML().toString().contains("<i>i,9501</i>"));
    }

    @Test
    public void oneStarNeedsAComment() {
        OkuMessageActivity screen = openChatWithPeer();
        // One star with an empty comment must be rejected: the form shows its error and nothing
        // reaches chat_ratings.
        View form = rate(screen, 1, "");
        assertEquals("Please share comments...", ((TextView) form.findViewById(R.id.txtError)).getText().toString());
        assertTrue(chat.backend.store.table("chat_ratings").isEmpty());
    }

    @Test
    public void blankTextIsNotSent() {
        OkuMessageActivity screen = openChatWithPeer();
        // Whitespace only counts as blank: nothing is shown and nothing is queued for the peer.
        send(screen, "   ");
        assertTrue(shownTexts(screen).isEmpty());
        assertTrue(ChatMessageStore.getPendingMessages(screen, ChatServer.PEER).isEmpty());
    }
}
