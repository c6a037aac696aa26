/*
 * Uploads one property image and registers it on the server from a background worker. doWork
 * decodes a JSON ImageEntity from "entity" and runs onStartCommand, upLoadImage and, inside
 * MediaUploader's success callback, sendImageToServer; the "/property/addres/v1" reply supplies
 * the server id, after which the property timestamp is updated and refresh events are posted.
 * Before acting on each reply the callbacks re-read the stored status from ImageDao; when it reads
 * 0 the freshly registered image is removed again through deleteDataFromServer. The callbacks
 * share mWorkerResult, which doWork returns, and every failure path sets retry to 1 on the entity
 * and broadcasts it through postEvent.
 */
package in.oku.workmanager;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import in.oku.broex.BroexApp;
import in.oku.broex.R;
import in.oku.entity.ImageEntity;
import in.oku.events.DashboardEvent;
import in.oku.events.ImageEvent;
import in.oku.events.PropertyEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;
import unnamed.ImageDao;
import unnamed.MediaUploader;
import unnamed.ProgressNotificationHelper;
import unnamed.PrefDataHandler;
import unnamed.PropertyDao;
import unnamed.RequestExecutor;

/**
 * Two steps: MediaUploader uploads the local file and returns a filename
 * (IMAGES_UPLOADED_ON_MEDIA_SERVER), then /property/addres/v1 attaches it to the property and
 * returns a server id (LOADING_FINISHED).
 */
public class ImageUploadingWorkManager extends Worker {
    /**
     * Result slot written by the upload, registration and delete callbacks and by the catch
     * blocks; doWork returns whatever it holds once onStartCommand returns.
     */
    private Result mWorkerResult;

    public ImageUploadingWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        displayNotification();
        String entityJson = getInputData().getString("entity");
        Gson gson = new Gson();
        ImageEntity entity = gson.fromJson(entityJson, ImageEntity.class);
        String action = getInputData().getString("action");
        onStartCommand(entity, action);
        // The value returned is the one assigned by the stages above at the moment onStartCommand
        // returns.
        return mWorkerResult;
    }

    private void displayNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ProgressNotificationHelper mNotificationHelper = new ProgressNotificationHelper();
            mNotificationHelper.buildNotification(getApplicationContext(), "101", getApplicationContext().getString(R.string.noti_title_image_upload), getApplicationContext().getString(R.string.noti_message_image_upload));
        }
    }

    private Result onStartCommand(final ImageEntity imageEntity, String action) {
        upLoadImage(imageEntity);
        return mWorkerResult;
    }

    /**
     * The media URL and MIME type come straight from the worker input keys
     * "audio_or_image_media_url" and "data_mime_type", and the file read is the entity's local
     * path.
     */
    private Result upLoadImage(final ImageEntity imageEntity) {
        try {
            new MediaUploader(new MediaUploader.UploadCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Re-reading the stored status skips all further work when it reads 0, so
                    // nothing is registered for such an image.
                    int status = ImageDao.getImageStatus(getApplicationContext(), imageEntity.getId());
                    if (status != 0) {
                        try {
                            // A reply without "filename" throws here, lands in the catch and only
                            // marks the entity for retry.
                            String fileUrl = jsonObject.getString("filename");
                            // IMAGES_UPLOADED_ON_MEDIA_SERVER is saved before registration, so a
                            // failure after this point leaves the image uploaded but not attached.
                            imageEntity.setFilename(fileUrl);
                            imageEntity.setStatus(ImageEntity.IMAGES_UPLOADED_ON_MEDIA_SERVER);
                            ImageDao.updateImage(getApplicationContext(), imageEntity);
                            sendImageToServer(imageEntity);
                        } catch (Exception e) {
                            imageEntity.setRetry(1);
                        }
                        postEvent(imageEntity);
                    }
                }

                @Override
                public void onError(int statusCode, String statusMessage) {
                    // The failure data carries an empty file URL and the server's status message
                    // so the work's output explains the failure.
                    Data.Builder data = new Data.Builder();
                    data.putString("FILE_URL", "");
                    data.putString("FILE_ERROR", statusMessage);
                    imageEntity.setRetry(1);
                    mWorkerResult = Result.failure(data.build());
                    postEvent(imageEntity);
                }
            }, imageEntity.getLoacalPath(), getInputData().getString("audio_or_image_media_url"), getInputData().getString("data_mime_type"), getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
            imageEntity.setRetry(1);
            postEvent(imageEntity);
            mWorkerResult = Result.failure();
        }
        return mWorkerResult;
    }

    private Result sendImageToServer(final ImageEntity imageEntity) {
        try {
            // The request map starts from the auth parameters and adds "p", the server property
            // id, and "fn_list", a JSON object such as {"img":["name.jpg"]} listing this one
            // filename.
            HashMap<String, String> data = BroexApp.getAuthMap();
            JSONArray imageArray = new JSONArray();
            imageArray.put(imageEntity.getFilename());
            JSONObject imageObject = new JSONObject();
            imageObject.put("img", imageArray);
            data.put("p", imageEntity.getServerPropId());//server prop id
            data.put("fn_list", imageObject.toString());
            RequestExecutor.INSTANCE.execute(BroexApp.getAppContext(), "/property/addres/v1", "/property/addres/v1", data, new RequestExecutor.ResultCallback() {
                @Override
                public void onPostExecute(JSONObject response) {
                    // The status is read again because it may have reached 0 while the
                    // registration request was running; in that case the image is deleted from the
                    // server instead of being kept.
                    int status = ImageDao.getImageStatus(getApplicationContext(), imageEntity.getId());
                    if (status != 0) {
                        try {
                            if ("success".equals(response.getString("status"))) {
                                JSONObject resp = response.getJSONObject("resp");
                                JSONObject jsonImg = resp.getJSONObject("img");
                                // The reply maps each filename to its server id as a string, e.g.
                                // resp.img {"name.jpg":"42"} gives server id 42; a missing key or
                                // non-numeric id falls to the catch below.
                                String serverId = jsonImg.getString(imageEntity.getFilename());
                                int id = Integer.parseInt(serverId);
                                imageEntity.setServerId(id);
                                imageEntity.setStatus(ImageEntity.LOADING_FINISHED);
                                postEvent(imageEntity);
                                ImageDao.updateImage(getApplicationContext(), imageEntity);
                                long timestamp = System.currentTimeMillis();
                                PropertyDao.updateTimestamp(getApplicationContext(), imageEntity.getPropertyId(), timestamp);
                                // The refresh preference is written as 1L and committed
                                // immediately so the feed code sees it.
                                PrefDataHandler.getInstance().getEditor().putLong("refressFeedTimestamp", 1L);
                                PrefDataHandler.getInstance().getEditor().commit();
                                Bundle b = new Bundle();
                                b.putLong("id", imageEntity.getPropertyId());
                                b.putLong("timestamp", timestamp);
                                // Both the property screen (with id and new timestamp) and the
                                // dashboard are told to refresh.
                                BroexApp.eventBus.post(new PropertyEvent("refresh", b));
                                BroexApp.eventBus.post(new DashboardEvent("refresh"));
                                mWorkerResult = Result.success();
                            } else {
                                imageEntity.setRetry(1);
                                // A non-success registration reply marks the entity for retry but
                                // still finishes the work as success, so WorkManager does not
                                // rerun it.
                                mWorkerResult = Result.success();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                            imageEntity.setRetry(1);
                            mWorkerResult = Result.success();
                        }
                        postEvent(imageEntity);
                    } else {
                        // The server id is still parsed when registration succeeded, because
                        // deleteDataFromServer needs it to name the image to remove.
                        try {
                            if ("success".equals(response.getString("status"))) {
                                imageEntity.setServerId(Integer.parseInt(response.getJSONObject("resp").getJSONObject("img").getString(imageEntity.getFilename())));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }
                        deleteDataFromServer(imageEntity);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    imageEntity.setRetry(1);
                    postEvent(imageEntity);
                    mWorkerResult = Result.success();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
            imageEntity.setRetry(1);
            postEvent(imageEntity);
            mWorkerResult = Result.success();
        }
        return mWorkerResult;
    }

    /**
     * Sends "p" with the server property id and "i" with a JSON object such as {"img":[42]}
     * holding the single server id to delete.
     */
    private Result deleteDataFromServer(final ImageEntity imageEntity) {
        try {
            HashMap<String, String> data = BroexApp.getAuthMap();
            data.put("p", imageEntity.getServerPropId());
            JSONObject imgDelOb = new JSONObject();
            JSONArray idArray = new JSONArray();
            idArray.put(imageEntity.getServerId());
            imgDelOb.put("img", idArray);
            data.put("i", imgDelOb.toString());
            RequestExecutor.INSTANCE.execute(BroexApp.getAppContext(), "/property/delres/v1", "/property/delres/v1", data, new RequestExecutor.ResultCallback() {
                @Override
                public void onPostExecute(JSONObject response) {
                    try {
                        if ("success".equals(response.getString("status"))) {
                            mWorkerResult = Result.success();
                        } else {
                            // Any non-success reply, parse error or request error asks WorkManager
                            // to retry, unlike the registration stage.
                            mWorkerResult = Result.retry();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                        mWorkerResult = Result.retry();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    mWorkerResult = Result.retry();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
            mWorkerResult = Result.retry();
        }
        return mWorkerResult;
    }

    /**
     * The bundle is empty, so listeners get the entity without a list position.
     */
    private void postEvent(ImageEntity imageEntity) {
        Bundle bundle = new Bundle();
        BroexApp.eventBus.post(new ImageEvent(imageEntity, "UpdateEntity", bundle));
    }
}
