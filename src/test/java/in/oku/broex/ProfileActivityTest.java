/*
 * Tests the profile form a newly registered broker fills in, against a StandIn backend seeded
 * through NewUser::register, with a fresh ProfileActivity set up before each test. The main test
 * picks a gallery photo, passes it through the crop screen and waits for the avatar upload. It
 * then sets name and city through the city dialog, submits, and checks the next screen, the stored
 * user and the profileUpdate preference. The other test checks that saving without a city shows
 * the fill-all-fields toast and leaves the stored name empty.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CityListAdapter;
import unnamed.ImageCropper;
import unnamed.PrefDataHandler;

/** A new broker completes the profile (photo, name, city) and goes on to choose areas of operation. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::register);
    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void newBrokerAddsPhotoNameAndCityThenChoosesAreas() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ivProfilePic).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);   // Choose from Gallery
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery result is a file URI to the PNG from photo(); the screen then starts a crop,
        // whose intent is taken next.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop activity is set up from the captured intent, then the profile screen gets an OK
        // result with no data.
        Robolectric.buildActivity(ImageCropper.CropActivity.class, crop).setup();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is confirmed by the avatar file appearing in the backend store under the path
        // built from the new user's phone.
        TestApp.waitFor("avatar upload", () -> backend.store.files.containsKey("/dp/abcdefghijbj.png"));

        ((EditText) activity.findViewById(R.id.nameInput)).setText("Amit Verma");
        pickCity("Gurgaon");
        assertEquals("Gurgaon", ((TextView) activity.findViewById(R.id.consumer_profile_city)).getText().toString());
        activity.findViewById(R.id.submit).performClick();

        // Finishing is the sign that the save went through; the next intent must be
        // SearchAreaActivity with source "ob".
        TestApp.waitFor("next screen", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchAreaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ob", next.getStringExtra("source"));
        JsonObject user = backend.store.get("users", NewUser.PHONE);
        assertEquals("Amit Verma", user.get("name").getAsString());
        assertEquals("Gurgaon", user.get("city").getAsString());
        // profileUpdate true is the same flag the home screen test sets for a broker whose profile
        // is done.
        assertTrue(PrefDataHandler.getInstance().getPrefs().getBoolean("profileUpdate", false));
    }

    @Test
    public void saveWithoutCityAsksToFillAllFields() {
        ((EditText) activity.findViewById(R.id.nameInput)).setText("Amit Verma");
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.fillAllFields), ShadowToast.getTextOfLatestToast());
        // The stored name stays the empty string, so the failed save wrote nothing.
        assertEquals("", backend.store.get("users", NewUser.PHONE).get("name").getAsString());
    }

    /** Opens the city dialog, taps the city under "Add Cities From Below" and taps Done. */
    private void pickCity(String name) {
        activity.findViewById(R.id.city_field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView list = dialog.findViewById(R.id.city_list);
        CityListAdapter adapter = (CityListAdapter) list.getExpandableListAdapter();
        // Only group 1's children are searched, and the first matching name is clicked by its flat
        // list position; if none match, Done is tapped with no city chosen.
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            if (adapter.getChildEntity(1, i).getName().equals(name)) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, i)), 0);
                break;
            }
        }
        dialog.findViewById(R.id.city_done_btn).performClick();
    }

    private File photo() throws Exception {
        // A 400x300 PNG in the cache dir, returned as a file for the gallery result.
        File file = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
