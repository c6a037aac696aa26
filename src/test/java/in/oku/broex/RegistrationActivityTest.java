package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPrefs;
import unnamed.PrefDataHandler;

/** Log in with phone number and OTP, then on to the profile. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    /**
     * The ten-digit number is stored by the server with the prefix 91, as in "919876543210".
     */
    private static final String PHONE = "9876543210";

    /**
     * b -> null creates no user, so every test starts logged out with no users row.
     */
    @Rule
    public final StandIn server = new StandIn(b -> null);
    private RegistrationActivity activity;
    private ViewFlipper flipper;

    @Before
    public void setUp() throws Exception {
        // Clearing all prefs keeps a login from an earlier test from carrying over.
        PrefDataHandler.getInstance().getEditor().clear().commit();
        // as InfoActivity opens it ("skip" / "get started")
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // NO_HISTORY matches how InfoActivity starts this screen.
        activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        flipper = activity.findViewById(R.id.details_view_flipper);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Phone entered and "GET OTP" tapped; waits out the 60 s countdown to the OTP page. */
    private void requestOtp() {
        ((EditText) activity.findViewById(R.id.phone_input)).setText(PHONE);
        activity.findViewById(R.id.request_otp_layout).performClick();
        TestApp.waitFor("the countdown page", () -> flipper.getDisplayedChild() == 1);
        assertTrue(text(R.id.otp_instruction_text).startsWith("You will receive One Time Password"));
        // Idling 61 s, one second past the 60 s countdown, lets the timer finish and flip to the
        // OTP page, child 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, flipper.getDisplayedChild());
    }

    private void enterOtp(String code) {
        ((EditText) activity.findViewById(R.id.otp_input)).setText(code);
        activity.findViewById(R.id.verify_otp_button_small).performClick();
    }

    @Test
    public void phoneAndOtpLogInAndOpenProfile() {
        requestOtp();
        assertEquals("91" + PHONE, text(R.id.otp_phone_display_text));
        String code = server.store.get("otps", "91" + PHONE).get("code").getAsString();

        enterOtp(code);
        TestApp.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPrefs.isLogin());
        assertNotNull(server.store.get("users", "91" + PHONE));
        // A value equal to the full number in tokens shows that a session token was issued for
        // this user.
        assertTrue(server.store.tokens.containsValue("91" + PHONE));
    }

    @Test
    public void invalidPhoneNumberIsRejected() {
        ((EditText) activity.findViewById(R.id.phone_input)).setText("98765");
        activity.findViewById(R.id.request_otp_layout).performClick();
        // Validation happens on the device, so idling the looper is enough. No wait is needed and
        // no request reaches the server.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please enter a valid phone number", text(R.id.phone_error_text));
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(server.store.table("otps").isEmpty());
    }

    @Test
    public void wrongOtpStaysOnOtpPageWithTheError() {
        requestOtp();
        String code = server.store.get("otps", "91" + PHONE).get("code").getAsString();

        // This always picks a wrong code: 111111 if the real one is 000000, otherwise 000000.
        enterOtp(code.equals("000000") ? "111111" : "000000");
        TestApp.waitFor("the error", () -> activity.findViewById(R.id.otp_error_text).getVisibility() == View.VISIBLE);

        assertEquals("Incorrect OTP, please try again", text(R.id.otp_error_text));
        assertEquals(2, flipper.getDisplayedChild());
        // A wrong code starts no activity, creates no user and leaves the login flag false.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(server.store.get("users", "91" + PHONE));
        assertFalse(AppPrefs.isLogin());
    }
}
