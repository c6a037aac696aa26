package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A broker opens another broker's listing from the feed. */
@RunWith(RobolectricTestRunner.class)
public class PropertyPageActivityTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    @Rule
    public final NewPropImageGridActivityTest.Workers workers = new NewPropImageGridActivityTest.Workers();

    /** The page as the feed opens it: prop_id, mtype and source. */
    static PropertyPageActivity open(String propId, String mtype) {
        // The intent carries the three extras the feed sends, with source fixed to "feed".
        return open(new Intent(RuntimeEnvironment.getApplication(), PropertyPageActivity.class)
                .putExtra("prop_id", propId).putExtra("mtype", mtype).putExtra("source", "feed"));
    }

    static PropertyPageActivity open(Intent intent) {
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
        // The posted-by line fills in after the project name, so it gets its own wait.
        TestApp.waitFor("posted by", () -> text(page, R.id.sub_text).contains("Rohit Sharma"));
        // Opening the page records the visit, so views holds exactly one entry, the test user's
        // phone.
        assertEquals("[\"" + NewUser.PHONE + "\"]", backend.store.get("listings", "501").get("views").toString());
    }

    /** From the listing's page the broker opens similar listings. */
    @Test
    public void brokerOpensSimilarListings() {
        PropertyPageActivity page = open("501", "inventory");
        // The sendMessage button is the one that brings up the similar listings here.
        page.findViewById(R.id.sendMessage).performClick();
        // the other inventory in Gurgaon is listed as similar
        TestApp.waitFor("Palm Heights among the similar listings", () -> similar(page).contains("Palm Heights"));
    }

    /** The texts of the rows of the similar listings, once they are shown. */
    private static String similar(PropertyPageActivity page) {
        // While the list or its adapter is missing, the loop does not run and returns an empty
        // string, so waitFor keeps polling instead of failing.
        android.widget.ListView list = page.findViewById(R.id.listView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView(i, null, list) inflates every row fresh from the adapter, so rows that were
            // never laid out on screen are included too.
            rows.append(TestApp.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    /** The broker reports the listing as spam from the page's menu. */
    @Test
    public void brokerReportsAListingAsSpam() {
        PropertyPageActivity page = open("501", "inventory");
        // The first reason in the dialog is the one stored below as the flag text.
        reportFirstReason(page);
        TestApp.waitFor("reported", () -> ShadowToast.getTextOfLatestToast() != null);
        // Flags are keyed by the reporter's phone, so one user holds one flag per listing.
        assertEquals("Fake Listing - Report as Spam.",
                backend.store.get("listings", "501").getAsJsonObject("flags").get(NewUser.PHONE).getAsString());
        assertEquals(page.getString(R.string.spam_report_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondReportShowsTheServersRefusal() {
        PropertyPageActivity page = open("501", "inventory");
        reportFirstReason(page);
        // It waits for the exact success toast before reporting again, so the refusal toast below
        // cannot be mistaken for the first reply.
        TestApp.waitFor("reported", () -> page.getString(R.string.spam_report_message).equals(ShadowToast.getTextOfLatestToast()));
        reportFirstReason(page);
        TestApp.waitFor("refused", () -> "You have already reported this listing".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The owner, back on the page of their own listing (kept on the phone since the first visit), copies, shares, refreshes and deletes it. */
    @Test
    public void ownerCopiesSharesRefreshesAndDeletesTheirListing() {
        // A deep copy keeps seed listing 502 untouched while the copy becomes the user's own
        // listing 9502.
        JsonObject mine = backend.store.get("listings", "502").deepCopy();
        mine.addProperty("id", "9502");
        mine.addProperty("user_id", NewUser.PHONE);
        // The timestamp is four days old: 4 × 86,400,000 ms = 345,600,000 ms before now.
        mine.addProperty("timestamp", System.currentTimeMillis() - 4 * 86_400_000L);
        backend.store.put("listings", "9502", mine);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // com.whatsapp is registered with the shadow package manager, so the package is present
        // when the share intent targets it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        // The first open stores the listing on the phone and is then closed. The second open is
        // the returning owner.
        open("9502", "inventory").finish();
        PropertyPageActivity page = open("9502", "inventory");

        shadowOf(page).clickMenuItem(R.id.copy);
        TestApp.waitFor("copied", () -> "Copied to clipboard.".equals(ShadowToast.getTextOfLatestToast()));
        // The copied text is the first item of the clipboard's primary clip. It names Palm Heights
        // because listing 9502 is copied from 502.
        String copied = page.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Palm Heights"));

        shadowOf(page).clickMenuItem(R.id.share_whatsapp);
        // peekNextStartedActivity waits without consuming the intent, and getNextStartedActivity
        // then takes it.
        TestApp.waitFor("shared", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        // The WhatsApp share sends the same text that was copied.
        assertEquals(copied, share.getStringExtra(Intent.EXTRA_TEXT));

        // four days old on the server, but the page has just stored it stamped now (PropertyDao): not due on the phone
        long stamped = backend.store.get("listings", "9502").get("timestamp").getAsLong();
        // stamped is read before the click, so if it is unchanged after the click, no refresh
        // reached the server.
        shadowOf(page).clickMenuItem(R.id.refresh);
        assertEquals(page.getString(R.string.string_property_is_not_due), ShadowToast.getTextOfLatestToast());
        assertEquals(stamped, backend.store.get("listings", "9502").get("timestamp").getAsLong());

        shadowOf(page).clickMenuItem(R.id.edit);
        ((android.widget.RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_group)).getChildAt(0).performClick();
        TestApp.waitFor("removed", () -> page.getString(R.string.propertyRemoved).equals(ShadowToast.getTextOfLatestToast()));
        // Deletion is soft: the record stays, with is_active false and the feedback text stored
        // under "f".
        assertFalse(backend.store.get("listings", "9502").get("is_active").getAsBoolean());
        assertEquals("No, please delete it.", backend.store.get("listings", "9502").getAsJsonObject("feedback").get("f").getAsString());
        assertTrue(page.isFinishing());
    }

    /** My listing, not yet on this phone, opened from its link: two photos from the gallery go up to it. */
    @Test
    public void photosAddedOnTheFirstOpenOfMyListingFromItsLinkAreUploaded() throws Exception {
        // This stores a copy of 501 as listing 9501, owned by the test user and absent from the
        // phone.
        backend.myListing("501");
        // The permissions are granted before home opens, so no permission prompt stands between
        // the link and the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // HomeActivity handles the property link and starts the page. The started intent is then
        // opened as the page.
        HomeActivity home = HomeActivityTest.open(new Intent(Intent.ACTION_VIEW, Uri.parse("bro.ec://property/9501?mtype=inventory")));
        PropertyPageActivity page = open(shadowOf(home).getNextStartedActivity());
        TestApp.waitFor("Add Images", () -> "Add Images".equals(text(page, R.id.btn_images)));

        page.findViewById(R.id.btn_images).performClick();
        NewPropImageGridActivityTest.pickFromGallery(page, 2);
        // Picking two gallery photos turns the button label from "Add Images" into "2 Images".
        assertEquals("2 Images", text(page, R.id.btn_images));
        NewPropImageGridActivity grid = NewPropImageGridActivityTest.openGrid(shadowOf(page).getNextStartedActivity());
        // The grid title counts the picked photos against a limit of nine: 2/9.
        assertEquals("Images (2/9)", NewPropImageGridActivityTest.title(grid));
        NewPropImageGridActivityTest.cell(grid, 2); // both cells on screen: the grid uploads them
        // Each uploaded photo adds a listing_images row. Two rows mean both photos went up.
        TestApp.waitFor("both photos attached to the listing", () -> backend.store.all("listing_images").size() == 2);
        for (JsonObject attached : backend.store.all("listing_images")) {
            assertEquals("9501", attached.get("prop_id").getAsString());
            // Each row points at listing 9501, and its filename has a file stored under
            // /property/img/.
            assertTrue(backend.store.files.containsKey("/property/img/" + attached.get("filename").getAsString()));
        }
    }

    /**
     * It opens the spam menu item and taps the first option of the latest dialog, which sends
     * "Fake Listing - Report as Spam."
     */
    private static void reportFirstReason(PropertyPageActivity page) {
        shadowOf(page).clickMenuItem(R.id.spam);
        android.widget.RadioGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_group);
        reasons.getChildAt(0).performClick();
    }

    /**
     * A missing view makes this throw NullPointerException, and a view that is not a TextView
     * makes it throw ClassCastException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
