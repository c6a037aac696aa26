/*
 * Wraps a context for sort-list work: it posts a sync request with itself as the ApiCallback, and
 * on the reply stores the returned short-list entries and records their resource ids in
 * AppState.searchHistory. It also builds per-user keys from the user_id preference, logs flow
 * events through ActivityLogger, and reads JSON from raw resources. Static helpers cover the
 * rating dialog, an email chooser and feedback text. onResponse tells replies apart by their tag,
 * so a reply whose tag matches neither check is parsed and then ignored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import com.android.volley.Request;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.broex.BroexApp;
import in.oku.broex.HomeActivity;
import in.oku.broex.R;
import in.oku.entity.ShortListEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the context for requests, analytics and resources. The static helpers do not use it.
 */
public class SortListManager implements ApiCallback {

    /**
     * Set once by the constructor and used by every instance method.
     */
    private Context context;

    public SortListManager(Context context) {
        this.context = context;
    }

    /**
     * Sets the analytics user property "flow" to the current flow when one is set, then returns
     * the LiveData that ActivityLogger produces for the event.
     */
    public LiveData<Resource<JSONObject>> fetchFlowData(String eventName, String data){

        if( AppPrefs.getFlow()!=null) {
            FirebaseAnalytics.getInstance(context).setUserProperty("flow", AppPrefs.getFlow());
        }

        ActivityLogger logger = new ActivityLogger();
        return logger.logActivity(eventName, data);
    }

    /**
     * Builds "param-userId", then ":" and the id for inventory or inventory_added, or "#" and the
     * id for any other entity. For example, entity "inventory", id "42", param "chat" and user_id
     * "u7" give "chat-u7:42", while entity "requirement" gives "chat-u7#42". A missing user_id is
     * left empty, giving "chat-:42".
     */
    public static String buildKeyWithUserSuffix(String entity , String id, String param) {
        if( !"inventory_added".equals(entity) && !"inventory".equals(entity) ){
            return param+"-"+PrefDataHandler.getInstance().getPrefs().getString("user_id", "")+"#"+id;
        }
        return param+"-"+PrefDataHandler.getInstance().getPrefs().getString("user_id", "")+":"+id;
    }

    /**
     * Param "chat" with user_id "u7" gives "chat-u7".
     */
    public static String appendUserId(String param){
        return param+"-"+PrefDataHandler.getInstance().getPrefs().getString("user_id", "");
    }

    /**
     * Uses the same separators as buildKeyWithUserSuffix but puts the user id first, giving
     * "u7-chat:42" or "u7-chat#42".
     */
    public static String buildKeyWithUserPrefix(String entity , String id, String param) {
        if( !"inventory_added".equals(entity) && !"inventory".equals(entity) ){
            return PrefDataHandler.getInstance().getPrefs().getString("user_id", "")+"-"+param+"#"+id;
        }
        return PrefDataHandler.getInstance().getPrefs().getString("user_id", "")+"-"+param+":"+id;
    }

    /**
     * Param "chat" with user_id "u7" gives "u7-chat".
     */
    public static String prependUserId(String param){
        return PrefDataHandler.getInstance().getPrefs().getString("user_id", "")+"-"+param;
    }

    /**
     * The tag equals the path, so onResponse recognises this reply by its tag.
     */
    public void syncSortList(){
        JSONObject jsonObject = BroexApp.getAuthParams();
        new ApiRequestSender(context).sendRequest(
                "/sortlist/sync/v2",
                jsonObject,
                null,
                "/sortlist/sync/v2",
                Request.Priority.IMMEDIATE,
                "default",
                this);
    }

    /**
     * Reads the default_projects raw resource as one JSON object, the same result as readRawJson
     * with that resource. A read or parse error is logged and null is returned.
     */
    public JSONObject readDefaultRawJson() {
        JSONObject jsonObject = null;
        try {
            StringBuilder readStream =  new StringBuilder();
            InputStream jsonStream = context.getResources().openRawResource(R.raw.default_projects);
            BufferedReader reader = new BufferedReader(new InputStreamReader(jsonStream));
            if(jsonStream != null) {
                String line;
                while ((line = reader.readLine()) != null) {
                    readStream.append(line);
                }
            }
            jsonStream.close();
            String json = readStream.toString().trim();
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        } catch (IOException e) {
            ErrorReporter.logException(e);
        }
        return jsonObject;
    }

    /**
     * Joins lines without separators before parsing, so a line break inside a JSON string value
     * would be lost. A read or parse failure is logged and gives null. An unknown resource id
     * throws Resources.NotFoundException, which neither catch handles.
     */
    public JSONObject readRawJson(int resource) {
        JSONObject jsonObject = null;
        try {
            StringBuilder readStream =  new StringBuilder();
            InputStream jsonStream = context.getResources().openRawResource(resource);
            BufferedReader reader = new BufferedReader(new InputStreamReader(jsonStream));
            if(jsonStream != null) {
                String line;
                while ((line = reader.readLine()) != null) {
                    readStream.append(line);
                }
            }
            jsonStream.close();
            String json = readStream.toString().trim();
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        } catch (IOException e) {
            ErrorReporter.logException(e);
        }
        return jsonObject;
    }

    /**
     * Shows a non-cancelable rating dialog only when the stored user rating is negative, the given
     * rating is at least 0, and the app context is a HomeActivity. Otherwise nothing happens.
     */
    public static void showRatingDialog(double rating) {
        // Check if already rated
        if(AppPrefs.getUserRating() < 0 ) {
            if(rating >= 0) {
                if(BroexApp.getAppContext()!=null) {
                    if(BroexApp.getAppContext() instanceof HomeActivity) {
                        RateDialogFragment fragment = new RateDialogFragment();
                        fragment.setCancelable(false);
                        FragmentManager fm = ((HomeActivity)BroexApp.getAppContext()).getSupportFragmentManager();
                        fragment.show(fm, "Rating_Congratulation_Dialog_Fragment");
                    }
                }
            }
        }
    }

    @Override
    public <T> void onResponse(ApiResponse<T> jsonResponse) {
        // The body is parsed before the tag is checked, so an unparsable reply is logged even for
        // the /logactivity tag, whose content is otherwise ignored.
        try {
            JSONObject jObj = new JSONObject(jsonResponse.getResponseBody());
            if("/logactivity".equals(jsonResponse.getTag())){
                // No handling for this tag
            }else if("/sortlist/sync/v2".equals(jsonResponse.getTag())){
                // A status other than "success" leaves the stored sort list and
                // AppState.searchHistory untouched.
                String status = jObj.getString("status");
                if (status.equals("success")) {
                    JSONArray resultArray = jObj.getJSONArray("resp");
                    ArrayList<ShortListEntity> projectList = new ArrayList<ShortListEntity>();
                    ArrayList<String> projectIdList = new ArrayList<String>();
                    // Each entry's description is copied into a new JSONObject through its text
                    // before its fields are read. A missing or mistyped field in any entry throws
                    // out of the loop, so nothing is inserted and searchHistory keeps its old
                    // value.
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject projectObj = resultArray.getJSONObject(i);
                        ShortListEntity shortList = new ShortListEntity();
                        JSONObject descObj = new JSONObject(projectObj.getJSONObject("description").toString());
                        shortList.setProject(descObj.getString("project"));
                        shortList.setLandmark(descObj.getString("landmark"));
                        shortList.setShortDescription(descObj.getString("short_description"));
                        shortList.setPrice(descObj.getString("price"));
                        String resourceId = projectObj.getString("resource_id");
                        shortList.setPropId(resourceId);
                        shortList.setPropType(projectObj.getString("mtype"));
                        shortList.setUserId(projectObj.getString("user_id"));
                        shortList.setUserName(projectObj.getString("user_name"));
                        shortList.setLevel(projectObj.getString("level"));
                        shortList.setRecognisedBy(projectObj.getInt("recognised_by"));
                        shortList.setDegree(projectObj.getInt("degree"));
                        shortList.setTimestamp(projectObj.getLong("timestamp"));
                        // Entries that come from the server are marked as already synced.
                        shortList.setIsSync(1);
                        projectList.add(shortList);
                        projectIdList.add(resourceId);
                    }
                    // The entries are inserted first, then searchHistory is replaced with their
                    // resource ids in reply order.
                    ShortListDao.insertAll(context, projectList);
                    AppState.searchHistory = projectIdList;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Failures and request starts are ignored, so a failed sync leaves the sort list and
     * searchHistory as they were.
     */
    @Override
    public <T> void onFailure(ApiResponse<T> apiResponse) {

    }

    @Override
    public <T> void onStart(ApiResponse<T> jsonResponse) {

    }

    /**
     * Builds one addressed intent, locked to its package, for each app that answers a
     * message/rfc822 send, except one excluded package.
     */
    public static void sendEmail(Context context, String receiver, String subject, String content) {
        final List<Intent> intents = new ArrayList<Intent>();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(emailIntent, 0);
        for (ResolveInfo res : resInfo) {
            final String packageName = res.activityInfo.packageName;
            if(!packageName.equals("com.google.android.apps.docs")) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiver});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setType("message/rfc822");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(packageName);
                intents.add(intent);
            }
        }
        // The first matching app becomes the chooser target and the rest are offered as initial
        // intents. If no app matched, a short message says so and nothing is started.
        if (intents.isEmpty()) {
            Toast.makeText(context, "No mail app found", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent mergedIntent = Intent.createChooser(intents.remove(0), "Send mail...");
        mergedIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        context.startActivity(mergedIntent);
    }

    /**
     * Starts with a newline and lists the app version, Android release, device model, user name,
     * phone with a "+" prefix, and city. A dashed line goes above and below the prompt so the user
     * writes beneath it. Values come from AppPrefs, and a null value appears as the text "null".
     */
    public static String buildFeedbackText() {
        StringBuilder feedBacktxt = new StringBuilder();
        feedBacktxt.append("\nApp version: ").append(CommonUtils.Helper.getAppVersion())
                .append("\nOS: ")
                .append("Android ")
                .append(Build.VERSION.RELEASE)
                .append("\nDevice: ")
                .append(android.os.Build.MODEL)
                .append("\nUser Name: ")
                .append(AppPrefs.getUserName())
                .append("\nUser Phone: ")
                .append("+")
                .append(AppPrefs.getPhone())
                .append("\nCity: ")
                .append(AppPrefs.getCityName())
                .append("\n-------------------------------------------")
                .append("\nPlease provide your feedback below the line: ")
                .append("\n-------------------------------------------")
                .append("\n");
        return feedBacktxt.toString();
    }

}
