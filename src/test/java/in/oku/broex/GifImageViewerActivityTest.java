/*
 * Tests GifImageViewerActivity against an animated image held in the rule's file store. The
 * success case checks that the image is shown, saved under external storage and shared through a
 * chooser. The failure cases check that a failed download shows a message, and that a share tap
 * after it starts nothing. The open helper holds the viewer's AsyncTask work in a list and runs it
 * only after setup and a main-looper idle. The result therefore arrives once the window exists.
 */
package in.oku.broex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** An animated image opened from its link (deep link bro.ec://image?url=...), shown and shared. */
@RunWith(RobolectricTestRunner.class)
public class GifImageViewerActivityTest {
    /** Two 8x8 frames, red then green. */
    private static final byte[] GIF = Base64.getDecoder()
            .decode("R0lGODlhCAAIAPAAANMvLziOPCwAAAAACAAIAEACBoSPqcvtXQAsAAAAAAgACABAAgaMj6nL7V0AOw==");
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);

    @Before
    public void setUp() throws Exception {
        com.bumptech.glide.Glide.tearDown();   // it holds an earlier test's application and its cache folders
        // The stored path matches the path in the URL each test opens. A successful download
        // therefore returns exactly these bytes, and the saved file can be compared with them.
        backend.store.files.put("/property/img/diwali-offer.gif", GIF);
    }

    /**
     * Opens the viewer as HomeActivity does for the deep link. The download answers once the screen is up, as it
     * does over a phone's network (the viewer shows an image only in a window that is there).
     */
    private GifImageViewerActivity open(String url) {
        List<Runnable> downloads = new ArrayList<>();
        // Every AsyncTask executed from here on is added to downloads instead of being run, which
        // holds the download until after setup.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifImageViewerActivity.class).putExtra("IMAGE_URL", url);
        GifImageViewerActivity activity = Robolectric.buildActivity(GifImageViewerActivity.class, intent).setup().get();
        // Idling first lets the layout and any posted start-up work finish before the held tasks
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the held tasks on the test thread, in the order they were queued.
        downloads.forEach(Runnable::run);
        return activity;
    }

    @Test
    public void brokerSeesTheAnimatedImageAndSharesIt() throws Exception {
        GifImageViewerActivity activity = open("http://127.0.0.1:8080/property/img/diwali-offer.gif");
        ImageView gif = activity.findViewById(R.id.gif_view);
        // Waits for a drawable to be set. The view must then be shown and the progress bar gone.
        TestApp.waitFor("image", () -> gif.getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(gif.isShown());
        // The download is expected at this fixed path under external storage, and its bytes must
        // equal GIF exactly.
        File saved = new File(Environment.getExternalStorageDirectory(), "Broex/Animated/TEMP.gif");
        assertArrayEquals(GIF, Files.readAllBytes(saved.toPath()));

        assertTrue(activity.findViewById(R.id.share_button).isShown());
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/gif", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // The single stream is a content URI under the in.oku.broex.provider authority. After the
        // authority, its path mirrors the file's place under external storage.
        assertEquals("content://in.oku.broex.provider/external/Broex/Animated/TEMP.gif", streams.get(0).toString());
    }

    @Test
    public void anImageThatCannotBeDownloadedSaysSo() {
        backend.stop();   // the image server is unreachable
        GifImageViewerActivity activity = open("http://127.0.0.1:8080/property/img/diwali-offer.gif");
        TestApp.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the image.", ShadowToast.getTextOfLatestToast());
        // The image view is not shown when nothing was loaded.
        assertFalse(activity.findViewById(R.id.gif_view).isShown());
    }

    @Test
    public void shareAfterAFailedDownloadDoesNothing() {
        backend.stop();
        GifImageViewerActivity activity = open("http://127.0.0.1:8080/property/img/diwali-offer.gif");
        TestApp.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        activity.findViewById(R.id.share_button).performClick();
        // Nothing is started, so getNextStartedActivity returns null.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
