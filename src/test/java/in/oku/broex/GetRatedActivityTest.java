/*
 * Drives the rating screens against the rule's backend. It covers GetRatedActivity's card list and
 * its action link, and the congratulation dialog HomeActivity shows when a rating has appeared
 * since the last open. It also covers the ImproveRatingActivity that dialog leads to, and the
 * message shown when the backend is stopped. The first-rating test prepares its state before
 * HomeActivity is built: the stored userRating preference, the user's rating in the store, local
 * services and the contacts permission.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefDataHandler;

/** Getting rated — the action cards that lead to a rating, the dialog on a first rating and the screen on improving it. */
@RunWith(RobolectricTestRunner.class)
public class GetRatedActivityTest {
    @Rule
    public final StandIn backend = new StandIn(LoggedInUser::create);

    /** As OkuBrokerPage's "Get Rated" button starts it. */
    private static GetRatedActivity open() {
        // setup moves the activity through create, start and resume, so its loading has begun by
        // the time this returns.
        return Robolectric.buildActivity(GetRatedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetRatedActivity.class)).setup().get();
    }

    @Test
    public void brokerSeesTheRatingCardsAndFollowsOne() {
        GetRatedActivity screen = open();
        RecyclerView cards = screen.findViewById(R.id.recyclerView);
        // Exactly two cards are expected. The wait ends only once the RecyclerView has laid out
        // both children.
        TestApp.waitFor("the cards", () -> cards.getChildCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        View first = cards.getChildAt(0);
        assertEquals("Get rated by the brokers you work with",
                ((TextView) first.findViewById(R.id.rated_card_title)).getText().toString());
        assertEquals("Ask for rating", ((TextView) first.findViewById(R.id.rated_card_action)).getText().toString());

        first.findViewById(R.id.rated_card_action).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The action opens the user's own broker-profile deep link, built from LoggedInUser.PHONE.
        assertEquals("bro.ec://brokerprofile/" + LoggedInUser.PHONE, link.getDataString());
    }

    /** Unrated at the last app open (-1 stored), rated since; on opening home from the splash the log-activity reply brings the rating. */
    @Test
    public void aFirstRatingIsShownOnHomeAndLeadsToImprovingIt() {
        // commit writes the preference synchronously, so HomeActivity reads -1 when it starts.
        PrefDataHandler.getInstance().getEditor().putFloat("userRating", -1f).commit();
        backend.store.get("users", LoggedInUser.PHONE).addProperty("rating", "4.5");
        NewUser.serveLocalServices();
        // Granted up front, so no permission request comes before the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("sourceScreen", "source_splash")).setup().get();
        // The dialog is found by its tag. Waiting for isResumed as well as for the fragment itself
        // means its view exists before it is read.
        TestApp.waitFor("the rating dialog", () -> rateDialog(home) != null && rateDialog(home).isResumed());
        View dialog = rateDialog(home).getView();
        assertEquals("Congrats " + LoggedInUser.NAME + " !", ((TextView) dialog.findViewById(R.id.congrats_text)).getText().toString().trim());
        // The store holds the rating as the string 4.5. The bar must show exactly 4.5f, with zero
        // tolerance.
        assertEquals(4.5f, ((android.widget.RatingBar) dialog.findViewById(R.id.improvements_ratingbar)).getRating(), 0f);

        dialog.findViewById(R.id.improvements).performClick();
        // Tapping improvements sets rateDialogFlag. The flag is checked before the started intent
        // is taken.
        assertTrue(PrefDataHandler.getInstance().getPrefs().getBoolean("rateDialogFlag", false));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ImproveRatingActivity.class.getName(), next.getComponent().getClassName());
        ImproveRatingActivity improve = Robolectric.buildActivity(ImproveRatingActivity.class, next).setup().get();
        RecyclerView cards = improve.findViewById(R.id.recyclerView);
        TestApp.waitFor("the cards", () -> cards.getChildCount() == 2);
        assertEquals("Get rated by the brokers you work with",
                ((TextView) cards.getChildAt(0).findViewById(R.id.rated_card_title)).getText().toString());
    }

    /**
     * Returns null until the dialog fragment has been added, which is why the wait above checks
     * for null first.
     */
    private static androidx.fragment.app.Fragment rateDialog(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("Rating_Congratulation_Dialog_Fragment");
    }

    @Test
    public void withoutTheServerTheScreenSaysSo() {
        // Stops the backend before the screen opens, so the screen's first request fails.
        backend.stop();
        GetRatedActivity screen = open();
        TestApp.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Internet connection.", ShadowToast.getTextOfLatestToast());
        // The progress bar is hidden after a failure, as it is after a success.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }
}
