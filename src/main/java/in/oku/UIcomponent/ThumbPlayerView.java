/*
 * Draws a square, circular player button whose `state` field picks what `onDraw` paints. State 0
 * draws a full background ring with a 40-degree arc whose start angle a Handler loop advances.
 * State 1 draws the progress arc with the pause icon. State 2 resets progress and shows the play
 * icon, and any other value shows the idle icon. `setState` starts or stops the rotation loop, and
 * attach and detach restart or remove it so the posted task does not outlive the window.
 */
package in.oku.UIcomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;


public class ThumbPlayerView extends View {
    private Paint progressPaint, backgroundPaint;
    private int strokeWidth, progressColor, backgroundColor;
    private int width, size;
    private RectF progressBounds = new RectF();
    private RectF backgroundBounds = new RectF();
    private int progress = 0;
    private int max = 100;
    public int state = 2;
    private int startAngle = 0;
    private int animationDelay = 20;
    private Handler handler;
    private Runnable rotationTask;
    private Drawable playDrawable, pauseDrawable, idleDrawable;

    public ThumbPlayerView(Context context) {
        this(context, null);
    }

    public ThumbPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index from the ThumbPlayerView styleable; colors default to 0 and
        // stroke width to 10 px when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThumbPlayerView, defStyleAttr, 0);
        setProgress(a.getInt(5, 0));
        progressColor = a.getColor(4, 0);
        backgroundColor = a.getColor(3, 0);
        playDrawable = a.getDrawable(1);
        pauseDrawable = a.getDrawable(2);
        idleDrawable = a.getDrawable(0);
        strokeWidth = a.getDimensionPixelSize(6, 10);
        setMax(100);
        // `initPaints` runs after the colors and stroke width are read, because each Paint takes
        // these values when it is created; later changes to the fields do not reach the paints.
        initPaints();
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every state except 1 resets progress to 0, so only state 1 shows a partial arc.
        if (state == 0) {
            setProgress(0);
            drawRotatingArc(canvas);
        } else if (state == 1) {
            drawProgressArc(canvas);
            drawIcon(canvas, pauseDrawable);
        } else if (state == 2) {
            setProgress(0);
            drawProgressArc(canvas);
            drawIcon(canvas, playDrawable);
        } else {
            setProgress(0);
            drawProgressArc(canvas);
            drawIcon(canvas, idleDrawable);
        }
    }

    private void drawProgressArc(Canvas canvas) {
        // The 5% margin keeps the stroke inside the view: for size 200 the arc box spans 10 to 190
        // on both axes.
        float margin = (float) (0.05 * size);
        progressBounds.set(margin, margin, width - margin, size - margin);
        backgroundBounds.set(margin, margin, width - margin, size - margin);
        // Starting at -90 makes progress grow clockwise from the top, and the background arc
        // covers the rest. For example, progress 25 of 100 gives a 90-degree progress sweep, then
        // a background arc from 0 degrees sweeping 270.
        canvas.drawArc(progressBounds, -90, getProgressAngle(), false, progressPaint);
        canvas.drawArc(backgroundBounds, -90 + getProgressAngle(), 360 - getProgressAngle(), false,
                backgroundPaint);
    }

    private void drawRotatingArc(Canvas canvas) {
        float margin = (float) (0.05 * size);
        progressBounds.set(margin, margin, width - margin, size - margin);
        backgroundBounds.set(margin, margin, width - margin, size - margin);
        canvas.drawArc(backgroundBounds, 0, 360, false, backgroundPaint);
        canvas.drawArc(progressBounds, startAngle, 40, false, progressPaint);
    }

    private void drawIcon(Canvas canvas, Drawable icon) {
        if (icon == null)
            return;
        // Centers the icon and shrinks it by the padding on each side. For example, width 200, a
        // 48 px icon and no padding give bounds 76 to 124.
        int iconLeft = width / 2 - icon.getIntrinsicWidth() / 2 + getPaddingLeft();
        int iconTop = size / 2 - icon.getIntrinsicHeight() / 2 + getPaddingTop();
        int iconRight = width / 2 + icon.getIntrinsicWidth() / 2 - getPaddingRight();
        int iconBottom = size / 2 + icon.getIntrinsicHeight() / 2 - getPaddingBottom();
        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        icon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // Height is forced to equal the measured width so the arcs stay circular.
        size = width;
        setMeasuredDimension(size, size);
    }

    private float getProgressAngle() {
        // Casting to float before dividing avoids integer division: progress 50 of 100 gives 180
        // degrees.
        return (float) getProgress() / max * 360f;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Values above max wrap modulo max, so 130 of 100 becomes 30; a value equal to max is kept
        // and draws a full circle.
        if (this.progress > getMax())
            this.progress %= getMax();
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A non-positive max is ignored, which keeps the divisor in `getProgressAngle` non-zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    protected void initPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
    }

    private void startAnimation() {
        // Removing any already posted task first means repeated starts never run two loops at
        // once.
        stopAnimation();
        handler = new Handler();
        rotationTask = new Runnable() {
            @Override
            public void run() {
                // The angle wraps before adding 10, so it cycles through 10 to 360; the task
                // reposts itself every `animationDelay` ms until it is removed.
                if (startAngle >= 360)
                    startAngle = 0;
                startAngle += 10;
                handler.postDelayed(this, animationDelay);
                invalidate();
            }
        };
        handler.post(rotationTask);
    }

    private void stopAnimation() {
        if (handler != null && rotationTask != null) {
            startAngle = 0;
            handler.removeCallbacks(rotationTask);
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the posted task, so a view reattached while in state 0 must restart
        // its spin here.
        if (state == 0)
            startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * States 1 to 3 stop the loop and state 0 starts it; other values leave any running loop as it
     * is and draw the idle icon.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                startAnimation();
                break;
            case 1:
                stopAnimation();
                break;
            case 2:
                stopAnimation();
                break;
            case 3:
                stopAnimation();
                break;
        }
        invalidate();
    }
}
