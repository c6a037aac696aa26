package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: a broker opens another broker's listing from the feed. */
@RunWith(RobolectricTestRunner.class)
public class PropertyPageActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = NewUser.startBackend();
        NewUser.withProfile(backend);
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** The page as the feed opens it: prop_id, mtype and source. */
    static PropertyPageActivity open(String propId, String mtype) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyPageActivity.class)
                .putExtra("prop_id", propId).putExtra("mtype", mtype).putExtra("source", "feed");
        PropertyPageActivity page = Robolectric.buildActivity(PropertyPageActivity.class, intent).setup().get();
        TestApp.waitFor("the listing", () -> page.findViewById(R.id.project_name) != null
                && ((TextView) page.findViewById(R.id.project_name)).getText().length() > 0);
        return page;
    }

    @Test
    public void brokerOpensAListingFromTheFeedAndIsCountedAsAViewer() {
        PropertyPageActivity page = open("501", "inventory");
        assertEquals("Green Crest", text(page, R.id.project_name));
        assertEquals("Inventory", text(page, R.id.prop_type));
        TestApp.waitFor("posted by", () -> text(page, R.id.sub_text).contains("Rohit Sharma"));
        assertEquals("[\"" + NewUser.PHONE + "\"]", backend.store.get("listings", "501").get("views").toString());
    }

    /** J19: from the listing's page the broker opens similar listings. */
    @Test
    public void brokerOpensSimilarListings() {
        PropertyPageActivity page = open("501", "inventory");
        page.findViewById(R.id.sendMessage).performClick();
        TestApp.waitFor("similar listings", () -> page.findViewById(R.id.listView) != null
                && ((android.widget.ListView) page.findViewById(R.id.listView)).getAdapter() != null
                && ((android.widget.ListView) page.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        android.widget.ListView list = page.findViewById(R.id.listView);
        boolean palmHeights = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            palmHeights |= AddPropertyActivityTest.shows(list.getAdapter().getView(i, null, list), "Palm Heights");
        }
        org.junit.Assert.assertTrue("the other inventory in Gurgaon is listed as similar", palmHeights);
    }

    /** J20: the broker reports the listing as spam from the page's menu. */
    @Test
    public void brokerReportsAListingAsSpam() {
        PropertyPageActivity page = open("501", "inventory");
        reportFirstReason(page);
        TestApp.waitFor("reported", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Fake Listing - Report as Spam.",
                backend.store.get("listings", "501").getAsJsonObject("flags").get(NewUser.PHONE).getAsString());
        assertEquals(page.getString(R.string.spam_report_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondReportShowsTheServersRefusal() {
        PropertyPageActivity page = open("501", "inventory");
        reportFirstReason(page);
        TestApp.waitFor("reported", () -> page.getString(R.string.spam_report_message).equals(ShadowToast.getTextOfLatestToast()));
        reportFirstReason(page);
        TestApp.waitFor("refused", () -> "You have already reported this listing".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void reportFirstReason(PropertyPageActivity page) {
        shadowOf(page).clickMenuItem(R.id.spam);
        android.widget.RadioGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_group);
        reasons.getChildAt(0).performClick();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
