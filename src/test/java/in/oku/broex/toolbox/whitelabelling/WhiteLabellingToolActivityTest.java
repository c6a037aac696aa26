/*
 * Drives the white-labelling tool from a gallery pick to the saved, shared and listed label image,
 * and checks how photos are refused. The pick helper taps "Pick photo", registers a generated JPEG
 * under a media Uri in the content resolver and returns it as the picker's result. That makes the
 * photo's width and height the only input a test chooses. Saved images go to "Broex/White Labels"
 * in external storage. The gallery test depends on the order confirm, then share, so that both
 * files are there when the gallery lists them.
 */
package in.oku.broex.toolbox.whitelabelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import in.oku.broex.NewUser;
import in.oku.broex.R;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;
import in.oku.toolbox.whitelabelling.WhiteLabelMakerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The broker puts a visiting-card label on a property photo from the gallery, saves it and shares it. */
@RunWith(RobolectricTestRunner.class)
public class WhiteLabellingToolActivityTest {
    /**
     * NewUser::withProfile seeds the backend with a user who has a profile, whose card the tool
     * draws on the photo.
     */
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    private WhiteLabellingToolActivity activity;
    /**
     * The folder on external storage where confirm and share write their PNG files.
     */
    private final File labels = new File(Environment.getExternalStorageDirectory(), "Broex/White Labels");

    @Before
    public void setUp() throws Exception {
        // HomeActivity's deep link "stapler" and its FAB item start the tool with a bare intent.
        activity = Robolectric.buildActivity(WhiteLabellingToolActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WhiteLabellingToolActivity.class)).setup().get();
    }

    /** Taps "Pick photo" and hands back a JPEG of the given size as the media picker would. */
    private void pick(int width, int height) {
        // The picker is started for a result, so its intent is taken from the results queue and
        // must be ACTION_PICK.
        activity.findViewById(R.id.uploadNew).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The width and height in the Uri only keep each pick's Uri distinct; the JPEG's own size
        // is what the app checks.
        Uri photo = Uri.parse("content://media/external/images/media/" + width + "x" + height);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Decoding and checking the picked photo finish on the main looper, so it is run until
        // idle before the test reads the status or the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brokerLabelsAPhotoSavesAndSharesIt() {
        // A 1200 x 800 photo passes both the size and the aspect checks, so the status moves on to
        // asking where to place the picture.
        pick(1200, 800);
        TextView status = activity.findViewById(R.id.statusText);
        assertEquals(activity.getString(R.string.select_dp_position), status.getText().toString());

        activity.findViewById(R.id.confirm).performClick();
        assertEquals("Image saved.", ShadowToast.getTextOfLatestToast());
        File[] saved = labels.listFiles();
        assertEquals(1, saved.length);
        // The name is IMG_ followed by 14 digits and .png, and exactly one such file must exist
        // after a single confirm.
        assertTrue(saved[0].getName().matches("IMG_\\d{14}\\.png"));
        Bitmap made = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image takes the width of the on-screen maker view, not the 1200 px width of
        // the picked photo.
        assertEquals(activity.findViewById(R.id.quickPreview).getWidth(), made.getWidth());

        activity.findViewById(R.id.save).performClick();
        // Share wraps an ACTION_SEND in a chooser, and its stream is the FileProvider Uri of
        // TEMP.png, with the space in the folder name encoded as %20.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://in.oku.broex.provider/external/Broex/White%20Labels/TEMP.png", shared.toString());
        // TEMP.png must hold bytes, since the Uri alone does not show that the file was written.
        assertTrue(new File(labels, "TEMP.png").length() > 0);

        // The gallery lists what was made.
        activity.findViewById(R.id.uploadGallery).performClick();
        // The gallery is built from the intent the tool started, so it gets whatever extras the
        // tool passes.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        WhiteLabellingGalleryActivity galleryActivity =
                Robolectric.buildActivity(WhiteLabellingGalleryActivity.class, gallery).setup().get();
        RecyclerView grid = galleryActivity.findViewById(R.id.recyclerViewAlbumDetail);
        // Two items are expected, matching the two files written above: the confirmed IMG_ file
        // and TEMP.png.
        TestApp.waitFor("saved images", () -> grid.getAdapter().getItemCount() == 2);
        // The select menu item puts the gallery into a selecting mode, and idling lets the action
        // bar show its share action.
        shadowOf(galleryActivity).clickMenuItem(R.id.select);
        shadowOf(Looper.getMainLooper()).idle();
        // The share action lives in the window's decor view, not in the activity's content view,
        // so it is looked up from there.
        galleryActivity.getWindow().getDecorView().findViewById(R.id.action_share).performClick();
        send = shadowOf(galleryActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Multiple sharing sends a list of Uris, and exactly one Uri under the labels folder is
        // expected here.
        assertEquals(1, files.size());
        assertTrue(files.get(0).toString().startsWith("content://in.oku.broex.provider/external/Broex/White%20Labels/"));
    }

    @Test
    public void aDragBeforeTheCardIsMadeIsIgnored() {
        // The test calls reset on the maker view directly and sends a move with no down before it,
        // as a stray drag would arrive.
        WhiteLabelMakerView maker = activity.findViewById(R.id.quickPreview);
        maker.reset();   // as a pick does before the next layout pass makes the card
        maker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));   // and no crash
    }

    @Test
    public void tooSmallOrTooNarrowPhotosAreRefused() {
        // A photo 199 px wide is refused as too small before any aspect check.
        pick(199, 800);
        assertEquals(activity.getString(R.string.image_too_small), ShadowToast.getTextOfLatestToast());
        // 400 x 1000 is large enough but is refused on its aspect ratio.
        pick(400, 1000);
        assertEquals(activity.getString(R.string.aspect_ratio_error), ShadowToast.getTextOfLatestToast());
        // After two refused picks the status is still the first instruction and confirm stays
        // hidden, so a refusal does not move the tool on.
        assertEquals(activity.getString(R.string.initial_instruction),
                ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
        assertFalse(activity.findViewById(R.id.confirm).isShown());
    }
}
