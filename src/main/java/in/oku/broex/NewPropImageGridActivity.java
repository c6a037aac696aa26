/*
 * Shows a property's images in a two-column grid where they can be added, compressed, uploaded,
 * deleted and shared. onCreate resolves the property and its starting list, then asks
 * PropertyImagePresenter to load images after a short delay; the presenter answers through
 * showImageGrid, showError or showOffline. showImageGrid creates the adapter, and every later step
 * reads and edits its image list in place. Picked images are saved to the database and added to
 * that list. Upload goes through ImageCompressTask and WorkManager, and workers report back
 * through ImageEvent "UpdateEntity" messages that imageEvent merges into the list by database id.
 */
package in.oku.broex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import in.oku.entity.ImageEntity;
import in.oku.entity.PropertyEntity;
import in.oku.events.ImageEvent;
import in.oku.events.PropertyEvent;
import in.oku.workmanager.ImageDownloadWorkManager;
import in.oku.workmanager.ImageUploadingWorkManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AnimationHelper;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.ConfirmDialog;
import unnamed.GridSpacingDecoration;
import unnamed.ImageDao;
import unnamed.ImageGridAdapter;
import unnamed.ImageUtils;
import unnamed.ItemSelectionListener;
import unnamed.LoadingDialog;
import unnamed.PropertyDao;
import unnamed.PropertyImagePresenter;
import com.android.volley.Request;
import unnamed.ErrorReporter;
import com.squareup.otto.Subscribe;
import unnamed.ViewCreatedListener;

/**
 * Grid editor for a property's images; the title counts them against 9. Status codes used below:
 * IMAGE_ADDED_TO_DB not yet compressed, IMAGE_COMPRESSED or IMAGES_UPLOADED_ON_MEDIA_SERVER ready
 * to upload, LOADING_FINISHED stored on the server. DOWNLOAD_IMAGE_FROM_SERVER is never uploaded
 * and never deleted here.
 */
public class NewPropImageGridActivity extends PropertyImageSelectionPopUpActivity implements ViewCreatedListener, ItemSelectionListener, unnamed.PropertyImageView {

    private RecyclerView recyclerView;
    private ImageGridAdapter adapter;
    LoadingDialog progressDialog;
    /**
     * True only when propertyId resolves to a non-zero database id; it decides whether the menu is
     * inflated, whether image counts are written to the database and what the adapter is told.
     */
    private boolean isExistingProperty;
    /**
     * Local database id of the property; 0 means none was found or given.
     */
    private long propertyId;
    /**
     * String property id sent as "prop_id" and "p" in requests and used to look up propertyId.
     */
    private String propId;
    private PropertyImagePresenter imagePresenter;
    private LinearLayout container;
    private WorkManager workManager;
    /**
     * Holds the last request built in uploadImage; it is replaced on each upload.
     */
    private OneTimeWorkRequest uploadRequest;
    /**
     * Assigned only when isExistingProperty is true, so it stays null for a new property.
     */
    PropertyEntity property;
    /**
     * Starting list handed to the presenter; the grid then works on whatever list the presenter
     * passes to showImageGrid.
     */
    ArrayList<ImageEntity> imageEntities;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_upload);
        reset();
        setupProgressView();
        progressDialog = new LoadingDialog(this);
        imagePresenter = new PropertyImagePresenter(this, this);
        container = (LinearLayout) findViewById(R.id.container_image);
        propId = getIntent().getStringExtra("propId");
        propertyId = getIntent().getLongExtra("propertyId", 0);
        // A non-empty propId wins over the propertyId extra: the database lookup replaces it, and
        // a lookup result of 0 marks the property as new even if a non-zero extra was given.
        if (!TextUtils.isEmpty(propId)) {
            propertyId = PropertyDao.getIdByPropId(NewPropImageGridActivity.this, propId);
            isExistingProperty = propertyId != 0 ? true : false;
        } else {
            isExistingProperty = propertyId != 0 ? true : false;
        }
        if (isExistingProperty) {
            property = PropertyDao.getProperty(this, propertyId);
            imageEntities = property.getImagesEntityList();
        } else {
            // A new property takes its images from the launching intent; a missing extra becomes
            // an empty list, so the presenter never gets null here.
            imageEntities = getIntent().getParcelableArrayListExtra("imageList");
            if (imageEntities == null)
                imageEntities = new ArrayList<>();
        }
        // Loading is posted 300 ms later on the main thread, so showLoading below runs first and
        // the loading view is up before the presenter answers.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imagePresenter.loadImages(propId, property, propertyId, isExistingProperty, imageEntities);
            }
        }, 300);
        showLoading();
        BroexApp.eventBus.register(this);
    }

    public void reset() {
        bindViews();
    }


    @Override
    public void retry() {
        showLoading();
        imagePresenter.loadImages(propId, property, propertyId, isExistingProperty, imageEntities);
    }

    /**
     * Uploads one grid item. ImageCompressTask calls it again once compression finishes, so an
     * IMAGE_ADDED_TO_DB image passes through here twice.
     */
    public void uploadImage(final ImageEntity entity, final int position) {
        if (entity.getStatus() == ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER)
            return;
        // LOADING_FINISHED is already on the server. A cancelled item, flagged by an UpdateEntity
        // event with retry 1, is never re-enqueued from here.
        if (entity.getStatus() == ImageEntity.LOADING_FINISHED || entity.isLoadingCancelled())
            return;
        // The flag and the refresh come before the status checks, so an item shows its upload
        // state during compression as well as during upload; the refresh is posted so it runs on a
        // later main-loop pass.
        entity.setShowUpload(true);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adapter.refreshItem(position);
            }
        });
        // IMAGE_ADDED_TO_DB: still to be compressed; IMAGE_COMPRESSED or
        // IMAGES_UPLOADED_ON_MEDIA_SERVER: ready to be uploaded
        if (entity.getStatus() == ImageEntity.IMAGE_ADDED_TO_DB) {
            // Compression runs off the main thread; when it succeeds, refreshImageEntry calls this
            // method again with the entity now at IMAGE_COMPRESSED, which takes the branch below.
            new ImageCompressTask().execute(entity);
        } else if (entity.getStatus() == ImageEntity.IMAGE_COMPRESSED || entity.getStatus() == ImageEntity.IMAGES_UPLOADED_ON_MEDIA_SERVER) {
            if (AppUtils.isNetworkAvailable(this)) {
                // The worker gets the entity as Gson JSON, its grid position, the current list
                // size, the media upload URL and the mime type "image".
                Data.Builder builder = new Data.Builder();
                builder.putString("entity", new Gson().toJson(entity));
                builder.putInt("pos", position);
                builder.putInt("size", adapter.getImages().size());
                builder.putString("audio_or_image_media_url", BroexApp.getAppContext().getString(R.string.image_media_url));
                builder.putString("data_mime_type", "image");
                uploadRequest = new OneTimeWorkRequest.Builder(ImageUploadingWorkManager.class).setInputData(builder.build())
                        .build();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position, entity);
                    }
                });
                // The unique work name is the image's local path, which after compression is the
                // compressed file's path. With KEEP, calling again for a path whose work is still
                // pending adds no second upload. loadSuggestion cancels by this same key.
                workManager = WorkManager.getInstance();
                workManager.beginUniqueWork(entity.getLoacalPath(), ExistingWorkPolicy.KEEP, uploadRequest).enqueue();
            } else {
                // Offline: no work is enqueued; the item is only marked for retry and redrawn.
                entity.setRetry(1);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refreshItem(position);
                    }
                });
            }
        }
    }

    @Override
    public void showImageGrid(ArrayList<ImageEntity> images) {
        // A null list leaves the loading view showing and creates no adapter, so code that reads
        // the adapter must wait for a non-null call.
        if (images != null) {
            invalidateOptionsMenu();
            showCompleted();
            recyclerView = (RecyclerView) findViewById(R.id.recycler_grid_view);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            recyclerView.addItemDecoration(new GridSpacingDecoration(2));
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Change animations are turned off so refreshItem and notifyItemChanged redraw a cell
            // in place instead of cross-fading it.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ImageGridAdapter(this, images, isExistingProperty);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void setupErrorView() {
        showError();
    }

    @Override
    public void setupOfflineView() {
        showOffline();
    }

    public void setupProgressView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The count is 0 until the adapter exists; with 3 images the title reads "Images (3/9)".
        // invalidateOptionsMenu calls elsewhere make this rerun after each add or delete.
        int size = 0;
        if (adapter != null)
            if (adapter.getImages() != null) {
                size = adapter.getImages().size();
            }
        getSupportActionBar().setTitle("Images (" + size + "/9)");
        // The share item exists only in image_menu, which onCreateOptionsMenu inflates only for an
        // existing property, hence the same guard here.
        if (isExistingProperty) {
            if (AppUtils.isPackageInstalled("com.whatsapp", this)) {
                menu.findItem(R.id.menu_share).setVisible(true);
            } else {
                menu.findItem(R.id.menu_share).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete: {
                if (adapter != null) {
                    if (adapter.getSelectedCount() == 0) {
                        Toast.makeText(this, "Please select an image", Toast.LENGTH_SHORT).show();
                    } else
                        confirmDeleteImage();
                }
                break;
            }
            case android.R.id.home: {
                onBackPressed();
                overridePendingTransition(R.anim.slide_out_right,R.anim.slide_out_left);
                break;
            }
            case R.id.menu_share: {
                if (adapter != null) {
                    if (adapter.getSelectedCount() == 0) {
                        Toast.makeText(this, "Please select an image", Toast.LENGTH_LONG).show();
                    } else {
                        invalidateOptionsMenu();
                        shareToWhatsApp();
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The inventory message goes out first and its result is ignored. A selected image is shared
     * only if every selected image has a local file; any selected image without one gets a
     * download job instead, and then nothing is shared and the selection is left as it was. For
     * example, with one local and one remote image selected, only a download is enqueued.
     */
    private void shareToWhatsApp() {
        sendInventoryRequest();
        ArrayList<Uri> imageUris = new ArrayList<>();
        ArrayList<Integer> pos = new ArrayList<>();
        boolean flag = true;
        for (int i = 0; i < adapter.getImages().size(); i++) {
            ImageEntity entity = adapter.getImages().get(i);
            if (entity.getSelected()) {
                if (!TextUtils.isEmpty(entity.getLoacalPath())) {
                    pos.add(i);
                    // Files are shared through the FileProvider authority packageName +
                    // ".provider", which must match the provider declared for the app.
                    imageUris.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(entity.getLoacalPath())));
                } else {
                    Data.Builder builder = new Data.Builder();
                    builder.putString("entity", new Gson().toJson(entity));
                    builder.putInt("pos", i);
                    OneTimeWorkRequest uploadRequest = new OneTimeWorkRequest.Builder(ImageDownloadWorkManager.class).setInputData(builder.build()).build();
                    WorkManager.getInstance().enqueue(uploadRequest);
                    flag = false;
                }
            }

        }
        // Selection is cleared only when the share went ahead; pos then holds every selected
        // index, because all of them had a local path.
        if (flag) {
            if (imageUris.size() != 0) {
                progressDialog.hide();
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.setType("image/*");
                share.setPackage("com.whatsapp");
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                startActivity(share);
            }
            adapter.setSelectedCount(0);
            for (int i = 0; i < adapter.getImages().size(); i++) {
                if (pos.contains(i)) {
                    adapter.getImages().get(i).setSelected(false);
                    adapter.refreshItem(i);
                }
            }
        }
    }

    /**
     * Sends auth params plus mtype "inventory", prop_id and i "true"; all three callbacks are
     * empty, so the result is never checked. A JSON error while building the body is logged and
     * the request is not sent.
     */
    private void sendInventoryRequest() {
        JSONObject data = BroexApp.getAuthParams();
        try {
            data.put("mtype", "inventory");
            data.put("prop_id", propId);
            data.put("i", "true");
            ApiRequestSender sender = new ApiRequestSender(this);
            sender.sendRequest("/property/wmesg", data, null,
                    "/property/wmesg",
                    Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }

    }

    private void confirmDeleteImage() {
        new ConfirmDialog(this).showConfirm("Do you want to Delete Image?", true, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                loadSuggestion();
            }
        });
    }

    /**
     * Deletes the selected images. Local-only ones leave the list, the database and the upload
     * queue at once. Server ones (LOADING_FINISHED) leave the list only after the server reports
     * success. Selected DOWNLOAD_IMAGE_FROM_SERVER images stay in place.
     */
    public void loadSuggestion() {
        final JSONArray imgArray = new JSONArray();
        boolean isDelete = false;
        // Local-only images are removed during this loop; images that are already on the server
        // are only collected in imgArray until the request below succeeds.
        for (int i = 0; i < adapter.getImages().size(); i++) {
            ImageEntity entity = adapter.getImages().get(i);
            if (entity.getSelected()) {
                // LOADING_FINISHED images are on the server and get deleted there
                if (entity.getStatus() == ImageEntity.LOADING_FINISHED) {
                    imgArray.put(entity.getServerId());
                } else if (entity.getStatus() != ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER) {
                    adapter.getImages().remove(i);
                    adapter.removeItem(i);
                    adapter.refreshItems(i, adapter.getImages().size() + 1);
                    // Removing index i shifts the next item into i, so the counter steps back to
                    // avoid skipping it. For example, with items 1 and 2 selected, item 1 is
                    // removed, i goes back to 0 and then 1, and the old item 2 is checked next.
                    i--;
                    // The database row is removed by id and any pending upload is cancelled under
                    // its local-path work name, so a removed image is not uploaded afterwards.
                    ImageDao.deleteImagesWhere(NewPropImageGridActivity.this, "id", entity.getId() + "");    //delete
                    isDelete = true;
                    WorkManager.getInstance().cancelUniqueWork(entity.getLoacalPath());
                }
            }
        }
        invalidateOptionsMenu();
        final LoadingDialog dialog = new LoadingDialog(NewPropImageGridActivity.this);

        // Counts are updated once after the loop, and only if something was removed locally.
        if (isDelete) {
            property.setNoOfImage(adapter.getImages().size());
            PropertyDao.updateImageCount(NewPropImageGridActivity.this, "id", propertyId, adapter.getImages().size());
            BroexApp.eventBus.post(new PropertyEvent(property, "updateImageCount"));

        }
        if (imgArray.length() > 0) {
            // Offline, only the server deletion is skipped with a toast; local removals above have
            // already happened.
            if (AppUtils.isNetworkAvailable(this)) {
                try {
                    dialog.show();
                    JSONObject data = BroexApp.getAuthParams();
                    data.put("p", propId);
                    JSONObject imgObject = new JSONObject();
                    imgObject.put("img", imgArray);
                    // Server ids are sent as a JSON string of the form {"img":[...]} under "i".
                    data.put("i",imgObject.toString());
                    ApiRequestSender sender = new ApiRequestSender(this);
                    sender.sendRequest("/property/delres/v1", data, null,
                            "/property/delres/v1",
                            Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                                @Override
                                public <T> void onStart(ApiResponse<T> response) {
                                }

                                @Override
                                public <T> void onResponse(ApiResponse<T> response) {
                                    dialog.hide();
                                    try {
                                        // Only a "success" status removes anything; another status
                                        // leaves the list unchanged and shows no message, while an
                                        // unreadable body goes to the catch below and shows a
                                        // toast.
                                        if ("success".equals((new JSONObject(response.getResponseBody())).getString("status"))) {
                                            for (int k = 0; k < imgArray.length(); k++) {
                                                String serverId = imgArray.getString(k);
                                                for (int i = 0; i < adapter.getImages().size(); i++) {
                                                    ImageEntity entity = adapter.getImages().get(i);
                                                    // Ids in imgArray are compared as strings against
                                                    // each image's numeric server id; matches leave the
                                                    // list and the database and are announced with a
                                                    // "DeleteImage" event.
                                                    if (serverId.equals(String.valueOf(entity.getServerId()))) {
                                                        BroexApp.eventBus.post(new ImageEvent(entity, "DeleteImage", null));
                                                        adapter.getImages().remove(i);
                                                        adapter.removeItem(i);
                                                        adapter.refreshItems(i, adapter.getImages().size() + 1);
                                                        i--;
                                                        ImageDao.deleteImagesWhere(NewPropImageGridActivity.this, "serverId", serverId);    //delete
                                                    }
                                                }
                                            }
                                            invalidateOptionsMenu();
                                            property.setNoOfImage(adapter.getImages().size());
                                            PropertyDao.updateImageCount(NewPropImageGridActivity.this, "id", propertyId, adapter.getImages().size());
                                            BroexApp.eventBus.post(new PropertyEvent(property, "updateImageCount"));
                                            // Besides the property update, the new count is posted
                                            // keyed by propId for other listeners.
                                            BroexApp.eventBus.post(new ImageEvent(propId, adapter.getImages().size(), "updateImageCountForOthers"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ErrorReporter.logException(e);
                                        Toast.makeText(NewPropImageGridActivity.this, getString(R.string.error_message_1), Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public <T> void onFailure(ApiResponse<T> response) {
                                    dialog.hide();
                                    Toast.makeText(NewPropImageGridActivity.this, getString(R.string.error_message_1), Toast.LENGTH_SHORT).show();

                                }
                            });

                } catch (Exception e) {
                    dialog.hide();
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                    Toast.makeText(NewPropImageGridActivity.this, getString(R.string.error_message_1), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(NewPropImageGridActivity.this, getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onItemSelected(int position) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the grid is built are dropped, since the new images need the
        // adapter's list.
        if (adapter != null) {
            ArrayList<ImageEntity> images = new ArrayList<>();
            int pos = adapter.getImages().size();
            // 101: picked from gallery, 102: taken with the camera
            if (requestCode == 101 || requestCode == 102) {
                if (resultCode == RESULT_OK) {
                    if (requestCode == 101) {
                        // The gallery result carries every chosen path in the "all_path" array;
                        // each is turned into a database row by createImageEntity.
                        String[] paths = data.getStringArrayExtra("all_path");
                        for (String path : paths) {
                            images.add(createImageEntity(path));
                        }
                    } else {
                        if (imagePath != null) {
                            ImageUtils.scanMediaFile(this, imagePath);
                            images.add(createImageEntity(imagePath));
                        }
                    }
                    // If the new total is exactly 9, the whole grid is announced as removed and
                    // re-inserted; otherwise only the part from the old end is. For example, with
                    // 4 images and 2 picked, items are removed from position 4 to the adapter's
                    // count and 2 are inserted at 4.
                    if ((adapter.getImages().size() + images.size()) == 9) {
                        adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
                        adapter.getImages().addAll(images);
                        adapter.notifyItemRangeInserted(0, adapter.getItemCount());
                    } else {
                        adapter.notifyItemRangeRemoved(pos, adapter.getItemCount() - pos);
                        adapter.getImages().addAll(images);
                        adapter.notifyItemRangeInserted(pos, images.size());
                    }
                    invalidateOptionsMenu();
                    // The database count is written only for an existing property; the property
                    // event needs a loaded property.
                    if (isExistingProperty)
                        PropertyDao.updateImageCount(this, "id", propertyId, adapter.getImages().size());
                    if (property != null) {
                        property.setNoOfImage(adapter.getImages().size());
                        BroexApp.eventBus.post(new PropertyEvent(property, "updateImageCount"));
                    }
                }
            }
        }
    }

    /**
     * New images start at IMAGE_ADDED_TO_DB, so they are compressed before upload. The database id
     * assigned here is what refreshImageEntry and UpdateEntity events match on.
     */
    ImageEntity createImageEntity(String imagrPath) {
        ImageEntity entity = new ImageEntity(imagrPath, propId, propertyId, ImageEntity.IMAGE_ADDED_TO_DB);
        entity.setId(ImageDao.insertImage(this, entity));
        return entity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroexApp.eventBus.unregister(this);
    }

    @Override
    public void onViewReady(View view, Bundle bundle, BaseFragment base) {
        // The fragment is shown in container_image, which is raised above the grid; the back stack
        // entry lets back close the fragment before leaving the screen.
        container.bringToFront();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        if (bundle != null) {
            base.setArguments(bundle);
        }
        fragmentTransaction.replace(R.id.container_image, base, "firstfrag");
        fragmentTransaction.commit();
        AnimationHelper.showViewAnimated(view, this, container);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // New properties get no menu, so the delete and share items do not exist for them.
        if (isExistingProperty) {
            getMenuInflater().inflate(R.menu.image_menu, menu);
        }
        return true;
    }

    @Subscribe
    public void imageEvent(ImageEvent event) {
        // "loadOriginal" redraws the first image whose URL equals the event's URL.
        if ("loadOriginal".equals(event.getActionType())) {
            for (int i = 0; i < adapter.getImages().size(); i++) {
                if (adapter.getImages().get(i).getUrl().equals(event.getEntity().getUrl())) {
                    adapter.refreshItem(i);
                    return;
                }
            }
        } else if ("UpdateEntity".equals(event.getActionType()))
            if (adapter != null) {
                if (adapter.getImages() != null)
                    for (int i = 0; i < adapter.getImages().size(); i++) {
                        // Worker results are matched by database id, the same id that
                        // createImageEntity stored.
                        ImageEntity e = adapter.getImages().get(i);
                        if (e.getId() == event.getEntity().getId()) {
                            // Retry 1 marks the item as cancelled and hides its upload state;
                            // uploadImage then refuses to enqueue it again.
                            if (event.getEntity().isRetry() == 1) {
                                e.setRetry(event.getEntity().isRetry());
                                e.setShowUpload(false);
                                e.setLoadingCancelled(true);
                            }
                            // Status, file name, local path and server id are copied from the
                            // worker's entity, so a later delete or upload sees the server's view.
                            e.setStatus(event.getEntity().getStatus());
                            e.setFilename(event.getEntity().getFilename());
                            e.setLoacalPath(event.getEntity().getLoacalPath());
                            e.setServerId(event.getEntity().getServerId());
                            adapter.refreshItem(i);
                            // A non-zero server id means the image reached the server, so the
                            // count is posted keyed by the item's own server property id.
                            if (e.getServerId() != 0) {
                                BroexApp.eventBus.post(new ImageEvent(e.getServerPropId(), adapter.getImages().size(), "updateImageCountForOthers"));
                            }
                            return;
                        }
                    }
            }
    }

    public void showSnackbar(String message) {
        Snackbar.make(container, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Runs once per image; the result is delivered to refreshImageEntry on the main thread.
     */
    class ImageCompressTask extends AsyncTask<ImageEntity, Object, Object> {

        private ImageCompressTask() {
        }

        @Override
        protected Object doInBackground(ImageEntity... args) {
            return compressImage(args);
        }

        @Override
        protected void onPostExecute(Object entity) {
            refreshImageEntry((ImageEntity) entity);
        }

        protected ImageEntity compressImage(ImageEntity... args) {
            ImageEntity entity = args[0];
            // If the file cannot be decoded, the entity comes back unchanged at IMAGE_ADDED_TO_DB
            // and refreshImageEntry flags it for retry.
            Bitmap bitmap = ImageUtils.loadScaledBitmap(entity.getLoacalPath());
            if (bitmap != null) {
                // The original is recycled only when framing returned a new bitmap, so the framed
                // bitmap is never recycled before it is saved.
                Bitmap white = ImageUtils.addWhiteLabelFrame(bitmap);
                if (white != bitmap){
                    bitmap.recycle();
                }
                // The framed image is saved, reloaded scaled from that file and saved again; the
                // second file becomes the image's local path.
                bitmap = ImageUtils.loadScaledBitmap(ImageUtils.saveBitmapToFile(white));
                String path = ImageUtils.saveBitmapToFile(bitmap);
                if (bitmap != null)
                    bitmap.recycle();
                if (white != null)
                    white.recycle();
                // Status moves to IMAGE_COMPRESSED only when a file was written; an empty path
                // keeps the old path and status.
                if (!TextUtils.isEmpty(path)) {
                    entity.setLoacalPath(path);
                    entity.setStatus(ImageEntity.IMAGE_COMPRESSED);
                }
            }
            return entity;
        }

        /**
         * Matches by database id. A successful compression is persisted and the item goes back
         * through uploadImage; a failed one is flagged for retry.
         */
        protected void refreshImageEntry(ImageEntity entity) {
            for (int i = 0; i < adapter.getImages().size(); i++) {
                ImageEntity dEnt = adapter.getImages().get(i);
                if (dEnt.getId() != entity.getId())
                    continue;
                if (entity.getStatus() == ImageEntity.IMAGE_COMPRESSED)
                    ImageDao.updateImage(NewPropImageGridActivity.this, entity);
                else
                    entity.setRetry(1);
                adapter.refreshItem(i);
                // The index found here is passed on, so uploadImage redraws the right cell. If the
                // image was deleted during compression, no id matches and the result is dropped.
                if (entity.getStatus() == ImageEntity.IMAGE_COMPRESSED)
                    uploadImage(entity, i);
                return;
            }
        }
    }
}
