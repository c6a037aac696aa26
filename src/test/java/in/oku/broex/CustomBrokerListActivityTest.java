/*
 * Checks, under Robolectric, that a listing's owner can get from the property page to the brokers
 * who shortlisted it. The test seeds the owner's listing and one shortlist record in the rule's
 * store. It then opens the property page, follows the intent that the back control starts, and
 * reads the first row of the broker list.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The owner of a listing sees which brokers shortlisted it. */
@RunWith(RobolectricTestRunner.class)
public class CustomBrokerListActivityTest {
    /**
     * The StandIn rule is given NewUser::withProfile and holds the store this test seeds. As a
     * JUnit rule, it wraps every test method.
     */
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);

    @Test
    public void ownerOpensTheBrokersWhoShortlistedTheirListing() {
        backend.myListing("501");
        JsonObject shortlist = new JsonObject();
        shortlist.addProperty("user_id", "919800000002");
        shortlist.addProperty("prop_id", "9501");
        // The record's prop_id is the id the property page is opened with below, so this user is
        // the one who should appear in the list.
        backend.store.put("shortlists", "919800000002:9501", shortlist);

        PropertyPageActivity page = PropertyPageActivityTest.open("9501", "inventory");
        page.findViewById(R.id.back).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomBrokerListActivity.class.getName(), next.getComponent().getClassName());

        CustomBrokerListActivity list = Robolectric.buildActivity(CustomBrokerListActivity.class, next).setup().get();
        ListView brokers = list.findViewById(R.id.listView);
        // The list counts as loaded only when its adapter holds more entries than its footers, so
        // a footer on its own does not end the wait.
        TestApp.waitFor("the brokers", () -> brokers.getAdapter() != null && brokers.getAdapter().getCount() > brokers.getFooterViewsCount());
        assertTrue(((TextView) list.findViewById(R.id.title)).getText().toString().startsWith("Brokers interested in"));
        android.view.View row = brokers.getAdapter().getView(0, null, brokers);
        assertEquals("Priya Mehta", ((TextView) row.findViewById(R.id.network_name_text)).getText().toString());
        assertEquals("Shortlisted your listing", ((TextView) row.findViewById(R.id.tv_custom)).getText().toString());
    }
}
