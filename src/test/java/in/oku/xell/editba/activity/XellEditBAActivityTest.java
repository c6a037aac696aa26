/*
 * Robolectric tests of XellEditBAActivity against StandIn with an XellUser, so the screen starts
 * with one city. list() waits for a RecyclerView to reach an exact count and then lays it out, and
 * top() returns whatever fragment holds fragment_container. The add test goes from the activity to
 * the city picker and back, then from a city row to the locality fragment, its search and submit,
 * checking the xell_users record after each save. The delete test checks the warning dialog and
 * that the stored city count stays at one.
 */
package in.oku.xell.editba.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import in.oku.broex.NewUser;
import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.xell.XellUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MessageDialog;

/** Edit my business areas (add a city, add a locality of a city). */
@RunWith(RobolectricTestRunner.class)
public class XellEditBAActivityTest {
    @Rule
    public final StandIn server = new StandIn(XellUser::create);
    private XellEditBAActivity activity;

    @Before
    public void setUp() throws Exception {
        // as the Xell home's drawer item nav_edit_ba opens it
        activity = Robolectric.buildActivity(XellEditBAActivity.class).setup().get();
    }

    /**
     * The wait is for an exact count, so a list that settles at another size fails the wait;
     * layOut then binds rows for findViewHolderForAdapterPosition.
     */
    private static RecyclerView list(android.view.View root, int id, int count) {
        RecyclerView rv = root.findViewById(id);
        TestApp.waitFor("the list", () -> rv.getAdapter().getItemCount() == count);
        TestApp.layOut(rv);
        return rv;
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aCityAndALocalityAreAdded() {
        // XellUser seeds one city, so the list starts with one row.
        list(activity.getWindow().getDecorView(), R.id.businessAreaRV, 1);
        activity.findViewById(R.id.addBaBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment add = top();
        // The picker lists one city; tapping it and then Done adds it, giving two rows and two
        // stored cities.
        list(add.requireView(), R.id.selectBaRV, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        add.requireView().findViewById(R.id.doneTV).performClick();
        RecyclerView cities = list(activity.getWindow().getDecorView(), R.id.businessAreaRV, 2);
        assertEquals(2, server.store.get("xell_users", NewUser.PHONE).getAsJsonArray("cities").size());

        // Tapping a city row opens its locality fragment in fragment_container, read through top()
        // after the looper runs.
        cities.findViewHolderForAdapterPosition(0).itemView.performClick();   // Gurgaon
        shadowOf(Looper.getMainLooper()).idle();
        Fragment localities = top();
        ((EditText) localities.requireView().findViewById(R.id.locSearchET)).setText("Sohna");
        // Typing Sohna gives one search match; selecting and submitting it saves "Sohna Road"
        // under city 3.
        list(localities.requireView(), R.id.locSearchRV, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        localities.requireView().findViewById(R.id.submitBtn).performClick();
        TestApp.waitFor("the locality saved", () -> server.store.get("xell_users", NewUser.PHONE).getAsJsonArray("localities").size() == 1);
        // The saved locality is read from the store, which holds a locName and cityId for each
        // entry.
        JsonObject saved = server.store.get("xell_users", NewUser.PHONE).getAsJsonArray("localities").get(0).getAsJsonObject();
        assertEquals("Sohna Road", saved.get("locName").getAsString());
        assertEquals(3, saved.get("cityId").getAsInt());
    }

    @Test
    public void theOnlyCityCannotBeDeleted() {
        RecyclerView cities = list(activity.getWindow().getDecorView(), R.id.businessAreaRV, 1);
        // Deleting the only city must show the warn_delete_all_city dialog and leave the stored
        // list with one city.
        cities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found among the manager's fragments; get() throws NoSuchElementException
        // if none is a MessageDialog.
        MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageDialog).findFirst().get();
        assertEquals(activity.getString(R.string.warn_delete_all_city),
                ((TextView) dialog.requireView().findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals(1, server.store.get("xell_users", NewUser.PHONE).getAsJsonArray("cities").size());
    }
}
