package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.MyInventoryFragment;
import unnamed.PrefDataHandler;
import unnamed.PropertyListAdapter;

/** The broker opens "my inventory" and deletes a listing. */
@RunWith(RobolectricTestRunner.class)
public class MyInventoryFragmentTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);

    @Before
    public void setUp() throws Exception {
        // The rule has already applied withProfile, whose prefs lack initDone, so the flag is
        // added here along with notVerifiedBroker.
        PrefDataHandler.getInstance().getEditor().putBoolean("initDone", true).putBoolean("notVerifiedBroker", true).commit();
        backend.myListing("501");
        backend.myListing("502");
    }

    @Test
    public void brokerOpensMyInventoryAndDeletesAListing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setData(Uri.parse("bro.ec://myinventory"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Advances the main looper 200 ms, so work posted with a delay up to that runs before the
        // polling starts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestApp.waitFor("my inventory", () -> inventory(home) != null && inventory(home).getView() != null);
        Fragment inventory = inventory(home);
        RecyclerView list = inventory.getView().findViewById(R.id.mRecyclerView);
        // Exactly two rows, matching the two listings from setUp.
        TestApp.waitFor("my listings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // RecyclerView binds no view holders until it is laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        TestApp.layOut(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.performLongClick();
        TestApp.waitFor("idle", () -> true);
        inventory.getView().findViewById(R.id.mDeleteLL).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("one left", () -> list.getAdapter().getItemCount() == 1);
        // Deletion is checked through is_active rather than through removal from the store: of the
        // user's two active listings, one must remain.
        TestApp.waitFor("deleted on the server", () -> backend.store.all("listings").stream()
                .filter(l -> NewUser.PHONE.equals(l.get("user_id").getAsString()) && l.get("is_active").getAsBoolean()).count() == 1);
    }

    /** Eleven listings: scrolling to the end of the first ten loads the eleventh. */
    @Test
    public void brokerScrollsToTheEndAndSeesTheNextPage() {
        RecyclerView list = scrolledToTheSecondPage();
        // Counting distinct resource ids shows the eleven rows are eleven different listings, not
        // a page loaded twice.
        assertEquals(11, ((PropertyListAdapter) list.getAdapter()).getItems().stream().map(p -> p.getResourceId()).distinct().count());
    }

    /** Back on the inventory after paging (its view made again), the first page is loaded afresh. */
    @Test
    public void brokerComesBackToTheInventoryAfterPaging() {
        RecyclerView list = scrolledToTheSecondPage();
        Fragment inventory = inventory((HomeActivity) list.getContext());
        // Detach and then attach with commitNow destroy and recreate the fragment's view
        // synchronously, as on returning to the inventory.
        inventory.getParentFragmentManager().beginTransaction().detach(inventory).commitNow();
        inventory.getParentFragmentManager().beginTransaction().attach(inventory).commitNow();
        RecyclerView again = inventory.getView().findViewById(R.id.mRecyclerView);
        TestApp.waitFor("first page again", () -> again.getAdapter().getItemCount() >= 10);
        assertEquals(10, ((PropertyListAdapter) again.getAdapter()).getItems().stream().map(p -> p.getResourceId()).distinct().count());
        // Together with the check above, exactly ten rows means the eleventh listing from the
        // earlier paging was not carried over.
        assertEquals(10, again.getAdapter().getItemCount());
    }

    /** Opens my inventory with eleven listings and drags its list to the end, which loads the second page. */
    private RecyclerView scrolledToTheSecondPage() {
        // Copies of listing 9501 with ids 9503 to 9511 add nine listings; with 9501 and 9502 from
        // setUp, the user has eleven.
        for (int i = 3; i <= 11; i++) {
            JsonObject copy = backend.store.get("listings", "9501").deepCopy();
            copy.addProperty("id", String.valueOf(9500 + i));
            backend.store.put("listings", String.valueOf(9500 + i), copy);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setData(Uri.parse("bro.ec://myinventory"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestApp.waitFor("my inventory", () -> inventory(home) != null && inventory(home).getView() != null);
        RecyclerView list = inventory(home).getView().findViewById(R.id.mRecyclerView);
        TestApp.waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        // A 400 px tall viewport holds fewer than ten rows, so the first page overflows and a drag
        // can reach its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        TestApp.drag(list, 20000);
        // The eleventh item may be a loading placeholder with the same count, so the check also
        // requires it to be a real listing.
        TestApp.waitFor("second page", () -> list.getAdapter().getItemCount() == 11
                && !"BOTTOM_PROGRESS_BAR".equals(((PropertyListAdapter) list.getAdapter()).getItems().get(10).getFeedType()));
        return list;
    }

    /**
     * Searches the activity's fragments and their direct children; it returns null while the
     * fragment is not yet added, which the waitFor predicates allow for.
     */
    private static Fragment inventory(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyInventoryFragment) {
                return f;
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof MyInventoryFragment) {
                    return child;
                }
            }
        }
        return null;
    }
}
