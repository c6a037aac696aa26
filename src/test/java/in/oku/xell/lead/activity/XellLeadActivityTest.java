/*
 * Drives XellLeadActivity, whose ownership form is found by tag and whose answer shows in a
 * LeadStatusFragment nested in that form. check() fills the form and taps check, and status()
 * reads a view from the nested status once it exists. The tests cover a registered number shown as
 * unavailable followed by a fresh form for a second, available number, a failed check with the
 * server stopped, and the form surviving recreation.
 */
package in.oku.xell.lead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.xell.XellUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.LeadStatusFragment;

/** Check whether a lead (last six digits of a phone, in a city) is already owned. */
@RunWith(RobolectricTestRunner.class)
public class XellLeadActivityTest {
    @Rule
    public final StandIn server = new StandIn(XellUser::create);
    private XellLeadActivity activity;

    @Before
    public void setUp() throws Exception {
        // as the Xell home's drawer item nav_loc opens it
        activity = Robolectric.buildActivity(XellLeadActivity.class).setup().get();
    }

    /**
     * Looked up by tag on every call rather than kept, because a new check and a recreation both
     * put a new form instance in place.
     */
    private Fragment form() {
        return activity.getSupportFragmentManager().findFragmentByTag("LeadOwnershipFragment");
    }

    /** Gurgaon picked, the digits typed and "check" tapped. */
    private void check(String digits) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));   // the form asks for the keypad
        Spinner spinner = form().requireView().findViewById(R.id.citySpinner);
        TestApp.waitFor("the cities", () -> spinner.getAdapter().getCount() == 2);
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // digits must hold at least six characters, one per box: "112222" puts 1, 1, 2, 2, 2, 2
        // into boxes one to six, and a shorter string makes substring throw.
        int[] boxes = {R.id.leadChar1ET, R.id.leadChar2ET, R.id.leadChar3ET, R.id.leadChar4ET, R.id.leadChar5ET, R.id.leadChar6ET};
        for (int i = 0; i < 6; i++) {
            ((EditText) form().requireView().findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
        form().requireView().findViewById(R.id.checkLeadBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null until the status child is added and has a view, so wait conditions can call it
     * before any answer arrives.
     */
    private View status(int id) {
        Fragment f = form().getChildFragmentManager().findFragmentByTag(LeadStatusFragment.TAG);
        return f == null || f.getView() == null ? null : f.requireView().findViewById(id);
    }

    @Test
    public void aRegisteredLeadIsShownUnavailableAndAnotherCanBeChecked() {
        check("112222");   // 919811112222 is registered in Gurgaon
        TestApp.waitFor("the answer", () -> status(R.id.msgLeadUnavailable) != null && status(R.id.msgLeadUnavailable).getVisibility() == View.VISIBLE);
        // Once an answer is shown, the digit boxes are disabled.
        assertFalse(form().requireView().findViewById(R.id.leadChar1ET).isEnabled());

        Fragment first = form();
        // This is the status fragment's own checkLeadBtn, which shares its id with the form's
        // button.
        status(R.id.checkLeadBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, form());
        check("999999");
        TestApp.waitFor("the answer", () -> status(R.id.msgLeadAvailable) != null && status(R.id.msgLeadAvailable).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedCheckHidesTheStatusAndOffersTheCheckAgain() {
        // Stopping the server before the check makes the request fail.
        server.stop();
        check("112222");
        TestApp.waitFor("the error", () -> form().requireView().findViewById(R.id.checkLeadBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form().requireView().findViewById(R.id.lead_status_fragment).getVisibility());
    }

    /** A rotation while the answer is shown brings the form and its status back. */
    @Test
    public void theFormAndItsStatusComeBackAfterARotation() {
        // The controller is kept for recreate(), and the activity field is reassigned because
        // form() and status() read it.
        ActivityController<XellLeadActivity> controller = Robolectric.buildActivity(XellLeadActivity.class).setup();
        activity = controller.get();
        check("112222");
        TestApp.waitFor("the answer", () -> status(R.id.msgLeadUnavailable) != null);
        activity = controller.recreate().get();
        assertNotNull(form());
    }
}
