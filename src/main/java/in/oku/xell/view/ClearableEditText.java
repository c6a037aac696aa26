/*
 * Edit text that shows its right compound drawable only while it holds text, and clears the text
 * when that icon is tapped. setCompoundDrawables remembers the last non-null right drawable, and
 * onTextChanged re-applies the drawables with or without it. onTouchEvent hit-tests a down event
 * against the icon's bounds; a hit empties the text, notifies the OnClearListener if one is set,
 * and cancels the touch. The extra hit margin iconPadding comes from the first attribute of the
 * ClearableEditText styleable.
 */
package in.oku.xell.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.internal.Intrinsics;
import in.oku.broex.R;

public final class ClearableEditText extends AppCompatEditText {

    private Drawable drawableTop;
    private Drawable drawableBottom;
    private Drawable drawableRight;
    private Drawable drawableLeft;
    private OnClearListener clearTextListener;
    private int actionX;
    private int actionY;
    /**
     * Pixel padding read in the constructor, 0 if unset; it shifts the touch point before the hit
     * test.
     */
    private int iconPadding;

    public final int getActionX$app_release() {
        return actionX;
    }

    public final void setActionX$app_release(int actionX) {
        this.actionX = actionX;
    }

    public final int getActionY$app_release() {
        return actionY;
    }

    public final void setActionY$app_release(int actionY) {
        this.actionY = actionY;
    }

    @Override
    public void setCompoundDrawables( Drawable left, Drawable top,  Drawable right, Drawable bottom) {

        // A null right drawable is passed on to super but not stored, so hiding the icon for empty
        // text keeps it ready for when text returns.
        if (right != null)
            drawableRight = right;

        drawableLeft = left;
        drawableBottom = bottom;
        drawableTop = top;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        Intrinsics.checkParameterIsNotNull(text, "text");

        boolean isNotEmpty;
        boolean hasContent;

        // Any non-empty text counts, so whitespace alone still shows the icon.
        if (text.toString().length() > 0)
            isNotEmpty = true;
        else
            isNotEmpty = false;
        hasContent = isNotEmpty;

        if (hasContent)
            setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
        else
            setCompoundDrawables(drawableLeft, drawableTop, null, drawableBottom);

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Intrinsics.checkParameterIsNotNull(event, "event");

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // The down position is kept in fields that the $app_release accessors expose.
            actionX = (int)  event.getX();
            actionY = (int)  event.getY();

            if (drawableRight != null) {

                if (drawableRight == null) {
                    Intrinsics.throwNpe();
                }

                Rect bounds = drawableRight.getBounds();
                Intrinsics.checkExpressionValueIsNotNull(bounds, "drawableRight!!.bounds");
                // Touch y measured from the top of the icon, centred between the compound
                // paddings. For example, height 100, top and bottom padding 10 and icon height 40
                // put the icon top at 10 + (100 - 10 - 10 - 40) / 2 = 30, so a touch at y 45 gives
                // 15.
                int iconY = actionY - (getCompoundPaddingTop() + (getHeight() - getCompoundPaddingTop()
                        - getCompoundPaddingBottom() - bounds.height()) / 2);

                // The x passed in is the distance from the right edge minus padding. For example,
                // width 500, x 470 and padding 10 give 20. If that is not positive, the padding is
                // added back. y is taken from the top of the centred icon and reduced by the
                // padding only when the result stays above 0.
                if (bounds.contains(
                    getWidth() - (actionX + iconPadding) > 0 ? getWidth() - (actionX + iconPadding)
                            : getWidth() - (actionX + iconPadding) + iconPadding, (iconY - iconPadding) > 0
                            ? iconY - iconPadding : iconY)) {

                    // Clearing the editable text makes onTextChanged run with empty text, which
                    // hides the icon again.
                    getEditableText().clear();

                    if (clearTextListener != null)
                        clearTextListener.onClear();

                    invalidate();
                    // The down event becomes a cancel and false is returned, so the view receives
                    // no more of this gesture and the tap does nothing besides clearing.
                    event.setAction(MotionEvent.ACTION_CANCEL);

                    return false;
                } else
                    return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public final void setClearTextListener( OnClearListener listener) {

        Intrinsics.checkParameterIsNotNull(listener, "listener");
        clearTextListener = listener;
    }

    public interface OnClearListener {
        void onClear();
    }

    /**
     * Index 0 of the ClearableEditText styleable gives iconPadding in pixels, defaulting to 0, and
     * the typed array is recycled straight after.
     */
    public ClearableEditText( Context context,  AttributeSet attr, int defStyle) {

        super(context, attr, defStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");

        TypedArray layout = context.obtainStyledAttributes(attr, R.styleable.ClearableEditText,
                0, 0);

        iconPadding = layout.getDimensionPixelSize(0, 0);
        layout.recycle();
    }

    /**
     * Instances created in code pass null attributes, so iconPadding stays 0.
     */
    public ClearableEditText( Context context) {
        this(context, null, 0);
    }

    /**
     * Inflation from layout uses the platform editTextStyle as the default style attribute.
     */
    public ClearableEditText( Context context,  AttributeSet attr) {
        this(context, attr, android.R.attr.editTextStyle);
    }
}
