/*
 * Checks the partner dashboard reached from the main app's drawer, its counters and call button,
 * and voice complaints raised from its bottom sheet. The dashboard helper builds this package's
 * HomeActivity, which is not the main app's in.oku.broex.HomeActivity, and waits until the
 * inventory counter has text. It waits because the counters fill in only after the backend
 * answers. Each complaint test grants the microphone and storage permissions and taps the mic. It
 * then writes bytes into the sheet's output file in place of a recording and sends, waiting until
 * the sheet shows it is done. The last test leaves the permissions out and checks the denied path
 * instead.
 */
package in.oku.fastfox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import in.oku.broex.TestApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.RaiseComplaintBottomSheet;

/** The partner's dashboard from the main drawer, and a voice complaint raised from it. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public final Partner partner = new Partner();

    /**
     * Counters are empty until the backend answers, so callers get the activity only once the
     * inventory count has text.
     */
    private HomeActivity dashboard() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView count = home.findViewById(R.id.inventory_count);
        TestApp.waitFor("the counters", () -> count.getText().length() > 0);
        return home;
    }

    @Test
    public void partnerOpensTheDashboardFromTheDrawerAndSeesTheCounters() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The main app's HomeActivity is named in full, because this package's own HomeActivity is
        // the dashboard.
        in.oku.broex.HomeActivity main = Robolectric.buildActivity(in.oku.broex.HomeActivity.class).setup().get();
        TestApp.waitFor("idle", () -> true);
        NavigationView drawer = main.findViewById(in.oku.broex.R.id.navigationView);
        assertTrue(drawer.getMenu().findItem(in.oku.broex.R.id.aob_fastfox).isVisible());
        // The drawer's item handler is called directly, which must start the dashboard activity.
        main.onNavigationItemSelected(drawer.getMenu().findItem(in.oku.broex.R.id.aob_fastfox));
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        HomeActivity home = dashboard();
        // seed: 3 available inventories, 1 of 6 visits with an issue, 2 planned visits, 1 tenant due to shift
        assertEquals("3", ((TextView) home.findViewById(R.id.inventory_count)).getText().toString());
        // Five of six visits had no issue, and 5 / 6 = 83.3 %, shown as "83%".
        assertEquals("83%", ((TextView) home.findViewById(R.id.uptime_value)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.upcoming_count_text)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.shifting_count_text)).getText().toString());
        home.findViewById(R.id.call_btn).performClick();
        // With the seed's number the call button dials tel:01140000000.
        assertEquals("tel:01140000000", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.inventory_card).performClick();
        assertEquals(MyInventoriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCallButtonDialsAShortLocalNumberWhole() {
        // Stores a seven-digit number for the partner "demo", which the dashboard then reads.
        JsonObject pbrm = new JsonObject();
        pbrm.addProperty("pbrm_did", "4000000");
        partner.store.put("ff_partners", "demo", pbrm);
        HomeActivity home = dashboard();
        home.findViewById(R.id.call_btn).performClick();
        // "4000000" is dialled as "04000000": a leading 0 is added and the seven digits are kept.
        assertEquals("tel:04000000", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void partnerRecordsAndSendsAVoiceComplaint() throws Exception {
        sendAComplaint();
        // The first stored complaint must carry a voice_url under the complaint file path, showing
        // that the recording was uploaded.
        JsonObject complaint = partner.backend.store.all("ff_complaints").get(0);
        assertTrue(complaint.get("voice_url").getAsString().contains("/complaint/file/"));
    }

    @Test
    public void afterASentComplaintTheNextOneStartsWithANewRecording() throws Exception {
        HomeActivity home = sendAComplaint();
        // The sheet closes after a send, and the next tap must create it anew under the same tag.
        TestApp.waitFor("the sheet closed", () -> home.getSupportFragmentManager().findFragmentByTag("RAISE_COMPLAINT_BOTTOM_SHEET") == null);
        home.findViewById(R.id.complaint_btn).performClick();
        TestApp.waitFor("idle", () -> true);
        View sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("RAISE_COMPLAINT_BOTTOM_SHEET")).getView();
        // The new sheet opens at the step that asks to record, not at the finished state of the
        // last send.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.recording_ask_layout).getVisibility());
    }

    /** Records a complaint in the dashboard's sheet and sends it, until the sheet shows it sent. */
    private HomeActivity sendAComplaint() throws Exception {
        // Granting these up front keeps the complaint button from sending the partner to a
        // permission request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = dashboard();
        home.findViewById(R.id.complaint_btn).performClick();
        // The sheet is a DialogFragment that is added on the main looper, so the looper is idled
        // before it is looked up by tag.
        TestApp.waitFor("idle", () -> true);
        View sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("RAISE_COMPLAINT_BOTTOM_SHEET")).getView();
        sheet.findViewById(R.id.recording_mic_button).performClick();
        // what the microphone recorded into the sheet's file
        Field file = unnamed.VoiceRecordingDialog.class.getDeclaredField("outputFile");
        file.setAccessible(true);
        // Four bytes give the upload a file that is not empty.
        Files.write(((File) file.get(RaiseComplaintBottomSheet.getInstance())).toPath(), new byte[]{1, 2, 3, 4});
        sheet.findViewById(R.id.recording_icon).performClick();
        sheet.findViewById(R.id.playing_ask_send_button).performClick();
        View done = sheet.findViewById(R.id.uploading_done_layout);
        // Sending uploads in the background, and the done layout turns visible only after that
        // completes.
        TestApp.waitFor("the complaint sent", () -> done.getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void withoutTheMicrophoneThePartnerIsSentToTheAppSettings() {
        HomeActivity home = dashboard();
        home.findViewById(R.id.complaint_btn).performClick();
        // With no permissions granted, the tap asks for them, which shows up as a started activity
        // whose action ends in REQUEST_PERMISSIONS.
        assertTrue(shadowOf(home).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        // Request code 101 with all three results at -1 denies every permission asked for.
        home.onRequestPermissionsResult(101, new String[3], new int[]{-1, -1, -1});
        TestApp.waitFor("idle", () -> true);
        // The denial shows a dialog whose texts include the permission-denied message.
        assertTrue(TestApp.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.permission_denied_msg)));
    }
}
