/*
 * Gathers static helpers used across the app: image path and URL building, hashing and Base64,
 * unit conversion, saving the profile picture as Base64 text, a phone-field formatter, JSON
 * conversion, background sync of cities and projects, entity id parsing, intents for dialing and
 * the store, permission checks and preference shortcuts. The three sync methods share one pattern:
 * they post the auth parameters from BroexApp through ApiRequestSender, reuse the path as the
 * request tag, and on a "success" status replace local tables from the reply. saveProfileBitmap
 * and loadProfileBitmap share the file name profile_file.txt, so what one writes the other reads.
 * The preference helpers all go through the PrefDataHandler singleton.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.broex.R;
import in.oku.entity.FeedEntity;
import in.oku.entity.OtherPropEntity;
import in.oku.entity.PropertyEntity;
import in.oku.entity.ShortListEntity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so no state is kept between calls.
 */
public final class AppUtils {

    /**
     * Reads the name from its last character to its first and maps each character, taken as a
     * digit, to the letter at that position, so '0' becomes 'a' and '9' becomes 'j'. For example
     * "123" is read as 3, 2, 1 and gives "/dp/dcb.png". A character below '0', or more than 25
     * places above it, makes charAt throw. An empty name gives "/dp/.png".
     */
    public static String buildDpImagePath(String name) {
        String result = "";
        for (int i = name.length() - 1; i >= 0; --i) {
            int index = name.charAt(i) - '0';
            result += "abcdefghijklmnopqrstuvwxyz".charAt(index);
        }
        return "/dp/" + result + ".png";
    }

    /**
     * Puts the url_base_host string resource in front of the path from buildDpImagePath. The
     * resource is read through BroexApp's application context.
     */
    public static String buildImageUrl(String name) {
        String baseUrl
                = BroexApp.getAppContext().getString(
                R.string.url_base_host);
        String dpPath = buildDpImagePath(name);
        return baseUrl + dpPath;
    }

    /**
     * Hashes the password's bytes in the platform default charset and returns the 32-byte digest.
     * If the SHA-256 algorithm is unavailable, the error is printed and null is returned.
     */
    public static byte[] sha256(String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(password.getBytes());
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64.DEFAULT wraps long output across lines and ends it with a newline, so the result is
     * not a single line.
     */
    public static String encodeBase64(byte[] str) {
        return Base64.encodeToString(str, Base64.DEFAULT);
    }

    /**
     * Takes one character from each string in turn, for the length of the first string: "abc" and
     * "xyz" give "axbycz". The second string must be at least as long as the first or charAt
     * throws, and any extra characters in it are dropped.
     */
    public static StringBuilder interleave(String one, String two){
        StringBuilder password = new StringBuilder();
        for(int i=0;i<one.length();i++){
            password.append(one.charAt(i));
            password.append(two.charAt(i));
        }
        return password;
    }

    /**
     * Decodes the bundled default_profile_pic drawable and scales it to 100 by 100 pixels without
     * filtering, whatever its aspect ratio.
     */
    public static Bitmap getDefaultBitmap(Context context) {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_profile_pic);
        int dimension = 100;
        return Bitmap.createScaledBitmap(defaultBitmap, dimension, dimension, false);
    }

    /**
     * Decodes percent-escapes as UTF-8, and null input gives "". If decoding throws, for example
     * on a malformed escape such as "%G1", the method removes every literal "%E2%80%A2" and
     * returns the rest without decoding it.
     */
    public static String urlDecode(String data) {
        try {
            String decodedString = "";
            if (data != null) {
                decodedString =
                        URLDecoder.decode(data, "UTF-8");
            }
            return decodedString;
        }catch(Exception e) {
            // Only non-null data reaches this line, because decode is never called on null.
            data = data.replaceAll("%E2%80%A2", "");
        }
        return data;
    }

    /**
     * Rounds to the nearest whole pixel before returning the value as a float. At density 2.0,
     * 10.3 dp gives 20.6 + 0.5 = 21.1, which is truncated to 21.
     */
    public static float dpToPx(float dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Applies no rounding. The scaled density includes the user's font-size setting, so 14 sp at a
     * scaled density of 3.0 gives 42.0.
     */
    public static float spToPx(float sp, Context context){
        float scaledDensity  = context.getResources().getDisplayMetrics().scaledDensity;
        return sp*scaledDensity;
    }

    /**
     * Uses the system display metrics instead of a context and truncates the result: 10 dp at
     * density 2.625 gives 26.25, which becomes 26.
     */
    public static int dpToPxSystem(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Overwrites profile_file.txt in app-private storage with the Base64 text of the bitmap. Any
     * failure is only printed, so the caller cannot tell whether the save worked.
     */
    public static void saveProfileBitmap(Context context, Bitmap bitmap){
        try {

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("profile_file.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(ImageUtils.encodeBitmapToBase64(bitmap));
            outputStreamWriter.close();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every line of profile_file.txt without separators, trims the text, and decodes it
     * through ImageUtils. A missing or unreadable file makes openFileInput or readLine throw an
     * IOException, which gives the default 100 by 100 bitmap.
     */
    public static Bitmap loadProfileBitmap(Context context) {
        String ret = null;
        try {
            InputStream inputStream = context.openFileInput("profile_file.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
            // ret stays null only if openFileInput returned null. A file with no lines gives "",
            // which also falls back to the default bitmap.
            if(ret == null || ret.isEmpty()) {
                return AppUtils.getDefaultBitmap(context);
            }else {
                return ImageUtils.decodeBase64Image(ret.trim());
            }
        }
        catch (IOException e) {
            return AppUtils.getDefaultBitmap(context);
        }
    }

    public static void addPhoneNumberFormatter(final EditText editText){

        // Reformats the field after every change so it shows single digits separated by spaces,
        // with at most six digits.
        editText.addTextChangedListener(new TextWatcher(){
            // Holds the last text this watcher accepted. It is used to detect a deleted space and
            // to restore the field when a seventh digit is typed.
            String lastText = "";

            @Override
            public void afterTextChanged(Editable arg0) {}
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field instead of the changed range s, so pasted or mixed input
                // is reformatted as a whole. For example, typing "2" after "1 " gives "1 2", with
                // digits "12" and spaced text "1 2 ".
                String oldText = editText.getText().toString();
                String digits = digitsOnly(oldText);
                String spaced = formatWithSpaces(digits);
                int selStart = editText.getSelectionStart();
                // The cursor moves by however many characters reformatting added or removed. With
                // the cursor at 3 in "1 2" and spaced text "1 2 ", it moves one place to 4.
                spaced = applyLimit(oldText, spaced, selStart);
                updateText(digits, spaced, selStart, spaced.length() - oldText.length());
            }

            private String digitsOnly(String s) {
                return s.toString().replaceAll("[^0-9]", "");
            }

            // Puts a space after each digit, so "123" gives "1 2 3 ". At exactly six digits the
            // trailing space is dropped, giving "1 2 3 4 5 6", the longest text the field accepts.
            private String formatWithSpaces(String s) {
                String r = "";
                for (int i = 0; i < s.length(); i++) {
                    r += s.charAt(i);
                    r += " ";
                }
                if (s.length() == 6) {
                    r = r.substring(0, r.length() - 1);
                }
                return r;
            }

            // Runs only once lastText has more than one character. Fewer spaces than in lastText
            // means a space was deleted, so the character before the cursor is also cut from the
            // respaced text. For example, with lastText "1 2 ", a backspace over its last space
            // leaves "1 2" with the cursor at 3. Cutting index 2 from "1 2 " gives "1  ", which
            // respaces to "1 ", so the digit 2 goes too.
            private String applyLimit(String oldText, String newText, int selStart) {
                if (lastText != null && lastText.length() > 1) {
                    int oldSpaces = countSpaces(lastText);
                    int newSpaces = countSpaces(oldText);
                    if (newSpaces < oldSpaces) {
                        newText = formatWithSpaces(digitsOnly(newText.substring(0, selStart - 1) + newText.substring(selStart)));
                    }
                }
                return newText;
            }

            // Counts the spaces by removing every other character and taking the length of what is
            // left.
            private int countSpaces(String text) {
                return text.replaceAll("[^ ]", "").length();
            }

            // Detaches the watcher while setting the text, because setText would otherwise call
            // onTextChanged again and recurse. With more than six digits the field reverts to
            // lastText and the cursor goes to its end, so extra digits are refused.
            private void updateText(String digits, String spaced, int currPosition, int cursorAdjust) {
                editText.removeTextChangedListener(this);
                if (digits.length() <= 6) {
                    editText.setText(spaced);
                    int newPosition = currPosition + cursorAdjust;
                    editText.setSelection(newPosition);
                    lastText = spaced;
                } else {
                    editText.setText(lastText);
                    editText.setSelection(lastText.length());
                }
                editText.addTextChangedListener(this);
            }
        });
    }

    /**
     * Reports only whether an active network exists, not whether it reaches the internet. A null
     * context gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Compares the service's class name with every running service the system returns, with no
     * limit on the count.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an object with the keys project, short_description and price from any of four entity
     * types. Any other type, or null, gives an empty object. The checks are separate ifs, so every
     * matching branch runs. If a getter or put throws, the keys already added are kept and the
     * partly filled object is returned. For PropertyEntity, the price comes from its combined
     * price-and-rate label.
     */
    public static JSONObject entityToJson(Object message) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(message instanceof FeedEntity){
                FeedEntity feedEntity = (FeedEntity)message;
                jsonObject.put("project", feedEntity.getDescription().getProject());
                jsonObject.put("short_description", feedEntity.getDescription().getShortDescription());
                jsonObject.put("price", feedEntity.getDescription().getPrice());
            }
            if(message instanceof OtherPropEntity){
                OtherPropEntity otherEntity = (OtherPropEntity)message;
                jsonObject.put("project", otherEntity.getProject());
                jsonObject.put("short_description", otherEntity.getShortDescription());
                jsonObject.put("price", otherEntity.getPrice());
            }
            if(message instanceof ShortListEntity){
                ShortListEntity shortListEntity = (ShortListEntity)message;
                jsonObject.put("project", shortListEntity.getProject());
                jsonObject.put("short_description", shortListEntity.getShortDescription());
                jsonObject.put("price", shortListEntity.getPrice());
            }
            if(message instanceof PropertyEntity){
                PropertyEntity propertyEntity = (PropertyEntity)message;
                jsonObject.put("project", propertyEntity.getProject());
                jsonObject.put("short_description", propertyEntity.getShortDesc());
                jsonObject.put("price", propertyEntity.getPriceAndRateLabel());
            }
        }catch (Exception e){
            // Exception not handled for this method
        }
        return jsonObject;
    }

    /**
     * Returns false whenever the system throws NameNotFoundException for the name. The
     * GET_ACTIVITIES flag only widens what is fetched and does not change the answer.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sorts in plain String order, so "10" comes before "9" and upper case before lower case.
     * syncProjects uses this to save project versions in a fixed order.
     */
    public static ArrayList<String> sortedKeys(JSONObject fromObject) {
        ArrayList<String> keys = new ArrayList<String>();
        for(Iterator<String> it = fromObject.keys(); it.hasNext();) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        return keys;
    }

    /**
     * getString turns numbers, booleans and nested objects into text, so every value becomes a
     * String. A key whose value cannot be read is printed and left out, and a null object throws.
     */
    public static HashMap<String, String> jsonToMap(JSONObject object){
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for(Iterator<String> it = object.keys(); it.hasNext();) {
            String key = it.next();
            try {
                hashMap.put(key, object.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    /**
     * Asks the server for the city list. On a "success" status, the same map of cities goes to
     * both the city store and the subarea store, and the reply's city_json_version is saved under
     * the preference key cityResynSeq. Any other status, or a failed request, leaves stored data
     * as it was. JSON errors are printed and sent to ErrorReporter.
     */
    public static void syncCities(final Context context) {
        final JSONObject jsonObject = BroexApp.getAuthParams();
        try{

            new ApiRequestSender(context).sendRequest(
                    "/city/json",
                    jsonObject,
                    null,
                    "/city/json",
                    Request.Priority.IMMEDIATE,
                    "default",
                    new ApiCallback() {
                        @Override
                        public <T> void onResponse(ApiResponse<T> jsonResponse) {
                            try {
                                JSONObject jObj = new JSONObject(jsonResponse.getResponseBody());
                                String status = jObj.getString("status");
                                if (status.equals("success")) {
                                    JSONObject respObj = jObj.getJSONObject("resp");
                                    JSONObject cities = respObj.getJSONObject("cities");
                                    HashMap<String, String> hashMap = jsonToMap(cities);
                                    BroexCityDao.saveCities(context, hashMap);
                                    SubareaDao.saveSubareas(context, hashMap);
                                    // The version is written only after both stores are saved, so
                                    // it advances only once the city data is stored. putInt just
                                    // stages the value and the commit that follows writes it.
                                    PrefDataHandler.getInstance().getEditor().putInt("cityResynSeq", respObj.getInt("city_json_version"));
                                    PrefDataHandler.getInstance().getEditor().commit();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> apiResponse) {
                        }

                        @Override
                        public <T> void onStart(ApiResponse<T> jsonResponse) {
                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Fetches every project together with the version for each key. On success, the project table
     * and the version table are each cleared and refilled, so after a full reply they hold only
     * what the server sent.
     */
    public static void syncProjects(final Context context) {
        final JSONObject jsonObject = BroexApp.getAuthParams();
        try{

            new ApiRequestSender(context).sendRequest(
                    "/sync/projects/new",
                    jsonObject,
                    null,
                    "/sync/projects/new",
                    Request.Priority.IMMEDIATE,
                    "default",
                    new ApiCallback() {
                        @Override
                        public <T> void onResponse(ApiResponse<T> jsonResponse) {
                            try {
                                JSONObject jObj = new JSONObject(jsonResponse.getResponseBody());
                                String status = jObj.getString("status");
                                if (status.equals("success")) {
                                    // Both the versions object and the projects array are read
                                    // before anything is deleted, so a reply missing either key
                                    // leaves the stores untouched.
                                    JSONObject respObj = jObj.getJSONObject("resp");
                                    JSONObject keyObj = respObj.getJSONObject("project_versions");
                                    JSONArray projectsArr = respObj.getJSONArray("projects");
                                    CityDataCleaner.deleteAllProjects(context);
                                    CityDataCleaner.saveProjects(context, projectsArr);
                                    ProjectVersionStore.deleteAllProjectVersions(context);
                                    // Saves the versions in sorted key order. A value that is not
                                    // an integer throws after the tables were cleared, leaving
                                    // versions only for the keys before it.
                                    for(String key: AppUtils.sortedKeys(keyObj)) {
                                        int value = keyObj.getInt(key);
                                        ProjectVersionStore.saveProjectVersion(context, key, value);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> apiResponse) {
                        }

                        @Override
                        public <T> void onStart(ApiResponse<T> jsonResponse) {
                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Refreshes one city's projects. The city is added to the auth parameter object before
     * sending, and the reply's projects replace only that city's rows through CityDataCleaner.
     */
    public static void syncCityProjects(final Context context, final String city) {
        final JSONObject jsonObject = BroexApp.getAuthParams();
        try{
            jsonObject.put("city", city);
            new ApiRequestSender(context).sendRequest(
                    "/city/projects",
                    jsonObject,
                    null,
                    "/city/projects",
                    Request.Priority.IMMEDIATE,
                    "default",
                    new ApiCallback() {
                        @Override
                        public <T> void onResponse(ApiResponse<T> jsonResponse) {
                            try {
                                JSONObject jObj = new JSONObject(jsonResponse.getResponseBody());
                                String status = jObj.getString("status");
                                if (status.equals("success")) {
                                    JSONObject respObj = jObj.getJSONObject("resp");
                                    int projectVersion = respObj.getInt("project_version");
                                    JSONArray projectsArr = respObj.getJSONArray("projects");
                                    CityDataCleaner.replaceProjectsForCity(context, projectsArr, city);
                                    // The city's version is updated if one is already stored and
                                    // saved otherwise, so repeated calls update it instead of
                                    // adding another.
                                    if(ProjectVersionStore.hasProjectVersion(context, city)){
                                        ProjectVersionStore.updateProjectVersion(context, city, projectVersion);
                                    }else{
                                        ProjectVersionStore.saveProjectVersion(context, city, projectVersion);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> apiResponse) {
                        }

                        @Override
                        public <T> void onStart(ApiResponse<T> jsonResponse) {
                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Splits on commas and trims each part, so "a, b ,c" gives [a, b, c]. String.split drops
     * trailing empty parts, so "a,b," gives [a, b]. An empty string gives a list holding one empty
     * string, and null throws.
     */
    public static ArrayList<String> splitCommaList(String str){
        String[] arr = str.split(",");
        ArrayList<String> finalList = new ArrayList<String>();
        for(String item : arr){
            finalList.add(item.trim());
        }
        return finalList;
    }

    /**
     * Joins the SDK level, brand, model and app version name with ", ", for example "30, brand,
     * model, 1.2.0".
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(android.os.Build.VERSION.SDK_INT).append(", ");
        builder.append(android.os.Build.BRAND).append(", ");
        builder.append(android.os.Build.MODEL).append(", ");
        builder.append(getAppVersionName(context));
        return builder.toString();
    }

    /**
     * Shows the message in a new ExitDialog on each call.
     */
    public static void reportMessage(String reportMsg, Context context) {
        final ExitDialog exitDialog = new ExitDialog(context);
        exitDialog.showMessage(reportMsg);
    }

    /**
     * Returns the installed version name. If looking up the app's own package fails, the fixed
     * string "10.5.0" is returned instead.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        }catch(PackageManager.NameNotFoundException e){
            return "10.5.0";
        }
    }

    /**
     * setTheme takes effect only if it runs before the activity's content view is created. From
     * API 21 the window is set to draw system bar backgrounds, which setStatusBarColor needs
     * before the custom_primary_dark tint shows.
     */
    public static void applyActivityTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme_NoActionBar);
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Resources context = activity.getResources();
            window.setStatusBarColor(context.getColor(R.color.custom_primary_dark));
        }
    }

    /**
     * Tries the store app's market: scheme first. If no activity handles it, the web store page
     * for the same package id is opened. An ActivityNotFoundException from that second start
     * reaches the caller.
     */
    public static void openPlayStore(Context context){
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Looks up the stored property JSON when the id is not empty. If the id is empty or the lookup
     * gives "", it falls back to the prop_desc column of the chat message store, whose result is
     * returned even when that is empty too.
     */
    public static String getPropertyDescription(String property) {
        String propertyDesc = "";
        if(!property.equals("")){
            propertyDesc = PropertyDao.getPropertyJson(BroexApp.getAppContext(), property);
        }
        if(propertyDesc.equals("")){
            propertyDesc = ChatMessageStore.getPropColumn(BroexApp.getAppContext(), property, "prop_desc");
        }
        return propertyDesc;
    }

    /**
     * Classifies an id by its separator: ":" means inventory, "#" means requirement, and neither
     * gives "". ":" is checked first, so an id holding both counts as inventory. These are the
     * separators SortListManager's key builders write.
     */
    public static String getEntityType(String propId) {
        String entityType = "";
        if(propId.contains(":")){
            entityType = "inventory";
        }else if(propId.contains("#")){
            entityType = "requirement";
        }
        return entityType;
    }

    /**
     * Returns the part after the first matching separator and before any later one, so "x:42" and
     * "x:42:7" both give "42". An id ending in its separator, such as "x:", splits into one part
     * and throws ArrayIndexOutOfBoundsException. An id with neither separator gives "".
     */
    public static String getEntityId(String propId) {
        String entityId = "";
        if(propId.contains(":")){
            entityId = propId.split(":")[1];
        }else if(propId.contains("#")){
            entityId = propId.split("#")[1];
        }
        return entityId;
    }

    /**
     * "i,42" gives "42". Input with no comma, or nothing after it, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getCommaSecondPart(String prop) {
        return prop.split(",")[1];
    }

    /**
     * Reads the part before the first comma: "i,42" gives "inventory", "r,7" gives "requirement",
     * and any other code such as "x,5" is returned as "x".
     */
    public static String getEntityTypeFromCode(String propId) {
        String propType = propId.split(",")[0];
        if(propType.equals("i")){
            propType = "inventory";
        }else if(propType.equals("r")){
            propType = "requirement";
        }
        return propType;
    }

    /**
     * Opens the dialer, not a direct call, with the number passed through formatPhoneForDial.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. If no app resolves the dial
     * intent, a short toast is shown instead. A null or empty number does nothing.
     */
    public static void dialNumber(Context context, String number ){
        if(!TextUtils.isEmpty(number)){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            if(!TextUtils.isEmpty(number)){
                String phoneNumber = AppUtils.formatPhoneForDial(number);
                intent.setData(Uri.parse("tel:"+phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,0);
                if(list.size()>0){
                    context.startActivity(intent);
                }else{
                    Toast.makeText(context, "Phone number is not available", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the file into a buffer sized from file.length() cast to int. If the file is missing or
     * reading fails, the error is logged and printed and null is returned.
     */
    public static byte[] readFileBytes(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            return bytes;
        } catch (FileNotFoundException e) {
            ErrorReporter.logException(e);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            ErrorReporter.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the last 10 characters and prefixes "0". For example, "+441234567890" gives
     * "01234567890". Non-empty input shorter than 10 characters is kept whole, and empty input
     * gives "0".
     */
    public static String formatPhoneForDial(String phone){
        String dialNumber = "";
        if(!TextUtils.isEmpty(phone)){
            dialNumber = phone.substring(Math.max(0, phone.length() - 10), phone.length());
        }
        dialNumber = "0"+dialNumber;
        return dialNumber;
    }

    /**
     * Returns true only when all five permissions are granted: camera, contacts, audio recording,
     * and external storage read and write. Any one missing gives false.
     */
    public static boolean hasAllPermissions(Context context) {
        return ((ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Treats any result other than PERMISSION_DENIED as granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * A missing key gives "" through the default value.
     */
    public static String getPrefString(String key) {
        return PrefDataHandler.getInstance().getPrefs().getString(key, "");
    }

    public static void putPrefString(String key, String value) {
        // commit writes synchronously and returns only once the value is stored.
        PrefDataHandler.getInstance().getEditor().putString(key, value).commit();
    }

    /**
     * Gives 0 when version_code has never been stored.
     */
    public static int getVersionCode() {
        return PrefDataHandler.getInstance().getPrefs().getInt("version_code", 0);
    }

    /**
     * Returns a boxed Boolean, but a missing key gives false, never null.
     */
    public static Boolean getPrefBoolean(String key) {
        return PrefDataHandler.getInstance().getPrefs().getBoolean(key, false);
    }

    /**
     * Any "hard" value that differs from the current version is stored, whether it is newer or
     * older. The dialog is shown only in the "broex" flow when the installed version is older,
     * and a missing key is only printed.
     */
    public static void checkAppVersion(JSONObject obj, final Context context) {
        if(obj!=null) {
            try {
                String hardVersion = obj.getString("hard");
                if(!TextUtils.isEmpty(hardVersion)) {
                    if(!hardVersion.equals(CommonUtils.Helper.getAppVersion())) {
                        AppPrefs.setHardUpgradeVersion(hardVersion);
                        if(AppPrefs.getFlow().equals("broex")
                                && CommonUtils.Helper.isOlderVersion(CommonUtils.Helper.getAppVersion(), hardVersion)) {
                            reportMessage("Your version of Roofmate app is now very old and needs an update.", context);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every line, joins them without separators, trims the text and parses one JSON object.
     * Any failure is logged and printed and gives null. A null stream makes the InputStreamReader
     * constructor throw, which the last catch handles in the same way.
     */
    public static JSONObject readStreamJson(InputStream jsonStream) {
        JSONObject jsonObject = null;
        try {
            StringBuilder readStream =  new StringBuilder();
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
            e.printStackTrace();
        } catch (IOException e) {
            ErrorReporter.logException(e);
            e.printStackTrace();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            e.printStackTrace();
        }
        return jsonObject;
    }
}
