/*
 * Robolectric tests of the uptime and upcoming-visits screens, run against the seeded store
 * through the Partner rule. Each test builds its activity and waits with TestApp.filled or waitFor
 * for the list to load. It then reads the rendered row text, or clicks a row's visits_layout to
 * fill recycler_view_site_visit with that inventory's visits. The paging test writes ten extra
 * inventories and visits into the store before the screen is built, so that dragging the list has
 * a second page to load.
 */
package in.oku.fastfox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import in.oku.broex.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Uptime: the visits that had an issue; upcoming site visits. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    @Rule
    public final Partner partner = new Partner();

    @Test
    public void partnerSeesTheVisitsWithAnIssue() {
        // The uptime list must show Palm Grove, with its planned-visit count, and leave out Park
        // View.
        Activity uptime = Robolectric.buildActivity(UptimeVisitsActivity.class).setup().get();
        RecyclerView list = TestApp.filled(uptime.findViewById(R.id.recycler_view));
        String shown = TestApp.shown(list);
        assertTrue(shown, shown.contains("Palm Grove") && shown.contains("Visits Planned - 2") && !shown.contains("Park View"));
        // Position 1 is the first data row; position 0 is the header that the paging test also
        // counts.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.visits_layout).performClick();
        TestApp.waitFor("idle", () -> true);
        String issues = TestApp.shown(uptime.findViewById(R.id.recycler_view_site_visit));
        assertTrue(issues, issues.contains("Vikram Singh") && issues.contains("Keys were not available"));
    }

    @Test
    public void theNextPageOfVisitsWithAnIssueSkipsNoneAfterTheHeader() {
        // Each pass copies inventory 2001 and visit 4002 under new ids and points the visit at its
        // copy; for i = 1 that is inventory 2101 with visit 4101, up to 2110 and 4110.
        for (int i = 1; i <= 10; i++) {
            JsonObject inventory = partner.backend.store.get("ff_inventories", "2001").deepCopy();
            inventory.addProperty("inventory_id", 2100 + i);
            // The copies are written before the activity is built, since the first page loads when
            // the screen starts.
            partner.backend.store.put("ff_inventories", String.valueOf(2100 + i), inventory);
            JsonObject visit = partner.backend.store.get("ff_visits", "4002").deepCopy();
            visit.addProperty("inventory_id", 2100 + i);
            partner.backend.store.put("ff_visits", String.valueOf(4100 + i), visit);
        }
        Activity uptime = Robolectric.buildActivity(UptimeVisitsActivity.class).setup().get();
        RecyclerView list = TestApp.filled(uptime.findViewById(R.id.recycler_view));
        // A 20000-pixel drag moves past the end of the first page, which should make the list load
        // the next one.
        TestApp.drag(list, 20000);
        // the header, the ten rows of the first page and the eleventh inventory with an issue
        TestApp.waitFor("the second page", () -> list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(11) == 0);
    }

    @Test
    public void partnerSeesACustomersUpcomingVisitsFromTheirLink() {
        // The "q" extra carries the search that the customer's link holds; only one upcoming visit
        // matches it.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), UpcomingVisitsActivity.class).putExtra("q", "Park View");
        Activity upcoming = Robolectric.buildActivity(UpcomingVisitsActivity.class, link).setup().get();
        RecyclerView list = TestApp.filled(upcoming.findViewById(R.id.recycler_view));
        assertEquals(1, list.getAdapter().getItemCount());
        String shown = TestApp.shown(list);
        // "1  VISIT" keeps its two spaces as the row renders them.
        assertTrue(shown, shown.contains("Park View") && shown.contains("20 Dec 2024, 10:00 AM") && shown.contains("1  VISIT"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.visits_layout).performClick();
        TestApp.waitFor("idle", () -> true);
        String visits = TestApp.shown(upcoming.findViewById(R.id.recycler_view_site_visit));
        assertTrue(visits, visits.contains("Vikram Singh"));
    }

    @Test
    public void aSearchWithNoUpcomingVisitsSaysSo() {
        // A query that matches no inventory, so the list stays empty.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), UpcomingVisitsActivity.class).putExtra("q", "Nowhere");
        Activity upcoming = Robolectric.buildActivity(UpcomingVisitsActivity.class, link).setup().get();
        View empty = upcoming.findViewById(R.id.empty_text);
        // The empty text turns visible only after the load returns, hence the wait before reading
        // content_layout.
        TestApp.waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(TestApp.shown(upcoming.findViewById(R.id.content_layout)).contains("No upcoming site visits"));
    }
}
