package in.oku.UIcomponent;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;


/**
 * Circular progress view: a white shadowed disc, a gradient arc for the finished part and a plain
 * arc for the rest, with a timed fill animation.
 */
public class OkuSaucerProgress extends View {



	/** Both progresses are located here **/
	private RectF finishedOuterRect = new RectF();
	private RectF unfinishedOuterRect = new RectF();

	//These values are only applicable to the 100 point loading scale

	private int stage1Limit = 10;
	private int stage2Limit = 20;
	private int stage3Limit = 30;
	private int stage4Limit= 40;
	private int stage5Limit=50;
	private int stage6Limit=60;
	private int stage7Limit=70;
	private int stage8Limit=80;
	private int stage9Limit=90;

	/** The delay of the animation at the end of the bar **/
	private int endDelay=25;

	/** The delay of the animation at the start**/
	private int startDelay=28;

	/** The delay of the animation in the middle of the bar**/
	private int midDelay=50;

	/** The default progress value **/
	private int progress = 0;

	/** The size of the progress view **/
	int viewWidth = 0;
	int viewHeight = 0;

	/** The call back method to be fired when the loading is done**/
	CompletionListener completionListener;

	/** This call back method is fired when it is time to launch the suggestion popup **/
	LoadingSuggestionListener loadingSuggestionListener;

	/** The animation handler **/
	Handler handler;
	private Runnable progressRunnable;

	/** The view size reduced by ten percent **/
	int verticalPadding = 0;
	int horizontalPadding = 0;

	public OkuSaucerProgress(Context context) {
		this(context, null);
	}

	public OkuSaucerProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OkuSaucerProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OkuSaucerProgress, defStyle, 0);
		this.readStyledAttributes(attributes);
		attributes.recycle();

		/** The default strip color **/
		this.gradientStartColor = Color.rgb(103, 190, 243);
		this.gradientEndColor = Color.rgb(0, 139, 224);

		// readStyledAttributes already rebuilt the paints through invalidate while the gradient
		// colors were still 0; this call rebuilds them with the real colors.
		this.initPaints();
	}

	/** The finished stroke color **/
	private final int defaultFinishedColor = Color.rgb(66, 145, 241);

	/** The unfinished stroke color **/
	private final int defaultUnfinishedColor = Color.rgb(204, 204, 204);

	/** The default inner background color **/
	private final int defaultInnerBackgroundColor = Color.WHITE;

	/** The default maximum progress**/
	private final int defaultMax = 100;

	/** The starting progress **/
	private final int defaultProgress = 0;

	/** The step of the progress **/
	int progressStep = 1;

	/** The default diameter of the progress view**/
	private final int defaultSize = (int) dpToPx(this.getResources(),100);

	/** The default stroke width**/
	private final float defaultStrokeWidth = dpToPx(this.getResources(),10);

	private int finishedStrokeColor;
	private int unfinishedStrokeColor;

	private int innerBackgroundColor;

	private int startingDegree;
	private float finishedStrokeWidth;
	private float unfinishedStrokeWidth;

	/** The maximum progress **/
	private int maxProgress;

	private Paint finishedPaint;

	/** Paint for the inner background **/
	private Paint innerPaint;

	/** Paint for the unfinished arc**/
	private Paint unfinishedPaint;

	/** Paint for the inner circle **/
	private Paint textPaint;

	private int gradientStartColor;

	private int gradientEndColor;


	/** Read the styled attributes of the view**/
	protected void readStyledAttributes(TypedArray attributes) {
		finishedStrokeColor = attributes.getColor(R.styleable.OkuSaucerProgress_finished_stroke_color, defaultFinishedColor);
		unfinishedStrokeColor = attributes.getColor(R.styleable.OkuSaucerProgress_unfinished_stroke_color, defaultUnfinishedColor);
		// setMax runs before setProgress so that the wrap in setProgress uses the configured
		// maximum.
		setMax(attributes.getInt(R.styleable.OkuSaucerProgress_max, defaultMax));
		setProgress(attributes.getInt(R.styleable.OkuSaucerProgress_progress, defaultProgress));
		finishedStrokeWidth = attributes.getDimension(R.styleable.OkuSaucerProgress_finished_stroke_width, defaultStrokeWidth);
		unfinishedStrokeWidth = attributes.getDimension(R.styleable.OkuSaucerProgress_unfinished_stroke_width, defaultStrokeWidth);
		innerBackgroundColor = attributes.getColor(R.styleable.OkuSaucerProgress_inner_background_color, defaultInnerBackgroundColor);
		startingDegree = attributes.getInt(R.styleable.OkuSaucerProgress_starting_degree, 0);
	}

	/** Initialise all the paint objects**/
	protected void initPaints() {

		//Text Paint
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(innerBackgroundColor);
		textPaint.setTextSize(45);
		textPaint.setStrokeWidth(2);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setShadowLayer(5.0f, 0.0f, 5.0f, Color.rgb(188,188,188));

        /*Finished paint with the gradient color*/
		finishedPaint = new Paint();
		finishedPaint.setStyle(Paint.Style.STROKE);
		finishedPaint.setAntiAlias(true);
		// Start and end share one x, so the gradient runs straight down from y 0 to 120 px, and
		// CLAMP holds the end color below that. viewWidth is 0 until the first measure.
		finishedPaint.setShader(new LinearGradient(viewWidth/2,   // X START
				0f,                // Y START
				viewWidth/2,   // X END
				120f,               // Y END
				gradientStartColor,       // Start color
				gradientEndColor,         // End Color
				Shader.TileMode.CLAMP));     // Tile mode
		finishedPaint.setStrokeWidth(finishedStrokeWidth);


		/**Unfinished progress paint**/
		unfinishedPaint = new Paint();
		unfinishedPaint.setColor(unfinishedStrokeColor);
		unfinishedPaint.setStyle(Paint.Style.STROKE);
		unfinishedPaint.setAntiAlias(true);
		unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);

		/** Inner image paint**/
		innerPaint = new Paint();
		innerPaint.setColor(innerBackgroundColor);
		innerPaint.setAntiAlias(true);
	}

	/**
	 * Update the view
	 */
	@Override
	public void invalidate() {
		// Every invalidate rebuilds all paints, so color and width changes from the setters show
		// on the next frame. setGradientColors does not invalidate, so its colors appear at the
		// next invalidate.
		initPaints();
		super.invalidate();
	}

	public float getFinishedStrokeWidth() {
		return finishedStrokeWidth;
	}

	public void setFinishedStrokeWidth(float finishedStrokeWidth) {
		this.finishedStrokeWidth = finishedStrokeWidth;
		this.invalidate();
	}

	public float getUnfinishedStrokeWidth() {
		return unfinishedStrokeWidth;
	}

	public void setUnfinishedStrokeWidth(float unfinishedStrokeWidth) {
		this.unfinishedStrokeWidth = unfinishedStrokeWidth;
		this.invalidate();
	}

	private float getProgressAngle() {
		// Progress as a sweep in degrees: 25 of 100 gives 90.
		return getProgress() / (float) maxProgress * 360f;
	}

	public int getProgress() {
		return progress;
	}

	/** Set the progress and invalidate the paints **/
	public void setProgress(int progress) {
		this.progress = progress;
		// Values above the maximum wrap around: 250 with max 100 gives 50. A value equal to the
		// maximum is kept and draws a full ring.
		if (this.progress > getMax()) {
			this.progress %= getMax();
		}
		invalidate();
	}

	public int getMax() {
		return maxProgress;
	}

	/** Set the maximum progress; non-positive values are ignored**/
	public void setMax(int max) {
		if (max > 0) {
			this.maxProgress = max;
			invalidate();
		}
	}

	public int getFinishedStrokeColor() {
		return finishedStrokeColor;
	}

	/** Set the color of the finished progress **/
	public void setFinishedStrokeColor(int finishedStrokeColor) {
		this.finishedStrokeColor = finishedStrokeColor;
		this.invalidate();
	}

	public int getUnfinishedStrokeColor() {
		return unfinishedStrokeColor;
	}

	/** Set the color of the unfinished progress **/
	public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
		this.unfinishedStrokeColor = unfinishedStrokeColor;
		this.invalidate();
	}

	public int getInnerBackgroundColor() {
		return innerBackgroundColor;
	}

	/** Set the background color of the progress view **/
	public void setInnerBackgroundColor(int innerBackgroundColor) {
		this.innerBackgroundColor = innerBackgroundColor;
		this.invalidate();
	}

	public int getStartingDegree() {
		return startingDegree;
	}

	/** Set the progress view start position **/
	public void setStartingDegree(int startingDegree) {
		this.startingDegree = startingDegree;
		this.invalidate();
	}

	/**
	 * Measure both dimensions, falling back to the default size
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
		// Stored for onDraw and for the gradient built in initPaints.
		viewWidth = measureSize(widthMeasureSpec);
		viewHeight = measureSize(heightMeasureSpec);
	}

	/**
	 * EXACTLY uses the given size. AT_MOST uses the 100 dp default capped at the given size.
	 * UNSPECIFIED uses the default.
	 */
	private int measureSize(int measureSpec) {
		int result;
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		if (mode == View.MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = defaultSize;
			if (mode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both values are 90 percent of the dimension: a 300 px height gives 270.
		verticalPadding = viewHeight-(int)(viewHeight*0.1);
		horizontalPadding = viewWidth -(int)(viewWidth*0.1);

		/*************************************Arc bounds**************************************/
		float delta = Math.max(finishedStrokeWidth, unfinishedStrokeWidth)+(float)(viewHeight*0.1);
		finishedOuterRect.set(delta, delta, viewWidth - delta, viewHeight - delta);
		unfinishedOuterRect.set(delta, delta,viewWidth - delta, viewHeight - delta);

		/**********************Inner circle**************************************/
		setLayerType(View.LAYER_TYPE_SOFTWARE, textPaint);

		// With both strokes at 30.5 px and a width of 300: (270 - 30.5 + 0) / 2 = 119.75 px.
		float radius = (horizontalPadding-Math.min(finishedStrokeWidth, unfinishedStrokeWidth)+Math.abs(finishedStrokeWidth - unfinishedStrokeWidth))/2;
		// The unfinished arc below starts where the finished arc ends, so together they close the
		// full circle.
		canvas.drawCircle(viewWidth/2f, viewHeight/2f, radius, textPaint);

		/*************************Finished Progress***************************************/

		canvas.drawArc(finishedOuterRect, getStartingDegree(), getProgressAngle(), false, finishedPaint);

		/***************************The Remaining**************************************/
		canvas.drawArc(unfinishedOuterRect, getStartingDegree()+getProgressAngle(), 360 - getProgressAngle(), false, unfinishedPaint);
	}

	/**
	 * Pack the View state and save it to the bundle
	 * @return the parcelable for the saved state during lifecycle changes
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// These keys must match the ones read in onRestoreInstanceState.
		bundle.putParcelable("saved_instance", super.onSaveInstanceState());
		bundle.putInt("finished_stroke_color", getFinishedStrokeColor());
		bundle.putInt("unfinished_stroke_color", getUnfinishedStrokeColor());
		bundle.putInt("max", getMax());
		bundle.putInt("starting_degree", getStartingDegree());
		bundle.putInt("progress", getProgress());
		bundle.putFloat("finished_stroke_width", getFinishedStrokeWidth());
		bundle.putFloat("unfinished_stroke_width", getUnfinishedStrokeWidth());
		bundle.putInt("inner_background_color", getInnerBackgroundColor());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle is unpacked; any other state goes straight to the superclass.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			finishedStrokeColor = bundle.getInt("finished_stroke_color");
			unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
			finishedStrokeWidth = bundle.getFloat("finished_stroke_width");
			unfinishedStrokeWidth = bundle.getFloat("unfinished_stroke_width");
			innerBackgroundColor = bundle.getInt("inner_background_color");
			// The fields assigned above do not invalidate, so the paints are rebuilt here. Max is
			// restored before progress for the same wrap reason as in readStyledAttributes.
			initPaints();
			setMax(bundle.getInt("max"));
			setStartingDegree(bundle.getInt("starting_degree"));
			setProgress(bundle.getInt("progress"));
			// The superclass gets back the exact parcel it produced on save.
			super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
			return;
		}
		super.onRestoreInstanceState(state);
	}


	public static float dpToPx(Resources resources,float dp){
		// The added 0.5 rounds to nearest when the result is cast to int: 100 dp at density 2.625
		// gives 263.
		return (dp * resources.getDisplayMetrics().density) + 0.5f;
	}

	/** Set the listener fired when the progress is completed**/
	public void setOnCompletionListener(CompletionListener completionListener){
		this.completionListener = completionListener;
	}

	/**  This listener is called by the component when it is time to load a dialog **/
	public void setLoadingSuggestionListener(LoadingSuggestionListener loadingSuggestionListener){
		this.loadingSuggestionListener = loadingSuggestionListener;
	}

	/** Start animating the progress view **/
	public void startAnimating() {
		// A no-argument Handler binds to the calling thread's looper, so this must run on a thread
		// with a looper, normally the main thread. Each call makes a new handler and runnable, and
		// stopAnimating removes only the latest one.
		handler = new Handler();
		progressRunnable = new Runnable() {
			@Override
			public void run() {
				// Redraws at the current value before advancing, so the animation continues from
				// whatever progress is set rather than from zero.
				setProgress(progress);
				// Steps shrink as progress grows: 5 below 10, 4 up to 20, 3 up to 30, 2 up to 50,
				// 1 up to 80, then 2 above. A value exactly on a stage limit falls to the final
				// else and steps by 1. From 0 the sequence runs 0, 5, 10, 11, 15, 19, 23.
				if(progress<stage1Limit) {
					progressStep=5;
				}else if(progress>stage1Limit&&progress<stage2Limit) {
					progressStep=4;
				}else if(progress>stage2Limit&&progress<stage3Limit) {
					progressStep=3;
				}else if(progress>stage3Limit&&progress<stage4Limit) {
					progressStep=2;
				}else if(progress>stage4Limit&&progress<stage5Limit) {
					progressStep=2;
				}else if(progress>stage5Limit&&progress<stage6Limit) {
					progressStep=1;
				}else if(progress>stage6Limit&&progress<stage7Limit) {
					progressStep=1;
				}else if(progress>stage7Limit&&progress<stage8Limit) {
					progressStep=1;
				}else if(progress>stage8Limit) { //Over eighty
					progressStep=2;
				}else {
					progressStep = 1;
				}
				// From 0 the steps land exactly on 79, where the counter stops advancing.
				if(progress!=79){
					progress+=progressStep;
				}else{
					stopAnimating();
					return;
				}
				// The suggestion listener fires on every tick while progress is from 50 to 78, not
				// just once.
				if(progress>=50&&progress<=78) { //Progress is between fifty and seventy-eight
					if(loadingSuggestionListener!=null) {
						loadingSuggestionListener.onLoadingSuggested();
					}
				}
				// Reached only when progress passes 79 without landing on it, since the counter
				// stops advancing at 79.
				if (progress >= 100) { // when animation is done, fire the completion call
					if(completionListener!=null) {
						completionListener.onComplete();
					}
					stopAnimating();
					return;
				}
				// Delays are in milliseconds: 28 up to 50, 50 from 51 to 78, and 25 above that.
				if(progress<=50) {
					handler.postDelayed(this, startDelay);
				}
				else if (progress>50&&(progress<=78)){ //Slower between fifty and seventy-eight
					handler.postDelayed(this, midDelay);
				}else {
					handler.postDelayed(this, endDelay);
				}
			}
		};
		handler.post(progressRunnable);
	}

	/** Stop the animation**/
	public void stopAnimating(){
		// There is nothing to remove before startAnimating has run.
		if(handler!=null){
			handler.removeCallbacks(progressRunnable);
		}
	}

	/** Set gradient colors**/
	public void setGradientColors(int gradientStartColor, int gradientEndColor){
		this.gradientStartColor = gradientStartColor;
		this.gradientEndColor = gradientEndColor;
	}

	/** Called while the progress is between fifty and seventy-eight.
	 */
	public interface LoadingSuggestionListener{
		void onLoadingSuggested();
	}

	/** Tell the code we are done**/
	public interface CompletionListener{
		void onComplete();
	}
}
