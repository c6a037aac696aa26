/*
 * Converts images between Bitmap, Base64 text, JPEG or PNG bytes and files on external storage,
 * and prepares camera photos. loadScaledBitmap chains calculateInSampleSize and readExifRotation
 * to decode a file at reduced size and upright. decodeBase64Image falls back to
 * decodeBase64Sampled at sample sizes 2 and then 4 when memory runs out. addWhiteLabelFrame merges
 * into the bitmap a card built from the stored user name, email, phone and profile image. Most
 * failures are logged and reported as null or 0 rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import in.oku.broex.BroexApp;
import in.oku.toolbox.whitelabelling.WhiteLabelMakerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * PNG is lossless, so the quality value of 100 has no effect; Base64.DEFAULT inserts line
     * breaks into the output.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Compress to PNG
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * The full-size decode runs first, and only an OutOfMemoryError triggers the retries. Other
     * failures, such as malformed Base64, propagate from the first attempt, and bytes that are not
     * an image give null.
     */
    public static Bitmap decodeBase64Image(String encodedImage) {
        try {
            byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (OutOfMemoryError e) {
            try {
                // Image is very large, decode in reduced size
                return decodeBase64Sampled(encodedImage, 2);
            } catch (OutOfMemoryError e2) {
                // Try an even smaller size; if this fails too, the OutOfMemoryError is thrown
                return decodeBase64Sampled(encodedImage, 4);
            } catch (Exception ex) {
                // Reached only when the sample-size-2 attempt throws something other than
                // OutOfMemoryError.
                return null;
            }
        }
    }

    /**
     * A sample size of n keeps every n-th pixel in each dimension, so 2 needs about a quarter of
     * the memory.
     */
    public static Bitmap decodeBase64Sampled(String encodedImage, int sampleSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
    }

    /**
     * Returns null for an empty path, a missing file or any decode failure. Otherwise it returns a
     * bitmap sampled down toward 1000x1200 and rotated according to its EXIF data.
     */
    public static Bitmap loadScaledBitmap(String filePath) {

        Bitmap returnVal = null;
        if (!TextUtils.isEmpty(filePath)) {
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                try {
                    // First decode with inJustDecodeBounds=true to check dimensions
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixel memory is allocated.
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

                    // Calculate sampleSize
                    options.inSampleSize = calculateInSampleSize(options, 1000, 1200);
                    // decode bitmap with appropriate sample size
                    options.inJustDecodeBounds = false;
                    Bitmap photoBmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    Matrix matrix = new Matrix();

                    int angle = readExifRotation(imageFile.getAbsolutePath());
                    matrix.postRotate(angle);
                    // With a zero angle the matrix is the identity, and createBitmap may return
                    // the source itself; the source is therefore recycled only when a new bitmap
                    // was made.
                    returnVal = Bitmap.createBitmap(photoBmp, 0, 0, photoBmp.getWidth(), photoBmp.getHeight(), matrix, true);
                    if (photoBmp != returnVal) {
                        photoBmp.recycle();
                    }
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return returnVal;
    }

    /**
     * Maps EXIF orientation tags to clockwise degrees. Any other tag value, including mirrored
     * orientations, and any read error give 0.
     */
    public static int readExifRotation(String filePath) {

        int returnVal = 0;
        try {
            File imageFile = new File(filePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    returnVal = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    returnVal = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    returnVal = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Writes a JPEG at quality 50 to a fixed folder on external storage, named after the current
     * millisecond. It returns that path, or null for null input or any failure. The bitmap is
     * recycled after compression, so the caller must not use it afterwards.
     */
    public static String saveBitmapToFile(Bitmap bitmap) {

        String tempImagePath = null;

        if (bitmap != null) {
            try {
                final File rootDirectory = new File(Environment.getExternalStorageDirectory().getPath(), "BroEx");
                if (!rootDirectory.exists()) {
                    rootDirectory.mkdirs();
                }
                String imagePath = rootDirectory.getAbsolutePath() + File.separator + "GE_" + System.currentTimeMillis() + ".jpg";
                FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                tempImagePath = imagePath;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return tempImagePath;
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request. Example: 4000x3000 against 1000x1200 gives halves of 2000 and 1500. At 1 both
     * exceed, so it becomes 2. At 2, 1500/2=750 does not exceed 1200, so the result is 2 and the
     * decode yields 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {

        // Original dimensions
        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;

        // Init inSampleSize variable
        int inSampleSize = 1;
        // An image already within both limits keeps a sample size of 1.
        if (actualHeight > requestedHeight || actualWidth > requestedWidth) {
            // Calculate half heights
            final int halfHeight = actualHeight / 2;
            final int halfWidth = actualWidth / 2;

            // Double inSampleSize while both halved dimensions still exceed the requested ones
            while ((halfHeight / inSampleSize) > requestedHeight && (halfWidth / inSampleSize) > requestedWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null input unchanged. Only an image whose width strictly exceeds its height counts
     * as landscape and uses createCardWithOptions; square images take the portrait createCard
     * path. The combined result replaces the local reference, and the input bitmap is not recycled
     * here.
     */
    public static Bitmap addWhiteLabelFrame(Bitmap bitmap) {

        if (bitmap != null) {

            CardBitmapMaker cardBitmapMaker = new CardBitmapMaker();// <-- WhiteLabel
            BitmapUtils imageProcessor = new BitmapUtils();   // <-- WhiteLabel

            WhiteLabelMakerView.Orientation orientation = bitmap.getWidth() > bitmap.getHeight() ? WhiteLabelMakerView.Orientation.LANDSCAPE : WhiteLabelMakerView.Orientation.PORTRAIT;

            CardData cardData = new CardData();
            // Missing preferences fall back to empty strings.
            cardData.setTitle(PrefDataHandler.getInstance().getPrefs().getString("user_name", ""));
            cardData.setFooter(PrefDataHandler.getInstance().getPrefs().getString("email", ""));
            cardData.setSubtitle(TextFormatter.formatPhone(PrefDataHandler.getInstance().getPrefs().getString("phone", "")).toString());
            Bitmap profileBmp = AppUtils.loadProfileBitmap(BroexApp.getAppContext());
            cardData.setImage(BitmapUtils.scaleToWidth(profileBmp, profileBmp.getWidth()));

            if (orientation == WhiteLabelMakerView.Orientation.LANDSCAPE) {
                bitmap = imageProcessor.combine(bitmap, cardBitmapMaker.createCardWithOptions(
                        BroexApp.getAppContext(),
                        bitmap,
                        cardData.getImage(),
                        cardData.getTitle(),
                        cardData.getSubtitle(),
                        cardData.getFooter(),
                        false,
                        orientation), false);

            } else {
                bitmap = imageProcessor.combine(bitmap, cardBitmapMaker.createCard(
                        BroexApp.getAppContext(),
                        bitmap,
                        cardData.getImage(),
                        cardData.getTitle(),
                        cardData.getSubtitle(),
                        cardData.getFooter(),
                        orientation), false);
            }
        }
        return bitmap;
    }

    /**
     * A null or empty path returns false without touching the file system.
     */
    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Returns null if the temp file cannot be created. mkdirs also returns false for an existing
     * folder, so only a truly missing folder is logged. createTempFile adds a random part between
     * prefix and suffix, keeping names unique within the same second.
     */
    public static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = new File(android.os.Environment.getExternalStorageDirectory(), "BroEx");
        if (!storageDir.mkdirs()) {
            if (!storageDir.exists()) {
                Log.d("CameraSample", "failed to create directory");
            }
        }
        File image;
        try {
            image = File.createTempFile(imageFileName, ".jpeg", storageDir);
        } catch (IOException ex) {
            ex.printStackTrace();
            image = null;
        }
        return image;
    }

	public static void scanMediaFile(Context context, String filePathPath) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePathPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);

	}

    /**
     * Returns null for null input; quality 100 keeps the most detail at the largest size.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {

        byte[] imageBytes = null;
        if (bitmap != null) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageBytes = stream.toByteArray();
        }

        return imageBytes;
    }
}
