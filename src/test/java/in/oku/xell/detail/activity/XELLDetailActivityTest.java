/*
 * Robolectric tests of XELLDetailActivity opened with an xell_feed_project_id extra, run against
 * the backend the StandIn rule starts for an XellUser. open() builds the activity, and each test
 * waits for the project's text or for stateView. It then checks texts, toasts, the fragment in
 * xell_detail_parent_fl or records in server.store. The failure test reprograms
 * /v1/project/detail, and once /user/login, with server.backend.on before each open, so every new
 * activity meets a different reply.
 */
package in.oku.xell.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.google.gson.JsonObject;

import in.oku.broex.NewUser;
import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.xell.XellUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DetailTabFragment;
import unnamed.LocationMapFragment;

/** A project's details, its overview and map, and a brokerage request. */
@RunWith(RobolectricTestRunner.class)
public class XELLDetailActivityTest {
    @Rule
    public final StandIn server = new StandIn(XellUser::create);

    /** As a feed tile, a search result or the /project/<id> link opens it. */
    private XELLDetailActivity open(String projectId) {
        // The project id is the only extra, matching what a feed tile, search result or link
        // supplies.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XELLDetailActivity.class)
                .putExtra("xell_feed_project_id", projectId);
        return Robolectric.buildActivity(XELLDetailActivity.class, intent).setup().get();
    }

    private static String text(XELLDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowAndBrokerageIsRequested() {
        // Project 5002 is seeded; its name in mMainAddressTV marks the end of loading.
        XELLDetailActivity activity = open("5002");
        TestApp.waitFor("the project", () -> text(activity, R.id.mMainAddressTV).equals("Green Meadows"));
        assertEquals("75 L - 1.2 Cr", text(activity, R.id.mPriceValueTV));
        assertEquals(activity.getString(R.string.request_brokerage), text(activity, R.id.mEarnOrRequestBrokerageViewMoreTV));

        // The toast, the new label and the disabled button are checked without waiting, but the
        // store record is waited for, as it arrives over the network.
        activity.findViewById(R.id.mEarnOrRequestBrokerageViewMoreTV).performClick();
        assertEquals(activity.getString(R.string.successfully_requested_text), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.brokerage_requested), text(activity, R.id.mEarnOrRequestBrokerageViewMoreTV));
        assertFalse(activity.findViewById(R.id.mEarnOrRequestBrokerageViewMoreTV).isEnabled());
        // The request is stored under the user's phone and the project id joined by a colon.
        TestApp.waitFor("the request", () -> server.store.get("xell_brokerage_requests", NewUser.PHONE + ":5002") != null);

        // The image opens DetailTabFragment; idling the looper lets the fragment transaction run,
        // and back removes it before the map is opened.
        activity.findViewById(R.id.mPropertyImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.xell_detail_parent_fl) instanceof DetailTabFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.mSeeMapTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.xell_detail_parent_fl) instanceof LocationMapFragment);
    }

    @Test
    public void everyFailureOfTheRequestOrOfTheLoginBeforeItIsShownAsAnError() {
        server.backend.on("/v1/project/detail", call -> Backend.fail("no_auth", "Please log in again"));
        // The token count is taken first; one more token after the no_auth reply shows that a
        // login was made before the error was shown.
        int tokens = server.store.tokens.size();
        XELLDetailActivity activity = open("5002");
        TestApp.waitFor("the error", () -> activity.findViewById(R.id.stateView).isShown());
        assertEquals(tokens + 1, server.store.tokens.size());

        // A reply with status fail and nothing else must show error_server_general in
        // stateMessageTV.
        JsonObject failed = new JsonObject();
        failed.addProperty("status", "fail");
        server.backend.on("/v1/project/detail", call -> failed);
        XELLDetailActivity again = open("5002");
        TestApp.waitFor("the error", () -> again.findViewById(R.id.stateView).isShown());
        assertEquals(again.getString(R.string.error_server_general), text(again, R.id.stateMessageTV));

        // Detail still answers no_auth while the login is refused, so the repeated login fails as
        // well and the error view must still appear.
        server.backend.on("/v1/project/detail", call -> Backend.fail("no_auth", "Please log in again"));
        server.backend.on("/user/login", call -> Backend.fail("not_authorize", "Wrong phone or password"));
        XELLDetailActivity refused = open("5002");
        TestApp.waitFor("the error", () -> refused.findViewById(R.id.stateView).isShown());

        server.backend.on("/v1/project/detail", call -> "");   // a 200 with an empty body
        XELLDetailActivity empty = open("5002");
        TestApp.waitFor("the error", () -> empty.findViewById(R.id.stateView).isShown());
    }

    @Test
    public void anUnknownProjectOffersTheWayBackHome() {
        // No project is seeded under 9999; the error offers go_back, which starts
        // XELLHomeActivity.
        XELLDetailActivity activity = open("9999");
        TestApp.waitFor("the error", () -> activity.findViewById(R.id.stateView).isShown());
        assertEquals("Project not found", text(activity, R.id.stateMessageTV));
        assertEquals(activity.getString(R.string.go_back), text(activity, R.id.stateBtn));
        activity.findViewById(R.id.stateBtn).performClick();
        assertEquals(in.oku.xell.home.XELLHomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
