package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import in.oku.entity.ImageEntity;
import in.oku.entity.PropertyEntity;
import unnamed.ImageGridAdapter;
import unnamed.PropertyDao;

/** The owner of a listing adds photos to it from the gallery, shares them on WhatsApp and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class NewPropImageGridActivityTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    @Rule
    public final Workers workers = new Workers();

    /** WorkManager as the app gets it, with a test database and tasks run in place, for the test. */
    static class Workers extends ExternalResource {
        /** WorkManager's worker thread: the upload worker blocks on Volley, which answers on the main looper. */
        private final ExecutorService thread = Executors.newSingleThreadExecutor();

        @Override
        protected void before() {
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric leaves the application's process name unset, so WorkManager is told the default one.
            Configuration config = new Configuration.Builder().setExecutor(thread).setTaskExecutor(Runnable::run)
                    .setDefaultProcessName(app.getPackageName()).build();
            WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true));
        }

        @Override
        protected void after() {
            WorkManagerImpl.setDelegate(null);
            thread.shutdownNow();
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One of my listings, posted and synced (as AddPropertyActivity leaves it).
        backend.myListing("501");
        PropertyEntity row = new PropertyEntity();
        row.setMType("inventory");
        row.setUserId(NewUser.PHONE);
        row.setCity("Gurgaon");
        row.setProject("Green Crest");
        row.setTags(new JSONObject());
        PropertyDao.markSynced(app, PropertyDao.insertProperty(app, row), "9501");
    }

    /** The photo grid as my listings open it. */
    private static NewPropImageGridActivity openGrid() {
        return openGrid(new Intent(RuntimeEnvironment.getApplication(), NewPropImageGridActivity.class).putExtra("propId", "9501"));
    }

    static NewPropImageGridActivity openGrid(Intent intent) {
        NewPropImageGridActivity grid = Robolectric.buildActivity(NewPropImageGridActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the grid loads 300 ms after onCreate
        TestApp.waitFor("the grid", () -> grid.findViewById(R.id.recycler_grid_view) != null
                && ((RecyclerView) grid.findViewById(R.id.recycler_grid_view)).getAdapter() != null);
        return grid;
    }

    /** The grid's cell at an adapter position (0 is the add tile), laid out as on screen. */
    static View cell(NewPropImageGridActivity grid, int position) {
        RecyclerView list = grid.findViewById(R.id.recycler_grid_view);
        TestApp.layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(NewPropImageGridActivity grid) {
        return grid.getSupportActionBar().getTitle().toString();
    }

    /** Photos in the phone's gallery (MediaStore), in the bucket "Camera". */
    public static class Gallery extends TestApp.QueryProvider {
        static String[] photos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // the bucket list's query groups by bucket: one row
            for (String photo : selection != null && selection.contains("GROUP BY") ? new String[] {photos[0]} : photos) {
                ArrayList<Object> row = new ArrayList<>();
                for (String column : projection) {
                    row.add(column.equals("bucket_display_name") ? "Camera" : column.equals("_data") ? photo : "1");
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** Taps the add tile, picks the gallery's photo and hands the result back to the grid. */
    private static void addPhotoFromGallery(NewPropImageGridActivity grid) throws Exception {
        cell(grid, 0).findViewById(R.id.imgDone).performClick();
        pickFromGallery(grid, 1);
        ShadowLooper.idleMainLooper();
        cell(grid, 1); // the new cell on screen: once its thumbnail shows, the grid uploads it
    }

    /** From the shown photo source popup: Gallery, the bucket, that many photos, Done, and the result handed back. */
    static void pickFromGallery(Activity host, int count) throws Exception {
        Gallery.photos = new String[count];
        for (int i = 0; i < count; i++) {
            File photo = new File(host.getCacheDir(), "flat" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Gallery.photos[i] = photo.getPath();
        }
        Robolectric.buildContentProvider(Gallery.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult buckets = shadowOf(host).getNextStartedActivityForResult();
        OkuGalleryActivity bucketList = Robolectric.buildActivity(OkuGalleryActivity.class, buckets.intent).setup().get();
        GridView bucketGrid = bucketList.findViewById(R.id.gridGallery);
        bucketGrid.performItemClick(bucketGrid.getAdapter().getView(0, null, bucketGrid), 0, 0);
        ShadowActivity.IntentForResult bucket = shadowOf(bucketList).getNextStartedActivityForResult();
        OkuGalleryActivity images = Robolectric.buildActivity(OkuGalleryActivity.class, bucket.intent).setup().get();
        GridView imageGrid = images.findViewById(R.id.gridGallery);
        for (int i = 0; i < count; i++) {
            imageGrid.performItemClick(imageGrid.getAdapter().getView(i, null, imageGrid), i, 0);
        }
        images.findViewById(R.id.done_btn).performClick();
        // By request code: Robolectric's receiveResult(intent) cannot tell the two gallery levels' intents apart.
        shadowOf(bucketList).callOnActivityResult(bucket.requestCode, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        shadowOf(host).callOnActivityResult(buckets.requestCode, shadowOf(bucketList).getResultCode(), shadowOf(bucketList).getResultIntent());
    }

    @Test
    public void ownerAddsAPhotoFromTheGallerySharesItAndDeletesIt() throws Exception {
        NewPropImageGridActivity grid = openGrid();
        assertEquals("Images (0/9)", title(grid));

        addPhotoFromGallery(grid);
        TestApp.waitFor("the photo attached to the listing", () -> !backend.store.all("listing_images").isEmpty());
        assertEquals("Images (1/9)", title(grid));
        JsonObject attached = backend.store.all("listing_images").get(0);
        assertEquals("9501", attached.get("prop_id").getAsString());
        assertTrue(backend.store.files.containsKey("/property/img/" + attached.get("filename").getAsString()));
        // The cell's upload ring runs to its end; only then can the photo be selected.
        TestApp.waitFor("the upload ring done", () -> {
            cell(grid, 1);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return !images(grid).get(0).isShowUpload();
        });

        assertTrue(((Toolbar) grid.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.menu_share).isVisible());
        shadowOf(grid).clearNextStartedActivities();
        cell(grid, 1).findViewById(R.id.imgThumbnail).performLongClick();
        shadowOf(grid).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        cell(grid, 1).findViewById(R.id.imgThumbnail).performLongClick();
        shadowOf(grid).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the photo deleted", () -> backend.store.all("listing_images").isEmpty() && "Images (0/9)".equals(title(grid)));
    }

    /** A photo only on the server is downloaded (ImageDownloadWorkManager) before it can be shared. */
    @Test
    public void sharingAPhotoOnlyOnTheServerDownloadsItFirst() {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        backend.store.files.put("/property/img/img7001.jpg", jpeg.toByteArray());
        JsonObject image = new JsonObject();
        image.addProperty("id", "7001");
        image.addProperty("prop_id", "9501");
        image.addProperty("filename", "img7001.jpg");
        backend.store.put("listing_images", "7001", image);
        NewPropImageGridActivity grid = openGrid();
        assertEquals("Images (1/9)", title(grid));

        shadowOf(grid).clearNextStartedActivities();
        cell(grid, 1).findViewById(R.id.imgThumbnail).performLongClick();
        shadowOf(grid).clickMenuItem(R.id.menu_share);
        assertNull(shadowOf(grid).getNextStartedActivity());
        TestApp.waitFor("the download", () -> !TextUtils.isEmpty(images(grid).get(0).getLoacalPath()));
        shadowOf(grid).clickMenuItem(R.id.menu_share);
        assertEquals("com.whatsapp", shadowOf(grid).getNextStartedActivity().getPackage());
    }

    @Test
    public void deletingWithNothingSelectedAsksForAPhoto() {
        NewPropImageGridActivity grid = openGrid();
        shadowOf(grid).clickMenuItem(R.id.menu_delete);
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The server refuses to attach the upload (the listing is no longer mine there): the cell offers a retry. */
    @Test
    public void aRefusedUploadOffersARetry() throws Exception {
        backend.store.get("listings", "9501").addProperty("user_id", "919800000001");
        NewPropImageGridActivity grid = openGrid();
        addPhotoFromGallery(grid);
        TestApp.waitFor("the refusal", () -> images(grid).get(0).isRetry() == 1);
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.btnRetry).getVisibility());
        assertTrue(backend.store.all("listing_images").isEmpty());
    }

    private static ArrayList<ImageEntity> images(NewPropImageGridActivity grid) {
        return ((ImageGridAdapter) ((RecyclerView) grid.findViewById(R.id.recycler_grid_view)).getAdapter()).getImages();
    }
}
