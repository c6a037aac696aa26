package in.oku.UIcomponent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upload progress shown over an image: a translucent dark overlay with a ring whose arc grows
 * with each upload stage. When the last stage's arc is full the completion listener is called.
 */
public class OkuTransparentCircleProgress extends View {

	/** The upload stages, in order, with the share of the ring each one fills **/
	public enum UploadStage {
		IMAGE_COMPRESS(0.25f),
		UPLOADING_TO_MEDIA_SERVER(0.5f),
		SENDING_NAME_TO_SERVER(0.75f),
		FILE_UPLOADING_SENDING_COMPLETE(1f);

		private final float progress;

		UploadStage(float progress) {
			this.progress = progress;
		}

		public float getProgress() {
			return progress;
		}
	}

	/** The call back fired when the complete stage has been drawn **/
	public interface OnCompletionListener {
		void onComplete();
	}

	private OnCompletionListener onCompletionListener;

	private UploadStage uploadStage;

	/** The drawn share of the ring, 0 to 1 **/
	private float progress = 0;

	private ValueAnimator animator;

	private final Paint overlayPaint = new Paint();
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	public OkuTransparentCircleProgress(Context context) {
		this(context, null);
	}

	public OkuTransparentCircleProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OkuTransparentCircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float strokeWidth = 3 * getResources().getDisplayMetrics().density;

		overlayPaint.setColor(Color.argb(128, 0, 0, 0));

		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor(Color.argb(80, 255, 255, 255));

		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(Color.WHITE);
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	/**
	 * Moves the ring to the stage's share. Setting the stage already in progress changes nothing.
	 * The listener is called after the frame loop, never from inside this call, since callers set
	 * the stage while binding adapter rows.
	 */
	public void setUploadStage(UploadStage stage) {
		if (stage == uploadStage && animator != null && animator.isRunning())
			return;
		uploadStage = stage;
		if (animator != null)
			animator.cancel();

		animator = ValueAnimator.ofFloat(progress, stage.getProgress());
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled || uploadStage != UploadStage.FILE_UPLOADING_SENDING_COMPLETE)
					return;
				post(new Runnable() {
					@Override
					public void run() {
						if (onCompletionListener != null)
							onCompletionListener.onComplete();
					}
				});
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null)
			animator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);

		float radius = Math.min(getWidth(), getHeight()) / 4f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawOval(arcRect, trackPaint);
		canvas.drawArc(arcRect, -90, 360 * progress, false, arcPaint);
	}
}
