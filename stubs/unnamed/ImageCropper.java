package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the image-cropping library, which is not served here. Its intent starts {@link CropActivity},
 * which takes the largest centred part of the source image with the asked aspect ratio, scales it to the asked
 * size and writes it as a JPEG to the output Uri, then answers RESULT_OK (RESULT_CANCELED when it can't).
 */
public class ImageCropper {
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceUri;

    public ImageCropper(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, CropActivity.class).setData(sourceUri)
                .putExtra("outputX", outputX).putExtra("outputY", outputY).putExtra("output", saveUri);
    }

    public static class CropActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            int w = intent.getIntExtra("outputX", 0);
            int h = intent.getIntExtra("outputY", 0);
            Uri output = intent.getParcelableExtra("output");
            try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                Bitmap source = BitmapFactory.decodeStream(in);
                int cw = Math.min(source.getWidth(), source.getHeight() * w / h);
                int ch = cw * h / w;
                Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cw) / 2, (source.getHeight() - ch) / 2, cw, ch);
                try (OutputStream out = getContentResolver().openOutputStream(output)) {
                    Bitmap.createScaledBitmap(cropped, w, h, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_OK);
            } catch (Exception e) {
                ErrorReporter.logException(e);
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
