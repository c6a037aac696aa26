/*
 * Lets the user photograph a visiting card and sends it to the server for verification. openCamera
 * checks the camera and storage permissions, stores the capture target in imagePath, which
 * survives recreation through the saved state, and launches the camera. If a permission is
 * refused, a dialog points the user to the app settings. When the photo comes back, the host
 * VisitingCardActivity's openCameraDirectly and nextAction decide whether to finish or move to
 * InitActivity. The image is then scaled, JPEG-encoded and uploaded, and the filename returned by
 * the upload is posted to the verify endpoint, whose status picks the final toast.
 */
package in.oku.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.broex.BroexApp;
import in.oku.broex.InitActivity;
import in.oku.broex.R;
import in.oku.broex.VisitingCardActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.ApiCallback;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.ErrorReporter;
import unnamed.ImageUtils;
import unnamed.PrefDataHandler;
import com.android.volley.Request;

public class VisitingCardActivityFragment extends BaseFragment {

  private Button takePhotoButton;
  private TextView skipText;
  /**
   * Request code given to startActivityForResult in openCamera and matched in onActivityResult to
   * recognise the camera result.
   */
  private int cameraRequestCode = 879;
  /**
   * Absolute path of the file the camera writes into. openCamera sets it and onActivityResult
   * reads it, so it is saved and restored with the instance state.
   */
  private String imagePath;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_visiting_card_activity, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The camera app can run long enough for this fragment to be recreated, and the returning
    // result still needs this path.
    if (savedInstanceState != null) {
      imagePath = savedInstanceState.getString("imagePath");
    }
    takePhotoButton = (Button) getView().findViewById(R.id.take_photo_button);
    skipText= (TextView) getView().findViewById(R.id.skip_text_view);

    // Opens the camera only on a fresh creation; after recreation the camera was already launched,
    // so it is not opened twice.
    if(savedInstanceState == null && ((VisitingCardActivity) getActivity()).openCameraDirectly) {
      openCamera();
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("imagePath", imagePath);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Listeners are attached again on each resume; the views they use were found in
    // onActivityCreated, which runs earlier.
    setupClickListeners();
  }

  private void setupClickListeners() {
    takePhotoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openCamera();
      }
    });

    skipText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String nextAction = ((VisitingCardActivity) getActivity()).nextAction;
        // Skipping acts only when the host asked to continue to InitActivity; with any other
        // nextAction the tap does nothing.
        if (!TextUtils.isEmpty(nextAction) && nextAction.equals("OPEN_INIT_ACTIVITY")) {
          FirebaseAnalytics.getInstance(getActivity()).logEvent("bcard_skip", null);
          Intent intent = new Intent(getActivity(), InitActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          getActivity().finish();
        }
      }
    });
  }

  public void openCamera() {
    if (AppUtils.hasPermission(getActivity(), Manifest.permission.CAMERA) && AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Bundle params = new Bundle();
      // The analytics source separates the two entry points: profile when the host opened the
      // camera directly, ob otherwise.
      if (((VisitingCardActivity) getActivity()).openCameraDirectly) {
        params.putString("source", "profile");
      } else {
        params.putString("source", "ob");
      }
      FirebaseAnalytics.getInstance(getActivity()).logEvent("bcard_take_photo", params);

      File pictureFile = ImageUtils.createImageFile();
      imagePath = pictureFile.getAbsolutePath();

      Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(pictureFile));
      } else {
        Uri uriForFile = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider",
            pictureFile);
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
            uriForFile);
      }
      // Lets the camera app use the Uri for the output file.
      pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      pictureIntent.putExtra("android.intent.extra.screenOrientation", 1);
      // If no app can handle the capture intent, nothing is launched and no message is shown.
      if (pictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
        this.startActivityForResult(pictureIntent, cameraRequestCode);
    } else {
      // Both permissions are requested together under code 30, camera first and storage second,
      // and onRequestPermissionsResult reads the results in that order.
      requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
    }
  }

  private void showPermissionDialog() {
    // The message grows only with the permissions whose rationale Android reports: when both apply
    // it is the base text, the camera text, a comma separator, then the storage text.
    StringBuilder permissionText = new StringBuilder(getString(R.string.wecan_only));
    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
      permissionText.append(" ");
      permissionText.append(getString(R.string.ACmobile));
    }

    if (!TextUtils.isEmpty(permissionText.toString()) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      permissionText.append(" , ");
    }
    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      permissionText.append(getString(R.string.os_storage));
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(permissionText);
    builder.setNegativeButton(getString(R.string.info_not_now), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    // Opens this app's details page in the system settings, where the user can grant the
    // permissions by hand.
    builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
      }
    });
    builder.show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 30) {
      // Both entries must be granted; openCamera is then called again and now passes its own
      // permission check.
      if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        openCamera();
      } else {
        showPermissionDialog();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getActivity();
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == cameraRequestCode) {
        try {

          // In both branches the host may be finished before the upload starts, so the upload and
          // its callbacks use the application context rather than the activity.
          if(((VisitingCardActivity) getActivity()).openCameraDirectly) {
            getActivity().finish();
          } else {
            if (!TextUtils.isEmpty(((VisitingCardActivity) getActivity()).nextAction)
                && ((VisitingCardActivity) getActivity()).nextAction.equals("OPEN_INIT_ACTIVITY")) {
              Intent intent = new Intent(getActivity(), InitActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
              getActivity().finish();
              // Records in preferences that the visiting card page has been passed.
              PrefDataHandler.getInstance().getEditor().putBoolean("isVisitingCardPage", true);
            }
          }

          // Any failure while loading, encoding or uploading is caught below, reported and shown.
          Bitmap orientationCorrectedBitmap = ImageUtils.loadScaledBitmap(imagePath);
          // Without a network nothing is uploaded and only the generic error toast is shown.
          if (AppUtils.isNetworkAvailable(getActivity())) {
            byte[] imageByteArray = ImageUtils.bitmapToJpegBytes(orientationCorrectedBitmap);
            uploadImage(imageByteArray);
          } else {
            Toast.makeText(BroexApp.getAppContext(), getString(R.string.common_error_text), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
          ErrorReporter.report(e);
          Toast.makeText(BroexApp.getAppContext(), getString(R.string.common_error_text), Toast.LENGTH_SHORT).show();
        }
      }
    } else {
      // A cancelled or failed capture finishes the host only when it opened the camera directly;
      // otherwise this screen stays open so the user can try again.
      if(((VisitingCardActivity) getActivity()).openCameraDirectly) {
        getActivity().finish();
      }
    }
  }


  private void uploadImage(byte[] imageByteArray) {
    // The photo goes as a file part named image.jpeg with no JSON body and no tag.
    Pair p = new Pair<>("image.jpeg", imageByteArray);
    new ApiRequestSender(BroexApp.getAppContext()).sendRequest(
        getString(R.string.URL_BEFORE_UPLOAD_DESIGN),
        null,
        p,
        null,
        Request.Priority.IMMEDIATE,
        "default",
        new ApiCallback() {
          @Override
          public <T> void onStart(ApiResponse<T> response) {
            Toast.makeText(BroexApp.getAppContext(), "Uploading Visiting Card.", Toast.LENGTH_SHORT).show();
          }

          @Override
          public <T> void onResponse(ApiResponse<T> response) {
            try {
              JSONObject jsonObject = new JSONObject(response.getResponseBody());
              // The server's name for the stored image is passed on and becomes the i field of the
              // verify request.
              String url = jsonObject.getString("filename");
              submitVisitingCard(url);
            } catch (JSONException e) {
              e.printStackTrace();
              ErrorReporter.report(e);
            }
          }

          @Override
          public <T> void onFailure(ApiResponse<T> response) {}
        });
  }

  private void submitVisitingCard(String url) {
    JSONObject jsonObject = BroexApp.getAuthParams();
    try {
      // The uploaded filename is added to the auth parameters, and together they form the verify
      // request body.
      jsonObject.put("i", url);
      new ApiRequestSender(BroexApp.getAppContext()).sendRequest(
          "/user/verifyrequest",
          jsonObject,
          null,
          "/user/verifyrequest",
          Request.Priority.IMMEDIATE,
          "default",
          new ApiCallback() {
            @Override
            public <T> void onResponse(ApiResponse<T> response) {
              try {
                JSONObject res = new JSONObject(response.getResponseBody());
                String resp = res.getString("status");
                // Only a status of exactly success counts as accepted; any other value shows the
                // failure toast, while a missing status key throws and is only reported.
                if ("success".equals(resp)) {
                  Toast.makeText(BroexApp.getAppContext(), "Visiting card submitted.", Toast.LENGTH_LONG).show();
                } else {
                  Toast.makeText(BroexApp.getAppContext(), "Can't Submit Visiting Card.", Toast.LENGTH_LONG).show();
                }
              } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
              }
            }

            @Override
            public <T> void onFailure(ApiResponse<T> response) {
              Toast.makeText(BroexApp.getAppContext(), "Can't Submit Visiting Card.", Toast.LENGTH_LONG).show();
            }

            @Override
            public <T> void onStart(ApiResponse<T> response) {}
          });
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.report(e);
    }
  }
}
