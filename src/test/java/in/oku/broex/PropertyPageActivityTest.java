package in.oku.broex;

import static org.junit.Assert.assertEquals;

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

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
