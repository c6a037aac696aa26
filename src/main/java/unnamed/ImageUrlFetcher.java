/*
 * Fetches the image URLs of one property from the server and merges them into a list the caller
 * owns. setPropId, setPropertyId and setMyProperty must be called before fetchImages, because both
 * the request and the reply parsing read those fields. On success, entries in resp.<propId>.img
 * become ImageEntity objects. For the user's own property, matching list entries are updated and
 * new ones are inserted through ImageDao; for other properties they are appended. An ImageEvent
 * carrying the list size is then posted and the listener is notified.
 */
package unnamed;

import android.content.Context;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.entity.ImageEntity;
import in.oku.events.ImageEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUrlFetcher {

    /**
     * The caller's own list object, changed in place so the caller sees the results.
     */
    ArrayList<ImageEntity> images;
    protected Context context;
    /**
     * Sent in the request and used as the key for the property's object in the reply.
     */
    String propId;
    boolean myProperty;
    long propertyId;
    private ImageFetchListener listener;

    public ImageUrlFetcher(ArrayList<ImageEntity> arrayList, Context context,
                           ImageFetchListener listener) {
        this.images = arrayList;
        this.context = context;
        this.listener = listener;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public void setPropertyId(long id) {
        this.propertyId = id;
    }

    public void setMyProperty(boolean myProperty) {
        this.myProperty = myProperty;
    }

    public void fetchImages() {
        JSONObject apiParams = BroexApp.getAuthParams();
        JSONArray propArray = new JSONArray();
        // The id goes into a one-element array that is sent as text under "pl"; for a propId of
        // "42" the value is the string ["42"].
        propArray.put(propId);
        try {
            apiParams.put("pl", propArray.toString());
            ApiRequestSender apiRequest = new ApiRequestSender(context);

            // The path doubles as the tag. "default" mode means no retries.
            apiRequest.sendRequest("/property/getresurl/v1", apiParams, null,
                    "/property/getresurl/v1", Request.Priority.IMMEDIATE, "default", new ApiCallback() {

                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                            try {
                                JSONObject data = new JSONObject(response.getResponseBody());
                                if ("success".equals(data.getString("status"))) {
                                    // Expects resp, then an object keyed by propId, then an "img"
                                    // array. In each element "u" holds the URL and "i" holds the
                                    // id as a string; a non-numeric id throws and is caught below.
                                    JSONArray jsonArray = data.getJSONObject("resp")
                                            .getJSONObject(propId)
                                            .getJSONArray("img");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ImageEntity imageEntity = new ImageEntity();
                                        JSONObject imageObject = jsonArray.getJSONObject(i);
                                        imageEntity.setUrl(imageObject.getString("u"));
                                        imageEntity.setServerId(
                                                Integer.parseInt(imageObject.getString("i")));
                                        imageEntity.setServerPropId(propId);
                                        imageEntity.setRetry(0);
                                        imageEntity.setPropertyId(propertyId);

                                        if (myProperty) {
                                            // Matching relies on ImageEntity.equals.
                                            int index = images.indexOf(imageEntity);
                                            if (index != -1) {
                                                ImageEntity tempEntity = images.get(index);
                                                tempEntity.setUrl(imageEntity.getUrl());
                                                // The URL is refreshed either way. The status
                                                // becomes LOADING_FINISHED unless the entry is still
                                                // marked DOWNLOAD_IMAGE_FROM_SERVER, in which case
                                                // it keeps that mark. The entry is then saved.
                                                if (tempEntity.getStatus() != ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER) {
                                                    tempEntity.setStatus(ImageEntity.LOADING_FINISHED);
                                                }
                                                ImageDao.updateImage(context, tempEntity);
                                                images.set(index, tempEntity);
                                            } else {
                                                imageEntity.setStatus(ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER);
                                                // The row id returned by insertImage is stored
                                                // before the entity joins the list.
                                                imageEntity.setId(ImageDao.insertImage(context, imageEntity));
                                                images.add(imageEntity);
                                            }
                                        } else {
                                            // For other users' properties, entries are only
                                            // appended: no matching and no database write.
                                            images.add(imageEntity);
                                        }
                                    }

                                    // The count is the whole list size, including entries that
                                    // were already there before this fetch.
                                    BroexApp.eventBus.post(
                                            new ImageEvent(propId, images.size(), "updateImageCountForOthers"));

                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                } else if (listener != null) {
                                    listener.onFailure();
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or merging is reported as a failure.
                                // Entries merged before the exception stay in the list.
                                if (listener != null) {
                                    listener.onFailure();
                                }

                                e.printStackTrace();
                                ErrorReporter.report(e);
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            // Transport-level failure, with no reply body.
                            if (listener != null) listener.onFailure();
                        }
                    });
        } catch (Exception e) {
            // Catches errors while building the params or sending the request.
            e.printStackTrace();
            ErrorReporter.report(e);

            if (listener != null) {
                listener.onFailure();
            }

        }
    }
}
