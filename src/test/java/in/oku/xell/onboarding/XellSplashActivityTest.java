/*
 * Builds XellSplashActivity on fresh app state and checks where it goes: to the main HomeActivity,
 * tagged as coming from the splash, for a fresh app, or to the stored Xell page when the flow is
 * xell.
 */
package in.oku.xell.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import in.oku.broex.HomeActivity;
import in.oku.xell.login.XELLSyncActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPrefs;
import unnamed.LandingPage;

@RunWith(RobolectricTestRunner.class)
public class XellSplashActivityTest {

    @Before
    public void setUp() {
        in.oku.broex.LoggedInUser.freshApp();   // no prefs left by an earlier test's app
    }

    /**
     * Each call builds a new splash, so prefs set before the call decide the route.
     */
    private Intent next() {
        XellSplashActivity splash = Robolectric.buildActivity(XellSplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aMainAppUserGoesToTheMainHomeFromTheSplash() {
        Intent next = next();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("source_splash", next.getStringExtra("sourceScreen"));
    }

    @Test
    public void aXellUserResumesAtTheStoredPage() {
        // Both the xell flow and a stored page are set; the page value is the enum constant's
        // name.
        AppPrefs.PrefStore.setFlow("xell");
        AppPrefs.PrefStore.setXellCurrentPage(LandingPage.XELL_SYNC_PAGE.name());
        assertEquals(XELLSyncActivity.class.getName(), next().getComponent().getClassName());
    }
}
