package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Bitmap helpers of the white-label tool and the share cards: scaling, a grayscale filter and
 * joining two bitmaps side by side or one above the other. Each returns a new bitmap.
 */
public class BitmapUtils {

    /**
     * Scales so that the longer side becomes maxSide, keeping the aspect ratio. Example: 2000x1000
     * with 500 gives 500x250; 1000x2000 with 500 gives 250x500.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide, boolean filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) maxSide / Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, filter);
    }

    /**
     * Scales to the given width, the height following the aspect ratio.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), height, true);
    }

    public static Bitmap grayscale(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Joins first and second: side by side (first on the left) when horizontal, else second below
     * first. Both start at the top-left corner of their part.
     */
    public static Bitmap combine(Bitmap first, Bitmap second, boolean horizontal) {
        int width;
        int height;
        if (horizontal) {
            width = first.getWidth() + second.getWidth();
            height = Math.max(first.getHeight(), second.getHeight());
        } else {
            width = Math.max(first.getWidth(), second.getWidth());
            height = first.getHeight() + second.getHeight();
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(first, 0, 0, null);
        if (horizontal) {
            canvas.drawBitmap(second, first.getWidth(), 0, null);
        } else {
            canvas.drawBitmap(second, 0, first.getHeight(), null);
        }
        return output;
    }
}
