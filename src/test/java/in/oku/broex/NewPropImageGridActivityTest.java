package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import backend.Backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import in.oku.entity.PropertyEntity;
import unnamed.PropertyDao;

/** J17: the owner adds a photo from the gallery to a listing; the app's WorkManager upload sends it. */
@RunWith(RobolectricTestRunner.class)
public class NewPropImageGridActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = NewUser.startBackend();
        NewUser.withProfile(backend);
        Context app = RuntimeEnvironment.getApplication();
        // As work-testing's WorkManagerTestInitHelper does: a synchronous executor and a test database.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(app, config,
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        JsonObject mine = backend.store.get("listings", "501").deepCopy();
        mine.addProperty("id", "9501");
        mine.addProperty("user_id", NewUser.PHONE);
        backend.store.put("listings", "9501", mine);
        PropertyEntity row = new PropertyEntity();
        row.setMType("inventory");
        row.setUserId(NewUser.PHONE);
        row.setCity("Gurgaon");
        row.setProject("Green Crest");
        row.setTags(new JSONObject());
        long id = PropertyDao.insertProperty(app, row);
        PropertyDao.markSynced(app, id, "9501");
    }

    @After
    public void tearDown() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        if (backend != null) {
            backend.stop();
        }
    }

    @org.junit.Ignore("the compress step draws its label with assets/fonts/Roboto-Medium.ttf; the build packs no assets")
    @Test
    public void ownerAddsAPhotoFromTheGalleryAndItIsUploaded() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPropImageGridActivity.class).putExtra("propId", "9501");
        NewPropImageGridActivity grid = Robolectric.buildActivity(NewPropImageGridActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        TestApp.waitFor("the grid", () -> grid.findViewById(R.id.recycler_grid_view) != null
                && ((RecyclerView) grid.findViewById(R.id.recycler_grid_view)).getAdapter() != null);

        File photo = new File(grid.getCacheDir(), "flat.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = grid.findViewById(R.id.recycler_grid_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDone).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(OkuGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(grid).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{photo.getPath()}));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TestApp.waitFor("image attached on the server", () -> !backend.store.all("listing_images").isEmpty());
        assertEquals("9501", backend.store.all("listing_images").get(0).get("prop_id").getAsString());
    }
}
