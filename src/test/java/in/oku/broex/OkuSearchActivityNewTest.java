/*
 * Tests the search screen against a StandIn backend seeded through NewUser::withProfile, opened
 * with the pageNumber extra: 0 in the buyer tests, 2 in the broker tests. searchFor types into the
 * box and taps a suggestion, while results and brokers wait for and lay out the listing and broker
 * result lists. texts and tap read and click RecyclerView rows and are also used by the public
 * page tests. The tests cover filtering, broker search by location and by name, no match, two
 * searches in a row and reopening a recent search.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Searching properties and brokers from the toolbar search box. */
@RunWith(RobolectricTestRunner.class)
public class OkuSearchActivityNewTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    private OkuSearchActivityNew activity;

    private void open(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OkuSearchActivityNew.class).putExtra("pageNumber", page);
        activity = Robolectric.buildActivity(OkuSearchActivityNew.class, intent).setup().get();
        // An always-true condition makes waitFor return after one check; it is used as a settle
        // step after actions here and below.
        TestApp.waitFor("idle", () -> true);
    }

    @Test
    public void buyerTypesAProjectPicksTheSuggestionAndSeesListings() {
        open(0);
        // -1 taps the last suggestion, which is the typed text itself.
        searchFor("Green", -1);
        RecyclerView r = results();
        assertEquals("[Amit Verma, Rohit Sharma]", texts(r, R.id.text_name));
        assertEquals("[Green Crest, Green Crest]", texts(r, R.id.prop_project));

        // The filter narrows the two results to one: sale, inventory and the first category chip,
        // then apply.
        activity.findViewById(R.id.txt_filter).performClick();
        TestApp.waitFor("filter", () -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) filter.findViewById(R.id.saleRadioView)).setChecked(true);
        ((android.widget.RadioButton) filter.findViewById(R.id.inventoryRadioView)).setChecked(true);
        android.view.ViewGroup chips = filter.findViewById(R.id.categoryFlow);
        // Category chips fill in later, so the first is clicked only once one exists.
        TestApp.waitFor("categories", () -> chips.getChildCount() > 0);
        chips.getChildAt(0).performClick();
        TestApp.waitFor("idle", () -> true);
        filter.findViewById(R.id.applyFilterBt).performClick();
        TestApp.waitFor("filtered results", () -> r.getAdapter().getItemCount() == 1);
        // The filtered list is laid out again so its view holder can be read by texts.
        TestApp.layOut(r);
        assertEquals("[Rohit Sharma]", texts(r, R.id.text_name));
    }

    @Test
    public void brokerSearchesBrokersByLocationAndOpensOne() {
        open(2);
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("Gurgaon");
        activity.findViewById(R.id.brokerSearchLoc).performClick();
        TestApp.waitFor("brokers", () -> brokers().size() >= 2);
        java.util.Map<String, View> rows = brokers();
        // The found keys go into the failure message; the location search must include one broker
        // and leave out the broker the Noida test finds.
        assertTrue(rows.keySet().toString(), rows.containsKey("Rohit Sharma") && !rows.containsKey("Priya Mehta"));

        // Tapping a row's profile view must start OkuBrokerPage with that broker's phone as
        // user_id.
        rows.get("Rohit Sharma").findViewById(R.id.profile).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OkuBrokerPage.class.getName(), next.getComponent().getClassName());
        assertEquals("919800000001", next.getStringExtra("user_id"));
    }

    @Test
    public void brokerSearchWithNoMatchSaysSo() {
        open(2);
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("Zorawar");
        activity.findViewById(R.id.brokerSearchName).performClick();
        TextView empty = activity.findViewById(R.id.brokerEmptyText);
        // The wait matches only the start of the message; the full text, with the typed name, is
        // checked after.
        TestApp.waitFor("reply", () -> empty.getText().toString().startsWith("No broker"));
        assertEquals("No broker record found for Zorawar", empty.getText().toString());
    }

    @Test
    public void buyerSearchesTwiceInARowAndSeesEachResult() {
        open(0);
        // The first search finds no listings, so the second must replace the empty message with
        // its own results.
        searchFor("Palm", -1);
        TestApp.waitFor("no listings", () -> "No record found!!!".equals(((TextView) activity.findViewById(R.id.message_view)).getText().toString()));
        searchFor("Green", -1);
        assertEquals("[Amit Verma, Rohit Sharma]", texts(results(), R.id.text_name));
    }

    @Test
    public void brokerSearchesBrokersTwiceInARowAndSeesEachResult() {
        open(2);
        EditText box = activity.findViewById(R.id.searchEditText);
        box.setText("Noida");
        activity.findViewById(R.id.brokerSearchLoc).performClick();
        // The whole key list is compared, so after the name search the Noida result must be gone.
        TestApp.waitFor("brokers in Noida", () -> brokers().keySet().toString().equals("[Priya Mehta]"));
        box.setText("Rohit");
        activity.findViewById(R.id.brokerSearchName).performClick();
        TestApp.waitFor("brokers named Rohit", () -> brokers().keySet().toString().equals("[Rohit Sharma]"));
    }

    @Test
    public void buyerReopensARecentProjectSearch() {
        open(0);
        // a keyword search first, so the project search is saved with the default preferences
        searchFor("Palm", -1);
        TestApp.waitFor("no listings", () -> "No record found!!!".equals(((TextView) activity.findViewById(R.id.message_view)).getText().toString()));
        // Position 0 taps the first suggestion rather than the typed text.
        searchFor("Green", 0);
        assertEquals("[Green Crest, Green Crest]", texts(results(), R.id.prop_project));

        // Reopening builds a new activity, so the recent entry must come from what the first one
        // saved.
        open(0);
        // The recent list appears after a tap on the search box, so the tap is repeated on each
        // poll until the list exists.
        TestApp.waitFor("recent searches", () -> {
            activity.findViewById(R.id.searchEditText).performClick();
            return activity.findViewById(R.id.recentSearchRV) != null;
        });
        RecyclerView recent = TestApp.filled(activity.findViewById(R.id.recentSearchRV));
        // The entry's title joins project and city with ", ".
        assertEquals("Green Crest, Gurgaon", ((TextView) recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleTV)).getText().toString());
        tap(recent, 0);
        RecyclerView r = results();
        assertEquals("[Amit Verma, Rohit Sharma]", texts(r, R.id.text_name));
        assertEquals("[Green Crest, Green Crest]", texts(r, R.id.prop_project));
    }

    /** Types the text in the search box and taps the suggestion at the position (-1: the typed text itself). */
    private void searchFor(String text, int position) {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(text);
        TestApp.waitFor("suggestions", () -> {
            RecyclerView list = activity.findViewById(R.id.suggestionsRV);
            // More than one item is needed, since the typed-text row alone does not count as
            // suggestions arriving.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        RecyclerView list = activity.findViewById(R.id.suggestionsRV);
        tap(list, position < 0 ? list.getAdapter().getItemCount() - 1 : position);
    }

    /** The result list once it shows listings, laid out. */
    private RecyclerView results() {
        TestApp.waitFor("results", () -> {
            RecyclerView r = activity.findViewById(R.id.feed_recycler_view);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 0;
        });
        RecyclerView r = activity.findViewById(R.id.feed_recycler_view);
        TestApp.layOut(r);
        return r;
    }

    /** The rows the broker result list shows, by broker name, laid out. */
    private java.util.Map<String, View> brokers() {
        java.util.Map<String, View> rows = new java.util.LinkedHashMap<>();
        android.widget.ListView list = activity.findViewById(R.id.brokerListView);
        // A missing list yields an empty map, so waitFor can keep polling instead of failing.
        if (list == null) {
            return rows;
        }
        TestApp.layOut(list);
        // Only rows with a name view are kept; the LinkedHashMap keeps display order, so
        // keySet().toString() can be compared, and a repeated name keeps its last row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.Adapter_Name_text);
            if (name != null) {
                rows.put(name.getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }

    static String texts(RecyclerView list, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Rows without a bound holder or without the view are skipped, so only laid-out rows
        // appear; two rows give e.g. "[A, B]".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            TextView t = h == null ? null : h.itemView.findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out.toString();
    }


    static void tap(RecyclerView list, int position) {
        // Scrolling and laying out again at 1080x1920 binds the holder at the position before the
        // click; if it still isn't bound, the click throws a NullPointerException.
        TestApp.layOut(list);
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.waitFor("idle", () -> true);
    }
}
