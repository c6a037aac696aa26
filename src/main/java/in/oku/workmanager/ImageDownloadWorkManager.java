/*
 * Downloads one server image in the background and records where it was saved. The worker input
 * carries a JSON-serialized ImageEntity under "entity" and a list position under "pos"; only
 * entities whose status is DOWNLOAD_IMAGE_FROM_SERVER lead to a Volley ImageRequest. On a non-null
 * bitmap the response listener saves it to a file, stores the local path, marks the entity
 * LOADING_FINISHED with retry reset, persists it through ImageDao and posts an "UpdateEntity"
 * ImageEvent holding the position. On error the same event is posted with the entity unchanged.
 * mDownloadingList holds URLs with a request in flight, so one worker instance does not queue a
 * URL twice.
 */
package in.oku.workmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;

import in.oku.broex.BroexApp;
import in.oku.broex.R;
import in.oku.entity.ImageEntity;
import in.oku.events.ImageEvent;

import java.util.ArrayList;

import unnamed.ImageDao;
import unnamed.ImageUtils;
import unnamed.ProgressNotificationHelper;
import unnamed.VolleyRequestManager;

public class ImageDownloadWorkManager extends Worker {
    /**
     * URLs queued by this worker; created lazily in onStartCommand and cleared per URL by the
     * callbacks.
     */
    private ArrayList<String> mDownloadingList;

    public ImageDownloadWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The result is success whether or not a request was queued; the download outcome reaches
        // the app only through ImageEvent.
        displayNotification();
        onStartCommand();
        return Result.success();
    }

    private void displayNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ProgressNotificationHelper mNotificationHelper = new ProgressNotificationHelper();
            mNotificationHelper.buildNotification(getApplicationContext(), "101", getApplicationContext().getString(R.string.noti_title_image_upload), getApplicationContext().getString(R.string.noti_message_image_upload));
        }
    }

    private void onStartCommand() {
        if (mDownloadingList == null) {
            mDownloadingList = new ArrayList<>();
        }
        String entityJson = getInputData().getString("entity");
        Gson gson = new Gson();
        ImageEntity entity = gson.fromJson(entityJson, ImageEntity.class);
        // Defaults to -1 when no position was given; it is only echoed back in the event bundle.
        int position = getInputData().getInt("pos", -1);
        if (entity.getStatus() == ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER) {
            if (!mDownloadingList.contains(entity.getUrl())) {
                mDownloadingList.add(entity.getUrl());
                // The 0, 0 size limits ask Volley to decode the bitmap at full size, and the null
                // config uses Volley's default decoding.
                ImageRequest request = new ImageRequest(entity.getUrl(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (response != null) {
                            String path = ImageUtils.saveBitmapToFile(response);
                            entity.setLoacalPath(path);
                            entity.setStatus(ImageEntity.LOADING_FINISHED);
                            entity.setRetry(0);
                            ImageDao.updateImage(getApplicationContext(), entity);
                            Bundle b = new Bundle();
                            b.putInt("pos", position);
                            mDownloadingList.remove(entity.getUrl());
                            BroexApp.eventBus.post(new ImageEvent(entity, "UpdateEntity", b));
                        }

                    }
                }, 0, 0, null, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bundle b = new Bundle();
                        b.putInt("pos", position);
                        BroexApp.eventBus.post(new ImageEvent(entity, "UpdateEntity", b));
                        mDownloadingList.remove(entity.getUrl());
                    }
                });
                // Tagging by URL lets the shared request queue identify or cancel this request by
                // its URL.
                request.setTag(entity.getUrl());
                VolleyRequestManager.getInstance(getApplicationContext()).addRequest(request);
            }
        }
    }
}
