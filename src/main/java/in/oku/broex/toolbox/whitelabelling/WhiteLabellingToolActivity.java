/*
 * Builds a branded image: the user picks a picture from the media store, and it is checked for
 * size and shape and then shown in `WhiteLabelMakerView` with a card built from stored profile
 * data (name, email, phone, profile picture) that can be dragged into place. Confirm saves the
 * result, counts the save in preferences and switches to a share-and-pick-again layout; the
 * gallery label opens `WhiteLabellingGalleryActivity`. `state` drives the layout and back
 * handling: 0 is the default preview, 1 is positioning a picked image, 2 is after saving. Home and
 * back only discard silently from state 1; otherwise they ask before leaving.
 */
package in.oku.broex.toolbox.whitelabelling;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import in.oku.broex.OkuAppCompatActivity;
import in.oku.broex.R;
import in.oku.toolbox.whitelabelling.WhiteLabelMakerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapUtils;
import unnamed.CardData;
import unnamed.ConfirmDialog;
import unnamed.PrefDataHandler;
import unnamed.TextFormatter;
import unnamed.AppUtils;

public class WhiteLabellingToolActivity extends OkuAppCompatActivity {

    WhiteLabelMakerView makerView;
    LinearLayout controlPanel;
    Button firstPickButton;
    Button confirmButton;
    Button saveButton;
    TextView galleryLabel;
    TextView firstPickLabel;
    TextView secondPickLabel;
    TextView statusText;
    Bitmap baseBitmap;

    RelativeLayout previewContainer;
    RelativeLayout drawingArea;
    Toolbar toolbar;

    ProgressDialog progressDialog;
    /**
     * Equals the positioning state (1), not the default preview (0); back, home and `onResume`
     * compare `state` against it.
     */
    final int initialState = 1;

    /**
     * Both sides must be at least 200 px.
     */
    private final int minImageSize = 200;
    /**
     * Width divided by height must lie from 0.45 to 2.5 inclusive.
     */
    private final float minAspectRatio = 0.45f;
    private final float maxAspectRatio = 2.5f;

    // 0 = default preview, 1 = picked image being positioned, 2 = label saved
    byte state = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_properties_boost_tool);
        // Order matters: `setupListeners` ends in `resetView`, which needs every view found and
        // the progress dialog created.
        setupToolbar();
        findViews();
        setupListeners();
    }

    public void findViews() {

        makerView = (WhiteLabelMakerView) findViewById(R.id.quickPreview);
        controlPanel = (LinearLayout) findViewById(R.id.controlPanel);
        firstPickButton = (Button) findViewById(R.id.uploadNew);
        statusText = (TextView) findViewById(R.id.statusText);
        galleryLabel = (TextView) findViewById(R.id.uploadGallery);
        firstPickLabel = (TextView) findViewById(R.id.selectPicture1);
        secondPickLabel = (TextView) findViewById(R.id.selectPicture2);
        previewContainer = (RelativeLayout) findViewById(R.id.previewContainer);
        drawingArea = (RelativeLayout) findViewById(R.id.drawingArea);
        confirmButton = (Button) findViewById(R.id.confirm);
        saveButton = (Button) findViewById(R.id.save);
    }

    public void setupListeners() {

        // All picker controls use request code 1, so `onActivityResult` treats their results the
        // same; each disables itself until a result re-enables it.
        firstPickLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstPickLabel.setEnabled(false);
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 1);
            }
        });

        secondPickLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondPickLabel.setEnabled(false);
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 1);
            }
        });

        galleryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();

                // Above Jelly Bean the gallery opens with a scale-up animation from the tapped
                // label's bounds; below, null options are passed, which `start` never reads.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    WhiteLabellingGalleryActivity.start(WhiteLabellingToolActivity.this, ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()), args);
                } else {
                    WhiteLabellingGalleryActivity.start(WhiteLabellingToolActivity.this, null, args);
                }
            }
        });

        firstPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstPickButton.setEnabled(false);
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 1);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewContainer.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.preview));
                // The save runs synchronously on the UI thread between showing and dismissing the
                // dialog.
                progressDialog.show();
                makerView.saveImageQuietly();
                progressDialog.dismiss();
                // After saving, the card is locked in place and the pointer hidden, so the preview
                // shows the final layout.
                makerView.setIsDragEnabled(false);
                makerView.setShouldDrawArrowPointer(false);
                confirmButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                secondPickLabel.setVisibility(View.VISIBLE);
                firstPickLabel.setVisibility(View.GONE);
                galleryLabel.setVisibility(View.VISIBLE);

                // The gallery label's existing params are changed in place to pin it left, leaving
                // room for the second pick label on the right.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) galleryLabel.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                galleryLabel.setLayoutParams(params);
                drawingArea.invalidate();
                // Set before `placeLabel`, which only moves the label in state 2.
                state = 2;


                Toast toast = Toast.makeText(WhiteLabellingToolActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                incrementSaveCount();
                placeLabel(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressDialog.show();
                makerView.shareImage();
                progressDialog.dismiss();

            }
        });

        // Created before any click can happen; the confirm and save listeners read the field when
        // clicked, not when attached.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        resetView();
    }

    /**
     * A read-increment-write on one preference key, committed synchronously; a missing key counts
     * as 0, so the first save stores 1, and a stored 4 becomes 5.
     */
    private void incrementSaveCount() {
        int current = PrefDataHandler.getInstance().getPrefs().getInt("TOOL_WHITE_LABEL_SAVE_COUNT", 0);

        current += 1;

        SharedPreferences.Editor e = PrefDataHandler.getInstance().getEditor();
        e.putInt("TOOL_WHITE_LABEL_SAVE_COUNT", current);
        e.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every picker control is re-enabled on any result, including a cancel, since each click
        // disabled only its own control.
        firstPickLabel.setEnabled(true);
        firstPickButton.setEnabled(true);
        secondPickLabel.setEnabled(true);
        galleryLabel.setEnabled(true);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {

                try {
                    // `openInputStream` can throw `FileNotFoundException`, which is reported below
                    // the same way as an undecodable file.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    try {
                        baseBitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed whatever decoding did; a failure while closing is
                        // ignored.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    // `decodeStream` returns null for data it cannot decode, which leads to the
                    // not-an-image message.
                    if (baseBitmap != null) {
                        int width = baseBitmap.getWidth();
                        int height = baseBitmap.getHeight();

                        // Either side under 200 rejects the image; an 800x150 picture fails here
                        // before the shape check.
                        if (height < minImageSize || width < minImageSize) {

                            Toast.makeText(WhiteLabellingToolActivity.this, getResources().getText(R.string.image_too_small), Toast.LENGTH_SHORT).show();
                            return;

                        }

                        // Float division: 1000x400 gives 2.5 and passes because the bound is
                        // exclusive, while 400x1000 gives 0.4 and is rejected.
                        float aspectRatio = (float) width / height;

                        if (aspectRatio < minAspectRatio || aspectRatio > maxAspectRatio) {
                            Toast.makeText(WhiteLabellingToolActivity.this, getResources().getText(R.string.aspect_ratio_error), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The view is reset before it is reconfigured with the new base image.
                        if (makerView != null) {
                            makerView.reset();
                        }

                        confirmButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.GONE);
                        previewContainer.setVisibility(View.VISIBLE);
                        statusText.setText(getResources().getString(R.string.select_dp_position));
                        secondPickLabel.setVisibility(View.GONE);
                        firstPickLabel.setVisibility(View.VISIBLE);
                        galleryLabel.setVisibility(View.GONE);
                        // Passes false to `setFiltered`, unlike the default preview, which passes
                        // true; `state` becomes 1 so back returns to the default preview.
                        configureMaker(false);
                        state = 1;
                    } else {
                        Toast.makeText(WhiteLabellingToolActivity.this, getResources().getText(R.string.selected_not_image), Toast.LENGTH_SHORT).show();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(WhiteLabellingToolActivity.this, getResources().getText(R.string.selected_not_image), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fills a `CardData` from the preference keys `user_name`, `email` and `phone` (formatted),
     * with empty strings when absent, plus the profile bitmap scaled to its own width, then gives
     * it and `baseBitmap` to the maker view. The maker view's params are cast to
     * `LinearLayout.LayoutParams`, so its parent must be a LinearLayout.
     */
    private void configureMaker(boolean informIfNoBase) {

        CardData cardData = new CardData();
        cardData.setTitle(PrefDataHandler.getInstance().getPrefs().getString("user_name", ""));
        cardData.setFooter(PrefDataHandler.getInstance().getPrefs().getString("email", ""));
        cardData.setSubtitle(TextFormatter.formatPhone(PrefDataHandler.getInstance().getPrefs().getString("phone", "")).toString());
        Bitmap source = AppUtils.loadProfileBitmap(this);
        cardData.setImage(BitmapUtils.scaleToWidth(source, source.getWidth()));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) makerView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        makerView.setLayoutParams(params);
        makerView.setBaseBitmap(baseBitmap);
        makerView.setUserConfiguration(cardData);

        // Filtering and dragging are only set up when there is a base image to draw on.
        if (baseBitmap != null) {
            makerView.setFiltered(informIfNoBase);
            makerView.setIsDragEnabled(true);
        }
    }

    /**
     * Uses a bundled drawable as the base image; it does not touch `state`, so callers set it
     * themselves.
     */
    private void resetView() {
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_online);
        configureMaker(true);
        confirmButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        previewContainer.setVisibility(View.VISIBLE);
        secondPickLabel.setVisibility(View.GONE);
        firstPickLabel.setVisibility(View.GONE);
        galleryLabel.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(R.string.initial_instruction));
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {

            // From positioning, home returns to the default preview; from states 0 and 2 it asks
            // before leaving.
            if (state == initialState) {
                resetView();
                state = 0;
            } else {
                confirmCancel();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while positioning, since the gallery label is hidden in that layout.
        if (state != initialState)
            updateGalleryVisibility();

    }

    /**
     * Counts every folder entry, subfolders included, unlike the gallery's regular-file count. An
     * empty folder hides the label and centres the second pick label; an unlistable folder (null
     * listing) keeps the label visible.
     */
    private void updateGalleryVisibility() {
        final File galleryDir = new File(Environment.getExternalStorageDirectory() + "/Broex/White Labels");

        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
        }

        File[] images = galleryDir.listFiles();

        if (images != null && images.length <= 0) {
            galleryLabel.setVisibility(View.GONE);
            placeLabel(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            galleryLabel.setVisibility(View.VISIBLE);
            placeLabel(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    /**
     * Only changes the layout after a save (state 2). New wrap-content params replace the old
     * ones, so any earlier rule is dropped; -1 is `RelativeLayout.TRUE`, and the top margin is 10
     * px.
     */
    private void placeLabel(int align) {

        if (state == 2) {
            RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_btn.addRule(align, -1);
            rel_btn.setMargins(0, 10, 0, 0);
            secondPickLabel.setLayoutParams(rel_btn);
            drawingArea.invalidate();
        }
    }

    @Override
    public void onBackPressed() {

        // Back follows the same rule as home: silent reset from positioning, confirmation
        // otherwise.
        if (state == initialState) {
            resetView();
            state = 0;
        } else {
            confirmCancel();
        }
    }

    private void confirmCancel() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show("Do you want to cancel ?", "Yes", "No", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Calls the superclass back handling directly, skipping this class's override and
                // its state check, then sets the exit transition and finishes.
                WhiteLabellingToolActivity.super.onBackPressed();
                overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
                finish();
            }
        }, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
    }
}
