package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.oku.broex.HomeActivity;
import in.oku.broex.LoggedInUser;
import in.oku.broex.R;
import in.oku.broex.SearchAreaActivity;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile — name, company, e-mail and areas of operation (the photo: OkuBrokerPageTest). */
@RunWith(RobolectricTestRunner.class)
public class AreaOfOperationFragmentTest {
    /**
     * JUnit rule whose user field holds the stored user as JSON, which the tests read after a
     * save.
     */
    @Rule
    public final StandIn backend = new StandIn(LoggedInUser::create);
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bro.ec://updateprofile"))).setup().get();
        idle();
        // Each test depends on the deep link having landed on AreaOfOperationFragment in
        // fragmentContainer.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AreaOfOperationFragment);
    }

    private static void idle() {
        // Advances the paused main looper's clock by 400 ms, running tasks posted with delays
        // inside that window as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    @Test
    public void brokerEditsDetailsAddsAnAreaAndSaves() {
        assertEquals(LoggedInUser.NAME, ((EditText) home.findViewById(R.id.name)).getText().toString());
        // The seeded user's first area of operation is shown before any edit.
        assertEquals("Green Crest", ((TextView) home.findViewById(R.id.area)).getText().toString());
        type(R.id.company, "Kapoor Homes");
        type(R.id.email, "neha@kapoor.example");

        home.findViewById(R.id.addArea).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchAreaActivity.class.getName(), search.intent.getComponent().getClassName());
        // Delivers the picker's result as if SearchAreaActivity had returned: a JSON array of two
        // projects with ids 11 and 12.
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("aoo",
                "[{\"id\":11,\"projectName\":\"Green Crest\",\"city\":\"Gurgaon\"},"
                        + "{\"id\":12,\"projectName\":\"Palm Heights\",\"city\":\"Gurgaon\"}]"));
        // One area is shown in the area field and the rest are counted: 2 picked minus 1 shown
        // gives "+1 more".
        assertEquals("+1 more", ((TextView) home.findViewById(R.id.area_more)).getText().toString());

        home.findViewById(R.id.save).performClick();
        // Saving goes over HTTP off the main thread, so the stored company is polled rather than
        // read once.
        TestApp.waitFor("the saved profile", () -> "Kapoor Homes".equals(backend.user.get("company").getAsString()));
        assertEquals("neha@kapoor.example", backend.user.get("email").getAsString());
        // The picked projects are stored by id only, giving [11,12] in pick order.
        assertEquals("[11,12]", backend.user.get("selectedProjects").toString());
        TestApp.waitFor("the profile closed", () -> home.findViewById(R.id.fragmentContainer).getVisibility() == View.GONE);
        // The saved company is also written to local preferences.
        assertEquals("Kapoor Homes", PrefDataHandler.getInstance().getPrefs().getString("company", ""));
    }

    @Test
    public void aWrongEmailIsNotSaved() {
        type(R.id.email, "neha at kapoor");
        home.findViewById(R.id.save).performClick();
        // A malformed e-mail stops the save with this toast, and the stored e-mail keeps its
        // seeded value.
        assertEquals("Please check Email ID", ShadowToast.getTextOfLatestToast());
        assertEquals("neha@kapoorhomes.example", backend.user.get("email").getAsString());
    }
}
