/*
 * Drives XELLSearchActivity. Typing shows suggestions, and tapping one replaces the container with
 * a ProjectSearchFragment of that city's projects. Its fab opens a sort dialog whose price button
 * reorders the results. laidOut() and names() lay a list out and read its project names in adapter
 * order. The first test also checks that one search suggestion was saved in XellDatabase; the
 * second checks the empty view for text that matches nothing.
 */
package in.oku.xell.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.xell.XellUser;
import in.oku.xell.database.XellDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ProjectSearchFragment;
import unnamed.SortDialogFragment;

/** Search projects with typeahead, then sort the results. */
@RunWith(RobolectricTestRunner.class)
public class XELLSearchActivityTest {
    @Rule
    public final StandIn server = new StandIn(XellUser::create);
    private XELLSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // as the Xell home's toolbar action_search opens it
        activity = Robolectric.buildActivity(XELLSearchActivity.class).setup().get();
    }

    /**
     * measure(0, 0) uses UNSPECIFIED specs and the 1080 by 4000 layout binds rows, so view holders
     * can be looked up by position.
     */
    private static RecyclerView laidOut(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Call only on a laid-out list: an unbound position has no holder, and itemView would throw.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.projectNameTV)).getText().toString());
        }
        return out;
    }

    @Test
    public void typeaheadOpensTheCityResultsWhichSortByPrice() throws Exception {
        ((EditText) activity.findViewById(R.id.searchET)).setText("Gurg");
        RecyclerView suggestions = activity.findViewById(R.id.searchRV);
        TestApp.waitFor("the suggestions", () -> suggestions.getAdapter().getItemCount() == 1);
        // The suggestions list is laid out inside fragmentContainer before row 0 is tapped.
        laidOut(activity.findViewById(R.id.fragmentContainer), R.id.searchRV).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ProjectSearchFragment results = (ProjectSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals("Gurgaon", ((TextView) results.requireView().findViewById(R.id.toolbarTitle)).getText().toString());
        RecyclerView rv = results.requireView().findViewById(R.id.recyclerView);
        TestApp.waitFor("the results", () -> rv.getAdapter().getItemCount() == 3);
        // 500 ms of looper time pass before the fab's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, results.getFab().getVisibility());

        results.getFab().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sort dialog lives in the results fragment's child manager; get() throws if it was
        // not shown.
        Fragment sort = results.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SortDialogFragment).findFirst().get();
        sort.requireView().findViewById(R.id.btnSortPriceLH).performClick();
        TestApp.waitFor("the sorted results", () -> rv.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Sorting price low to high puts the three results in this order, read after a fresh
        // layout.
        assertEquals(List.of("Green Meadows", "Skyline Residency", "Emerald Heights"), names(laidOut(results.requireView(), R.id.recyclerView)));

        AtomicInteger saved = new AtomicInteger();
        // The count query runs on its own thread, off the main thread; join() waits for it and
        // makes the value set in the AtomicInteger visible here.
        Thread t = new Thread(() -> saved.set(XellDatabase.getInstance().searchSuggestionDao().getCount()));
        t.start();
        t.join();
        assertEquals(1, saved.get());
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        ((EditText) activity.findViewById(R.id.searchET)).setText("Zzyx");
        TestApp.waitFor("the empty view", () -> activity.findViewById(R.id.emptyTV).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.searchRV)).getAdapter().getItemCount());
    }
}
