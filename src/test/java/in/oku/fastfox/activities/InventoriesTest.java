/*
 * Robolectric tests drive the partner's inventory screens against the backend the Partner rule
 * starts, and check both the views and the records in partner.backend.store. Each test builds an
 * activity and waits with TestApp.waitFor until asynchronous loads reach the views. It then clicks
 * rows or buttons and asserts on tab titles, rendered row text, started intents or stored fields.
 * Most tests begin with inventories(), then use list() and row() to reach a tab's laid-out
 * RecyclerView and a view inside one of its rows. The detail, gallery and search-link tests feed
 * the intent one screen starts into the next activity they build.
 */
package in.oku.fastfox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.oku.broex.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.TotalInventoryListFragment;
import unnamed.InventoryStaleFragment;

/** My inventories, stale and total, and their status; one inventory's detail, photos and visits. */
@RunWith(RobolectricTestRunner.class)
public class InventoriesTest {
    /**
     * The rule's before() runs ahead of every test, so each test starts with the partner flag
     * already set and the seeded inventories in the store.
     */
    @Rule
    public final Partner partner = new Partner();

    /**
     * Builds and lays out the inventories screen, then blocks until the second tab's title holds
     * "(", the sign that counts have loaded; without this wait the tab-title assertions would read
     * titles from before the load.
     */
    private MyInventoriesActivity inventories() {
        MyInventoriesActivity activity = Robolectric.buildActivity(MyInventoriesActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        TestApp.waitFor("the counts", () -> tabs.getTabAt(1).getText().toString().contains("("));
        return activity;
    }

    /** The tab's list laid out, with the texts of its rows. */
    private static RecyclerView list(MyInventoriesActivity activity, Class<? extends Fragment> tab) {
        // Matches fragments by exact class, so a subclass of the requested tab does not match; a
        // tab the manager does not yet hold ends in the AssertionError below.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                RecyclerView list = f.getView().findViewById(R.id.inventorylist);
                // Called here for laying out the list so that view holders exist for row(); the
                // returned text is not used.
                TestApp.shown(list);
                return list;
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    /**
     * The list must be laid out first: findViewHolderForAdapterPosition returns null for a
     * position with no bound holder, and the chained call would then throw NullPointerException.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void partnerMarksAStaleInventoryRentedOutAndRefreshesAnother() {
        MyInventoriesActivity activity = inventories();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three seeded inventories, two of them stale; over this test the stale count goes from 2
        // to 0 and the total from 3 to 2.
        assertEquals("Stale(2)", tabs.getTabAt(0).getText().toString());
        assertEquals("Total(3)", tabs.getTabAt(1).getText().toString());
        RecyclerView stale = list(activity, InventoryStaleFragment.class);
        String shown = TestApp.shown(stale);
        // The shown text is passed as the assertion message, so a failure prints what the list
        // held.
        assertTrue(shown, shown.contains("Park View") && shown.contains("DLF Phase 4") && !shown.contains("Palm Grove"));

        // Row 0 of the stale list is inventory 2002, whose status and reason are checked after the
        // dialog is submitted.
        row(stale, 0, R.id.status_layout).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((ViewGroup) reason.findViewById(R.id.status_radio_grp)).getChildAt(1).performClick();
        // Submitting with the second radio child selected is what the store later records as
        // reason 2.
        reason.findViewById(R.id.submit_btn).performClick();
        // The wait is on the tab title rather than the store, so the assertions below run only
        // after the change has reached the screen.
        TestApp.waitFor("rented out", () -> "Stale(1)".equals(tabs.getTabAt(0).getText().toString()));
        assertEquals("rented_out", partner.backend.store.get("ff_inventories", "2002").get("status").getAsString());
        assertEquals(2, partner.backend.store.get("ff_inventories", "2002").get("reason").getAsInt());
        // A rented-out inventory leaves the total tab as well, so Total drops from 3 to 2.
        assertEquals("Total(2)", tabs.getTabAt(1).getText().toString());

        // The list is looked up again instead of reusing stale, and row 0 is now inventory 2003,
        // whose is_stale flag must turn false.
        row(list(activity, InventoryStaleFragment.class), 0, R.id.refresh_layout).performClick();
        TestApp.waitFor("refreshed", () -> "Stale(0)".equals(tabs.getTabAt(0).getText().toString()));
        assertFalse(partner.backend.store.get("ff_inventories", "2003").get("is_stale").getAsBoolean());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView total = list(activity, TotalInventoryListFragment.class);
        // Two rows remain and none carries the [Stale] tag, so the refresh is reflected in the
        // total tab too.
        assertEquals(2, total.getAdapter().getItemCount());
        assertFalse(TestApp.shown(total).contains("[Stale]"));
    }

    @Test
    public void aReasonMustBeChosenBeforeAnInventoryIsMarkedRentedOut() {
        MyInventoriesActivity activity = inventories();
        // With no radio child selected, submit must keep the dialog open, show error_msg and leave
        // the stored status as available.
        row(list(activity, InventoryStaleFragment.class), 0, R.id.status_layout).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.submit_btn).performClick();
        assertTrue(reason.isShowing());
        assertEquals(View.VISIBLE, reason.findViewById(R.id.error_msg).getVisibility());
        assertEquals("available", partner.backend.store.get("ff_inventories", "2002").get("status").getAsString());
    }

    @Test
    public void partnerOpensAnInventoryItsPhotosAndItsVisits() {
        MyInventoriesActivity activity = inventories();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // On the total tab row 0 is inventory 2001, the id the started intent must carry as
        // inventory_id.
        row(list(activity, TotalInventoryListFragment.class), 0, R.id.detail_layout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(2001, open.getIntExtra("inventory_id", 0));

        // The intent the list started is passed as is to the detail activity, so it receives the
        // same extras the list put in.
        InventoryDetailActivity detail = Robolectric.buildActivity(InventoryDetailActivity.class, open).setup().get();
        TextView address = detail.findViewById(R.id.address_text);
        // The address stays empty until the inventory has loaded, so a non-empty text marks the
        // end of loading.
        TestApp.waitFor("the inventory", () -> address.getText().length() > 0);
        assertEquals("B-204, Palm Grove, Sector 54, Gurgaon", address.getText().toString());
        assertEquals("1 Photo", ((TextView) detail.findViewById(R.id.photo_count)).getText().toString());
        // The photo has no address, so it cannot load.
        TestApp.waitFor("the photo's failure", () -> detail.getString(R.string.no_data_available).equals(ShadowToast.getTextOfLatestToast()));
        // The average customer rating is compared to 3 within 0.01.
        assertEquals(3.0f, ((RatingBar) detail.findViewById(R.id.average_customer_rating)).getRating(), 0.01);

        // The thumbnail's intent builds the gallery, which repeats the detail's address and has
        // one pager page for the one photo.
        detail.findViewById(R.id.photo_thumbnail).performClick();
        Intent photos = shadowOf(detail).getNextStartedActivity();
        InventoryImageViewActivity gallery = Robolectric.buildActivity(InventoryImageViewActivity.class, photos).setup().get();
        assertEquals("B-204, Palm Grove, Sector 54, Gurgaon", ((TextView) gallery.findViewById(R.id.address)).getText().toString());
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount());

        // waitFor is given a condition that is already true, so the test goes on at its first
        // check before reading the visits list.
        detail.findViewById(R.id.visits_layout).performClick();
        TestApp.waitFor("idle", () -> true);
        String visits = TestApp.shown(detail.findViewById(R.id.recycler_view_site_visit));
        // Both visits sit in one run of text, name then time for each, so the check covers their
        // order as well as their pairing.
        assertTrue(visits, visits.contains("[Neha Sharma][14 Dec 2024, 11:00 AM][Vikram Singh][15 Dec 2024, 05:30 PM]"));
    }

    @Test
    public void partnerOpensTheInventoriesOfASearchLink() {
        // READ_CONTACTS is granted before the home activity is built, so that activity starts with
        // the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("bro.ec://ff_custominv?q=Palm Grove"));
        in.oku.broex.HomeActivity main = Robolectric.buildActivity(in.oku.broex.HomeActivity.class, link).setup().get();
        // The main looper is advanced 200 ms so that work the home activity posted with a delay
        // runs before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent open = shadowOf(main).getNextStartedActivity();
        // The home activity routes the ff_custominv link to CustomInventoryActivity with the
        // link's query.
        assertEquals(CustomInventoryActivity.class.getName(), open.getComponent().getClassName());

        CustomInventoryActivity found = Robolectric.buildActivity(CustomInventoryActivity.class, open).setup().get();
        RecyclerView list = TestApp.filled(found.findViewById(R.id.recycler_view));
        // Exactly one seeded inventory matches the query.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(TestApp.shown(list).contains("B-204, Palm Grove, Sector 54, Gurgaon"));
    }

    @Test
    public void anInventoryTheServerDoesNotHoldShowsItsMessage() {
        // No inventory is seeded under 9999, so the whole decor view is searched for the not-found
        // message.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InventoryDetailActivity.class).putExtra("inventory_id", 9999);
        InventoryDetailActivity detail = Robolectric.buildActivity(InventoryDetailActivity.class, open).setup().get();
        View screen = detail.getWindow().getDecorView();
        TestApp.waitFor("the message", () -> TestApp.shown(screen).contains("[Inventory not found]"));
    }
}
