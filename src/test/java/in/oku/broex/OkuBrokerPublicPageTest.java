/*
 * Tests another broker's profile page, opened as the broker search opens it, against a StandIn
 * backend seeded through NewUser::withProfile. open builds the page with the extras the search
 * list sends. page() finds a tab's fragment by its "mtype" argument so the inventory list inside
 * it can be reached. The tests wait for the header, the inventory and the association list to
 * fill. They also join an association and check the stored membership, and scroll an inventory of
 * twelve listings to its end.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another broker's public page, opened from the broker search, with listings and associations. */
@RunWith(RobolectricTestRunner.class)
public class OkuBrokerPublicPageTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    /**
     * Set by open; each test calls open before touching the page.
     */
    private OkuBrokerPage activity;

    /** As BrokerListAdapter opens it for a broker found by the search. */
    private void open(String id, String name, int page) {
        // The extras copy the search list's; only pageNumber differs between tests, 1 or 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OkuBrokerPage.class)
                .putExtra("user_id", id).putExtra("USER_NAME", name).putExtra("USER_CITY", "Gurgaon")
                .putExtra("USER_RATING", "-1").putExtra("source", "brokerSearch").putExtra("pageNumber", page);
        activity = Robolectric.buildActivity(OkuBrokerPage.class, intent).setup().get();
    }

    private View page(String mtype) {
        // Fragments are matched on their "mtype" argument, not their position, and the first match
        // wins; a missing page fails the test with the name asked for.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && mtype.equals(f.getArguments().getString("mtype"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + mtype);
    }

    @Test
    public void brokerSeesAnotherBrokersDetailsInventoryAndAssociations() {
        open("919800000001", "Rohit Sharma", 1);
        TextView recognitions = activity.findViewById(R.id.recognize_count_profile);
        // The recognition count ending in " Recognitions" is the condition waited on before the
        // header fields are read.
        TestApp.waitFor("details", () -> recognitions.getText().toString().endsWith(" Recognitions"));
        assertEquals("Rohit Sharma", ((TextView) activity.findViewById(R.id.myPropertyTitle)).getText().toString());
        assertEquals("Gurgaon", ((TextView) activity.findViewById(R.id.tv_profile_city)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.datalayout).getVisibility());

        RecyclerView inventory = page("inventory").findViewById(R.id.property_list);
        // At least two rows are needed because two different projects are looked for in the
        // inventory.
        TestApp.waitFor("inventory", () -> inventory.getAdapter() != null && inventory.getAdapter().getItemCount() >= 2);
        String projects = TestApp.shown(inventory);
        assertTrue(projects, projects.contains("Green Crest") && projects.contains("Palm Heights"));

        RecyclerView associations = activity.findViewById(R.id.association_recycler_view);
        TestApp.filled(associations);
        // texts returns a bracketed list such as "[X]"; stripping the brackets leaves the single
        // association name.
        assertEquals("Gurgaon Realtors Association", OkuSearchActivityNewTest.texts(associations, R.id.txtName).replaceAll("[\\[\\]]", ""));
    }

    @Test
    public void brokerOpensAnAssociationAndAsksToJoin() {
        open("919800000001", "Rohit Sharma", 2);
        RecyclerView associations = activity.findViewById(R.id.association_recycler_view);
        TestApp.filled(associations);
        // The first association's details button opens it inside the same activity, so its views
        // are looked up on the activity.
        associations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDetails).performClick();
        // The name view may not exist until the details are shown, hence the null check before its
        // text is read.
        TestApp.waitFor("association", () -> activity.findViewById(R.id.association_name) != null
                && ((TextView) activity.findViewById(R.id.association_name)).getText().length() > 0);
        assertEquals("Gurgaon Realtors Association", ((TextView) activity.findViewById(R.id.association_name)).getText().toString());
        TextView join = activity.findViewById(R.id.join_association_btn);
        assertEquals("Join Association", join.getText().toString());

        join.performClick();
        TestApp.waitFor("request sent", () -> join.getText().toString().equals("Request Sent"));
        // Besides the button text, the request must reach the store: the association record gets a
        // member entry keyed by the new user's phone with status "1".
        assertEquals("1", backend.store.get("associations", "301").getAsJsonObject("members")
                .getAsJsonObject(NewUser.PHONE).get("status").getAsString());
    }

    @Test
    public void brokerScrollsToTheEndOfAnotherBrokersInventoryAndSeesEveryListing() {
        // The ids are built as "80" + i, so i = 1 gives "801" and i = 10 gives "8010". deepCopy
        // leaves listing 501 itself unchanged, and with the listings already there the test
        // expects twelve.
        for (int i = 1; i <= 10; i++) {
            com.google.gson.JsonObject copy = backend.store.get("listings", "501").deepCopy();
            copy.addProperty("id", "80" + i);
            backend.store.put("listings", "80" + i, copy);
        }
        open("919800000001", "Rohit Sharma", 1);
        RecyclerView inventory = page("inventory").findViewById(R.id.property_list);
        TestApp.filled(inventory);
        // Scrolling to the last row lets the list load any further page; the wait needs twelve
        // rows, with row 11 (the twelfth) of a view type other than 0.
        inventory.scrollToPosition(inventory.getAdapter().getItemCount() - 1);
        TestApp.waitFor("all 12 listings", () -> inventory.getAdapter().getItemCount() == 12
                && inventory.getAdapter().getItemViewType(11) != 0);
    }
}
