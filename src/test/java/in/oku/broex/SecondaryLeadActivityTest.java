package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J35: a secondary lead opened from its link (deep link lead/<id>), and showing interest in it. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryLeadActivityTest {
    private Backend backend;
    private SecondaryLeadActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = NewUser.startBackend();
        NewUser.withProfile(backend);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondaryLeadActivity.class).putExtra("id", "601");
        activity = Robolectric.buildActivity(SecondaryLeadActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void brokerReadsALeadAndShowsInterest() {
        TextView type = activity.findViewById(R.id.cmp_prop_type);
        TestApp.waitFor("lead", () -> type.getText().length() > 0);
        assertEquals("3 BHK Apartment", type.getText().toString());
        assertEquals("Golf Course Road, Sector 56", ((TextView) activity.findViewById(R.id.cmp_locations)).getText().toString());
        assertEquals("3 BHK wanted near Golf Course Road", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.cmp_show_interested).performClick();
        TestApp.waitFor("interest", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thanks! The customer's details will be shared with you shortly.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.get("secondary_leads", "601").getAsJsonArray("interested").toString().contains(NewUser.PHONE));
    }

    @Test
    public void interestShownTwiceIsRefused() {
        TextView type = activity.findViewById(R.id.cmp_prop_type);
        TestApp.waitFor("lead", () -> type.getText().length() > 0);
        com.google.gson.JsonArray interested = new com.google.gson.JsonArray();
        interested.add(NewUser.PHONE);
        backend.store.get("secondary_leads", "601").add("interested", interested);

        activity.findViewById(R.id.cmp_show_interested).performClick();
        TestApp.waitFor("reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have already shown interest in this lead", ShadowToast.getTextOfLatestToast());
    }
}
