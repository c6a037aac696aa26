/*
 * Drives InitActivity under Robolectric against the backend rule, which NewUser.withProfile seeds
 * as a broker with a Gurgaon profile whose prefs do not yet carry initDone. The first test lets
 * the sync run to the end and checks that home is started, init is marked done, the unSynced set
 * is emptied, the project version and feeds are stored locally, and an app_open log is recorded
 * for the user. The second test stops the backend before launch, checks the retry screen, then
 * restarts the backend and clicks retry.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPrefs;
import unnamed.FeedDao;
import unnamed.ProjectVersionStore;
import unnamed.PrefDataHandler;

/** The first sync after onboarding, which applies the server's settings and ends on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);

    @Test
    public void firstSyncAppliesTheServerSettingsAndOpensHome() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();

        TestApp.waitFor("home", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPrefs.isInitDone());
        // Passing null as the default means a missing key throws here rather than passing, so the
        // sync must have written the set and left it empty.
        assertTrue(PrefDataHandler.getInstance().getPrefs().getStringSet("unSynced", null).isEmpty());
        assertTrue(ProjectVersionStore.hasProjectVersion(activity, "Gurgaon"));   // /sync/projects/new
        assertTrue(!FeedDao.getFeeds(activity).isEmpty());                       // /v3/getFeeds/
        assertTrue(backend.store.all("logs").stream().anyMatch(l -> "app_open".equals(l.get("activity").getAsString())
                && "initPage".equals(l.get("res_id").getAsString()) && NewUser.PHONE.equals(l.get("user_id").getAsString())));
        // This flag is polled instead of asserted once, so the test still passes if it is written
        // after the activity has finished.
        TestApp.waitFor("is_verified applied", () -> PrefDataHandler.getInstance().getPrefs().getBoolean("notVerifiedBroker", false));
    }

    @Test
    public void unreachableServerOffersRetryThatResumesTheSync() throws Exception {
        backend.stop();
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        TestApp.waitFor("retry", () -> activity.findViewById(R.id.retry_button).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.status_msg), ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertTrue(!AppPrefs.isInitDone());

        backend.start();
        // Puts the rule's user record and token back into the store before retrying, so the
        // resumed sync's requests find the user.
        backend.store.put("users", NewUser.PHONE, backend.user);
        backend.store.tokens.put(NewUser.TOKEN, NewUser.PHONE);
        activity.findViewById(R.id.retry_button).performClick();
        TestApp.waitFor("home", activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPrefs.isInitDone());
    }
}
