/*
 * Abstract base activity that lets subclasses pick property images from the gallery or the camera,
 * through a popup anchored to a view. showImageSourcePopup needs both the camera and storage
 * permissions. If either is missing it requests both with code 30, and onRequestPermissionsResult
 * reopens the popup when they are granted or shows a settings dialog through reset. The gallery
 * option starts OkuGalleryActivity with request code 101. The camera option creates a file, stores
 * its path in imagePath, and starts capture with request code 102.
 */
package in.oku.broex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import unnamed.ImageUtils;

public abstract class PropertyImageSelectionPopUpActivity extends OkuSaucerProgressActivity {

    /**
     * Both are saved so the popup can be reopened with the same arguments after permission is
     * granted.
     */
    int imageCount;
    int anchorViewId;
    /**
     * Absolute path of the camera output file. It is set just before capture starts so the photo
     * can be found once the camera returns.
     */
    public String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    public void showImageSourcePopup(int anchorViewId, int imageCount) {

        this.anchorViewId = anchorViewId;
        this.imageCount = imageCount;
        // If either permission is missing, both are requested and the popup is not shown on this
        // call.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
        } else {
            final View layout = getLayoutInflater().inflate(R.layout.image_source, null);
            // Hides the suggestion option, leaving only gallery and camera.
            layout.findViewById(R.id.make_suggestion).setVisibility(View.GONE);
            // Created focusable so that, with outside touch enabled, tapping outside dismisses it.
            final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            layout.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(PropertyImageSelectionPopUpActivity.this, OkuGalleryActivity.class);
                    // The image count is passed on to the gallery as "count".
                    intent.putExtra("count", imageCount);
                    startActivityForResult(intent, 101);

                }
            });
            layout.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    startSuggestionRotation();

                }
            });
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            popupWindow.setAnimationStyle(R.style.Animations_GrowFromBottom);
            // The popup opens just below the view whose id the caller passed.
            popupWindow.showAsDropDown(findViewById(anchorViewId));

        }


    }

    /**
     * The message starts with R.string.need. The camera and storage names are added, joined by " ,
     * ", for each permission where a rationale should be shown. Proceed opens this app's details
     * page in system settings, and Cancel only closes the dialog.
     */
    private void reset() {
        StringBuilder dialogMessage = new StringBuilder(getString(R.string.need));
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            dialogMessage.append(" ").append(getString(R.string.camera));
            dialogMessage.toString();
        }

        if (!TextUtils.isEmpty(dialogMessage.toString()) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dialogMessage.append(" , ");
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dialogMessage.append(getString(R.string.external_storage));
            dialogMessage.toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogMessage);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        builder.setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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

        // Only the code 30 request from showImageSourcePopup is handled. Both results must be
        // granted for the popup to reappear; otherwise the settings dialog is shown.
        if (requestCode == 30) {

            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showImageSourcePopup(anchorViewId, imageCount);
            } else

                reset();


        }
    }
    public void startSuggestionRotation() {

        File photo = ImageUtils.createImageFile();
        imagePath = photo.getAbsolutePath();

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Below API 24 a file Uri is passed directly. From API 24 a FileProvider content Uri is
        // used, whose authority "<package>.provider" must match a provider declared for the app.
        if (Build.VERSION.SDK_INT < 24)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        else
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider", photo));

        // Grants the camera app read access to the content Uri.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Capture starts only if some activity can handle the intent. Otherwise nothing launches,
        // although the file already exists and imagePath is already set.
        if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 102);
        }
    }



}
