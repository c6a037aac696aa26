/*
 * Lets the user set a display name, one or more operating cities and a profile photo, then sends
 * the name and cities to the server. Starting values come from shared preferences read in
 * onCreate. The city dialog edits selectedCities and the projects list held in fields, and its
 * back or done button writes the joined names into city. The save listener checks that name and
 * city are filled and posts them to /user/updatedetail with this activity as callback; onStart
 * stores the name locally, and onResponse stores the returned city, level and email and then
 * starts the next screen. The photo flow goes from a permission check to camera or gallery, then
 * to a crop into a file in app storage, then to an upload whose own callback updates the image.
 */
package in.oku.broex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.android.volley.toolbox.ImageLoader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.entity.CityEntity;
import in.oku.entity.CityMasterEntity;
import in.oku.entity.ProjectEntity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.BitmapDownloadTask;
import unnamed.BroexCityDao;
import unnamed.CityListAdapter;
import unnamed.CityNameComparator;
import unnamed.ErrorReporter;
import unnamed.ImageCacheManager;
import unnamed.ImageCropper;
import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.KeyboardVisibility;
import unnamed.LoadingDialog;
import unnamed.PrefDataHandler;
import com.android.volley.Request;
import unnamed.SortListManager;
import unnamed.SubareaDao;

/**
 * Serves as the ApiCallback for the profile update request; the photo upload in onActivityResult
 * passes its own anonymous callback instead, so onStart, onResponse and onFailure here each check
 * the endpoint before acting.
 */
public class ProfileActivity extends OkuAppCompatActivity implements ApiCallback {

    private String userName;
    private String email;
    private Button saveButton;
    LoadingDialog loadingDialog;
    private String city;
    private EditText nameInput;
    private Uri cameraImageUri;
    private Button submitButton;
    private OkuRoundNetworkImage profileImage;
    private FirebaseAnalytics analytics;
    private TextView cityText;
    private String userId;
    private ProgressBar progressBar;
    /**
     * Rebuilt from the comma-separated city string each time the city dialog opens, so changes
     * made in a dialog closed without the back or done button are not kept in city.
     */
    private ArrayList<CityEntity> selectedCities = new ArrayList<CityEntity>();
    ExpandableListView cityList;
    /**
     * Request codes for the gallery pick and the crop step. The camera capture and the permission
     * request both use the literal 30, which onActivityResult and onRequestPermissionsResult check
     * on their own.
     */
    private final int pickRequestCode = 2, cropRequestCode = 3;
    /**
     * Parsed from the areaOfOperations preference in onCreate. The city dialog removes entries
     * whose city is unselected, and its done button writes the list back to preferences, or
     * deletes the key when the list is empty.
     */
    private ArrayList<ProjectEntity> projects = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.profile_activity);
        loadingDialog = new LoadingDialog(this);
        // An empty or missing preference leaves projects as the empty list assigned at its
        // declaration.
        String areaOfOperations = PrefDataHandler.getInstance().getPrefs().getString("areaOfOperations", "");
        if (!TextUtils.isEmpty(areaOfOperations)) {
            // The TypeToken keeps the generic element type, so Gson builds ProjectEntity objects
            // rather than untyped maps.
            Type listType = new TypeToken<ArrayList<ProjectEntity>>() {
            }.getType();
            projects = new Gson().fromJson(areaOfOperations, listType);
        }
        // The flow data for this page is fetched only when a network is available; nothing in this
        // method waits for its result.
        if(AppUtils.isNetworkAvailable(ProfileActivity.this)){
            SortListManager sortListManager = new SortListManager(ProfileActivity.this);
            sortListManager.fetchFlowData("app_open", "profilePage");
        }
        cityText = findViewById(R.id.consumer_profile_city);
        LinearLayout cityLayout = findViewById(R.id.city_field);
        cityLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Disabling the row stops a second tap from opening a second dialog; the dialog's
                // dismiss listener enables it again.
                view.setEnabled(false);
                showCitySelectionDialog(view);
            }
        });
        // The stored city may hold several names joined by commas, in the form joinCityNames
        // produces.
        city = PrefDataHandler.getInstance().getPrefs().getString("city", "");
        userName =PrefDataHandler.getInstance().getPrefs().getString("user_name", "");
        userId = PrefDataHandler.getInstance().getPrefs().getString("user_id", "");
        email = PrefDataHandler.getInstance().getPrefs().getString("email", "");
        progressBar = findViewById(R.id.pullDownloadsBar);
        nameInput = findViewById(R.id.nameInput);
        profileImage = findViewById(R.id.ivProfilePic);
        profileImage.setOnClickListener(photoClickListener);
        // The default bitmap shows until the network image, if any, replaces it.
        profileImage.setImageBitmap(AppUtils.getDefaultBitmap(ProfileActivity.this));
        saveButton = findViewById(R.id.saveButton);
        submitButton = findViewById(R.id.submit);
        saveButton.setOnClickListener(saveClickListener);
        submitButton.setOnClickListener(saveClickListener);
        cityText.setText(city);
        // The save button is shown only while the soft keyboard is visible; the submit button
        // remains for the other case, and both use saveClickListener.
        KeyboardVisibility.registerKeyboardListener(this, new KeyboardVisibility.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    saveButton.setVisibility(View.GONE);
                }
            }
        });
        // The literal text "null" counts as no name here, the same way the save listener treats
        // it.
        if(!TextUtils.isEmpty(userName) && !userName.equals("null")) {
            nameInput.setText(userName);
            // Places the cursor after the prefilled name.
            nameInput.setSelection(nameInput.getText().toString().length());
        }

        if(!TextUtils.isEmpty(userId)) {
            // With a known user id the avatar URL is used twice: once through the cached image
            // loader for display, and once as a raw bitmap that SaveAvatarTask stores on a
            // background thread.
            ImageLoader memoryCache = ImageCacheManager.getInstance().getCachedImageLoader(ProfileActivity.this);
            profileImage.loadImage(getResources().getString(R.string.image_server_url) + AppUtils.buildDpImagePath(userId), memoryCache);
            BitmapDownloadTask bitmapDownloadTask = (new BitmapDownloadTask(new BitmapDownloadTask.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    new SaveAvatarTask().execute(bitmap);
                }
            }));
            bitmapDownloadTask.execute(getResources().getString(R.string.image_server_url) + AppUtils.buildDpImagePath(userId));
        }

        // With no saved email, the first Google account on the device is used; if there is none,
        // email becomes null and the save request leaves it out.
        if (TextUtils.isEmpty(email)) {
            email = getGoogleAccountEmail(this);
        }
        View policy = findViewById(R.id.dummy_text);
        // Opens the policy page inside the app's own web view activity.
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, OkuWebView.class);
                intent.putExtra("url", "https://app.example/policy");
                startActivity(intent);
            }
        });

    }

    /**
     * State for the city dialog: buildCityGroups rebuilds unselectedCities and cityGroups on each
     * open, and cityAdapter is assigned only when cityGroups is non-empty.
     */
    ArrayList<CityEntity> unselectedCities = new ArrayList<>();
    ArrayList<CityMasterEntity> cityGroups = new ArrayList<>();
    CityListAdapter cityAdapter;

    /**
     * Returns the name of the first Google account, or null when the device has none.
     */
    private String getGoogleAccountEmail(Context context) {
        Account account = findGoogleAccount(AccountManager.get(context));
        if (account == null) {
            return null;
        }
        return account.name;
    }

    /**
     * Returns the first account of type com.google, or null when the array is empty; which one
     * comes first depends on the order AccountManager returns.
     */
    private Account findGoogleAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        return (accounts.length > 0) ? accounts[0] : null;
    }

    /**
     * Reads the name from the input at click time, but the city from the field that only the city
     * dialog updates; both must be non-empty and not the text "null" before anything is sent.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(ProfileActivity.this);
            analytics.logEvent("profile_save", null);
            userName = nameInput.getText().toString();
            if(TextUtils.isEmpty(city) || TextUtils.isEmpty(userName) || userName.equals("null") || city.equals("null")) {
                if (ProfileActivity.this != null) {
                    Toast.makeText(ProfileActivity.this,getString(R.string.fillAllFields),Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The request goes out with HIGH priority and this activity as callback. The endpoint
            // string must match the checks in onStart, onResponse and onFailure, or those
            // callbacks do nothing for it.
            if(AppUtils.isNetworkAvailable(ProfileActivity.this)) {
                try {
                    // Starts from the shared auth parameters and adds the profile fields. push_id
                    // is sent even when empty, because the preference default is an empty string.
                    JSONObject params = BroexApp.getAuthParams();
                    params.put("name", userName);
                    params.put("city", city);
                    if(!TextUtils.isEmpty(email)) {
                        params.put("email", email);
                    }

                    String pushId = PrefDataHandler.getInstance().getPrefs().getString("gcm_token","");
                    params.put("push_id", pushId);
                    params.put("device", "android");
                    params.put("is_register", "y");
                    ApiRequestSender apiRequestSender = new ApiRequestSender(ProfileActivity.this);
                    apiRequestSender.sendRequest("/user/updatedetail", params, null,null, Request.Priority.HIGH,"default",ProfileActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.logError(e);
                    Toast.makeText(ProfileActivity.this, getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
                }

            }else {
                if (ProfileActivity.this != null) {
                    Toast.makeText(ProfileActivity.this,getString(R.string.no_network_connection),Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            showPhotoPicker();
        }
    };

    /**
     * Runs when the update request starts. It shows the loading dialog and commits the typed name
     * to preferences before the server answers, so the local name stays even if the request then
     * fails.
     */
    @Override
    public <T> void onStart(ApiResponse<T> response) {
        if(response.getEndpoint().equals("/user/updatedetail")) {
            loadingDialog.show();
            PrefDataHandler.getInstance().getEditor().putString("user_name", userName);
            PrefDataHandler.getInstance().getEditor().commit();
        }
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        // The body is parsed as JSON whatever the endpoint, but only /user/updatedetail is
        // handled. A parse error or a missing status key falls to the outer catch and shows a
        // generic error toast.
        try {
            loadingDialog.hide();
            JSONObject jsonResponse = new JSONObject(response.getResponseBody());
            if(response.getEndpoint().equals("/user/updatedetail")){
                String status = jsonResponse.getString("status");
                if(status.equals("success")) {
                    // This flag and the returned fields are put on the editor here and written by
                    // the commit call in whichever branch below runs, before the next activity
                    // starts.
                    PrefDataHandler.getInstance().getEditor().putBoolean("profileUpdate", true);
                    // All four getString calls run before any put, so if any of the keys is
                    // missing none of the returned values is stored, yet the navigation below
                    // still runs.
                    try {
                        JSONObject data = jsonResponse.getJSONObject("resp");
                        String pushId = data.getString("push_id");
                        String city = data.getString("city");
                        String level = data.getString("level");
                        String email = data.getString("email");
                        PrefDataHandler.getInstance().getEditor().putString("city", city);
                        PrefDataHandler.getInstance().getEditor().putString("level", level);
                        PrefDataHandler.getInstance().getEditor().putString("email", email);
                        // Only the exact value "yes" marks the push id as updated; any other value
                        // clears the flag.
                        if(pushId != null && pushId.equals("yes")) {
                            AppPrefs.setPushIdUpdated(true);
                        }else{
                            AppPrefs.setPushIdUpdated(false);
                        }
                    } catch (JSONException e) {}
                    String areaOfOperationSelection = PrefDataHandler.getInstance().getPrefs().getString("areaOfOperationSelection", "");
                    // With MUST or USKIP as the selection value the user goes on to
                    // SearchAreaActivity; with any other value, including the empty default,
                    // navigateAfterProfile picks the next screen.
                    if(areaOfOperationSelection.equals("MUST") || areaOfOperationSelection.equals("USKIP")){
                        PrefDataHandler.getInstance().getEditor().commit();
                        Intent intent = new Intent(this,SearchAreaActivity.class);
                        intent.putExtra("source","ob");
                        startActivity(intent);
                        this.finish();
                    }else{
                        PrefDataHandler.getInstance().getEditor().commit();
                        navigateAfterProfile();
                    }
                } else {
                    // On a non-success status the message for the toast is read from resp; if resp
                    // is missing, getString throws and the generic error toast shows instead.
                    Toast.makeText(this, jsonResponse.getString("resp"), Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.logError(e);
            Toast.makeText(this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        // The loading dialog is hidden for any failure, but the toast appears only for the update
        // endpoint.
        loadingDialog.hide();
        if(response.getEndpoint().equals("/user/updatedetail")){
            Toast.makeText(this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores a downloaded avatar through AppUtils.saveProfileBitmap off the main thread. It reads
     * only params[0], so execute must be given at least one bitmap.
     */
    class SaveAvatarTask extends AsyncTask<Bitmap, Void, Void> {
        protected Void saveAvatar(Bitmap... params) {
            AppUtils.saveProfileBitmap(ProfileActivity.this , params[0]);
            return null;
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            return this.saveAvatar(params);
        }
    }

    /**
     * Picks the screen after a successful save from the show_visiting_card_at_registration flag,
     * which defaults to false: InitActivity in a new task when false, otherwise
     * VisitingCardActivity, told not to open the camera and to open InitActivity next. This
     * activity finishes in both cases.
     */
    private void navigateAfterProfile() {
        boolean showVisitingCardScreen = PrefDataHandler.getInstance().getPrefs().getBoolean("show_visiting_card_at_registration", false);
        if (showVisitingCardScreen == false) {
            Intent intent = new Intent(ProfileActivity.this, InitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent(ProfileActivity.this, VisitingCardActivity.class);
            intent.putExtra("OPEN_CAMERA_DIRECTLY", false);
            intent.putExtra("NEXT_ACTION", "OPEN_INIT_ACTIVITY");
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Offers camera or gallery only when both the camera and the external storage write
     * permissions are granted. Otherwise it requests both under code 30, and
     * onRequestPermissionsResult calls this method again once both are granted.
     */
    private void showPhotoPicker() {
        if(ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery","Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
            builder.setTitle("Add Photo!");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        // The camera writes its image to img.jpg at the root of external storage.
                        // cameraImageUri is kept in a field so onActivityResult can pass it to the
                        // cropper after the capture returns.
                        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "img.jpg");
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Below API 24 a plain file URI is passed. From API 24 a file URI in an
                        // intent is rejected, so a FileProvider content URI is built with the
                        // package name plus .provider as authority.
                        if (Build.VERSION.SDK_INT < 24) {
                            cameraImageUri = Uri.fromFile(f);
                            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        } else {
                            cameraImageUri = FileProvider.getUriForFile(ProfileActivity.this.getApplicationContext(), ProfileActivity.this.getApplicationContext().getPackageName() + ".provider", f);
                            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        }

                        takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        takePicture.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        // Code 30 is the same number as the permission request, but capture
                        // results arrive in onActivityResult and permission results in
                        // onRequestPermissionsResult.
                        startActivityForResult(takePicture, 30);
                    } else if (options[item].equals("Choose from Gallery")) {
                        // The gallery returns the picked image's URI in the result intent, which
                        // onActivityResult reads.
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, pickRequestCode);
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }else {
            ActivityCompat.requestPermissions(ProfileActivity.this,new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},30);
        }
    }

    /**
     * Builds a message from the location_required text and appends the camera and storage labels
     * for each permission the system still allows a rationale for. The positive button opens this
     * app's details page in system settings so the user can grant them there.
     */
    private void showPermissionDeniedDialog() {
        StringBuilder message = new StringBuilder(getString(R.string.location_required));
        if ((ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA))) {
            message.append(" ").append(getString(R.string.camera));
            message.toString();
        }
        if ((ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            // Because message already starts with the location_required text, the comma goes in
            // whenever that text is non-empty, not only when the camera label was added.
            if (!TextUtils.isEmpty(message.toString())) {
                message.append(", ");
            }
            message.append(getString(R.string.storage));
            message.toString();
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 30 is the camera and storage request from showPhotoPicker. An empty result, as when
        // the request is interrupted, or a denial of either entry shows the denied dialog;
        // otherwise the picker opens again.
        if (requestCode == 30){
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDeniedDialog();
            } else {
                showPhotoPicker();
            }
        }
    }

    /**
     * The camera, gallery and crop steps share one file, img.jpg in internal app storage. Camera
     * and gallery results both go to an ImageCropper built around that file's URI, and the crop
     * result is then decoded from the same file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = new File(getFilesDir(), "img.jpg");
        // Camera result: the source is the cameraImageUri saved when the capture intent was built,
        // since with EXTRA_OUTPUT set the camera may return no data intent.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            Uri fileUri = Uri.fromFile(file);
            ImageCropper imageCropper = new ImageCropper(200, 200, fileUri);
            imageCropper.setSourceUri(cameraImageUri);
            startActivityForResult(imageCropper.getIntent(this), cropRequestCode);
        } else if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            Uri fileUri = Uri.fromFile(file);
            ImageCropper imageCropper = new ImageCropper(200, 200, fileUri);
            imageCropper.setSourceUri(data.getData());
            startActivityForResult(imageCropper.getIntent(this), cropRequestCode);
        } else if (requestCode == cropRequestCode && resultCode == RESULT_OK) {
            // Crop result: a null bitmap, as when the file is missing or cannot be decoded, ends
            // the flow with no message.
            final Bitmap bitmap =BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                if(AppUtils.isNetworkAvailable(ProfileActivity.this)) {
                    // Sends the image as JPEG bytes under the name pic.png, with no JSON params,
                    // to a URL built on image_server_url, the same base used to load the avatar.
                    Pair image = new Pair<>("pic.png", ImageUtils.bitmapToJpegBytes(bitmap));
                    ApiRequestSender apiRequestSender = new ApiRequestSender(ProfileActivity.this);
                    apiRequestSender.sendRequest(getString(R.string.image_server_url) + "/user/uploaddp", null, image,null,Request.Priority.IMMEDIATE,"default",new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> response) {
                            // While the upload runs the spinner shows and the photo ignores taps,
                            // so a second pick cannot start; onResponse and onFailure both restore
                            // them.
                            progressBar.setVisibility(View.VISIBLE);
                            profileImage.setClickable(false);
                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response.getResponseBody());
                                String status = jsonResponse.getString("status");
                                // The new bitmap is shown and saved locally only after the server
                                // reports success; otherwise the previous image stays.
                                if (status.equals("success")) {
                                    profileImage.setLocalImageBitmap(bitmap);
                                    AppUtils.saveProfileBitmap(ProfileActivity.this, bitmap);

                                } else {
                                    if (ProfileActivity.this != null) {
                                        Toast.makeText(ProfileActivity.this, "Fail to upload try later", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorReporter.logError(e);
                                if (ProfileActivity.this != null) {
                                    Toast.makeText(ProfileActivity.this, "Fail to upload try later", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Reached after a success, a failure status or a parse error alike, so
                            // the spinner and taps are restored in every onResponse case.
                            progressBar.setVisibility(View.GONE);
                            profileImage.setClickable(true);
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> response) {
                            progressBar.setVisibility(View.GONE);
                            profileImage.setClickable(true);
                            if (ProfileActivity.this != null){
                                Toast.makeText(ProfileActivity.this, "Fail to upload try later", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else{
                    Toast.makeText(this, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Opens a full-screen dialog with two groups, the chosen cities and the rest, rebuilt from the
     * city string on each open. Taps move entries between the groups, a search box filters them,
     * and the back or done button writes the joined selection to city; the server only gets it
     * when the profile is saved.
     */
    private void showCitySelectionDialog(View view) {
        selectedCities = new ArrayList<CityEntity>();
        if (!TextUtils.isEmpty(city)) {
            // For example "Pune,Goa" gives two selected entries, Pune and Goa. Names are not
            // trimmed, so a space after a comma stays part of the next name.
            String[] cities = city.split(",");
            for (int i = 0; i < cities.length; i++) {
                CityEntity cityEntity = new CityEntity(cities[i], null ,true);
                selectedCities.add(cityEntity);
            }
        }
        Dialog dialog = new Dialog(this, R.style.fullscreen_dialog);
        dialog.setContentView(R.layout.add_city_dialog);
        EditText citySearch = dialog.findViewById(R.id.city_search);
        // The watcher uses cityAdapter, which is assigned further down; typing is only possible
        // once the dialog is shown, and that happens only after the adapter exists.
        citySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                cityAdapter.filterCities(charSequence.toString());
                expandAllGroups();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        cityList = dialog.findViewById(R.id.city_list);
        buildCityGroups(selectedCities);
        // One Bundle serves all analytics events from this dialog. The done button adds a count to
        // it, so the city_cancel event logged on dismiss after done carries that count too.
        Bundle params = new Bundle();
        params.putString("source", "profile");

        if(cityGroups.size() > 0) {
            cityAdapter = new CityListAdapter(this, cityGroups);
            cityList.setAdapter(cityAdapter);
            expandAllGroups();

            // Returning true consumes group clicks, so the groups cannot be collapsed by tapping
            // their headers.
            cityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return true;
                }
            });

            cityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                    KeyboardUtils.hideKeyboard(ProfileActivity.this, citySearch);
                    String groupHeader = cityAdapter.getGroupEntity(i).getHeader();
                    CityEntity clickedEntity = cityAdapter.getChildEntity(i, i1);

                    // The group is identified by its header text, which must match the titles set
                    // in buildCityGroups.
                    if (groupHeader.equalsIgnoreCase("Cities You Operate In")) {
                        FirebaseAnalytics.getInstance(ProfileActivity.this).logEvent("city_remove", params);
                        // Unselecting a city also drops every project in it, and j is stepped back
                        // after each removal so the element shifted into slot j is checked too.
                        // For example, with projects in Pune, Pune and Goa and Pune removed, index
                        // 0 is removed twice and only Goa is left.
                        for (int j = 0; j < projects.size(); j++) {
                            if (projects.get(j).getCity().equals(clickedEntity.getName())) {
                                projects.remove(j);
                                j--;
                            }
                        }
                        selectedCities.remove(clickedEntity);
                        unselectedCities.add(clickedEntity);
                        // Sorting with CityNameComparator places the returned city among the
                        // unselected ones by name.
                        Collections.sort(unselectedCities, new CityNameComparator());
                        cityAdapter.notifyDataSetChanged();
                        if (ProfileActivity.this != null)
                            Toast.makeText(ProfileActivity.this, clickedEntity.getName() + " is unselected", Toast.LENGTH_SHORT).show();
                    } else if (groupHeader.equalsIgnoreCase("Add Cities From Below")) {
                        // At most five cities may be chosen; the check runs before the add, so the
                        // tap that would make a sixth is refused with a toast.
                        if (selectedCities.size() < 5) {
                            // A city entry moves across as it is. Any other entry instead selects
                            // its associated city, built as a new entity, and a toast says so when
                            // that city is already chosen.
                            if (clickedEntity.isCity()) {
                                unselectedCities.remove(clickedEntity);
                                selectedCities.add(clickedEntity);
                                cityAdapter.notifyDataSetChanged();
                                analytics.logEvent("city_select", params);
                                if (ProfileActivity.this != null)
                                    Toast.makeText(ProfileActivity.this, clickedEntity.getName() + " is selected", Toast.LENGTH_SHORT).show();
                            } else {
                                CityEntity parent = new CityEntity(clickedEntity.getAssociateCity(), null, true);
                                if (selectedCities.contains(parent)) {
                                    if (ProfileActivity.this != null)
                                        Toast.makeText(ProfileActivity.this, clickedEntity.getAssociateCity() + " is already selected", Toast.LENGTH_SHORT).show();
                                } else {
                                    // With no projects left, the stored areaOfOperations key is
                                    // deleted at once rather than at the done button.
                                    if (projects.isEmpty()) {
                                        PrefDataHandler.getInstance().getEditor().remove("areaOfOperations").commit();
                                    }
                                    selectedCities.add(parent);
                                    unselectedCities.remove(parent);
                                    cityAdapter.notifyDataSetChanged();
                                    analytics.logEvent("city_select", params);

                                    if (ProfileActivity.this != null)
                                        Toast.makeText(ProfileActivity.this, clickedEntity.getAssociateCity() + " is selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (ProfileActivity.this != null) {
                                Toast.makeText(ProfileActivity.this, "Maximum five cities allowed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Each child click ends by clearing the filter and the search text and
                    // re-expanding the groups, so the full lists show after every change;
                    // returning false leaves the click unconsumed.
                    refreshCityList();
                    citySearch.setText("");
                    return false;
                }

            });

            // Back and done both refuse to close while no city is chosen, and both write the
            // joined names to city. Only done also logs city_done and saves or deletes the project
            // list in preferences.
            LinearLayout backBtn = dialog.findViewById(R.id.back_btn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedCities.isEmpty()) {
                        if (ProfileActivity.this != null) {
                            Toast.makeText(ProfileActivity.this, "Please select atleast one city", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        city = joinCityNames(selectedCities);
                        cityText.setText(city);
                        KeyboardUtils.hideKeyboard(ProfileActivity.this, citySearch);
                        dialog.dismiss();
                    }
                }
            });

            Button submit = dialog.findViewById(R.id.city_done_btn);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedCities.isEmpty()) {
                        if (ProfileActivity.this != null) {
                            Toast.makeText(ProfileActivity.this, "Please select atleast one city", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        city = joinCityNames(selectedCities);
                        cityText.setText(city);
                        KeyboardUtils.hideKeyboard(ProfileActivity.this, citySearch);
                        dialog.dismiss();
                        params.putInt("count", selectedCities.size());
                        analytics.logEvent("city_done", params);
                        if (!projects.isEmpty()) {
                            PrefDataHandler.getInstance().getEditor().putString("areaOfOperations", new Gson().toJson(projects)).commit();
                        }else{
                            PrefDataHandler.getInstance().getEditor().remove("areaOfOperations").commit();
                        }
                    }
                }
            });
            // Runs on every close, whether by back, done or the system back key, so city_cancel is
            // logged even after done, and the city row that opened the dialog is enabled again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    analytics.logEvent("city_cancel", params);
                    view.setEnabled(true);
                }
            });
            dialog.show();
        } else {
            Toast.makeText(this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills cityGroups with the chosen cities first and the rest second. The rest is every city
     * from BroexCityDao plus every entry from SubareaDao, minus those already chosen.
     */
    private void buildCityGroups(ArrayList<CityEntity> selectedCities) {
        cityGroups.clear();
        unselectedCities.clear();
        CityMasterEntity selectedGroup = new CityMasterEntity("Cities You Operate In", selectedCities);
        cityGroups.add(selectedGroup);
        ArrayList<CityEntity> removeCities = BroexCityDao.getCities(this);
        removeCities.addAll(SubareaDao.getSubareas(this));
        removeCities.removeAll(selectedCities);
        // unselectedCities now refers to the list just built, and that same list goes into the
        // second group, so changes made to unselectedCities by later clicks reach the list this
        // group was built with.
        unselectedCities = removeCities;
        CityMasterEntity unSelectedGroup = new CityMasterEntity("Add Cities From Below", unselectedCities);
        cityGroups.add(unSelectedGroup);
    }

    /**
     * Expands every group the adapter reports; called after the adapter is set and after each
     * filter so both groups stay open.
     */
    private void expandAllGroups(){
        int size = cityAdapter.getGroupCount();
        for(int i = 0; i < size; i++){
            cityList.expandGroup(i);
        }
    }

    /**
     * Filters with an empty query and re-expands the groups; called after each child click in the
     * dialog.
     */
    public void refreshCityList() {
        cityAdapter.filterCities("");
        expandAllGroups();
    }

    /**
     * Joins the names with commas. For example, Pune and Goa give "Pune,Goa,", and the trailing
     * comma is cut to "Pune,Goa". An empty list returns "".
     */
    private String joinCityNames(ArrayList<CityEntity> cities) {
        StringBuilder cityNames = new StringBuilder();
        for (int i = 0; i < cities.size(); i++) {
            cityNames.append(cities.get(i).getName()).append(",");
        }
        if (cityNames.length() > 0) {
            return cityNames.toString().substring(0, cityNames.length() - 1);
        } else {
            return "";
        }
    }

    @Override
    public void onResume() {
        // Reports the screen name OnboardingProfile to analytics each time the activity comes to
        // the front.
        super.onResume();

        analytics.setCurrentScreen(this, "OnboardingProfile", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it is not left attached to the destroyed activity's
        // window.
        loadingDialog.dismiss();
    }

}
