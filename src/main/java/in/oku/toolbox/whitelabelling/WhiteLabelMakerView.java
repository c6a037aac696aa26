package in.oku.toolbox.whitelabelling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import in.oku.broex.BroexApp;
import in.oku.broex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BitmapUtils;
import unnamed.CardBitmapMaker;
import unnamed.CardData;
import unnamed.AppUtils;

/**
 * Places a draggable visiting-card bitmap over an image supplied via {@link #setBaseBitmap(Bitmap)}
 * and combines both into a single image for saving or sharing.
 */
public class WhiteLabelMakerView extends View {

  /**
   * Chosen by scaleBaseBitmap from the base image's aspect ratio; a square image counts as
   * PORTRAIT.
   */
  public enum Orientation {
    LANDSCAPE, PORTRAIT
  }

  CardBitmapMaker watermarkRenderer;
  Context context;

  CardData userConfiguration;
  Bitmap watermarkBitmap, baseBitmap, arrowBitmap, originalBitmap;
  /**
   * offsetX/offsetY are the card's top-left corner in view coordinates; baseLeft/baseTop are the
   * base image's top-left corner.
   */
  float offsetX = 0, offsetY = 0, baseLeft = 0, baseTop = 0;
  float baseDrawX = 0, baseDrawY = 0, watermarkDrawX = 0, watermarkDrawY = 0;
  /**
   * Limits that onDraw clamps offsetX/offsetY to; recomputed on every measure.
   */
  float minX, maxX, minY, maxY;
  Orientation orientation;
  private boolean shouldDrawArrowPointer;
  boolean filtered, shouldRemoveInfo;

  boolean dragEnabled;

  public WhiteLabelMakerView(Context context) {
    this(context, null);
  }

  public WhiteLabelMakerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WhiteLabelMakerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setBackgroundColor(Color.TRANSPARENT);
    this.context = context;
    watermarkRenderer = new CardBitmapMaker();
    arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_up_24px);
    shouldDrawArrowPointer = true;
    dragEnabled = true;
  }

  /**
   * Sets whether or not the helping arrow is shown to the user at the bottom of the base image. Default: true.
   */
  public void setShouldDrawArrowPointer(boolean shouldDrawArrowPointer) {
    this.shouldDrawArrowPointer = shouldDrawArrowPointer;
    invalidate();
  }

  /**
   * Sets the original property image the visiting-card will be placed over.
   */
  public void setBaseBitmap(Bitmap bitmap) {
    baseBitmap = bitmap;
    originalBitmap = bitmap;
    shouldDrawArrowPointer = true;
    invalidate();
  }

  /**
   * Returns the property image the visiting-card will be placed over.
   */
  public Bitmap getBaseBitmap() {
    return baseBitmap;
  }

  /**
   * The user configuration for the visiting-card. Pass instance of {@link CardData} to provide user's preference.
   */
  public void setUserConfiguration(CardData userConfiguration) {
    this.userConfiguration = userConfiguration;
    invalidate();
  }

  /**
   * Computes the size of baseBitmap. All offsets are also calculated: baseBitmap can start from different X across landscape and portrait image
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Order matters: the offsets use the scaled base size, and maxX needs the card's width, so
    // createWatermark must run before the bounds. userConfiguration must already be set, because
    // createWatermark reads it.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (baseBitmap == null) return;
    scaleBaseBitmap();
    computeBaseOffset();
    computeWatermarkOffset();
    createWatermark();
    // baseDrawX/baseDrawY are only assigned in onDraw, so before the first draw these bounds use 0
    // for them.
    minX = baseDrawX + baseLeft;
    minY = baseDrawY + baseTop;
    // Keeps the card's right edge inside the base image's right edge. Example: base width 1080 and
    // card width 400 with baseLeft 0 give maxX 680.
    maxX = baseBitmap.getWidth() + baseLeft - watermarkBitmap.getWidth();
    // The card's top may go down to the base image's bottom edge, so the card can sit fully below
    // the image, as in its default position.
    maxY = baseBitmap.getHeight();
  }

  /**
   * Replaces baseBitmap with a scaled copy of itself. Landscape images are scaled against the view
   * width; portrait images against 85% of the view height (a 1000px-high view gives 850).
   */
  private void scaleBaseBitmap() {
    if (baseBitmap != null) {
      int vh = getMeasuredHeight();
      if (baseBitmap.getWidth() > baseBitmap.getHeight()) {
        baseBitmap = BitmapUtils.scaleBitmap(baseBitmap, getMeasuredWidth(), true);
        orientation = Orientation.LANDSCAPE;
      } else {
        baseBitmap = BitmapUtils.scaleBitmap(baseBitmap, (int) (vh * 0.85), true);
        orientation = Orientation.PORTRAIT;
      }
    }
  }

  /**
   * Computes the offsets of the base image from (0,0)
   */
  private void computeBaseOffset() {
    if (baseBitmap == null) return;
    if (orientation == Orientation.LANDSCAPE) {
      baseLeft = 0;
      baseTop = 0;
    } else {
      // Centres the portrait image horizontally using integer division. Example: a 1080 view and a
      // 600 image give baseLeft 240.
      baseLeft = getMeasuredWidth() / 2 - baseBitmap.getWidth() / 2;
      baseTop = 0;
    }
  }

  /**
   * Compute the offset of the watermark
   */
  private void computeWatermarkOffset() {
    if (baseBitmap == null) return;
    if (orientation == Orientation.LANDSCAPE) {
      offsetX = 0;
      // The default card position is directly below the base image, aligned with its left edge.
      offsetY = baseBitmap.getHeight() + baseTop;
    } else {
      offsetX = baseLeft + 0;
      offsetY = baseBitmap.getHeight();
    }
  }

  /**
   * Instantiate our visiting-card implementation and make a Bitmap.
   */
  private void createWatermark() {
    // Only the landscape card receives shouldRemoveInfo. If orientation is still null (no measure
    // yet), the portrait branch runs.
    if (orientation == Orientation.LANDSCAPE) {
      //Watermark bitmap for landscape orientation
      watermarkBitmap = watermarkRenderer.createCardWithOptions(context, baseBitmap,
        userConfiguration.getImage(),
        userConfiguration.getTitle(),
        userConfiguration.getSubtitle(),
        userConfiguration.getFooter(),
        shouldRemoveInfo,
        orientation);
    } else {
      //Watermark bitmap for portrait orientation
      watermarkBitmap = watermarkRenderer.createCard(context, baseBitmap,
        userConfiguration.getImage(),
        userConfiguration.getTitle(),
        userConfiguration.getSubtitle(),
        userConfiguration.getFooter(), orientation);
    }
  }

  /**
   * For Drag and Drop of Watermark here
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Always returns true, so the view consumes the whole gesture even when dragging is off.
    // Bounds are not applied here; onDraw clamps afterwards.
    if (dragEnabled) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // The first touch hides the hint and drops the grayscale filter, which restores and
          // rescales originalBitmap.
          shouldDrawArrowPointer = false;
          setFiltered(false);
          invalidate();
          break;
        case MotionEvent.ACTION_MOVE:
          // Without a base image there is no card to move.
          if (watermarkBitmap == null) break;
          // Centres the card under the finger.
          offsetX = event.getX() - (watermarkBitmap.getWidth() / 2);
          offsetY = event.getY() - (watermarkBitmap.getHeight() / 2);
          setFiltered(false);
          invalidate();
          break;
      }
    }
    return true;
  }

  /**
   * Draws the base bitmap and the watermark bitmap on the canvas, plus the drag hint if enabled.
   * Afterwards the watermark offsets are kept within the allowed bounds.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Recomputed on every draw; createCombinedBitmap reads these values from the last draw.
    baseDrawX = baseLeft + 0;
    baseDrawY = baseTop + 0;
    watermarkDrawX = offsetX;
    watermarkDrawY = offsetY;
    if (baseBitmap != null && watermarkBitmap != null) {
      //Draw base bitmap to canvas
      canvas.drawBitmap(baseBitmap, baseDrawX, baseDrawY, null);
      //Draw watermark bitmap to canvas
      canvas.drawBitmap(watermarkBitmap, watermarkDrawX, watermarkDrawY, null);

      // The hint sits under the card's default position: 3dp below the card for the arrow and 30dp
      // below for the text, centred on the base image width.
      if (shouldDrawArrowPointer) {
        //Draw the arrow bitmap
        canvas.drawBitmap(arrowBitmap, baseBitmap.getWidth() / 2 - arrowBitmap.getWidth() / 2,
          baseBitmap.getHeight() + watermarkBitmap.getHeight() + AppUtils.dpToPx(3, BroexApp.getAppContext()), null);

        //Draw the text below the arrow
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(AppUtils.spToPx(12, BroexApp.getAppContext()));
        canvas.drawText("Drag your visiting card to desired position",
          baseBitmap.getWidth() / 2 - textPaint.measureText("Drag your visiting card to desired position") / 2.0f,
          baseBitmap.getHeight() + watermarkBitmap.getHeight() + AppUtils.dpToPx(30, BroexApp.getAppContext()), textPaint);
      }

      //Check whether user has dragged the watermark off the baseBitmap
      //Upon discovering, we adjust offsetX and offsetY accordingly

      boolean dirty = false;
      // This frame has already drawn the unclamped position; invalidate() redraws it at the
      // clamped one. When minX exceeds maxX, maxX wins because it is checked second.
      if (offsetX <= minX) {
        offsetX = minX;
        dirty = true;
      }
      if (offsetX >= maxX) {
        offsetX = maxX;
        dirty = true;
      }
      if (offsetY <= minY) {
        offsetY = minY;
        dirty = true;
      }
      if (offsetY >= maxY) {
        offsetY = maxY;
        dirty = true;
      }
      if (dirty) {
        invalidate();
      }
    }
  }

  /**
   * The output is as wide as the base image. The card's x is taken relative to the base (offsetX -
   * baseLeft), and its y comes from the last draw.
   */
  private Bitmap createCombinedBitmap() {
    Bitmap output = null;
    int bWmax = baseBitmap.getWidth();

    int outputWidth = bWmax;
    int outputHeight = baseBitmap.getHeight();

    int effectiveBaseDrawX = 0;
    int effectiveBaseDrawY = 0;
    int effectiveWatermarkDrawX = (int) (offsetX - baseLeft);
    int effectiveWatermarkDrawY = (int) (offsetY - baseTop);

    // If the card starts at or above the base's top, it goes in a strip on top and the base is
    // shifted down by the card's height.
    if (baseDrawY >= watermarkDrawY) {
      outputHeight = baseBitmap.getHeight() + watermarkBitmap.getHeight();
      effectiveBaseDrawX = 0;
      effectiveBaseDrawY = watermarkBitmap.getHeight();
      effectiveWatermarkDrawX = (int) (offsetX - baseLeft);
      effectiveWatermarkDrawY = 0;
    } else if (baseDrawY < watermarkDrawY) {
      effectiveBaseDrawX = 0;
      effectiveBaseDrawY = 0;
      effectiveWatermarkDrawX = (int) (offsetX - baseLeft);
      effectiveWatermarkDrawY = (int) (offsetY - baseTop);
      // If the card lies below the base top, the output only grows by the part of the card that
      // hangs past the base's bottom. Example: base 800, card 200 at y 700 give 800 + (900 - 800)
      // = 900.
      if ((baseDrawY + baseBitmap.getHeight()) >= (watermarkDrawY + watermarkBitmap.getHeight())) {
        outputHeight = baseBitmap.getHeight();
      } else {
        outputHeight = (int) (baseBitmap.getHeight() + (watermarkDrawY + watermarkBitmap.getHeight() - (baseDrawY + baseBitmap.getHeight())));
      }
    } else if ((baseDrawY + baseBitmap.getHeight()) <= watermarkDrawY) {
      outputHeight = baseBitmap.getHeight() + watermarkBitmap.getHeight();
      effectiveBaseDrawX = 0;
      effectiveBaseDrawY = 0;
      effectiveWatermarkDrawX = 0;
      effectiveWatermarkDrawY = (int) (baseDrawX + baseBitmap.getHeight());
    } else {
      outputHeight = baseBitmap.getHeight() + watermarkBitmap.getHeight();
      effectiveBaseDrawX = 0;
      effectiveBaseDrawY = 0;
      effectiveWatermarkDrawX = 0;
      effectiveWatermarkDrawY = (int) (baseDrawX + baseBitmap.getHeight());
    }

    //Calculation done
    output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    //Restore the unfiltered base bitmap before drawing
    baseBitmap = originalBitmap;
    scaleBaseBitmap();

    //Draw base bitmap to canvas
    canvas.drawBitmap(baseBitmap, effectiveBaseDrawX, effectiveBaseDrawY, null);
    //Draw watermark bitmap to canvas
    canvas.drawBitmap(watermarkBitmap, effectiveWatermarkDrawX, effectiveWatermarkDrawY, null);
    return output;
  }

  /**
   * Writes a PNG to <external storage>/Broex/White Labels. The ".png" suffix is a quoted literal
   * inside the date pattern. The File is returned even if compressing failed; the exception is
   * only printed.
   */
  public File saveImage() {
    //create a bitmap object
    Bitmap bitmap = createCombinedBitmap();
    File myDir = new File(Environment.getExternalStorageDirectory() + "/Broex/White Labels");
    if (!myDir.exists())
      myDir.mkdirs();
    //getting current system time to add it to the file name to make it unique
    String timeStamp = new SimpleDateFormat("yyyyMMddhhmmss'.png'").format(new Date());
    String fname = "IMG_" + timeStamp;
    File file = new File(myDir, fname);
    try {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return file;
  }

  public void saveImageQuietly() {
    saveImage();
  }

  /**
   * Always overwrites the same TEMP.png, so each share replaces the previous temporary image.
   */
  public File saveTempImage() {
    //create a bitmap object
    Bitmap bitmap = createCombinedBitmap();
    File myDir = new File(Environment.getExternalStorageDirectory() + "/Broex/White Labels");
    if (!myDir.exists())
      myDir.mkdirs();
    String fname = "TEMP.png";
    File file = new File(myDir, fname);
    try {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return file;
  }

  private Uri getShareUri(File outputImage) {
    // The authority must match a FileProvider declared as "<package>.provider".
    return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", outputImage);
  }

  public void shareImage() {
    File dir = new File(Environment.getExternalStorageDirectory() + "/Broex/White Labels");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    File file = saveTempImage();
    if (file != null) {
      Uri fileUri = getShareUri(file);
      Intent shareIntent2 = new Intent(Intent.ACTION_SEND);
      // FLAG_ACTIVITY_NEW_TASK is needed when `context` is not an Activity.
      shareIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      shareIntent2.setType("image/jpeg");
      shareIntent2.putExtra(Intent.EXTRA_STREAM, fileUri);
      Intent chooserIntent = Intent.createChooser(shareIntent2, "Share property image");
      chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(chooserIntent);
    } else {
      Toast.makeText(context, "Can't share image.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Rebuilds the card right away; userConfiguration and baseBitmap must already be set.
   */
  public void setShouldRemoveInfo(boolean shouldRemoveInfo) {
    this.shouldRemoveInfo = shouldRemoveInfo;
    createWatermark();
    invalidate();
  }

  public void setFiltered(boolean filtered) {
    this.filtered = filtered;
    applyFilter(filtered);
  }

  /**
   * Grayscale is applied to the current scaled bitmap. Turning the filter off goes back to
   * originalBitmap and scales it again.
   */
  private void applyFilter(boolean apply) {
    if (apply) {
      baseBitmap = BitmapUtils.grayscale(baseBitmap);
    } else {
      baseBitmap = originalBitmap;
      scaleBaseBitmap();
    }
    invalidate();
  }

  /**
   * Drops the bitmaps, so onDraw draws nothing until new ones exist. offsetX/offsetY and
   * orientation are kept. The card is only rebuilt in onMeasure or setShouldRemoveInfo.
   */
  public void reset() {
    if (baseBitmap != null) {
      baseBitmap = null;
    }
    if (originalBitmap != null) {
      originalBitmap = null;
    }
    if (watermarkBitmap != null) {
      watermarkBitmap = null;
    }
    this.baseLeft = 0.0F;
    this.baseTop = 0.0F;
    this.watermarkDrawX = 0.0F;
    this.watermarkDrawY = 0.0F;
    invalidate();
  }

  public void setIsDragEnabled(boolean enabled) {
    dragEnabled = enabled;
  }

  public Orientation getOrientation() {
    return orientation;
  }
}
