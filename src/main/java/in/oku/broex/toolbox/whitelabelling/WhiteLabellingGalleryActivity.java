/*
 * Lists the images stored in a fixed folder on external storage in a two-column grid, where a tap
 * opens an image in a viewer and a long press or the first menu item starts a multi-select action
 * mode for sharing or deleting. One list of paths is shared by the adapter, the background loading
 * task, the selection code and deletion, so the grid is refreshed through notifications rather
 * than by rebuilding it. `onCreate` must find the views before `setupGallery` runs, because
 * `setupGallery` uses the grid and the progress view. `isSelecting` and `actionMode` together
 * decide whether a tap opens an image or toggles it.
 */
package in.oku.broex.toolbox.whitelabelling;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.UIcomponent.OkuSaucerProgress;
import in.oku.broex.OkuAppCompatActivity;
import in.oku.broex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.SelectableImageAdapter;

public class WhiteLabellingGalleryActivity extends OkuAppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SelectableImageAdapter adapter;
    private OkuSaucerProgress progress;
    /**
     * The same instance is handed to the adapter, filled by `LoadImagesTask` and pruned after
     * deletes; adapter positions index straight into it.
     */
    private List<String> imagePaths;
    /**
     * Non-null only while the selection bar is showing; both ways of starting selection check it
     * so a second action mode is never started on top.
     */
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;
    Menu menu;
    boolean isSelecting;

    /**
     * Extras are copied from `vars`; `options` is only read above Jelly Bean, so callers on older
     * versions may pass null.
     */
    public static void start(Context context, ActivityOptions options, Bundle vars) {

        Intent starter = new Intent(context, WhiteLabellingGalleryActivity.class);
        starter.putExtras(vars);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(starter, options.toBundle());
        } else {
            context.startActivity(starter);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_labelling_gallery);
        setupToolbar();
        findViews();
        setupGallery();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Clearing before inflating keeps repeated prepare calls from stacking duplicate items;
        // the kept `menu` reference lets `confirmDelete` change item visibility later.
        menu.clear();
        getMenuInflater().inflate(R.menu.white_labels, menu);
        this.menu = menu;

        // countImages counts only the regular files in the folder, as the grid does.
        if (countImages() == 0) {
            // The first item is hidden when the folder holds no regular files, so selection cannot
            // be started on an empty grid.
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewAlbumDetail);
        progress = (OkuSaucerProgress) findViewById(R.id.progress);
    }

    public void setupGallery() {

        imagePaths = new ArrayList<>();


        // One callback instance serves both the long-press path and the menu path.
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.action_bar_items, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Paths are read before `mode.finish()`, because finishing runs
                        // `onDestroyActionMode`, which clears the adapter's selection.
                        confirmDelete(getSelectedPaths());
                        mode.finish();
                        return true;
                    case R.id.action_share:
                        shareImages(getSelectedPaths());
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode by any route (finish, back, last item deselected) resets
                // selection state so taps open images again.
                isSelecting = false;
                adapter.clearSelection();
                actionMode = null;
            }
        };

        // Passing `imagePaths` by reference is what lets the later `notifyDataSetChanged` show the
        // paths the background task added.
        adapter = new SelectableImageAdapter(getApplicationContext(), imagePaths, new SelectableImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ImageView view, int position) {
                if (!isSelecting) {
                    String imgPath = imagePaths.get(position);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;

                    // From Android N on, files must be shared through the FileProvider
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(new File(imgPath));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        // The authority is the package name plus ".provider", the same one
                        // `shareImages` uses.
                        uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(imgPath));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Asks the receiving viewer for portrait orientation through an extra it may
                    // honour or ignore.
                    intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    intent.setDataAndType(uri, "image/*");
                    startActivity(intent);
                } else {
                    toggleSelection(position);
                }
            }
        }, new SelectableImageAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(ImageView view, int position) {
                // A long press during an active selection is not consumed and starts nothing.
                if (actionMode != null) {
                    return false;
                }

                // `actionMode` must be assigned before `toggleSelection`, which calls `setTitle`
                // or `finish` on it.
                actionMode = startSupportActionMode(actionModeCallback);
                toggleSelection(position);
                isSelecting = true;
                return true;
            }
        });


        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The folder is created when absent so the first visit lists an empty directory.
        final File galleryDir = new File(Environment.getExternalStorageDirectory() + "/Broex/White Labels");
        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
        }


        // Paths are collected on a worker thread; the adapter is only notified later, from the
        // progress view's completion listener.
        new LoadImagesTask().execute(galleryDir.getPath());

        // The grid stays hidden until the progress view reports completion, then it is refreshed
        // and shown in place of the spinner.
        progress.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
            @Override
            public void onComplete() {
                adapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    class LoadImagesTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            recyclerView.setVisibility(View.GONE);
            progress.startAnimating();
        }

        @Override
        protected Void doInBackground(String... directory) {
            String path = directory[0];
            File backupDir = new File(path);
            // `listFiles` returns null when the path is not a readable directory, and then no
            // paths are added.
            File[] secondLevel = backupDir.listFiles();

            if (secondLevel != null) {
                // Only regular files are kept, so subfolders are skipped; order is whatever
                // `listFiles` returns, with no sorting.
                for (File file : secondLevel) {
                    if (isRegularFile(file)) {
                        imagePaths.add(file.getPath());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }

        /**
         * Sets progress to 88 between stopping and restarting the animation; the grid itself
         * appears only once the completion listener fires.
         */
        protected void finishLoading(Void result) {
            progress.stopAnimating();
            progress.setProgress(88);
            progress.startAnimating();
        }
    }

    /**
     * Rescans the folder on each call instead of reading `imagePaths`, with the same regular-file
     * filter as the task; a folder with 3 images and 1 subfolder gives 3, and an unlistable folder
     * gives 0.
     */
    private int countImages() {

        final File galleryDir = new File(Environment.getExternalStorageDirectory() + "/Broex/White Labels");

        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
        }

        File[] folder = galleryDir.listFiles();

        if (folder != null) {
            int count = 0;
            for (File file : folder) {
                if (isRegularFile(file)) {
                    count++;
                }
            }
            return count;
        } else {
            return 0;
        }

    }

    /**
     * Needs a live `actionMode`. Deselecting the last item finishes the mode, which resets
     * `isSelecting` through `onDestroyActionMode`; otherwise the title shows the count, such as
     * "Selected 2".
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle("Selected " + count);
        }
    }

    private boolean isRegularFile(File file) {
        return file.isFile();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Maps each selected position to its path, in the order the adapter returns the positions.
     */
    private List<String> getSelectedPaths() {

        List<Integer> positions = adapter.getSelectedPositions();
        List<String> paths = new ArrayList<>();

        for (int pos : positions) {
            paths.add(imagePaths.get(pos));
        }

        return paths;
    }

    private void shareImages(List<String> paths) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "My property files");

        ArrayList<Uri> files = new ArrayList<>();

        for (String path : paths) {
            File file = new File(path);
            // Content URIs from the FileProvider carry the files; the MIME type is fixed to JPEG
            // whatever the files are.
            files.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", file));
        }

        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        Intent intent = Intent.createChooser(sharingIntent, "Share property image");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void confirmDelete(final List<String> paths) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Delete selected items ?");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // OK button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                for (String path : paths) {
                    File file = new File(path);
                    // A path leaves the grid if the delete succeeded or the file was already gone;
                    // a file that still exists after a failed delete stays listed.
                    if (file.delete() || !file.exists()) {
                        imagePaths.remove(path);
                    }
                }

                // A full refresh is used because several scattered positions may have been removed
                // at once.
                adapter.notifyDataSetChanged();


                // The menu item follows the on-disk count, so an emptied folder hides it.
                if (countImages() == 0) {
                    menu.getItem(0).setVisible(false);
                } else {
                    menu.getItem(0).setVisible(true);
                }


            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.select) {
            if (actionMode != null) {
                return false;
            }

            // Starting from the menu selects the first grid position straight away, which also
            // sets the title.
            actionMode = startSupportActionMode(actionModeCallback);
            toggleSelection(0);
            isSelecting = true;
        }
        return super.onOptionsItemSelected(item);
    }


}
