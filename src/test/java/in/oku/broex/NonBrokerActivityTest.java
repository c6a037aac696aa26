/*
 * Checks that the home screen sends a logged-in broker on to the not-verified screen. The
 * preferences mark the broker as logged in, with profile and setup done and notVerifiedBroker
 * false. The test then checks that home finishes and that the next screen shows its "Account not
 * verified" text.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefDataHandler;

/** The account-verification gate: HomeActivity sends a logged-in broker who is not verified to NonBrokerActivity. */
@RunWith(RobolectricTestRunner.class)
public class NonBrokerActivityTest {

    @Test
    public void notVerifiedBrokerLandsOnNonBrokerScreen() {
        // clear() first removes whatever earlier tests left in the preference store, so only these
        // keys are present when HomeActivity reads them.
        PrefDataHandler.getInstance().getEditor().clear().putString("phone", "919876543210").putString("token", "t")
                .putBoolean("login", true).putBoolean("profileUpdate", true).putBoolean("initDone", true)
                .putBoolean("notVerifiedBroker", false).commit();

        // Only create() is run, so the redirect must already be started from onCreate for the next
        // started activity to be found.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NonBrokerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The captured intent is replayed into a fully set up NonBrokerActivity so its view tree
        // exists for the text search.
        NonBrokerActivity screen = Robolectric.buildActivity(NonBrokerActivity.class, next).setup().get();
        assertTrue(TestApp.texts(screen.getWindow().getDecorView()).contains("Account not verified"));
    }
}
