/*
 * Carries out the per-listing actions: copying share text, sharing to WhatsApp, reporting spam,
 * refreshing, and deleting or handing off to a removal dialog. When checkSync is set, the copy,
 * WhatsApp and refresh actions first re-read the stored row through PropertyDao. They stop with a
 * toast if that row is missing, has no propId or has isSync 3. Network work goes through
 * ApiRequestSender, with the endpoint string reused as the request tag. The callbacks drive a
 * caller-supplied LoadingDialog: onStart shows it and the response and failure paths hide it. Copy
 * and WhatsApp fall back to text from buildShareText whenever the server text is unavailable, and
 * state changes are posted as PropertyEvent and DashboardEvent on BroexApp.eventBus.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.Toast;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.broex.HomeActivity;
import in.oku.broex.PropertyPageActivity;
import in.oku.entity.PropertyEntity;
import in.oku.events.DashboardEvent;
import in.oku.events.PropertyEvent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyActions {
    private Context context;
    /**
     * When true, the copy, WhatsApp and refresh actions check the stored copy of the property
     * before acting; editOrDeleteListing reads the stored row whatever this flag says.
     */
    private boolean checkSync;
    private String source;

    public PropertyActions(Context context, boolean checkSync, String source) {
        this.context = context;
        this.checkSync = checkSync;
        this.source = source;
    }

    /**
     * Puts share text for the listing on the clipboard. Online, it asks the server for the text
     * and falls back to buildShareText(false, ...) on a non-success status, a parse error or a
     * failed request. Offline, it copies the local text straight away without showing the dialog.
     */
    public void copyToClipboard(final PropertyEntity propertyEntity, JSONObject options, final LoadingDialog loadingDialog) {

        PropertyEntity property = checkSync
                ? PropertyDao.getProperty(context, propertyEntity.getId())
                : null;

        // isSync 3 is handled like a missing server id: the listing is not shared until the stored
        // row has a propId and a different sync state.
        if (checkSync && (property == null || TextUtils.isEmpty(property.getPropId()) || property.getIsSync() == 3)) {
            Toast.makeText(context, "Please wait, Property is not sync yet", Toast.LENGTH_SHORT).show();
            return;
        }

        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Installed before the request, so pressing Back while the dialog is up closes it and
        // drops the pending call. cancelRequests is given the same string as the tag passed to
        // sendRequest below, so the two must be kept in step.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a completed, uncancelled Back release is consumed here; every other key
                // event returns false and is left to the dialog's default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    dialog.cancel();
                    VolleyRequestManager.getInstance(context).cancelRequests("/property/copyshare/v1");
                    return true;
                } else {
                    return false;
                }
            }
        });


        if (AppUtils.isNetworkAvailable(context)) {
            // Auth fields come from BroexApp.getAuthParams, and the listing is identified to the
            // server by its mtype and prop_id.
            JSONObject postObj = BroexApp.getAuthParams();
            try {
                postObj.put("mtype", propertyEntity.getMType());
                postObj.put("prop_id", propertyEntity.getPropId());
                new ApiRequestSender(context).sendRequest(
                        "/property/copyshare/v1", // endpoint
                        postObj,         // request object
                        null,
                        "/property/copyshare/v1", // tag
                        Request.Priority.IMMEDIATE,      // priority
                        "default",
                        new ApiCallback() {
                            @Override
                            public <T> void onStart(ApiResponse<T> response) {
                                loadingDialog.show();
                            }

                            @Override
                            public <T> void onResponse(ApiResponse<T> response) {
                                try {
                                    // The body must be JSON with a status field. On success, the
                                    // server's resp string becomes the exact clipboard text; any
                                    // other status uses the locally built text.
                                    JSONObject jObj = new JSONObject(response.getResponseBody());
                                    ClipData clip;
                                    if (jObj.getString("status").equals("success")) {
                                        clip = ClipData.newPlainText("Copied to Clipboard", jObj.getString("resp"));
                                        clipboard.setPrimaryClip(clip);
                                    } else {
                                        clip = ClipData.newPlainText("Copied to Clipboard", buildShareText(false, propertyEntity, options));
                                        clipboard.setPrimaryClip(clip);
                                    }
                                    Toast.makeText(context, "Copied to clipboard.", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    // A body that isn't JSON or lacks status or resp lands here,
                                    // and the user still gets the locally built text on the
                                    // clipboard.
                                    e.printStackTrace();
                                    ErrorReporter.logException(e);

                                    ClipData clip = ClipData.newPlainText("Copied to Clipboard", buildShareText(false, propertyEntity, options));
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(context, "Copied to clipboard.", Toast.LENGTH_SHORT).show();
                                    loadingDialog.hide();
                                }
                                // Reached after both the normal path and the catch path, so the
                                // dialog is hidden either way.
                                loadingDialog.hide();
                            }

                            @Override
                            public <T> void onFailure(ApiResponse<T> response) {

                                // A failed request still produces a copy, built from local data
                                // only.
                                ClipData clip = ClipData.newPlainText("Copied to Clipboard", buildShareText(false, propertyEntity, options));
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context, "Copied to clipboard.", Toast.LENGTH_SHORT).show();
                                loadingDialog.hide();
                            }
                        });
            } catch (Exception e) {
                // A failure while building the request or in sendRequest shows a generic error and
                // puts nothing on the clipboard, unlike the offline branch.
                e.printStackTrace();
                ErrorReporter.logException(e);
                Toast.makeText(context, context.getString(R.string.string_generic_error), Toast.LENGTH_SHORT).show();
            }
        } else {
                // Offline: no request is sent and no dialog is shown; the local text is copied at
                // once.
                clipboard.setPrimaryClip(ClipData.newPlainText("Copied to Clipboard", buildShareText(false, propertyEntity, options)));
                Toast.makeText(context, "Copied to clipboard.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a single-choice dialog of four fixed reasons and, once one is picked, flags the
     * listing on the server. The context parameter shadows the field, so the toasts and the
     * request use the caller's context, not the one given to the constructor.
     */
    public void reportSpam(final Context context, final String propId, final LoadingDialog loadingDialog) {

        ArrayList<String> options = new ArrayList<>();


        // The chosen label itself is sent as mesg after trimming, so editing these strings changes
        // what the server receives.
        options.add("Fake Listing - Report as Spam.");
        options.add("Incorrect or Insufficient Details.");
        options.add("Listing Not Available.");
        options.add("Inappropriate Demand.");

        new SingleChoiceDialog(context, "Report Spam Listing", options, new SingleChoiceDialog.SelectionCallback() {
            @Override
            public void onSelected(RadioButton selected) {
                JSONObject requestObject = BroexApp.getAuthParams();
                try {
                    requestObject.put("prop_id", propId);
                    requestObject.put("mesg", selected.getText().toString().trim());
                    // Sent with HIGH priority, where the share and refresh calls use IMMEDIATE; no
                    // Back-key cancel is set up for this tag.
                    new ApiRequestSender(context).sendRequest(
                            "/property/flag", // endpoint
                            requestObject,         // request object
                            null,
                            "/property/flag", // tag
                            Request.Priority.HIGH,      // priority
                            "default",
                            new ApiCallback() {
                                @Override
                                public <T> void onStart(ApiResponse<T> response) {
                                    loadingDialog.show();
                                }

                                @Override
                                public <T> void onResponse(ApiResponse<T> response) {
                                    try {
                                        // On success a fixed confirmation is shown for a long
                                        // duration; any other status shows the server's resp text
                                        // as returned.
                                        JSONObject jObj = new JSONObject(response.getResponseBody());
                                        if (jObj.getString("status").equals("success")) {
                                            if (context != null) {
                                                Toast.makeText(context, R.string.spam_report_message, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            if (context != null) {
                                                Toast.makeText(context, jObj.getString("resp"), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        loadingDialog.hide();
                                    } catch (Exception e) {
                                        // A malformed body is reported to the user as an internet
                                        // error, the same message as a failed request.
                                        e.printStackTrace();
                                        ErrorReporter.logException(e);
                                        loadingDialog.hide();
                                        Toast.makeText(context, context.getString(R.string.string_internet_error), Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public <T> void onFailure(ApiResponse<T> response) {
                                    loadingDialog.hide();
                                    Toast.makeText(context, context.getString(R.string.string_internet_error), Toast.LENGTH_SHORT).show();
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                    Toast.makeText(context, context.getString(R.string.string_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Decides from the age of the timestamp whether a listing may be refreshed again. Lease
     * listings are compared with the TimeUtils.daysAgo(3) value held in unitedstate, and every
     * other dType with the daysAgo(6) value in stateId. The comparison is strict, so a timestamp
     * exactly equal to the cutoff is not due, and a null entity is never due.
     */
    private boolean isRefreshDue(PropertyEntity propEntity) {
        if (propEntity == null) return false;

        Long unitedstate = TimeUtils.daysAgo(3);
        Long stateId = TimeUtils.daysAgo(6);
        if (propEntity.getDType().equals("lease")) {
            return propEntity.getTimestamp() < unitedstate;
        } else {
            return propEntity.getTimestamp() < stateId;
        }
    }

    /**
     * Refreshes a listing. Listings without a server id are only re-stamped locally, and listings
     * not yet due get a toast and a dashboard refresh. Due listings go to /property/refresh, and
     * the new timestamp is saved only after the server reports success.
     */
    public void refreshListing(final PropertyEntity propertyEntity, final LoadingDialog loadingDialog) {

        PropertyEntity entity = checkSync
                ? PropertyDao.getProperty(context, propertyEntity.getId())
                : null;

        // Same stored-row gate as the share actions, but here the toast is skipped when context is
        // null.
        if (checkSync && (entity == null || TextUtils.isEmpty(entity.getPropId()) || entity.getIsSync() == 3)) {
            if (context != null)
                Toast.makeText(context, R.string.string_property_not_sync, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(propertyEntity.getPropId())) {
            // if property is not uploaded on server,
            // then please don't send refresh request
            propertyEntity.setTimestamp(TimeUtils.now());
            // The timestamp is moved to now both on the entity and through PropertyDao, so the
            // listing reads as fresh in memory and on reload. Only a PropertyEvent is posted on
            // this path, not a DashboardEvent.
            PropertyDao.updateTimestamp(context, propertyEntity.getId(), propertyEntity.getTimestamp());
            BroexApp.eventBus.post(new PropertyEvent(propertyEntity, "refresh"));

            if (context != null)
                Toast.makeText(context, R.string.string_refresh_success_message, Toast.LENGTH_SHORT).show();

            return;
        }


        // With checkSync set, due-ness is judged on the stored row read above; otherwise on the
        // passed entity.
        if (isRefreshDue(checkSync ? entity : propertyEntity)) {
            // The request body is the auth params plus prop_id and mtype taken from the passed
            // entity, not from the stored row.
            JSONObject requestObject = BroexApp.getAuthParams();
            try {

                requestObject.put("prop_id", propertyEntity.getPropId());
                requestObject.put("mtype", propertyEntity.getMType());

                new ApiRequestSender(context).sendRequest(
                        "/property/refresh", // endpoint
                        requestObject,         // request object
                        null,
                        "/property/refresh", // tag
                        Request.Priority.IMMEDIATE,      // priority
                        "default",
                        new ApiCallback() {
                            @Override
                            public <T> void onStart(ApiResponse<T> response) {
                                loadingDialog.show();
                            }

                            @Override
                            public <T> void onResponse(ApiResponse<T> response) {
                                try {
                                    // The dialog is hidden before parsing, so it closes even when
                                    // the body fails to parse.
                                    loadingDialog.hide();
                                    JSONObject jObj = new JSONObject(response.getResponseBody());
                                    if (jObj.getString("status").equals("success")) {
                                        // Only on success is the new timestamp stored, which
                                        // restarts the 3- or 6-day wait checked by isRefreshDue on
                                        // the next call.
                                        propertyEntity.setTimestamp(TimeUtils.now());
                                        PropertyDao.updateTimestamp(context, propertyEntity.getId(), propertyEntity.getTimestamp());

                                        if (context != null)
                                            Toast.makeText(context, R.string.string_refresh_success_message, Toast.LENGTH_SHORT).show();

                                        // refresh dashboard to recent timespan
                                        PrefDataHandler.getInstance().getEditor().putLong("refressFeedTimestamp", 1).commit();
                                        // Property listeners are notified before the dashboard,
                                        // after the preference above has been written with commit.
                                        BroexApp.eventBus.post(new PropertyEvent(propertyEntity, "refresh"));
                                        BroexApp.eventBus.post(new DashboardEvent("refresh"));

                                    } else {
                                        if (context != null) {
                                            // Any non-success status shows the please-wait message
                                            // and leaves the stored timestamp unchanged.
                                            Toast.makeText(context, R.string.string_please_wait_message, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } catch (Exception e) {
                                    // Parse errors show the internet-error toast; the dialog was
                                    // already hidden above.
                                    e.printStackTrace();
                                    ErrorReporter.logException(e);
                                    Toast.makeText(context, context.getString(R.string.string_internet_error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public <T> void onFailure(ApiResponse<T> response) {
                                // Both the hide and the toast sit behind the null-context check.
                                if (context != null) {
                                    loadingDialog.hide();
                                    Toast.makeText(context, context.getString(R.string.string_internet_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            } catch (Exception e) {
                // A failure while building or sending the request shows a generic error; nothing
                // is stored or posted.
                e.printStackTrace();
                ErrorReporter.logException(e);
                if (context != null) {
                    Toast.makeText(context, context.getString(R.string.string_generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
                // Not due: no request is made, but the dashboard is still told to refresh before
                // the not-due toast is shown.
                BroexApp.eventBus.post(new DashboardEvent("refresh"));

                if (context != null)
                    Toast.makeText(context, R.string.string_property_is_not_due, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens WhatsApp's send screen with share text: the server's resp when the request succeeds,
     * otherwise buildShareText(true, ...) with its emoji markers. Unlike copyToClipboard, every
     * path past the sync gate launches the intent, including a failure to build the request.
     */
    public void shareOnWhatsApp(final PropertyEntity propertyEntity, final JSONObject options, final LoadingDialog loadingDialog) {

        PropertyEntity property = checkSync
                ? PropertyDao.getProperty(context, propertyEntity.getId())
                : null;

        if (checkSync && (property == null || TextUtils.isEmpty(property.getPropId()) || property.getIsSync() == 3)) {
            Toast.makeText(context, R.string.string_property_not_sync, Toast.LENGTH_SHORT).show();
            return;
        }

        // One intent is reused across all branches. Each branch sets EXTRA_TEXT just before
        // startActivity, and setPackage limits the send to the com.whatsapp package.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    dialog.cancel();
                    // Must match the tag of the /property/wmesg request sent below.
                    VolleyRequestManager.getInstance(context).cancelRequests("/property/wmesg");
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (AppUtils.isNetworkAvailable(context)) {
            JSONObject postObj = BroexApp.getAuthParams();
            try {
                postObj.put("mtype", propertyEntity.getMType());
                postObj.put("prop_id", propertyEntity.getPropId());

                new ApiRequestSender(context).sendRequest(
                        "/property/wmesg", // endpoint
                        postObj,         // request object
                        null,
                        "/property/wmesg", // tag
                        Request.Priority.IMMEDIATE,      // priority
                        "default",
                        new ApiCallback() {
                            @Override
                            public <T> void onStart(ApiResponse<T> response) {
                                loadingDialog.show();
                            }

                            @Override
                            public <T> void onResponse(ApiResponse<T> response) {
                                try {
                                    JSONObject jObj = new JSONObject(response.getResponseBody());
                                    if (jObj.getString("status").equals("success")) {
                                        String share_url = jObj.getString("resp");
                                        intent.putExtra(Intent.EXTRA_TEXT, share_url);
                                        context.startActivity(intent);
                                    } else {
                                        // Non-success status: falls back to the local
                                        // WhatsApp-style text.
                                        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(true, propertyEntity, options));
                                        context.startActivity(intent);
                                    }
                                    loadingDialog.hide();
                                } catch (Exception e) {
                                    // A malformed body still ends in a share, using the local
                                    // text.
                                    e.printStackTrace();
                                    ErrorReporter.logException(e);

                                    loadingDialog.hide();
                                    intent.putExtra(Intent.EXTRA_TEXT, buildShareText(true, propertyEntity, options));
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public <T> void onFailure(ApiResponse<T> response) {
                                // A failed request also falls back to local text, so the user
                                // still reaches the share screen.
                                loadingDialog.hide();
                                intent.putExtra(Intent.EXTRA_TEXT, buildShareText(true, propertyEntity, options));
                                context.startActivity(intent);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
                // A failure while building the request also falls back to a share with local text,
                // rather than an error toast.
                intent.putExtra(Intent.EXTRA_TEXT, buildShareText(true, propertyEntity, options));
                context.startActivity(intent);
            }
        } else {
                // Offline: no request and no dialog; the share screen opens with the local text.
                intent.putExtra(Intent.EXTRA_TEXT, buildShareText(true, propertyEntity, options));
                context.startActivity(intent);
        }
    }

    /**
     * Deletes a listing locally or hands it to the removal dialog. Unlike the other actions, it
     * reads the stored row whatever checkSync says.
     */
    public void editOrDeleteListing(final PropertyEntity propertyEntity, final LoadingDialog deleteDialog) {

        PropertyEntity property = PropertyDao.getProperty(context, propertyEntity.getId());

        if (property == null || TextUtils.isEmpty(property.getPropId()) || property.getIsSync() == 3) {
            // if property is not upload to server,
            // then please delete it directly
            PropertyDao.deleteById(context, propertyEntity.getId());
            // After the row is deleted from the database, delete notices go out as both a
            // PropertyEvent and a DashboardEvent before the toast.
            BroexApp.eventBus.post(new PropertyEvent(propertyEntity, "delete"));
            BroexApp.eventBus.post(new DashboardEvent("delete"));
            Toast.makeText(context, context.getString(R.string.string_successfully_deleted), Toast.LENGTH_SHORT).show();

        } else {
            // Listings that are on the server go through PropertyRemovalDialog. Its boolean
            // argument is true for HomeActivity and PropertyPageActivity contexts and false for
            // any other context.
            if (context instanceof HomeActivity) {
                new PropertyRemovalDialog(context, propertyEntity, true, deleteDialog);
            } else if (context instanceof PropertyPageActivity) {
                new PropertyRemovalDialog(context, propertyEntity, true, deleteDialog);
            } else {
                new PropertyRemovalDialog(context, propertyEntity, false, deleteDialog);
            }
        }
    }

    /**
     * Builds the share text for a listing from its tags and the options JSON: emoji markers and
     * the WhatsApp link when isWhatsapp is true, plain line breaks and the other link otherwise.
     * options.names maps codes (mType, dType, category and tag keys) to labels, and
     * options.options maps each tag key's values to labels. A missing label for mType, dType or
     * category throws JSONException, which is caught at the end, so the text built so far is
     * returned with a failure note.
     */
    public String buildShareText(boolean isWhatsapp, PropertyEntity propertyEntity, JSONObject options) {
        StringBuilder shareText = new StringBuilder();

        try {
            new SortListManager(context).fetchFlowData("wp_share", propertyEntity.getPropId());

            // The header reads '<mType label> for <dType label>:'; for example, if names maps the
            // codes to Commercial and Rent, it gives 'Commercial for Rent:'.
            String commercialCategory = options.getJSONObject("names").getString(propertyEntity.getMType());
            String sendCategory = options.getJSONObject("names").getString(propertyEntity.getDType());
            String propertyCategory = options.getJSONObject("names").getString(propertyEntity.getCategory());

            if (isWhatsapp)
                shareText.append("👉 ");
            shareText.append(commercialCategory + " for " + sendCategory + ":");

            if (isWhatsapp)
                shareText.append("\n\n🏠 ");
            else
                shareText.append("\n\n");
            shareText.append(propertyCategory + ", " + propertyEntity.getProject());

            JSONObject tags = propertyEntity.getTags();
            Iterator<String> keys = tags.keys();
            // Each section starts empty and collects entries that end in ', '. That ending is
            // trimmed with substring(length - 2) when the section is appended, and a section stays
            // empty if no tag feeds it.
            String sameSpace = "";
            String priceShareText = sameSpace;
            String detailsShareText = sameSpace;
            String bhkShareText = sameSpace;
            String flooExsShareText = sameSpace;
            String roadExsShareText = sameSpace;
            String othersShareText = sameSpace;

            // Tags are visited in the JSONObject's key order, so entries within a section follow
            // that order.
            while (keys.hasNext()) {
                String key = keys.next();
                String value = tags.getString(key);
                // Price and rate tags are left out; the price line uses propertyEntity.getPrice()
                // instead.
                if (key.equals("price") || key.equals("rate")) continue;
                // Tags keyed not_approved, switched off, or holding the text null are left out.
                if (key.equals("not_approved") || value.equals("off") || value.equals("null"))
                    continue;
                String valueDisplay = value;
                // The display text comes from options.options[key][value]; when either level is
                // missing, the raw value is kept.
                try {
                    valueDisplay = options.getJSONObject("options").getJSONObject(key).getString(value);
                } catch (JSONException e) {
                    // no display text for this value, keep the raw one
                }

                // 'on' becomes 'Yes' after the lookup, so the checks below see Yes for any
                // switched-on flag.
                if (value.equals("on")) {
                    valueDisplay = "Yes";
                }

                String keyDisplay = null;
                try {
                    keyDisplay = options.getJSONObject("names").getString(key);
                } catch (JSONException e) {
                    keyDisplay = key;
                }

                // Routing by key: bhk and floor feed one line, the size keys feed the details
                // section, facing and road keys feed the road line, and the rest go to others. A
                // key with no branch of its own is dropped unless its value is Yes. For example,
                // parking 'on' gives 'Parking Available, ', and parking '2' with no label gives
                // 'Parking for 2, '.
                if (key.equals("bhk")) {
                    bhkShareText += valueDisplay.toUpperCase();
                } else if (key.equals("floor")) {
                    flooExsShareText += ", On " + valueDisplay.toUpperCase();
                } else if (key.equals("floorsize")) {
                    detailsShareText += "Floor Size: " + valueDisplay + ", ";
                } else if (key.equals("plotsize")) {
                    detailsShareText += "Plot Size: " + valueDisplay + ", ";
                } else if (key.equals("vaastu") || key.equals("facing")) {
                    roadExsShareText += valueDisplay + " Facing, ";
                } else if (key.equals("roadsize")) {
                    roadExsShareText += "On " + valueDisplay + " Road, ";
                } else if (key.equals("parking") && !valueDisplay.equals("Yes")) {
                    othersShareText += "Parking for " + valueDisplay + ", ";
                } else if (key.equals("parking") && valueDisplay.equals("Yes")) {
                    othersShareText += "Parking Available, ";
                } else if (key.equals("furnishing")) {
                    othersShareText += valueDisplay + ", ";
                } else if (key.equals("powerbackup") && !valueDisplay.equals("Yes") && !valueDisplay.equals("nopw")) {
                    othersShareText += valueDisplay + " Power Backup, ";
                } else if (key.equals("powerbackup") && valueDisplay.equals("Yes")) {
                    othersShareText += "Power Backup Available, ";
                } else if (valueDisplay.equals("Yes")) {
                    othersShareText += keyDisplay + ", ";
                }
            }

            // The price header is appended here, but the price text itself is written with the
            // details below. 'Rupees' is removed from the price, so '25 Lacs Rupees' becomes '25
            // Lacs '.
            if (!TextUtils.isEmpty(propertyEntity.getPrice())) {
                if (isWhatsapp)
                    shareText.append("\n\n💰 Rs. ");
                else
                    shareText.append("\n\nRs.");
                priceShareText = priceShareText + propertyEntity.getPrice().replace("Rupees", "");
            }

            // With both price and details, the line after the Rs. header reads '<price>,
            // <details>', e.g. '25 Lacs , Floor Size: 1200'. Details without a price get their own
            // marker line instead.
            if (!TextUtils.isEmpty(priceShareText) && !TextUtils.isEmpty(detailsShareText)) {
                shareText.append(priceShareText + ", " + detailsShareText.substring(0, detailsShareText.length() - 2));
            } else if (!TextUtils.isEmpty(priceShareText)) {
                shareText.append(priceShareText);
            } else if (!TextUtils.isEmpty(detailsShareText)) {
                if (isWhatsapp)
                    shareText.append("\n\n📌 ");
                else
                    shareText.append("\n\n");

                shareText.append(detailsShareText.substring(0, detailsShareText.length() - 2));
            }

            // bhk is upper-cased and floor already starts with ', On ', so bhk 2bhk and floor 3
            // give '2BHK , On 3'; with no bhk the line starts with ' , On'.
            if (!TextUtils.isEmpty(bhkShareText) || !TextUtils.isEmpty(flooExsShareText)) {
                if (isWhatsapp)
                    shareText.append("\n\n📌 ");
                else
                    shareText.append("\n\n");


                shareText.append(bhkShareText + " " + flooExsShareText);
            }

            if (!TextUtils.isEmpty(roadExsShareText)) {
                if (isWhatsapp)
                    shareText.append("\n\n📌 ");
                else
                    shareText.append("\n\n");

                shareText.append(roadExsShareText.substring(0, roadExsShareText.length() - 2));
            }

            if (!TextUtils.isEmpty(othersShareText)) {
                if (isWhatsapp)
                    shareText.append("\n\n📌 ");
                else
                    shareText.append("\n\n");

                shareText.append(othersShareText.substring(0, othersShareText.length() - 2));
            }

            // append contact person details
            if (isWhatsapp)
                shareText.append("\n\n☎ ");
            else
                shareText.append("\n\n");

            // userId must have at least 12 characters; the ten after the first two are shown after
            // +91. A shorter id throws StringIndexOutOfBoundsException, which the JSONException
            // handler below does not catch.
            shareText.append("Call: " + propertyEntity.getUserName() + " @ +91 " + propertyEntity.getUserId().substring(2, 12));

            // The closing link differs between the WhatsApp and plain variants.
            if (isWhatsapp)
                shareText.append("\n\nhttps://listings.example/wp/app");
            else
                shareText.append("\n\nTo know more \n\nClick this link: https://listings.example/cp/app");

        } catch (JSONException e) {
            // On a JSONException, the sections already appended stay and this note follows them,
            // so the caller still gets a non-empty string.
            shareText.append(" Fail to append remaining description try again later!!!");
        }
        return shareText.toString();
    }
}
