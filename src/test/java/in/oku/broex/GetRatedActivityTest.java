package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J9: getting rated — the action cards that lead to a rating, and the screen on improving it. */
@RunWith(RobolectricTestRunner.class)
public class GetRatedActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(8080);
        LoggedInUser.create(backend);
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** As OkuBrokerPage's "Get Rated" button starts it. */
    private static GetRatedActivity open() {
        return Robolectric.buildActivity(GetRatedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetRatedActivity.class)).setup().get();
    }

    @Test
    public void brokerSeesTheRatingCardsAndFollowsOne() {
        GetRatedActivity screen = open();
        RecyclerView cards = screen.findViewById(R.id.recyclerView);
        TestApp.waitFor("the cards", () -> cards.getChildCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        View first = cards.getChildAt(0);
        assertEquals("Get rated by the brokers you work with",
                ((TextView) first.findViewById(R.id.rated_card_title)).getText().toString());
        assertEquals("Ask for rating", ((TextView) first.findViewById(R.id.rated_card_action)).getText().toString());

        first.findViewById(R.id.rated_card_action).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("bro.ec://brokerprofile/" + LoggedInUser.PHONE, link.getDataString());
    }

    @Test
    public void withoutTheServerTheScreenSaysSo() {
        backend.stop();
        backend = null;
        GetRatedActivity screen = open();
        TestApp.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }
}
