/*
 * Checks the onboarding step in which a new broker photographs a visiting card, and the skip that
 * passes it by. Each test runs against the StandIn rule, seeded through NewUser::withProfile, and
 * starts VisitingCardActivity with the camera not opened at once and the next action set to the
 * init screen. The photo test grants the camera and storage permissions and registers a camera
 * app. It then plays the camera's part by writing a JPEG into the file the app asked for and
 * handing back RESULT_OK. Only after that can it check the routing, the backend's user record, the
 * stored card file and the toast.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** During onboarding the new broker photographs a visiting card, which goes to the backend for verification. */
@RunWith(RobolectricTestRunner.class)
public class VisitingCardActivityTest {
    /**
     * The rule brings the seeded backend up before each test, and the test reads its store and
     * uploaded files afterwards.
     */
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    private VisitingCardActivity activity;

    @Before
    public void setUp() throws Exception {
        // OPEN_CAMERA_DIRECTLY is false, so setup leaves the screen waiting for a tap on the photo
        // button rather than starting the capture itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitingCardActivity.class)
                .putExtra("OPEN_CAMERA_DIRECTLY", false).putExtra("NEXT_ACTION", "OPEN_INIT_ACTIVITY");
        activity = Robolectric.buildActivity(VisitingCardActivity.class, intent).setup().get();
    }

    @Test
    public void newBrokerPhotographsTheCardAndSubmitsItForVerification() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without a resolvable ACTION_IMAGE_CAPTURE activity the app would have no camera to
        // start, so a camera app with an example package is added to the package manager first.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        activity.findViewById(R.id.take_photo_button).performClick();
        // The capture is started for a result, so it is read from the results queue, and its
        // intent is the one handed back later to receiveResult.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // FileProvider path "external"
        // The FileProvider Uri's path begins with the "external" root, so stripping "/external/"
        // leaves the file's path relative to the external storage directory, which is where the
        // photo must be written.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        try (OutputStream out = new FileOutputStream(photo)) {   // what the camera app does
            // An 800 x 500 JPEG written at quality 90 is enough for the app to read the photo back
            // and upload it.
            Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent because the photo is already in the output file the
        // app chose.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The init screen starts right away, while the upload goes on in the background, hence the
        // waits below.
        assertEquals(InitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject user = backend.store.get("users", NewUser.PHONE);
        // The user record changes only once the upload has reached the backend, so the test waits
        // for visiting_card rather than reading it at once.
        TestApp.waitFor("card verification request", () -> user.has("visiting_card"));
        // The stored file's key is built from the name saved in visiting_card, which ties the
        // record to the uploaded bytes.
        assertTrue(backend.store.files.containsKey("/user/card/" + user.get("visiting_card").getAsString()));
        assertTrue(user.get("svr").getAsBoolean());
        TestApp.waitFor("confirmation", () -> "Visiting card submitted.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void skipGoesStraightToTheFirstSync() {
        activity.findViewById(R.id.skip_text_view).performClick();
        // A skip finishes this screen, goes on to InitActivity and uploads nothing, so the
        // backend's file store stays empty.
        assertTrue(activity.isFinishing());
        assertEquals(InitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.store.files.isEmpty());
    }
}
