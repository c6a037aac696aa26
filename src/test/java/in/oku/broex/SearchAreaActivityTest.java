/*
 * Tests of the onboarding screen where a new broker picks projects in their areas, opened with
 * source "ob" and a user who has a profile. searchAndPick opens the search screen, types, taps the
 * first result and waits for the search view to go away. selectedProjectCountTV shows the number
 * picked out of five. Next saves the picks as selectedProjects on the user's record and as
 * areaOfOperations in prefs, then starts InitActivity. With nothing picked, it shows an alert and
 * saves nothing.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PrefDataHandler;

/** After the profile, the new broker picks the projects of the areas they operate in. */
@RunWith(RobolectricTestRunner.class)
public class SearchAreaActivityTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    private SearchAreaActivity activity;

    @Before
    public void setUp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAreaActivity.class).putExtra("source", "ob");
        activity = Robolectric.buildActivity(SearchAreaActivity.class, intent).setup().get();
    }

    @Test
    public void newBrokerSearchesAProjectTakesARecommendationAndSaves() {
        searchAndPick("Green");
        // The counter reads picked/limit. One search pick gives "1/5", and one recommendation tap
        // raises it to "2/5".
        assertEquals("1/5", text(R.id.selectedProjectCountTV));
        RecyclerView recommended = activity.findViewById(R.id.recommendedRV);
        // The recommendation section appears only after a first project is picked.
        TestApp.waitFor("recommendations", () -> activity.findViewById(R.id.recommendedLL).getVisibility() == View.VISIBLE);
        tap(recommended, 0);
        assertEquals("2/5", text(R.id.selectedProjectCountTV));

        activity.findViewById(R.id.nextBtn).performClick();
        // Next finishes this screen. Waiting for isFinishing makes sure the save and the next
        // start have happened.
        TestApp.waitFor("next screen", activity::isFinishing);
        assertEquals(InitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, backend.store.get("users", NewUser.PHONE).getAsJsonArray("selectedProjects").size());
        // Project 11 is saved first, ahead of the recommendation.
        assertEquals(11, backend.store.get("users", NewUser.PHONE).getAsJsonArray("selectedProjects").get(0).getAsInt());
        // The picked project's name is also kept locally in the areaOfOperations pref.
        assertTrue(PrefDataHandler.getInstance().getPrefs().getString("areaOfOperations", "").contains("Green Crest"));
    }

    @Test
    public void nextWithEveryProjectRemovedAsksForOneArea() {
        searchAndPick("Green");
        RecyclerView selected = activity.findViewById(R.id.selectedCityRV);
        // The list is laid out first, because findViewHolderForAdapterPosition returns null for
        // rows not laid out.
        TestApp.layOut(selected);
        selected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_layout).performClick();
        // Deleting the only pick brings the counter back to "0/5".
        assertEquals("0/5", text(R.id.selectedProjectCountTV));

        activity.findViewById(R.id.nextBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please add at least one area", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // selectedProjects exists on the user's record and is still empty, so nothing was sent.
        assertEquals(0, backend.store.get("users", NewUser.PHONE).getAsJsonArray("selectedProjects").size());
    }

    /** Taps "search area", types the name and taps the first project found. */
    private void searchAndPick(String name) {
        activity.findViewById(R.id.searchAreaTV).performClick();
        TestApp.waitFor("search screen", () -> activity.findViewById(R.id.searchView) != null);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(name, false);
        // The lookup starts from R.id.container because the activity's own layout also has a
        // recommendedRV, the recommendation list used above.
        RecyclerView found = activity.findViewById(R.id.container).findViewById(R.id.recommendedRV);
        TestApp.waitFor("projects found", () -> found.getAdapter().getItemCount() > 0);
        tap(found, 0);
        // The search view is removed once a result is tapped. Its absence marks the return to the
        // main screen.
        TestApp.waitFor("search closed", () -> activity.findViewById(R.id.searchView) == null);
    }

    private static void tap(RecyclerView list, int position) {
        // It lays out the list before asking for the holder, which exists only for positions laid
        // out.
        TestApp.layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
