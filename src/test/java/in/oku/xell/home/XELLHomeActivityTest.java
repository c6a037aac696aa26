/*
 * Drives XELLHomeActivity under Robolectric with the StandIn rule built from XellUser::create. The
 * activity is built in setUp. feed() and notifications() wait for a list to fill and lay it out so
 * its rows can be tapped. drawer() fires a navigation item and drains the main looper. The tests
 * follow the feed to the map fragment and the detail screen, open notifications and check the
 * badge count, route a notification link through a second home instance into detail, and cover
 * feedback with and without a mail app plus the confirmed switch to HomeActivity.
 */
package in.oku.xell.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import in.oku.broex.HomeActivity;
import in.oku.broex.NewUser;
import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.xell.XellUser;
import in.oku.xell.detail.activity.XELLDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.LocationMapFragment;
import unnamed.NotificationsFragment;

/** Feed and map, notifications and their links, feedback and switch back to the main app: the Xell home. */
@RunWith(RobolectricTestRunner.class)
public class XELLHomeActivityTest {
    @Rule
    public final StandIn server = new StandIn(XellUser::create);
    private XELLHomeActivity activity;

    /**
     * setup() carries the activity through create, start and resume, so each test begins with its
     * views inflated.
     */
    @Before
    public void setUp() throws Exception {
        // as XELLSyncActivity opens it when the sync is done
        activity = Robolectric.buildActivity(XELLHomeActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
    }

    /**
     * Without the measure and layout below, findViewHolderForAdapterPosition has no bound rows and
     * returns null, so callers would fail on itemView.
     */
    private RecyclerView feed() {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        TestApp.waitFor("the feed", () -> rv.getAdapter().getItemCount() > 0);
        // Lets 400 ms of main-looper time pass so work posted after the first items arrive runs
        // before layout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // measure(0, 0) passes UNSPECIFIED specs; the layout then gives the list a 1080 by 4000
        // box for its rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * performIdentifierAction runs the item's action as a tap would; idle() then runs what it
     * posted, such as fragment transactions, before the caller looks.
     */
    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void feedListsTheProjectsOfMyCityAndShowsOneOnTheMapAndItsDetail() {
        RecyclerView rv = feed();
        assertEquals(3, rv.getAdapter().getItemCount());
        TextView name = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.projectNameTV);
        assertEquals("Skyline Residency", name.getText().toString());

        // The tap goes to the mapIV icon inside row 0; row 1's whole item view is tapped later to
        // open the detail screen.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mapIV).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LocationMapFragment);

        // Popping synchronously puts the feed back on top before row 1 is tapped.
        activity.getSupportFragmentManager().popBackStackImmediate();
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XELLDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("xell_feed_project_id"));
    }

    /** The notifications list opened from the drawer, once it shows the three notifications, laid out. */
    private RecyclerView notifications() {
        drawer(R.id.nav_notifications);
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof NotificationsFragment);
        RecyclerView rv = f.requireView().findViewById(R.id.notifRV);
        TestApp.waitFor("the notifications", () -> rv.getAdapter().getItemCount() == 3);
        TestApp.layOut(rv);
        return rv;
    }

    @Test
    public void notificationsFromTheDrawerAreListedAndTheBadgeCleared() {
        // A nonzero count set before the list opens lets the final assertion show that opening it
        // resets the count to 0.
        AppPrefs.setXellNotificationCount(2);
        RecyclerView rv = notifications();
        assertEquals("New launch in Golf Course Extension",
                ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notifTitle)).getText().toString());
        assertEquals(0, AppPrefs.getXellNotificationCount());
    }

    @Test
    public void aNotificationAboutAProjectOpensItsDetailThroughTheXellHome() {
        notifications().findViewHolderForAdapterPosition(0).itemView.performClick();

        // The notification's intent is resolved through the package manager as the system would,
        // and must land on the home activity itself.
        Intent link = shadowOf(activity).getNextStartedActivity();
        ResolveInfo target = activity.getPackageManager().resolveActivity(link, 0);
        assertEquals(XELLHomeActivity.class.getName(), target.activityInfo.name);
        // setClassName pins the resolved component, and a second home instance built from that
        // link is expected to start the detail screen for project 5003 at once.
        XELLHomeActivity home = Robolectric.buildActivity(XELLHomeActivity.class,
                link.setClassName(activity, target.activityInfo.name)).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(XELLDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5003", next.getStringExtra("xell_feed_project_id"));
    }

    @Test
    public void feedbackOpensAMailChooserAndTheFirstSwitchToTheMainAppIsConfirmed() {
        // Registers one app answering ACTION_SEND for message/rfc822; with none registered,
        // feedback takes the no-mail path checked in the last test.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        drawer(R.id.nav_send_feedback);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("User Phone: +" + NewUser.PHONE));

        drawer(R.id.nav_broex);
        // The sheet is found by simple class name; orElse(null) makes a missing sheet fail at
        // assertNotNull instead of throwing.
        unnamed.ActionDialog sheet = (unnamed.ActionDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x.getClass().getSimpleName().equals("ActionDialog")).findFirst().orElse(null);
        assertNotNull(sheet);
        sheet.requireView().findViewById(R.id.actionBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOnAPhoneWithoutAMailAppSaysSo() {
        drawer(R.id.nav_send_feedback);
        // No mail resolver is registered in this test, so nothing is started and only a toast is
        // shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No mail app found", ShadowToast.getTextOfLatestToast());
    }
}
