package in.oku.UIcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import in.oku.imagecache.OkuNetworkImage;

/**
 * Network image drawn as a circle: the view's content is clipped to the largest circle that fits
 * in it.
 */
public class OkuRoundNetworkImage extends OkuNetworkImage {

	/** The circle the content is clipped to **/
	private final Path clipPath = new Path();

	public OkuRoundNetworkImage(Context context) {
		this(context, null);
	}

	public OkuRoundNetworkImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OkuRoundNetworkImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows a bitmap held locally (no url). It is kept as the default image, so the layout pass,
	 * which re-applies the default when there is no url, keeps it.
	 */
	public void setLocalImageBitmap(Bitmap bitmap) {
		setDefaultImageBitmap(bitmap);
		setImageUrl(null, null);
		setImageBitmap(bitmap);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	/** Returns the bitmap scaled to size x size and cut to a circle **/
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int size) {
		Bitmap scaled = bitmap;
		if (bitmap.getWidth() != size || bitmap.getHeight() != size)
			scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, size, size);
		canvas.drawBitmap(scaled, rect, rect, paint);
		return output;
	}
}
