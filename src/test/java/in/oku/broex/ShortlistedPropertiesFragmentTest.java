package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.PrefDataHandler;
import unnamed.ShortlistedPropertiesFragment;

/** With the home screen open on the shortlist tab, the broker shortlists listings (from a page, from the feed) and removes them. */
@RunWith(RobolectricTestRunner.class)
public class ShortlistedPropertiesFragmentTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);

    @Before
    public void setUp() throws Exception {
        // They are committed before any activity is built, so both are already in prefs when
        // HomeActivity starts.
        PrefDataHandler.getInstance().getEditor().putBoolean("initDone", true).putBoolean("notVerifiedBroker", true).commit();
    }

    @Test
    public void brokerShortlistsAListingFromItsPageAndSeesItInTheShortlist() {
        HomeActivity home = openOnShortlistTab();
        RecyclerView list = shortlist(home).getView().findViewById(R.id.mRecyclerView);
        // A new user's shortlist starts empty.
        assertEquals(0, list.getAdapter().getItemCount());

        PropertyPageActivity page = PropertyPageActivityTest.open("501", "inventory");
        TestApp.waitFor("posted by", () -> PropertyPageActivityTest.text(page, R.id.sub_text).contains("Rohit Sharma"));
        page.findViewById(R.id.shortlist).performClick();
        // Shortlists are stored one per user and listing, under "<phone>:<prop_id>", here
        // NewUser.PHONE + ":501".
        TestApp.waitFor("shortlisted on the server", () -> backend.store.get("shortlists", NewUser.PHONE + ":501") != null);
        // The tab's list, on the home screen still open behind the page, picks up the new item
        // without being reopened.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(backend.store.get("shortlists", NewUser.PHONE + ":501"));
    }

    @Test
    public void aListingShortlistedFromTheFeedLeavesTheTabWhenRemovedThereOrOnTheFeedCard() {
        HomeActivity home = openOnShortlistTab();
        RecyclerView feed = home.findViewById(R.id.newsFeedRecyclerView);
        TestApp.waitFor("the feed", () -> feed.getChildCount() > 0);
        RecyclerView list = shortlist(home).getView().findViewById(R.id.mRecyclerView);
        View card = feed.getChildAt(0);
        card.findViewById(R.id.mMainCL).performClick();
        // The card's main area is tapped and the looper idled 300 ms. Then the child at position 0
        // is read again, since the old view may have been rebound or replaced.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        card = feed.getChildAt(0);

        card.findViewById(R.id.mShortListTV).performClick();
        TestApp.waitFor("shortlisted on the server", () -> backend.store.table("shortlists").size() == 1);
        // Removal here comes from the shortlist tab's own first row, not from the feed card.
        TestApp.filled(list).getChildAt(0).findViewById(R.id.mShortListTV).performClick();
        TestApp.waitFor("removed on the server", () -> backend.store.table("shortlists").isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());

        // The same feed card shortlists again, and the tab follows each add and remove: 1, then 0.
        card.findViewById(R.id.mShortListTV).performClick();
        TestApp.waitFor("shortlisted again", () -> backend.store.table("shortlists").size() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        card.findViewById(R.id.mShortListTV).performClick();
        TestApp.waitFor("removed from the feed card", () -> backend.store.table("shortlists").isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The home screen opened on the shortlist tab by its link, once the tab shows. */
    private static HomeActivity openOnShortlistTab() {
        // The link is the intent's data. It is what puts the home screen on the shortlist tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setData(Uri.parse("bro.ec://shortlist"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // 200 ms of idling runs the delayed work of opening the tab before the wait starts
        // polling.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TestApp.waitFor("shortlist tab", () -> shortlist(home) != null && shortlist(home).getView() != null);
        return home;
    }

    /**
     * A null result means the fragment is not attached yet, which lets waitFor poll until it
     * appears.
     */
    private static Fragment shortlist(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShortlistedPropertiesFragment) {
                return f;
            }
        }
        return null;
    }
}
