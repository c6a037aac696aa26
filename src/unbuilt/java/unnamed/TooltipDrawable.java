/*
 * Draws a tooltip background: a rounded rectangle inset from the drawable's bounds, filled,
 * stroked or both, with an optional triangular arrow in the inset margin pointing at an anchor.
 * Styling is read once from theme attributes in the constructor. The shape is rebuilt into
 * outlinePath when the bounds change or when setArrowTarget gets a different position, inset or
 * anchor, and draw only paints that stored path. updatePath draws a plain round rectangle or calls
 * buildArrowPath, which places the arrow with placeArrow and clampPoint and then traces the
 * outline clockwise from the top-left corner. getOutline gives the view system the inset rectangle
 * for shadows.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

class TooltipDrawable extends Drawable {

    /**
     * A scratch point for the arrow tip that is rewritten on each rebuild, so no Point is
     * allocated per layout.
     */
    private final Point arrowPoint = new Point();
    private final Rect insetRect = new Rect();

    /**
     * A paint is null when its colour attribute is transparent, and draw, getAlpha and setAlpha
     * skip a null paint.
     */
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Path outlinePath;
    private final float cornerRadius;
    private final float arrowRatio;
    private final RectF pathBounds;

    private TooltipPosition position;
    private Point anchor;

    /**
     * inset is the margin between the bounds and the body, where the arrow sits. arrowSize is half
     * the arrow's width. Both are in pixels and stay zero until setArrowTarget runs.
     */
    private int inset = 0;
    private int arrowSize = 0;

    public TooltipDrawable(Context context, TooltipBuilder.TutorialOverlayBuilder builder) {
        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(null, TooltipResources.Styleable.TooltipLayout, builder.defStyleAttr, builder.defStyleRes);

        // When the style leaves an attribute out, these fallbacks apply: a 4 px radius, a 2 px
        // stroke, transparent colours and an arrow ratio of 1.4.
        cornerRadius = a.getDimensionPixelSize(TooltipResources.Styleable.TooltipLayout_ttlm_cornerRadius, 4);
        final int strokeWeight = a.getDimensionPixelSize(TooltipResources.Styleable.TooltipLayout_ttlm_strokeWeight, 2);
        final int fillColor = a.getColor(TooltipResources.Styleable.TooltipLayout_ttlm_backgroundColor, Color.TRANSPARENT);
        final int strokeColor = a.getColor(TooltipResources.Styleable.TooltipLayout_ttlm_strokeColor, Color.TRANSPARENT);
        arrowRatio = a.getFloat(TooltipResources.Styleable.TooltipLayout_ttlm_arrowRatio, 1.4f);
        // The TypedArray is recycled here, so every attribute must be read before this line.
        a.recycle();

        pathBounds = new RectF();

        if (fillColor != Color.TRANSPARENT) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);
        } else {
            fillPaint = null;
        }

        if (strokeColor != Color.TRANSPARENT) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWeight);
        } else {
            strokePaint = null;
        }

        outlinePath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        if (fillPaint != null) {
            canvas.drawPath(outlinePath, fillPaint);
        }

        if (strokePaint != null) {
            canvas.drawPath(outlinePath, strokePaint);
        }
    }

    public void setArrowTarget(TooltipPosition position, int inset, Point anchor) {
        // Rebuilds only when something changed, with PointUtils.same deciding whether the anchor
        // is equal.
        if (position != this.position || inset != this.inset || !PointUtils.same(this.anchor, anchor)) {
            this.position = position;
            this.inset = inset;
            // An inset of 14 with the default ratio of 1.4 gives arrowSize 10. That makes an arrow
            // 20 px wide at its base and 14 px tall, reaching from the body edge to the bounds
            // edge.
            this.arrowSize = (int) (inset / arrowRatio);

            // The anchor is copied, so later changes to the caller's Point cannot move the arrow
            // without a rebuild.
            this.anchor = anchor != null ? new Point(anchor) : null;

            final Rect bounds = getBounds();
            // While the bounds are empty, the path waits for onBoundsChange, which calls
            // updatePath with the real bounds.
            if (!bounds.isEmpty()) {
                updatePath(bounds);
                invalidateSelf();
            }
        }
    }

    void updatePath(Rect bounds) {
        int left = bounds.left + inset;
        int top = bounds.top + inset;
        int right = bounds.right - inset;
        int bottom = bounds.bottom - inset;

        // These mark where each straight edge meets a rounded corner, and placeArrow keeps the
        // arrow base between them.
        final float bottomCornerEnd = bottom - cornerRadius;
        final float rightCornerEnd = right - cornerRadius;
        final float topCornerEnd = top + cornerRadius;
        final float leftCornerEnd = left + cornerRadius;

        // A null anchor or a null position gives the plain shape.
        if (anchor == null || position == null) {
            // Simple round rectangle with no arrow.
            pathBounds.set(left, top, right, bottom);
            outlinePath.reset();
            outlinePath.addRoundRect(pathBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            // Build full path with arrow pointing at anchor.
            buildArrowPath(bounds, left, top, right, bottom,
                    bottomCornerEnd, rightCornerEnd, topCornerEnd, leftCornerEnd);
        }
    }

    private void buildArrowPath(Rect bounds, int left, int top, int right, int bottom,
                                float bottomCornerEnd, float rightCornerEnd,
                                float topCornerEnd, float leftCornerEnd) {
        // placeArrow writes the tip into arrowPoint and reports whether the anchor lies along the
        // arrow's edge. When it returns false, the outline gets no arrow.
        boolean arrowIsVisible = placeArrow(left, top, right, bottom,
                bottomCornerEnd, rightCornerEnd, topCornerEnd, leftCornerEnd,
                arrowPoint, anchor, position, arrowSize);

        // Keeps the tip inside the body rectangle even when placeArrow left it as the raw anchor.
        clampPoint(left, top, right, bottom, arrowPoint);

        outlinePath.reset();
        // The trace starts just past the top-left corner and ends with that corner's curve, which
        // closes the outline back at this point.
        outlinePath.moveTo(left + cornerRadius, top);

        // Top-left corner -> top-right corner (with optional bottom arrow).
        if (arrowIsVisible && position == TooltipPosition.BOTTOM) {
            // BOTTOM puts the arrow on the top edge, with its base from x - arrowSize to x +
            // arrowSize along the body top and its tip at bounds.top. arrowPoint.x is added to
            // left, so it is read as an offset from the body's left edge.
            outlinePath.lineTo(arrowPoint.x + left - arrowSize, top);
            outlinePath.lineTo(arrowPoint.x + left,             bounds.top);
            outlinePath.lineTo(arrowPoint.x + left + arrowSize, top);
        }
        outlinePath.lineTo(right - cornerRadius, top);
        outlinePath.quadTo(right, top, right, top + cornerRadius);

        // Top-right corner -> bottom-right corner (with optional left arrow).
        if (arrowIsVisible && position == TooltipPosition.LEFT) {
            // LEFT puts the arrow on the right edge, with its tip at bounds.right.
            outlinePath.lineTo(right, arrowPoint.y + top - arrowSize);
            outlinePath.lineTo(bounds.right, arrowPoint.y + top);
            outlinePath.lineTo(right, arrowPoint.y + top + arrowSize);
        }
        outlinePath.lineTo(right, bottom - cornerRadius);
        outlinePath.quadTo(right, bottom, right - cornerRadius, bottom);

        // Bottom-right corner -> bottom-left corner (with optional top arrow).
        if (arrowIsVisible && position == TooltipPosition.TOP) {
            // TOP puts the arrow on the bottom edge, traced right to left because the outline runs
            // clockwise.
            outlinePath.lineTo(arrowPoint.x + left + arrowSize, bottom);
            outlinePath.lineTo(arrowPoint.x + left,             bounds.bottom);
            outlinePath.lineTo(arrowPoint.x + left - arrowSize, bottom);
        }
        outlinePath.lineTo(left + cornerRadius, bottom);
        outlinePath.quadTo(left, bottom, left, bottom - cornerRadius);

        // Bottom-left corner -> top-left corner (with optional right arrow).
        if (arrowIsVisible && position == TooltipPosition.RIGHT) {
            // RIGHT puts the arrow on the left edge, traced upward.
            outlinePath.lineTo(left, arrowPoint.y + top + arrowSize);
            outlinePath.lineTo(bounds.left, arrowPoint.y + top);
            outlinePath.lineTo(left, arrowPoint.y + top - arrowSize);
        }
        outlinePath.lineTo(left, top + cornerRadius);
        outlinePath.quadTo(left, top, left + cornerRadius, top);
    }

    private static boolean placeArrow(int left, int top, int right, int bottom,
                                      float bottomCornerEnd, float rightCornerEnd,
                                      float topCornerEnd, float leftCornerEnd,
                                      Point arrowPoint, Point anchor,
                                      TooltipPosition position, int arrowSize) {
        arrowPoint.set(anchor.x, anchor.y);

        // Copy the anchor, then keep the arrow clear of the rounded corners along its edge.
        if (position == TooltipPosition.RIGHT || position == TooltipPosition.LEFT) {
            // A side arrow needs the anchor's y within top..bottom. Otherwise the method returns
            // false, with arrowPoint still holding the anchor.
            if (arrowPoint.y >= top && arrowPoint.y <= bottom) {
                if (arrowPoint.y + top + arrowSize > bottomCornerEnd) {
                    // Moves the arrow up so its base ends where the bottom corner begins. With top
                    // 10, arrowSize 10 and bottomCornerEnd 106, y 100 becomes 106 − 10 − 10 = 86,
                    // so the base runs from 86 to 106 in path coordinates.
                    arrowPoint.y = (int) (bottomCornerEnd - arrowSize - top);
                } else if (arrowPoint.y + top - arrowSize < topCornerEnd) {
                    arrowPoint.y = (int) (topCornerEnd + arrowSize - top);
                }
                return true;
            }
        } else {
            // Top and bottom arrows apply the same rule along x, using left, right and the side
            // corner ends.
            if (arrowPoint.x >= left && arrowPoint.x <= right
                    && arrowPoint.x >= left && arrowPoint.x <= right) {
                if (arrowPoint.x + left + arrowSize > rightCornerEnd) {
                    arrowPoint.x = (int) (rightCornerEnd - arrowSize - left);
                } else if (arrowPoint.x + left - arrowSize < leftCornerEnd) {
                    arrowPoint.x = (int) (leftCornerEnd + arrowSize - left);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Each coordinate is clamped on its own into the body rectangle, edges included.
     */
    private static void clampPoint(int left, int top, int right, int bottom, Point point) {
        if (point.y < top) {
            point.y = top;
        } else if (point.y > bottom) {
            point.y = bottom;
        }

        if (point.x < left) {
            point.x = left;
        }

        if (point.x > right) {
            point.x = right;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The path is rebuilt on every bounds change, so draw never has to rebuild it.
        updatePath(bounds);
    }

    /**
     * Returns the corner radius of the tooltip in pixels.
     *
     * @return corner radius in pixels
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public int getAlpha() {
        if (fillPaint != null) {
            return fillPaint.getAlpha();
        }
        // The fill's alpha wins when both paints exist. With no paint at all, the drawable reports
        // 0.
        return strokePaint != null ? strokePaint.getAlpha() : 0;
    }

    @Override
    public void setAlpha(int alpha) {
        if (fillPaint != null) {
            fillPaint.setAlpha(alpha);
        }
        if (strokePaint != null) {
            strokePaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        // Always translucent, since the paints may be partly transparent and the space around the
        // body and arrow is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getOutline(Outline outline) {
        // The outline covers only the inset rounded body, not the arrow.
        copyBounds(insetRect);
        insetRect.inset(inset, inset);
        outline.setRoundRect(insetRect, getCornerRadius());
        // With no paints, getAlpha is 0, so such a tooltip casts no shadow either.
        if (getAlpha() < 255) {
            // A translucent tooltip casts no shadow.
            outline.setAlpha(0f);
        }
    }
}
