/*
 * Runs XELLSyncActivity after setUp stores the sync page with init not done. A reachable server
 * finishes the activity, starts the Xell home and updates the stored page and the init flag. A
 * stopped server leaves the error view with retry, and the page stays at sync.
 */
package in.oku.xell.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.xell.XellUser;
import in.oku.xell.home.XELLHomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPrefs;
import unnamed.PrefDataHandler;

/** The first Xell sync after registration, ending on the Xell home. */
@RunWith(RobolectricTestRunner.class)
public class XELLSyncActivityTest {
    @Rule
    public final StandIn server = new StandIn(XellUser::create);

    /**
     * commit() writes synchronously, so both values are in place before any test builds the
     * activity.
     */
    @Before
    public void setUp() throws Exception {
        // as XellRegistrationActivity leaves it before opening the sync screen
        PrefDataHandler.getInstance().getEditor().putString("xellCurrentPage", "XELL_SYNC_PAGE").putBoolean("initDone", false).commit();
    }

    @Test
    public void syncEndsOnTheXellHome() {
        XELLSyncActivity activity = Robolectric.buildActivity(XELLSyncActivity.class).setup().get();
        // Finishing the activity is the signal the test waits for before checking what it started.
        TestApp.waitFor("home", activity::isFinishing);
        assertEquals(XELLHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("XELL_HOME_PAGE", AppPrefs.PrefStore.getXellCurrentPage());
        assertTrue(AppPrefs.isInitDone());
    }

    @Test
    public void unreachableServerShowsTheErrorWithRetry() {
        server.stop();
        XELLSyncActivity activity = Robolectric.buildActivity(XELLSyncActivity.class).setup().get();
        // The main layout turning GONE is the condition that the error state is up.
        TestApp.waitFor("the error", () -> activity.findViewById(R.id.mMainCL).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.sync_something_went_wrong), ((TextView) activity.findViewById(R.id.mErrorTV)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mRetryBTN).getVisibility());
        // A failed sync leaves the stored page unchanged.
        assertEquals("XELL_SYNC_PAGE", AppPrefs.PrefStore.getXellCurrentPage());
    }
}
