/*
 * Base for fragments that show image counts per property. Subclasses fill imageCounts and
 * implement refreshContent. fetchImageCounts asks the server for the counts of a list of
 * properties, updates only the entries already in the map, and calls refreshContent after each
 * update. An event-bus subscriber registered in onCreate applies count changes posted elsewhere
 * and forwards shortlist refresh requests. onDestroy unregisters it and cancels this class's
 * pending count request.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import com.android.volley.Request;
import com.squareup.otto.Subscribe;

import in.oku.broex.BroexApp;
import in.oku.entity.EntityImageCount;
import in.oku.enums.ImgCountVisibilityStateEnum;
import in.oku.events.ImageEvent;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ImageCountBaseFragment extends BaseFragment {

    /**
     * Keyed by property id. Responses and events only update entries already present and never add
     * keys, so a subclass must add an entry before its count can change.
     */
    protected HashMap<String, EntityImageCount> imageCounts = new HashMap<>();

    private Object busSubscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A separate subscriber object holds the @Subscribe methods, so the bus delivers to these
        // two handlers rather than scanning the subclass.
        busSubscriber = new Object() {
            @Subscribe
            public void imageEvent(ImageEvent imageEvent) {
                // Only "updateImageCountForOthers" events for a tracked property change a count.
                // The visibility state is left unchanged.
                if ("updateImageCountForOthers".equals(imageEvent.getActionType())) {
                    EntityImageCount entityImageCount = imageCounts.get(imageEvent.getPropId());
                    if (entityImageCount != null) {
                        entityImageCount.setNoOfImage(imageEvent.getImageCount());
                        refreshContent();
                    }
                }
            }

            @Subscribe
            public void refreshShortlist(String refresh) {
                // Every String posted on the bus arrives here, but only "refreshShortlist"
                // triggers a redraw.
                if (refresh.equals("refreshShortlist")) {
                    refreshContent();
                }
            }
        };
        BroexApp.eventBus.register(busSubscriber);
    }

    protected abstract void refreshContent();

    protected void fetchImageCounts(JSONArray props) {
        if (props != null && props.length() != 0) {
            try {
                JSONObject params = BroexApp.getAuthParams();
                params.put("pl", props.toString());
                // The tag joins the endpoint with the concrete class name, so different subclasses
                // get separate tags. The response check and the cancel in onDestroy build the same
                // string.
                new ApiRequestSender(getActivity()).sendRequest("/property/getrescount/v1", params, null, "/property/getrescount/v1" + getClass().getName(), Request.Priority.HIGH,
                        "default", new ApiCallback() {
                            @Override
                            public <T> void onStart(ApiResponse<T> response) {

                            }

                            @Override
                            public <T> void onResponse(ApiResponse<T> response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                                    // Responses that carry a different tag are ignored.
                                    if (("/property/getrescount/v1" + ImageCountBaseFragment.this.getClass().getName()).equals(response.getTag())) {
                                        if ("success".equals(jsonObject.getString("status"))) {
                                            JSONObject resp = jsonObject.getJSONObject("resp");
                                            Iterator<String> keys = resp.keys();
                                            while (keys.hasNext()) {
                                                String next = keys.next();
                                                // Each key of "resp" is a property id whose "img"
                                                // object holds "c" (the count) and the flags "s" and
                                                // "v". A missing field throws, and the catch logs
                                                // it, so properties later in the iteration are not
                                                // updated.
                                                JSONObject img = resp.getJSONObject(next).getJSONObject("img");
                                                int i = img.getInt("c");
                                                boolean shown = img.getBoolean("s");
                                                boolean visibility = img.getBoolean("v");
                                                if (!TextUtils.isEmpty(next)) {
                                                    EntityImageCount entityImageCount = imageCounts.get(next);
                                                    if (entityImageCount != null) {
                                                        entityImageCount.setNoOfImage(i);
                                                        entityImageCount.setSv(resolveVisibility(shown, visibility));
                                                        // refreshContent runs once per updated property; for
                                                        // example, three matched ids give three refreshes.
                                                        refreshContent();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    ErrorReporter.logException(e);
                                    e.printStackTrace();
                                }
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
    }

    /**
     * "s" decides whether the count shows at all, and "v" only sets its colour. s=false gives
     * NOT_SHOW whatever v is, s=true with v=false gives SHOW_GRAY, and both true give SHOW_BLUE.
     */
    protected ImgCountVisibilityStateEnum resolveVisibility(boolean shown, boolean visibility) {
        if (!shown) {
            return ImgCountVisibilityStateEnum.NOT_SHOW;
        } else if (!visibility) {
            return ImgCountVisibilityStateEnum.SHOW_GRAY;
        } else {
            return ImgCountVisibilityStateEnum.SHOW_BLUE;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (busSubscriber != null) {
            BroexApp.eventBus.unregister(busSubscriber);
            // Clearing the field makes a second call skip the unregister.
            busSubscriber = null;
        }
        VolleyRequestManager.getInstance(getActivity()).cancelRequests("/property/getrescount/v1" + getClass().getName());
    }
}
