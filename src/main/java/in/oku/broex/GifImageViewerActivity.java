/*
 * Downloads the GIF named by the "IMAGE_URL" intent extra into a fixed file on external storage,
 * then displays it and lets the user share it. onCreate binds the views. loadFromIntent then
 * checks the URL and the network and starts GifDownloadTask. Its background download returns the
 * saved path or "error" to showGif on the UI thread. The filePath field is written by the
 * background download and read by the share click handler. attachedToWindow, kept by the window
 * callbacks, decides whether showGif loads the image or shows a failure toast.
 */
package in.oku.broex;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ErrorReporter;
import unnamed.GlideImageLoader;

public class GifImageViewerActivity extends AppCompatActivity {

    private ImageView gifView;
    private ImageView closeButton;
    private ImageView shareButton;
    private ProgressBar progressBar;
    private String filePath = "";
    private String imageUrl="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_image_viewer);
        // bindViews has to run first because loadFromIntent sets listeners on closeButton and
        // shareButton, and the download task touches progressBar and gifView.
        bindViews();
        loadFromIntent();

    }

    public void bindViews()
    {
        gifView = findViewById(R.id.gif_view);
        closeButton = findViewById(R.id.close_button);
        shareButton = findViewById(R.id.share_button);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * method name :loadFromIntent
     * description : This will call from oncreate and used to load the image with image url passed from the previous activity
     */
    public void loadFromIntent()
    {
        imageUrl = getIntent().getStringExtra("IMAGE_URL");
        // A null or empty extra skips the download and shows a toast, but the close and share
        // listeners below are still attached.
        if(imageUrl!=null && !imageUrl.equals(""))
        {
            if (AppUtils.isNetworkAvailable(this)) {
               // Network availability is checked once here, and nothing retries if it is off.
               new GifDownloadTask().execute(imageUrl);
            } else {
                Toast.makeText(this, getResources().getString(R.string.not_connchecking), Toast.LENGTH_SHORT).show();
              }

        }
        else
        {
            Toast.makeText(this, "No Image URL supplied.", Toast.LENGTH_SHORT).show();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String type = "image/gif";
                sharingIntent.setType(type);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Checkout the image");
                // The intent is built before this check, but nothing is started while no file path
                // has been recorded.
                if (filePath == null || filePath.equals("")) {
                    return;
                }
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                // filePath stays "" until a download succeeds, and share does nothing until then.
                // Other apps get it through the FileProvider.
                imageUris.add(FileProvider.getUriForFile(GifImageViewerActivity.this, getPackageName() + ".provider", new File(filePath)));
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                Intent chooser = Intent.createChooser(sharingIntent, "Share Image");
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
            }
        });
    }
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; showGif reads it so it does not
     * start a load into a window that is gone.
     */
    boolean attachedToWindow;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }
    /**
     * Runs only from showGif, after a Glide load has been started.
     */
    private void updateShareVisibility(){
        // This match is case-sensitive: a URL ending in ".GIF" hides the share button.
        if(imageUrl.endsWith(".gif")){
            shareButton.setVisibility(View.VISIBLE);
        }
        else{
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the URL as its parameter and returns the saved file path or the "error" sentinel; the
     * progress type is unused. onPreExecute and onPostExecute run on the UI thread around
     * download, which runs in the background.
     */
    class GifDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            return download(sUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            showGif(result);
        }

        protected String download(String... sUrl) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Only the first argument is used.
                URL url = new URL(sUrl[0]);
                // The connection is opened and connected and its content length is read but not
                // kept; the bytes themselves come from a second stream opened by url.openStream().
                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                File file = new File(Environment.getExternalStorageDirectory() + "/Broex/Animated");

                if (!file.exists())
                    file.mkdirs();
                // Every download overwrites the same file: with an external storage root R the
                // path is R/Broex/Animated/TEMP.gif.
                filePath = file + "/" + "TEMP" + ".gif";

                output = new FileOutputStream(filePath);
                byte data[] = new byte[1024];

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return filePath;
            } catch (Exception e) {
                // Any failure, from a malformed URL to a write error, is logged and falls through
                // to the "error" result.
                ErrorReporter.logException(e);
            } finally {
                // Closing again here covers the cases where an exception skipped the closes above.
                try { if (output != null) output.close(); } catch (IOException ignored) { }
                try { if (input != null) input.close(); } catch (IOException ignored) { }
            }
            // showGif compares against this exact string; a real result is a full path ending in
            // TEMP.gif, so it never equals it.
            return "error";
        }

        protected void showGif(String result) {

            try {
                // The spinner is hidden in every outcome, including the error case.
                progressBar.setVisibility(View.GONE);
                if (result.equals("error")) {
                    Toast.makeText(GifImageViewerActivity.this, getResources().getText(R.string.load_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                gifView.setVisibility(View.VISIBLE);
                if(attachedToWindow) {
                    GlideImageLoader.GlideWrapperBuilder builder = new GlideImageLoader.GlideWrapperBuilder(new File(result), gifView, GifImageViewerActivity.this);
                    builder.setDiskCacheStrategy(GlideImageLoader.DiskCacheStrategy.NONE);
                    builder.load();
                    updateShareVisibility();
                }
                else{
                    Toast.makeText(GifImageViewerActivity.this, getResources().getText(R.string.load_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while starting the load shows the same failure toast as a
                // failed download.
                Toast.makeText(GifImageViewerActivity.this,  getResources().getText(R.string.load_failed), Toast.LENGTH_SHORT).show();
                ErrorReporter.logException(e);
            }
        }
    }
}
