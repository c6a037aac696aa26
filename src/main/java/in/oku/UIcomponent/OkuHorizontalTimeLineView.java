/*
 * Draws a horizontal track of rangeCount numbered circular slots spread evenly across the padded
 * width, fills the bar and the slots up to the selected one, and draws a larger numbered slider
 * circle there. Bar, slot and slider sizes are fractions of the view height and are recomputed in
 * updateSizes. Slot centres live in slotX and are recomputed by updateSlotPositions after each
 * size change and once before the first draw. selectIndex moves the slider and starts an animator
 * that drives setRadius to draw a radial-gradient pulse around it. Touches are consumed without
 * moving anything, and only selectedIndex survives state saving.
 */
package in.oku.UIcomponent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import java.util.concurrent.TimeUnit;


/**
 * Horizontal timeline showing numbered slots along a bar, with the slider
 * drawn at the selected index.
 */
public class OkuHorizontalTimeLineView extends View {

    private static final String TAG = OkuHorizontalTimeLineView.class.getSimpleName();

    /**
     * 700 ms, the length of the pulse animation started by selectIndex.
     */
    private static final long ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(700);
    private static final int FILLED_COLOR_DEFAULT = Color.parseColor("#FFA500");
    private static final int EMPTY_COLOR_DEFAULT = Color.parseColor("#C3C3C3");

    /**
     * Shared by the bar, slot, label and slider drawing. Each draw helper sets its own colour
     * before drawing and leaves it on filledColor. The stroke width stays at 1 once the first
     * label has been drawn.
     */
    protected Paint paint;
    /**
     * Paints only the pulse circle. setRadius gives it a radial gradient shader centred on
     * gradientX and gradientY.
     */
    protected Paint thumbPaint;
    /**
     * Pixel radii derived from the view height by updateSizes; both are zero until the view has a
     * size.
     */
    protected float sliderRadius;
    protected float slotRadius;
    private boolean dragging = false;
    private float sliderX; // center coordinates of current slider position
    private float sliderAnimX; // center coordinates of current slider position during animation
    private OnSlideListener slideListener;
    /**
     * Both are set to the vertical middle of the padded area by updateSlotPositions.
     */
    private float centerY;
    private float trackY;
    private int filledColor = FILLED_COLOR_DEFAULT;
    private int emptyColor = EMPTY_COLOR_DEFAULT;
    private int textColor = emptyColor;
    private int highlightColor = FILLED_COLOR_DEFAULT;
    private float barHeightPercent = .1f; // default bar height for horizontal view
    private int barHeight;
    /**
     * Number of slots. setRangeCount rejects values below 2, so slotX[0] and slotX[rangeCount - 1]
     * in onDraw are always different slots.
     */
    private int rangeCount = 5;
    /**
     * Current pulse radius, set frame by frame through setRadius; onDraw draws the pulse only
     * while it is above 0.
     */
    private float radius = 0f;
    private int layoutHeight;
    private int selectedIndex; // current slider index
    private float slotX[]; // array to store X coordinates of each bin center
    /**
     * Pulse centre, copied from the slider position in selectIndex.
     */
    private float gradientX;
    private float gradientY;
    private Path fillPath = new Path();
    private Path emptyPath = new Path();
    /**
     * Fractions of the view height, each kept in (0, 1] by its setter.
     */
    private float slotRadiusPercent = .125f;
    private float sliderRadiusPercent = .25f;
    private float lastLabelX = 0f;
    private float lastLabelY = 0f;

    public OkuHorizontalTimeLineView(Context context) {
        // Chains to the two-argument constructor with no attributes, so every field keeps its
        // declared default.
        this(context, null);
    }

    public OkuHorizontalTimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OkuHorizontalTimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            // Custom attributes are read by styleable index, each with the same default as the
            // matching field. layout_height is read separately so measureHeight can tell
            // wrap_content and match_parent apart.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.OkuHorizontalTimeLineView);
            TypedArray layoutAttributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_height });

            try {
                layoutHeight = layoutAttributes.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                rangeCount = attributes.getInt(5, 5);
                filledColor = attributes.getColor(3, FILLED_COLOR_DEFAULT);
                emptyColor = attributes.getColor(1, EMPTY_COLOR_DEFAULT);
                textColor = attributes.getColor(4, EMPTY_COLOR_DEFAULT);
                highlightColor = attributes.getColor(2, FILLED_COLOR_DEFAULT);
                barHeightPercent = attributes.getFloat(0, .1f);
                barHeightPercent = attributes.getFloat(0, .1f);
                slotRadiusPercent = attributes.getFloat(7, .125f);
                sliderRadiusPercent = attributes.getFloat(6, .25f);
            } finally {
                // Both arrays are recycled even if a read throws.
                attributes.recycle();
                layoutAttributes.recycle();
            }
        }


        // Running the setters validates XML values too: a rangeCount below 2 or a percent outside
        // (0, 1] makes construction throw.
        setBarHeightPercent(barHeightPercent);
        setRangeCount(rangeCount);
        setSlotRadiusPercent(slotRadiusPercent);
        setSliderRadiusPercent(sliderRadiusPercent);


        // slotX is sized here and again by setRangeCount whenever rangeCount changes.
        slotX = new float[rangeCount];

        // The main paint starts with a stroke width of 5, which drawFilledSlots later lowers to 1
        // for the labels.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStrokeWidth(2);
        thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // At construction getWidth() is 0, so any positions computed so far are based on padding
        // only. This listener recomputes sizes and slot positions just before the first draw, then
        // removes itself so it runs once.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                updateSizes(getHeight());
                updateSlotPositions();
                return true;
            }
        });
        selectedIndex = 0;

    }

    /**
     * Recomputes the radii and slot centres for every new size, so the bar, slots and slider
     * follow the layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSizes(h);
        updateSlotPositions();
    }

    private void updateSizes(int height) {
        // Example: a height of 200 with the default percents gives barHeight 20, sliderRadius 50
        // and slotRadius 25.
        barHeight = (int) (barHeightPercent * height);
        sliderRadius = sliderRadiusPercent * height;
        slotRadius = slotRadiusPercent * height;
    }

    public int getRangeCount() {
        return rangeCount;
    }

    /**
     * Reallocates slotX and repositions the slots. selectedIndex is kept as it is; if it is not
     * below the new count, the loop in updateSlotPositions leaves sliderX where it was.
     */
    public void setRangeCount(int rangeCount) {
        if (rangeCount < 2) {
            throw new IllegalArgumentException("rangeCount must be >= 2");
        }
        this.rangeCount = rangeCount;
        slotX = new float[rangeCount];
        updateSlotPositions();
        invalidate();
    }

    /**
     * Percent of the thumb height to display background bar
     *
     * @return value from 0 to 1
     */
    public float getBarHeightPercent() {
        return barHeightPercent;
    }

    /**
     * Only validates and stores the value; barHeight picks it up in updateSizes on the next size
     * change or the first pre-draw.
     */
    public void setBarHeightPercent(float barHeightPercent) {
        if (barHeightPercent <= 0 || barHeightPercent > 1) {
            throw new IllegalArgumentException("Bar height percent must be in (0, 1]");
        }
        this.barHeightPercent = barHeightPercent;
    }

    public float getSlotRadiusPercent() {
        return slotRadiusPercent;
    }

    public void setSlotRadiusPercent(float slotRadiusPercent) {
        if (slotRadiusPercent <= 0 || slotRadiusPercent > 1) {
            throw new IllegalArgumentException("Slot radius percent must be in (0, 1]");
        }
        this.slotRadiusPercent = slotRadiusPercent;
    }

    public float getSliderRadiusPercent() {
        return sliderRadiusPercent;
    }

    public void setSliderRadiusPercent(float sliderRadiusPercent) {
        if (sliderRadiusPercent <= 0 || sliderRadiusPercent > 1) {
            throw new IllegalArgumentException("Slider radius percent must be in (0, 1]");
        }
        this.sliderRadiusPercent = sliderRadiusPercent;
    }

    //The radius of the pulsing animation to show when a slot has been selected
    public void setRadius(float radius) {
        this.radius = radius;
        // The animator from startAnimation calls this each frame, since ObjectAnimator resolves
        // the radius property to this setter. A positive radius builds a new gradient from
        // transparent at the pulse centre to opaque black at radius * 3, mirrored beyond that. At
        // 0 the old shader stays, and onDraw simply stops drawing the circle.
        if (radius > 0f) {
            RadialGradient g = new RadialGradient(
                    gradientX,
                    gradientY,
                    radius * 3,
                    0, 0xFF000000,
                    Shader.TileMode.MIRROR);

            thumbPaint.setShader(g);
        }
        invalidate();
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * This method resets the slot array positions based on the view width. If the view has not yet been rendered, calling this method may cause
     * strange results. However calling this method when the view has not been rendered can safely be ignored because a preDraw listener is set up
     * which calls this method once the view has been rendered.
     */
    private void updateSlotPositions() {
        // Each slot gets an equal share of the padded width, with its centre in the middle of that
        // share. Example: width 500, no padding, 5 slots gives spacing 100 and centres 50, 150,
        // 250, 350 and 450. Integer division drops the remainder, so leftover pixels end up right
        // of the last share.
        int widthWithPadding = getWidthWithPadding();
        int heightWithPadding = getHeightWithPadding();

        int slotSpacing = widthWithPadding / rangeCount;
        centerY = getPaddingTop() + (heightWithPadding / 2);
        trackY = centerY;

        int posX = getPaddingLeft() + (slotSpacing / 2);
        for (int i = 0; i < rangeCount; i++) {
            slotX[i] = posX;

            // The slider snaps to the selected slot's new centre, which keeps it aligned after a
            // resize.
            if (i == selectedIndex) {
                sliderX = posX;
                sliderAnimX = posX;
            }
            posX += slotSpacing;
        }
    }

    public void setInitialIndex(int index) {
        // Unlike selectIndex, this checks the index first and moves the slider without a pulse.
        if (index < 0 || index >= rangeCount) {
            throw new IllegalArgumentException("Attempted to set index=" + index + " out of range [0," + rangeCount + "]");
        }

        selectedIndex = index;
        sliderX = slotX[selectedIndex];
        sliderAnimX = sliderX;
        invalidate();
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        invalidate();
    }

    public int getEmptyColor() {
        return emptyColor;
    }

    public void setEmptyColor(int emptyColor) {
        this.emptyColor = emptyColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY uses the given size. Otherwise layout_height decides: wrap_content gives 50 dp (100
     * px at density 2), match_parent gives the previous measured height, and an explicit size is
     * used as it is. Padding plus 10 px is then added, and AT_MOST caps the result.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int maxHeight = MeasureSpec.getSize(measureSpec);
        int height = maxHeight;

        if (mode != MeasureSpec.EXACTLY) {
            height = layoutHeight;
            if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = dpToPx(getContext(), 50);
            } else if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = getMeasuredHeight();
            }
            height += getPaddingTop() + getPaddingBottom() + 10;

            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, maxHeight);
            }
        }
        return height;
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int maxWidth = MeasureSpec.getSize(measureSpec);
        int width = maxWidth;

        if (mode != MeasureSpec.EXACTLY) {
            // Adds padding, 10 px and the slider diameter to the spec size. Under AT_MOST the min
            // below therefore returns the spec size; under UNSPECIFIED the extras are added to
            // whatever size the spec carries.
            width += getPaddingLeft() + getPaddingRight() + 10 + (int) (sliderRadius * 2);

            if (mode == MeasureSpec.AT_MOST) {
                width = Math.min(width, maxWidth);
            }
        }
        return width;
    }

    /**
     * Programmatically choose an index to be selected.  Animates to this new position.
     *
     * @param sel The index to select
     */
    public void selectIndex(int sel) {
        // sel must be in [0, rangeCount) or the slotX lookup throws. The slider jumps straight to
        // the slot, and only the pulse is animated, centred on the new slider position.
        selectedIndex = sel;
        sliderX = slotX[sel];
        sliderAnimX = sliderX;
        gradientX = sliderAnimX;
        gradientY = centerY;

        startAnimation();
        invalidate();

    }

    private void startAnimation() {
        // Animates radius from 0 up to sliderRadius on an accelerating curve, calling setRadius on
        // each frame.
        final ObjectAnimator radiusAnimator = ObjectAnimator.ofFloat(this, "radius", 0f, sliderRadius);
        radiusAnimator.setInterpolator(new AccelerateInterpolator());
        radiusAnimator.setDuration(ANIMATION_DURATION);
        radiusAnimator.start();
        radiusAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears the radius and redraws so the pulse disappears; the shader stays on thumbPaint.
                setRadius(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }


    /**
     * Draws every slot in emptyColor; drawFilledSlots then paints over the ones at or left of the
     * slider.
     */
    private void drawEmptySlots(Canvas c) {
        paint.setColor(emptyColor);
        int heightWithPadding = getHeightWithPadding();

        int centerY = getPaddingTop() + (heightWithPadding >> 1);
        for (int i = 0; i < rangeCount; i++) {
            c.drawCircle(slotX[i], centerY, slotRadius, paint);
        }
    }

    public int getHeightWithPadding() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    public int getWidthWithPadding() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void drawFilledSlots(Canvas c) {

        paint.setColor(filledColor);
        int heightWithPadding = getHeightWithPadding();

        int centerY = getPaddingTop() + (heightWithPadding >> 1);

        for (int i = 0; i < rangeCount; i++) {
            // A slot counts as filled when its centre is not right of the slider, so the selected
            // slot and every slot before it are filled.
            if (slotX[i]<= sliderX)
                c.drawCircle(slotX[i], centerY, slotRadius, paint);

            //code to add numbers within each slot
            paint.setStrokeWidth(1.0f);
            // Labels are 1-based and drawn for every slot, filled or not. Subtracting half the
            // measured width centres the text horizontally, and adding half the bounds height to
            // the baseline roughly centres it vertically.
            String displayValue = "" + (i+1);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.textSizeSlots));
            paint.setColor(textColor);
            Rect bounds = new Rect();
            paint.getTextBounds(displayValue,0,displayValue.length(),bounds);
            c.drawText(displayValue, slotX[i]-paint.measureText(displayValue)/2, centerY + bounds.height()/2, paint);
            lastLabelX = slotX[i];
            lastLabelY = centerY;
            paint.setColor(filledColor);
        }
        // restore the paint to the filled color
        paint.setColor(filledColor);
    }

    private void drawBar(Canvas c, int startX, int endX, int color) {
        paint.setColor(color);
        int heightWithPadding = getHeightWithPadding();

        int halfHeight = barHeight >> 1;
        int centerY = getPaddingTop() + (heightWithPadding >> 1);

        c.drawRect(startX, centerY - halfHeight, endX, centerY + halfHeight, paint);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int widthWithPadding = getWidthWithPadding();
        int heightWithPadding = getHeightWithPadding();

        int slotSpacing = widthWithPadding / rangeCount;
        int halfSlot = slotSpacing >> 1;
        int startX = getPaddingLeft() + halfSlot;
        int centerY = getPaddingTop() + (heightWithPadding >> 1);

        // Layers are painted in order: empty bar, filled bar up to the slider, slots and labels,
        // the slider, then the pulse. startX equals slotX[0] as long as slotX was computed for the
        // current width.
        drawBar(canvas, (int) slotX[0], (int) slotX[rangeCount - 1], emptyColor);
        drawBar(canvas, startX, (int) sliderX, filledColor);
        drawEmptySlots(canvas);
        drawFilledSlots(canvas);
        drawSlider(canvas, centerY);
        if (radius > 0f) {
            canvas.drawCircle(gradientX, gradientY, radius, thumbPaint);
        }
    }

    private void drawSlider(Canvas canvas, int y) {
        paint.setColor(filledColor);
        canvas.drawCircle(sliderX, y, sliderRadius, paint);

        //code to add numbers within filled circle
        paint.setStrokeWidth(1.0f);
        // Shows selectedIndex + 1, so the slider's number matches the label of the slot under it.
        String displayValue = "" + (selectedIndex+1);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.textSizeSlots));
        paint.setColor(textColor);
        Rect bounds = new Rect();
        paint.getTextBounds(displayValue,0,displayValue.length(),bounds);
        canvas.drawText(displayValue, sliderX-paint.measureText(displayValue)/2, y + bounds.height()/2, paint);
        paint.setColor(filledColor);
    }

    /**
     * Consumes every touch event without acting on it, so touches never reach parents and never
     * move the slider.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only selectedIndex is persisted; colours, count and percents come back from XML or the
        // setters.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedIndex = selectedIndex;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // sliderX is not moved here; it follows selectedIndex the next time updateSlotPositions
        // runs.
        selectedIndex = savedState.selectedIndex;
    }

    /**
     * Converts dp to px by display density, truncating the result; for example 50 dp at density
     * 2.0 gives 100.
     */
    static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    public interface OnSlideListener {
    }

    /**
     * Writes the superclass state followed by selectedIndex; createFromParcel reads them back in
     * the same order.
     */
    static class SavedState extends BaseSavedState {
        int selectedIndex;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedIndex);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };
    }
}
