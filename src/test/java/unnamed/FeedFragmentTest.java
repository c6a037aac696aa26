/*
 * Exercises the home screen's market feed against a StandIn backend seeded by
 * LoggedInUser::create. The first test works on the newest card (listing 503): a tap on its body
 * reveals the actions, then shortlist, call and chat are each checked both by what the app starts
 * and by what the backend stored. The second loads the feed once, stops the backend and builds a
 * new home screen that can show only the feed kept on the phone. shownFeed idles the looper and
 * polls until the feed has at least one child.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.HomeActivity;
import in.oku.broex.LoggedInUser;
import in.oku.broex.OkuMessageActivity;
import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The market feed on the home screen, and the actions on one of its cards. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    @Rule
    public final StandIn backend = new StandIn(LoggedInUser::create);

    @Test
    public void brokerShortlistsCallsAndChatsFromAFeedCard() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView feed = shownFeed(home);

        // newest first: Amit Verma's requirement in Green Crest (listing 503)
        View card = feed.getChildAt(0);
        assertEquals("Green Crest", ((TextView) card.findViewById(R.id.mAddressTV)).getText().toString());
        assertEquals("Amit Verma", ((TextView) card.findViewById(R.id.mFullUserNameTV)).getText().toString());
        // Tapping the card body reveals its action row; after idling, the card is fetched again
        // because the RecyclerView may rebind or replace the child.
        card.findViewById(R.id.mMainCL).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        card = feed.getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.mShortListTV).getVisibility());

        card.findViewById(R.id.mShortListTV).performClick();
        // The shortlist is stored under "<phone>:503" and written asynchronously, so it is polled.
        TestApp.waitFor("the shortlist on the server", () -> backend.store.get("shortlists", LoggedInUser.PHONE + ":503") != null);

        ShadowActivity shadow = shadowOf(home);
        // Clears activities started earlier so that the next started activity is the dial intent.
        shadow.clearNextStartedActivities();
        card.findViewById(R.id.mCallTV).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number carries the same digits as the chat entity's user id checked below,
        // with a leading +.
        assertEquals("tel:+919800000003", dial.getDataString());
        // The call is also logged on the backend as a "logs" row with kind "call" and propId
        // "503".
        TestApp.waitFor("the call log", () -> backend.store.all("logs").stream()
                .anyMatch(l -> "call".equals(l.get("kind").getAsString()) && "503".equals(l.get("propId").getAsString())));

        card.findViewById(R.id.mChatTV).performClick();
        // The chat intent is the next activity started after the dial intent.
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(OkuMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("503", chat.getStringExtra("prop_id"));
        assertEquals("919800000003", ((in.oku.entity.ChatEntity) chat.getParcelableExtra("entity")).getUserId());
    }

    /** The feed kept on the phone, shown while the server cannot be reached, still names each broker by short name. */
    @Test
    public void theFeedKeptOnThePhoneShowsTheShortNames() {
        // The first home screen loads the feed while the backend is up; stopping the backend
        // afterwards leaves the kept copy as the only source.
        shownFeed(Robolectric.buildActivity(HomeActivity.class).setup().get());
        backend.stop();

        RecyclerView kept = shownFeed(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // The kept card shows the short name "Amit" for the broker shown in full as Amit Verma.
        assertEquals("Amit", ((TextView) kept.getChildAt(0).findViewById(R.id.mUserNicName)).getText().toString());
    }

    /** The home screen's feed list, once it shows its first cards. */
    private static RecyclerView shownFeed(HomeActivity home) {
        // Idles 200 ms so the activity's first posted work runs before the feed is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView feed = home.findViewById(R.id.newsFeedRecyclerView);
        TestApp.waitFor("the feed", () -> feed.getChildCount() > 0);
        return feed;
    }
}
