/*
 * AsyncTask that fetches an image from the URL given as its first execute argument and decodes it
 * on a background thread. It then hands the Bitmap, or null on any failure, to the listener on the
 * main thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public class BitmapDownloadTask extends AsyncTask {
    OnBitmapLoadedListener listener;
    String url = null;

    @Override
    protected Object doInBackground(Object[] objects) {
        // Only the first argument is used, and it must be a String or the cast throws.
        return downloadBitmap((String) objects[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Bitmap)o);
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public BitmapDownloadTask(OnBitmapLoadedListener onBitmapLoadedListener) {
        listener = onBitmapLoadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Bitmap downloadBitmap(String... strings) {
        Bitmap bitmap = null;
        url = strings[0];

        // try-with-resources closes the stream whether decoding succeeds or not, and any failure
        // to open or decode leaves bitmap null.
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void deliverResult(final Bitmap result) {
        listener.onBitmapLoaded(result);
    }

    public void cancelTask() {
        // Only a task in RUNNING status is cancelled, with thread interruption allowed; pending or
        // finished tasks are left as they are.
        if (getStatus() == Status.RUNNING) {
            this.cancel(true);
        }
    }
}
