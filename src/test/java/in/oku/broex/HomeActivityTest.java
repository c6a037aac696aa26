/*
 * Covers HomeActivity as the app's hub. It checks the four-page pager and the drawer header, the
 * session service home starts, and each tab's fragment. It also checks the deep links home routes,
 * the drawer panel that leads to Xell registration, and the launcher path through
 * XellSplashActivity, which ends in an app-open log and an upgrade dialog. Every test builds home
 * through the open helper, after setUp has granted the contacts permission. The helper is
 * package-visible, so other tests in the package can call it.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;

import in.oku.services.OkuService;
import in.oku.xell.login.XellRegistrationActivity;
import in.oku.xell.onboarding.XellSplashActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.MoreFragment;

/** The home hub — its tabs, drawer and deep-link router. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public final StandIn backend = new StandIn(LoggedInUser::create);

    @Before
    public void setUp() throws Exception {
        // granted at an earlier start, so no permission screen comes first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
    }

    /**
     * Builds the activity through setup, then runs 200 ms of main-looper time. Work posted during
     * start-up, such as routing a link, has then run when the activity is returned.
     */
    static HomeActivity open(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    @Test
    public void homeShowsTheFourTabsTheUserInTheDrawerAndStartsTheSessionService() {
        HomeActivity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ViewPager pager = home.findViewById(R.id.oku_pager);
        // Titles are checked for pages 0 and 2 only. With no link given, the pager starts on page
        // 0.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("BroEx", pager.getAdapter().getPageTitle(0));
        assertEquals("Conversations", pager.getAdapter().getPageTitle(2));
        assertEquals(0, pager.getCurrentItem());
        NavigationView drawer = home.findViewById(R.id.navigationView);
        assertEquals(LoggedInUser.NAME, ((TextView) drawer.getHeaderView(0).findViewById(R.id.userName)).getText().toString());
        // The next service recorded as started on the application is OkuService, so opening home
        // starts it.
        assertEquals(OkuService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Tapping the name in the header opens the user's own broker page, keyed by phone number.
        drawer.getHeaderView(0).findViewById(R.id.userName).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(OkuBrokerPage.class.getName(), profile.getComponent().getClassName());
        assertEquals(LoggedInUser.PHONE, profile.getStringExtra("user_id"));
    }

    @Test
    public void theOtherTabsShowTheShortlistTheConversationsAndMyListings() {
        HomeActivity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ViewPager pager = home.findViewById(R.id.oku_pager);
        // Each setCurrentItem is followed by an idle, so the page's fragment is created before
        // getFragmentAt reads its view.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View shortlist = home.getFragmentAt(R.id.oku_pager, 1).getView();
        // The shortlist loads asynchronously, so its empty state is waited for. The conversations
        // page shows its empty state right after idling.
        TestApp.waitFor("the empty shortlist", () -> shortlist.findViewById(R.id.mEmptyLL).getVisibility() == View.VISIBLE);

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View chats = home.getFragmentAt(R.id.oku_pager, 2).getView();
        assertEquals(View.VISIBLE, chats.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.VISIBLE, chats.findViewById(R.id.reach_contact_btn).getVisibility());

        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The listings page holds tabs of its own: Properties first, then Requirements.
        TabLayout listings = home.getFragmentAt(R.id.oku_pager, 3).getView().findViewById(R.id.mTabLayout);
        assertEquals("Properties", listings.getTabAt(0).getText().toString());
        assertEquals("Requirements", listings.getTabAt(1).getText().toString());
    }

    @Test
    public void brokerProfileLinkOpensThatBrokersPageOnTheAskedTab() {
        // The view query parameter chooses the page. Per the assertion below, inventory maps to
        // pageNumber 1.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bro.ec://brokerprofile/919800000001?view=inventory"));
        HomeActivity home = open(link);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(OkuBrokerPage.class.getName(), page.getComponent().getClassName());
        assertEquals("919800000001", page.getStringExtra("user_id"));
        assertEquals(1, page.getIntExtra("pageNumber", -1));
    }

    @Test
    public void aWebviewLinkFillsInTheUsersPhoneOnlyOnTheAppsOwnHosts() {
        // The {{PHONE}} placeholder is replaced for help.example but left as it is for
        // elsewhere.test, so substitution depends on the URL's host.
        HomeActivity home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("bro.ec://webview?url=https://help.example/form?p={{PHONE}}")));
        assertEquals("https://help.example/form?p=" + LoggedInUser.PHONE, shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        // A second HomeActivity is built for the second link. Each link is read from a fresh
        // activity.
        home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("bro.ec://webview?url=https://elsewhere.test/form?p={{PHONE}}")));
        assertEquals("https://elsewhere.test/form?p={{PHONE}}", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void shortlistLinkOpensTheShortlistTab() {
        HomeActivity home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("bro.ec://shortlist")));
        // Page 1 of the pager is the shortlist tab.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.oku_pager)).getCurrentItem());
    }

    @Test
    public void moreAppsInTheDrawerOpensThePanelThatSwitchesToXell() {
        HomeActivity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        NavigationView drawer = home.findViewById(R.id.navigationView);
        // Calls the menu handler directly with the item, without opening the drawer or clicking in
        // it.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.oku_app_switch));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MoreFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragmentContainer).getVisibility());
        // For this rule's user, the panel hides the fastfox entry while showing the Xell one.
        assertEquals(View.GONE, home.findViewById(R.id.more_fastfox).getVisibility());

        home.findViewById(R.id.more_xell).performClick();
        assertEquals(XellRegistrationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheLauncherAnOnboardedBrokerReachesHomeWhichLogsTheAppOpenAndAsksForTheUpgradeDue() {
        JsonObject versions = new JsonObject();
        // Only a hard version is stored under app/versions. The test expects it to produce the
        // dialog saying the app needs an update.
        versions.addProperty("hard", "11.0.0");
        backend.store.put("app", "versions", versions);
        NewUser.serveLocalServices();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher intent through the package manager, which shows that the entry
        // point is XellSplashActivity and not HomeActivity.
        assertEquals(XellSplashActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        XellSplashActivity splash = Robolectric.buildActivity(XellSplashActivity.class, launch).setup().get();
        // The splash starts HomeActivity directly for this onboarded user. That intent is then
        // opened as the next screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        open(next);
        // Polls the store's logs collection for a record whose activity is app_open. A record
        // without an activity property would make getAsString throw inside the predicate.
        TestApp.waitFor("the app open logged", () -> backend.store.all("logs").stream()
                .anyMatch(log -> "app_open".equals(log.get("activity").getAsString())));
        TestApp.waitFor("the upgrade message", () -> ShadowDialog.getLatestDialog() != null);
        // The dialog's decor view is turned into text by TestApp.shown, and that text is searched
        // for the update wording.
        assertTrue(TestApp.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("needs an update"));
    }
}
