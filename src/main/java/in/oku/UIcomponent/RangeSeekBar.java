package in.oku.UIcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import java.math.BigDecimal;

/**
 * Two-thumb range slider. Thumb positions are kept as normalized values in 0..1 and snapped to
 * evenly spaced steps; the value reported for step i is absoluteMin + (absoluteMax - absoluteMin)
 * * stepValues[i], so the scale between the ends need not be linear.
 */
public class RangeSeekBar<T extends Number> extends AppCompatImageView {
    public static final int rangeColor = Color.parseColor("#d7ebf8");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // thumb bitmap resource
    private final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), 2131231033);
    private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(), 2131231033);
    private final float thumbWidth = thumbNormal.getWidth();
    private final float thumbHeight = thumbNormal.getHeight();
    /**
     * Padding equals half the thumb width, so a thumb centered at normalized 0 or 1 stays fully
     * inside the view.
     */
    private final float halfThumbWidth = 0.5f * thumbWidth;
    private final float halfThumbHeight = 0.5f * thumbHeight;
    /**
     * The track is 30% of half the thumb height. For example, a 40px-high thumb gives a 6px track.
     */
    private final float lineHeight = 0.3f * halfThumbHeight;
    private final float padding = halfThumbWidth;
    private float leftThumbPosition = 0;
    private float rightThumbPosition = 0;
    private T absoluteMinValue;
    private T absoluteMaxValue;
    private double absoluteMin;
    private double absoluteMax;
    private double scale;
    private double[] normalizedSteps;
    private NumberType numberType;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = true;
    private OnRangeSeekBarChangeListener<T> listener;
    /**
     * These are fractions of the range, ascending from 0 to 1. Index i here pairs with
     * normalizedSteps[i], so both arrays must have stepCount entries.
     */
    private double[] stepValues = {0, 0.01, 0.02, 0.03, 0.04, 0.05, 0.06, 0.07, 0.08, 0.09,
            0.12, 0.14, 0.16, 0.18, 0.2, 0.24, 0.28, 0.32, 0.36, 0.4, 0.6, 0.8, 1};
    private int stepCount = 23;
    private int activePointerId = 255;
    private boolean dragging;
    private int touchSlop;
    private float lastTouchX;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * (Re)sets the min and max range.
     */
    @SuppressWarnings("unchecked")
    public void setRange(T min, T max) throws IllegalArgumentException {
        absoluteMinValue = min;
        absoluteMaxValue = max;

        absoluteMin = (absoluteMinValue).doubleValue();
        absoluteMax = (absoluteMaxValue).doubleValue();
        if (absoluteMin == 0)
            scale = absoluteMax;
        else
            scale = absoluteMax / absoluteMin;

        // Selected values are converted back to the type of min. Integer types truncate, and an
        // unsupported Number subclass throws here.
        numberType = NumberType.forNumber(min);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // initTouchSlop sets stepCount to stepValues.length; normalizedSteps is then built with
        // that stepCount.
        initTouchSlop();
        computeNormalizedSteps();
    }

    public void setStepValues(double[] steps) {
        this.stepValues = steps;
        stepCount = steps.length;
        computeNormalizedSteps();
    }

    /**
     * Sets the number of steps (divisions) for the slider.
     */
    public void setStepCount(int count) {
        stepCount = count;
        computeNormalizedSteps();
        // The steps' values are spread as evenly as their positions, so both arrays keep one
        // entry per step.
        stepValues = normalizedSteps.clone();
    }

    /**
     * Builds stepCount evenly spaced positions, forcing the last one to exactly 1 so repeated
     * addition cannot leave it short. For 23 steps the spacing is 1/22, about 0.0455. A count of 1
     * leaves a single entry of 1; a count of 0 or less throws.
     */
    private void computeNormalizedSteps() {
        normalizedSteps = new double[stepCount];
        normalizedSteps[0] = 0;
        normalizedSteps[stepCount - 1] = 1;
        for (int i = 1; i < stepCount - 1; i++) {
            normalizedSteps[i] = normalizedSteps[i - 1] + 1.0 / (stepCount - 1);
        }
    }

    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        stepCount = stepValues.length;
    }

    /**
     * Set whether to notify listener while dragging, default is true.
     */
    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    /**
     * Get the absolute minimum value of the range
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Get the absolute maximum value of the range
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Get the currently selected min value
     */
    public T getSelectedMinValue() {
        // Picks the highest step at or below normalizedMin. For example, normalizedMin 0.52 lies
        // between 11/22 and 12/22, so it gives index 11; with the default steps that is 0.14, i.e.
        // 140 on a 0..1000 range.
        int k = stepCount - 1;
        for (int i = stepCount - 1; i >= 0; i--) {
            if (normalizedSteps[i] <= normalizedMin) {
                k = i;
                break;
            }
        }
        return valueAt(k);
    }

    /**
     * Sets the currently selected minimum value.
     */
    public void setSelectedMinValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMax - absoluteMin)) {
            setNormalizedMinValue(0d);
        } else {
            // The value is snapped to a step position, not placed at its exact fraction.
            setNormalizedMinValue(valueToNormalized(value));
        }
        invalidate();
    }

    /**
     * Get the currently selected max value
     */
    public T getSelectedMaxValue() {
        int k = stepCount - 1;
        for (int i = stepCount - 1; i >= 0; i--) {
            if (normalizedSteps[i] <= normalizedMax) {
                k = i;
                break;
            }
        }
        return valueAt(k);
    }

    /**
     * Sets the currently selected maximum value.
     */
    public void setSelectedMaxValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMax - absoluteMin)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
        invalidate();
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled())
            return false;

        int pointerIndex;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                pointerIndex = ev.findPointerIndex(activePointerId);
                lastTouchX = ev.getX(pointerIndex);
                // A down event away from both thumbs is left to the default handling, and no thumb
                // follows the finger.
                pressedThumb = thumbAt(lastTouchX);
                if (pressedThumb == null) {
                    // Allow the event to be passed to parent
                    return super.onTouchEvent(ev);
                } else {
                    setPressed(true);
                    invalidate();
                    startDrag();
                    moveThumb(ev);
                    disallowParentIntercept();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (dragging) {
                        moveThumb(ev);
                    } else {
                        final int pointerIndex0 = ev.findPointerIndex(activePointerId);
                        float x = ev.getX(pointerIndex0);
                        // Until the finger has moved beyond the touch slop, small jitters do not
                        // start a drag.
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDrag();
                            moveThumb(ev);
                            disallowParentIntercept();
                        }
                    }
                    // Fires on every move while a thumb is held, including moves still inside the
                    // slop.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    moveThumb(ev);
                    stopDrag();
                    setPressed(false);
                } else {
                    // A tap without dragging still jumps the pressed thumb to the tap position.
                    // With no pressed thumb, moveThumb changes nothing.
                    startDrag();
                    moveThumb(ev);
                    stopDrag();
                }
                pressedThumb = null;
                invalidate();
                // Notifies on every up event, whether or not a thumb moved.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A newly added pointer takes over tracking.
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDrag();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    private final void handlePointerUp(MotionEvent ev) {
        // The index of the pointer going up is packed into the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // Only two pointers are considered: if the tracked one lifts, tracking moves to the
            // other of indices 0 and 1.
            final int newPointerIndex = pointerIndex == 0 ? 1
                    : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private final void moveThumb(MotionEvent ev) {
        final float x = ev.getX(ev.findPointerIndex(activePointerId));
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(pixelToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(x));
        }
    }

    public void setLeftThumbPosition(float x) {
        leftThumbPosition = x;
    }

    public void setRightThumbPosition(float x) {
        rightThumbPosition = x;
    }

    public float getLeftThumbPosition() {
        return leftThumbPosition;
    }

    public float getRightThumbPosition() {
        return rightThumbPosition;
    }

    /**
     * Tries to disallow the event to be passed to parent
     */
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void startDrag() {
        dragging = true;
    }

    void stopDrag() {
        dragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent imposes no width, the view falls back to 200px.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // The height is the thumb height, capped by the parent's limit when one is given.
        int height = thumbNormal.getHeight();
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track is vertically centered, lineHeight thick, and inset by padding at both ends.
        RectF outRect = new RectF(padding, (getHeight() - lineHeight) * 0.5f,
                getWidth() - padding, (getHeight() + lineHeight) * 0.5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#d7ebf8"));
        paint.setAntiAlias(true);
        canvas.drawRect(outRect, paint);

        drawRangeBar(canvas, outRect);
    }

    /**
     * Snaps both normalized positions to the nearest step at or below them and writes them back.
     * After every redraw the thumbs therefore sit exactly on steps; positions between steps
     * survive only until the next draw.
     */
    private void drawRangeBar(Canvas canvas, RectF outRect) {
        double n1 = 0d;
        for (int i = stepCount - 1; i >= 0; i--) {
            if (normalizedSteps[i] <= normalizedMin) {
                n1 = normalizedSteps[i];
                break;
            }
        }
        double n2 = 1d;
        for (int i = stepCount - 1; i >= 0; i--) {
            if (normalizedSteps[i] <= normalizedMax) {
                n2 = normalizedSteps[i];
                break;
            }
        }
        outRect.left = normalizedToPixel(n1);
        outRect.right = normalizedToPixel(n2);
        normalizedMax = n2;
        normalizedMin = n1;

        paint.setColor(rangeColor);
        canvas.drawRect(outRect, paint);

        drawThumb(normalizedToPixel(n1), Thumb.MIN.equals(pressedThumb), canvas);
        // These store the on-screen centers of the drawn thumbs, as read by the position getters.
        setLeftThumbPosition(normalizedToPixel(n1));
        drawThumb(normalizedToPixel(n2), Thumb.MAX.equals(pressedThumb), canvas);
        setRightThumbPosition(normalizedToPixel(n2));
    }
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the normalized positions are saved; the range, step values and listener must be set
        // again by the owner.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // This expects the Bundle produced by onSaveInstanceState. The restored positions are not
        // re-clamped.
        final Bundle savedState = (Bundle) parcel;
        final Parcelable superCloneParcel = savedState.getParcelable("SUPER");
        super.onRestoreInstanceState(superCloneParcel);

        normalizedMin = savedState.getDouble("MIN");
        normalizedMax = savedState.getDouble("MAX");
    }

    /**
     * Draws the thumb on a canvas at the given x coordinate.
     *
     * @param x      the x coordinate to place the thumb image
     * @param pressed is the thumb pressed
     * @param canvas  the canvas to draw upon
     */
    private void drawThumb(float x, boolean pressed, Canvas canvas) {
        // Draws the bitmap centered on x and on the view's vertical middle.
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, x - (halfThumbWidth), (getHeight() * 0.5f) - halfThumbHeight, paint);
    }

    /**
     * Decides which thumb is selected
     *
     * @param touchX the touch position
     * @return the thumb
     */
    private Thumb thumbAt(float touchX) {
        boolean minThumbPressed = isWithinThumb(touchX, normalizedMin);
        boolean maxThumbPressed = isWithinThumb(touchX, normalizedMax);

        if (minThumbPressed && maxThumbPressed) {
            // When the thumbs overlap in the right half, MIN is chosen, since it has room to move
            // left; in the left half, MAX is chosen, since it has room to move right.
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as
     * "within" the normalized thumb x-coordinate.
     *
     * @param touchX                the x-coordinate in screen space to check
     * @param normalizedThumbValue the normalized x-coordinate of the thumb to check
     * @return true if x-coordinate is in thumb range.
     */
    private boolean isWithinThumb(float touchX, double normalizedThumbValue) {
        // The hit area is one thumb width, centered on the thumb.
        return Math.abs(touchX - normalizedToPixel(normalizedThumbValue)) <= halfThumbWidth;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated when calling this
     * method.
     *
     * @param value The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // Keeps 0 <= min <= max <= 1, so the min thumb cannot pass the max thumb.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated when calling this
     * method.
     *
     * @param value The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Converts a step index to a Number object in the value space between absolute minimum and maximum.
     */
    @SuppressWarnings("unchecked")
    private T valueAt(int index) {
        // For example, on a range of 10..110, index 22 (step 1) gives 110. Integer types drop the
        // fraction.
        return (T) numberType.toNumber(absoluteMin + (absoluteMax - absoluteMin) * stepValues[index]);
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    @SuppressWarnings("unchecked")
    private double valueToNormalized(T value) {
        if (0 == (absoluteMax - absoluteMin)) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // Turns the value into a fraction of the range, then maps it to the evenly spaced position
        // of the highest step value not above it. For example, 150 on 0..1000 gives 0.15, which
        // matches step value 0.14 at index 11 and returns 11/22 = 0.5. Values above absoluteMax
        // map to the last step.
        double nv = (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);

        int k = 0;
        for (int i = stepCount - 1; i >= 0; i--) {
            if (stepValues[i] <= nv) {
                k = i;
                break;
            }
        }
        return normalizedSteps[k];
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToPixel(double normalizedCoord) {
        // For example, with width 500 and padding 20, normalized 0.5 maps to 20 + 0.5 * 460 = 250.
        return (float) (padding + normalizedCoord * (getWidth() - 2f * padding));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double pixelToNormalized(float screenCoord) {
        float width = getWidth();
        // A view no wider than both paddings has no usable track, so this returns 0 instead of
        // dividing by zero or a negative width.
        if (width <= 2f * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (screenCoord - padding) / (width - 2f * padding);
            // Touches beyond the track ends are clamped to 0 or 1.
            return Math.min(1f, Math.max(0f, result));
        }
    }

    enum Thumb {
        MIN, MAX
    }

    enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * The first matching type wins. A null value fails every instanceof test and reaches the
         * getClass call, which throws.
         */
        public static <E extends Number> NumberType forNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Casts to integer types truncate toward zero, e.g. 139.9 becomes 139 for INTEGER.
         * BigDecimal keeps the exact binary value of the double.
         */
        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    return (long) value;
                case DOUBLE:
                    return value;
                case INTEGER:
                    return (int) value;
                case FLOAT:
                    return (float) value;
                case SHORT:
                    return (short) value;
                case BYTE:
                    return (byte) value;
                case BIG_DECIMAL:
                    return new BigDecimal(value);
                default:
                    throw new InstantiationError("can't convert " + this + " to a Number object");
            }
        }

    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
