package in.oku.fastfox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import in.oku.broex.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tenants due to shift in and their to-do list, my customers and their visits, done deals. */
@RunWith(RobolectricTestRunner.class)
public class CustomersAndDealsTest {
    @Rule
    public final Partner partner = new Partner();

    /**
     * findViewHolderForAdapterPosition works only on a laid-out list, so callers pass a list that
     * has been through TestApp.filled.
     */
    private static String toDo(Activity from, int position, RecyclerView list, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        Intent open = shadowOf(from).getNextStartedActivity();
        Activity todo = Robolectric.buildActivity(ToDoActivity.class, open).setup().get();
        return ((TextView) todo.findViewById(R.id.content_view)).getText().toString();
    }

    @Test
    public void partnerSeesTheTenantDueToShiftAndTheirToDoList() {
        Activity due = Robolectric.buildActivity(ShiftingDueActivity.class).setup().get();
        RecyclerView list = TestApp.filled(due.findViewById(R.id.recycler_view));
        String shown = TestApp.shown(list);
        // The shown texts are the assertion's message, so a failing run prints what the list
        // actually held.
        assertTrue(shown, shown.contains("Central Park 2") && shown.contains("Ankit Verma") && shown.contains("05 Jan 2025"));
        assertEquals("Police verification", toDo(due, 0, list, R.id.to_do_layout));
    }

    @Test
    public void partnerSeesTheirCustomersAndAllVisitsOfOne() {
        Activity customers = Robolectric.buildActivity(AllCustomerActivity.class).setup().get();
        RecyclerView list = TestApp.filled(customers.findViewById(R.id.recycler_view_site_visit));
        String shown = TestApp.shown(list);
        assertTrue(shown, shown.contains("Ankit Verma") && shown.contains("#L3002") && shown.contains("Vikram Singh"));
        // Position 2 is the third customer row, and its see-more button opens that customer's
        // visits inside the same activity.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_see_more).performClick();
        // The condition is already true, so waitFor skips its loop and only runs the main looper
        // until idle once.
        TestApp.waitFor("idle", () -> true);
        // The visits list has the same id as the customers list, so it is looked up under
        // R.id.container to get the one shown there.
        RecyclerView visits = customers.findViewById(R.id.container).findViewById(R.id.recycler_view_site_visit);
        assertEquals(3, visits.getAdapter().getItemCount());
        String all = TestApp.shown(visits);
        assertTrue(all, all.contains("Palm Grove") && all.contains("Park View") && all.contains("DLF Phase 4"));
    }

    /** Ten more customers, not visited yet, make a second page: it starts right after the first ten. */
    @Test
    public void partnerScrollsToTheEndOfTheCustomersAndTheNextPageMissesNone() {
        // Adds customers 3101 to 3110, with lead ids L3101 to L3110 and no visits, so that the
        // customers fill more than one page.
        for (int i = 1; i <= 10; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", 3100 + i);
            c.addProperty("lead_id", "L" + (3100 + i));
            c.addProperty("cust_name", "Customer " + i);
            partner.store.put("ff_customers", String.valueOf(3100 + i), c);
        }
        Activity customers = Robolectric.buildActivity(AllCustomerActivity.class).setup().get();
        RecyclerView list = TestApp.filled(customers.findViewById(R.id.recycler_view_site_visit));
        // The first page holds 10 customers.
        assertEquals(10, list.getAdapter().getItemCount());
        // A 3000 px drag up scrolls past the last row, which makes the list ask for the next page.
        TestApp.drag(list, 3000);
        // The wait needs more than 11 items and a last item of view type 1, so a loading row at
        // the end does not count as the page having arrived.
        TestApp.waitFor("the next page", () -> list.getAdapter().getItemCount() > 11
                && list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 1);
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void partnerSeesTheirDoneDealsWithTheTotalRent() {
        Activity deals = Robolectric.buildActivity(DoneDealsActivity.class).setup().get();
        RecyclerView list = TestApp.filled(deals.findViewById(R.id.recycler_view));
        String shown = TestApp.shown(list);
        // The total rent for a month is the first text in the list, before any deal row.
        assertTrue(shown, shown.startsWith("[\u20b9 55,000 / month]") && shown.contains("Priya Nair") && shown.contains("South City 1"));
    }
}
