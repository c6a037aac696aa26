package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(8080);
        LoggedInUser.create(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void homeOpensOnTheFeed() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        RecyclerView feed = activity.findViewById(R.id.newsFeedRecyclerView);
        TestApp.waitFor("feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        assertEquals(4, feed.getAdapter().getItemCount());
    }
}
