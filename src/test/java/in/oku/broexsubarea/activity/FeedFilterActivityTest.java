/*
 * Checks the feed filter screen end to end, from the feed's filter label through the choices to
 * the filter stored in AppPrefs. The filtered feed is then checked, either through the result
 * handed back to HomeActivity or through a HomeActivity built afterwards. The StandIn rule is
 * seeded through LoggedInUser::create, and the feed counts asserted below come from that seed.
 * Filters are stored as JSON with the keys property, category and projectIds. The last two tests
 * check that a stored filter whose project is gone still opens, and that applying with nothing
 * chosen is refused.
 */
package in.oku.broexsubarea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.HomeActivity;
import in.oku.broex.LoggedInUser;
import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.OptionGridView;

/** Filtering the feed by kind of listing and by sub-area. */
@RunWith(RobolectricTestRunner.class)
public class FeedFilterActivityTest {
    @Rule
    public final StandIn backend = new StandIn(LoggedInUser::create);

    /**
     * Moves the main looper's clock on by 300 ms, so that posted and delayed work such as the
     * sub-area search and the feed reload get to run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void brokerFiltersTheFeedToInventoriesInOneProject() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        RecyclerView feed = home.findViewById(R.id.newsFeedRecyclerView);
        // The seeded feed holds three listings, and the filter label must be visible once they are
        // in.
        TestApp.waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3);
        TextView filterLabel = home.findViewById(R.id.filterTextView);
        assertEquals(View.VISIBLE, filterLabel.getVisibility());
        filterLabel.performClick();
        // The filter is started for a result, and this intent is handed back with the result so
        // that HomeActivity can match it.
        Intent toFilter = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FeedFilterActivity.class.getName(), toFilter.getComponent().getClassName());

        ActivityController<FeedFilterActivity> controller = Robolectric.buildActivity(FeedFilterActivity.class, toFilter).setup();
        FeedFilterActivity filter = controller.get();
        // A tap on the inventory text selects the inventory icon, which is how the screen shows
        // the chosen kind of listing.
        filter.findViewById(R.id.inventoryTV).performClick();
        assertTrue(filter.findViewById(R.id.inventoryIV).isSelected());

        filter.findViewById(R.id.subArearRow).performClick();
        idle();
        ((EditText) filter.findViewById(R.id.mSearchET)).setText("Green");
        RecyclerView areas = filter.findViewById(R.id.mRecyclerView);
        TestApp.waitFor("sub-area suggestions", () -> areas.getChildCount() == 1);
        areas.getChildAt(0).findViewById(R.id.mMainCL).performClick();
        filter.findViewById(R.id.mDoneTV).performClick();
        idle();
        // After done, the chosen sub-area is shown by name and city on the filter screen.
        assertEquals("Green Crest, Gurgaon", ((TextView) filter.findViewById(R.id.subAreaSelected)).getText().toString());

        filter.findViewById(R.id.applyText).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The sub-area is stored by its project id, 11 here, and the kind of listing as
        // "inventory".
        assertEquals("{\"property\":[\"inventory\"],\"projectIds\":[11]}", AppPrefs.PrefStore.getFilter());

        // The result intent is passed back to HomeActivity as a real return would, which makes the
        // feed load again with the stored filter.
        shadowOf(home).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // only Rohit Sharma's inventory in Green Crest (listing 501) is left
        TestApp.waitFor("the filtered feed", () -> feed.getAdapter().getItemCount() == 1);
        // The rows are laid out only after idling, so the first child can then be read.
        idle();
        assertEquals("Rohit Sharma", ((TextView) feed.getChildAt(0).findViewById(R.id.mFullUserNameTV)).getText().toString());
    }

    @Test
    public void brokerFiltersTheFeedByACategoryPickedByName() {
        // This filter screen is built with no intent, so it opens from whatever is stored in
        // AppPrefs.
        FeedFilterActivity filter = Robolectric.buildActivity(FeedFilterActivity.class).setup().get();
        filter.findViewById(R.id.categoryRow).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The category chooser is a dialog whose option grid is the first child of dummyLayout,
        // and its first check box is the apartment category.
        OptionGridView grid = (OptionGridView) ((ViewGroup) chooser.findViewById(R.id.dummyLayout)).getChildAt(0);
        CheckBox apartments = (CheckBox) grid.getChildAt(0);
        assertEquals("Multi Storey Apartment", apartments.getText().toString());
        apartments.setChecked(true);
        chooser.findViewById(R.id.btnOK).performClick();
        assertEquals("Multi Storey Apartment", ((TextView) filter.findViewById(R.id.categaorySelected)).getText().toString());
        filter.findViewById(R.id.requirementTV).performClick();

        filter.findViewById(R.id.applyText).performClick();
        // The category is stored by its id as a string, "11", and projectIds is empty because no
        // sub-area was chosen.
        assertEquals("{\"category\":[\"11\"],\"property\":[\"requirement\"],\"projectIds\":[]}", AppPrefs.PrefStore.getFilter());
        // No result is delivered here, so the new HomeActivity filters its feed from the stored
        // filter alone.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        RecyclerView feed = home.findViewById(R.id.newsFeedRecyclerView);
        // Amit Verma's requirement for an apartment in Green Crest (listing 503)
        TestApp.waitFor("the filtered feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1
                && feed.getChildCount() == 1);
        assertEquals("Amit Verma", ((TextView) feed.getChildAt(0).findViewById(R.id.mFullUserNameTV)).getText().toString());
    }

    @Test
    public void aStoredFilterWhoseSubAreaIsNoLongerSavedOpensWithTheRestOfIt() {
        // Project 11 is stored while no saved sub-area exists in this test, so the screen must
        // restore the inventory choice and leave the sub-area label empty.
        AppPrefs.PrefStore.setFilter("{\"property\":[\"inventory\"],\"projectIds\":[11]}");
        FeedFilterActivity filter = Robolectric.buildActivity(FeedFilterActivity.class).setup().get();
        assertTrue(filter.findViewById(R.id.inventoryIV).isSelected());
        assertEquals("", ((TextView) filter.findViewById(R.id.subAreaSelected)).getText().toString());
    }

    @Test
    public void applyingWithNothingChosenAsksForAChoice() {
        // With neither a kind of listing, a category nor a sub-area chosen, apply shows a toast
        // asking for a choice and keeps the screen open.
        FeedFilterActivity filter = Robolectric.buildActivity(FeedFilterActivity.class).setup().get();
        filter.findViewById(R.id.applyText).performClick();
        assertEquals(filter.getString(R.string.request_category_select_message), ShadowToast.getTextOfLatestToast());
        assertTrue(!filter.isFinishing());
    }
}
