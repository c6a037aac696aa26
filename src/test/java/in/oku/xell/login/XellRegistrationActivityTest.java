/*
 * Drives XellRegistrationActivity through a new user's registration: phone, OTP, business cities
 * and localities, ending at the sync screen. setUp wipes app state and preferences and selects the
 * xell flow before building the activity. shown() finds the resumed page fragment by simple class
 * name, and logIn() reads the OTP the server store recorded for the number. The success test
 * checks the stored page and the server record; the wrong-OTP test checks the error text and that
 * nothing was stored.
 */
package in.oku.xell.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;

import in.oku.broex.NewUser;
import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.xell.database.XellDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPrefs;
import unnamed.PrefDataHandler;

/** Register for Xell with phone and OTP, then pick business cities and localities. */
@RunWith(RobolectricTestRunner.class)
public class XellRegistrationActivityTest {
    /**
     * The factory here returns null, where the other Xell tests pass XellUser::create; the
     * wrong-OTP test expects no xell_users record for the number afterwards.
     */
    @Rule
    public final StandIn server = new StandIn(b -> null);
    private XellRegistrationActivity activity;

    @Before
    public void setUp() throws Exception {
        NewUser.resetApp();
        PrefDataHandler.getInstance().getEditor().clear().commit();
        AppPrefs.PrefStore.setFlow("xell");
        // as XellSplashActivity opens it for a Xell user with no stored page
        activity = Robolectric.buildActivity(XellRegistrationActivity.class).setup().get();
        // Runs main-looper work due in the next three seconds so the first page is settled before
        // a test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * isResumed skips a fragment the manager still holds that is not the resumed page; returns
     * null when nothing matches.
     */
    private Fragment shown(String cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(cls) && f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    private void clickRow(Fragment f, int list, int row) {
        RecyclerView rv = f.requireView().findViewById(list);
        // The list is laid out first so the row's view holder exists.
        TestApp.layOut(rv);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Phone entered and "login" tapped; then the OTP typed into its six boxes and "verify" tapped. */
    private void logIn(boolean rightCode) {
        Fragment login = shown("PhoneLoginFragment");
        ((EditText) login.requireView().findViewById(R.id.phone_input)).setText("9876543210");
        login.requireView().findViewById(R.id.login_btn).performClick();
        TestApp.waitFor("the OTP page", () -> shown("OtpVerificationFragment") != null);

        // OTPs are keyed by the number with 91 in front: typing 9876543210 gives the key
        // 919876543210.
        String code = server.store.get("otps", "919876543210").get("code").getAsString();
        if (!rightCode) {
            // A wrong code is 000000, or 111111 when the real code is 000000, so it can never
            // match.
            code = code.equals("000000") ? "111111" : "000000";
        }
        Fragment otp = shown("OtpVerificationFragment");
        int[] boxes = {R.id.otpChar1ET, R.id.otpChar2ET, R.id.otpChar3ET, R.id.otpChar4ET, R.id.otpChar5ET, R.id.otpChar6ET};
        for (int i = 0; i < 6; i++) {
            ((EditText) otp.requireView().findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        otp.requireView().findViewById(R.id.verifyOtpBtn).performClick();
    }

    @Test
    public void phoneOtpCitiesAndLocalitiesRegisterAndOpenSync() {
        logIn(true);
        TestApp.waitFor("the business area page", () -> shown("RegistrationBusinessAreaFragment") != null);

        Fragment cities = shown("RegistrationBusinessAreaFragment");
        TestApp.waitFor("the cities", () -> ((RecyclerView) cities.requireView().findViewById(R.id.businessAreaRV)).getAdapter().getItemCount() == 2);
        clickRow(cities, R.id.businessAreaRV, 0);
        cities.requireView().findViewById(R.id.submitBtn).performClick();
        TestApp.waitFor("the locality page", () -> shown("LocalityListFragment") != null);

        Fragment localities = shown("LocalityListFragment");
        ((EditText) localities.requireView().findViewById(R.id.locSearchET)).setText("Sohna");
        RecyclerView rv = localities.requireView().findViewById(R.id.localityRV);
        TestApp.waitFor("the search results", () -> rv.getAdapter().getItemCount() == 1);
        clickRow(localities, R.id.localityRV, 0);
        localities.requireView().findViewById(R.id.submitBtn).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        TestApp.waitFor("the sync screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XELLSyncActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("XELL_SYNC_PAGE", AppPrefs.PrefStore.getXellCurrentPage());
        // The record kept for the number holds the first city row and the one locality matched by
        // the Sohna search.
        JsonObject area = server.store.get("xell_users", "919876543210");
        assertEquals("Gurgaon", area.getAsJsonArray("cities").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Sohna Road", area.getAsJsonArray("localities").get(0).getAsJsonObject().get("locName").getAsString());
    }

    @Test
    public void aWrongOtpIsShownOnTheOtpPage() {
        logIn(false);
        Fragment otp = shown("OtpVerificationFragment");
        TestApp.waitFor("the error", () -> otp.requireView().findViewById(R.id.errorTV).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Incorrect OTP, please try again", ((android.widget.TextView) otp.requireView().findViewById(R.id.errorTV)).getText().toString());
        // A rejected OTP leaves no user record and no stored page.
        assertEquals(null, server.store.get("xell_users", "919876543210"));
        assertEquals("", AppPrefs.PrefStore.getXellCurrentPage());
    }
}
