/*
 * Draws a filled circle with one white capital letter centred on it. The circle's colour comes
 * from a fixed palette, chosen by the letter's hash, so the same initial always gets the same
 * colour. Instances come only from ofName.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class LetterAvatarDrawable extends ShapeDrawable {
    private final Paint textPaint;
    private String letter;
    /**
     * pickColor indexes these sixteen colours by hash modulo the array length, so adding or
     * removing entries changes which letter gets which colour.
     */
    private Integer[] avatarColors = {
            0xffe57373,
            0xfff06292,
            0xffba68c8,
            0xff9575cd,
            0xff7986cb,
            0xff64b5f6,
            0xff4fc3f7,
            0xff4db6ac,
            0xff81c784,
            0xffaed581,
            0xffff8a65,
            0xffd4e157,
            0xffffd54f,
            0xffffb74d,
            0xffa1887f,
            0xff90a4ae
    };


    private LetterAvatarDrawable(String name) {
        super(new OvalShape());
        try {
            // An empty name throws StringIndexOutOfBoundsException and a null one throws
            // NullPointerException. Both fall back to "U".
            letter = name.substring(0, 1).toUpperCase();
        } catch (Exception e) {
            letter = "U";
        }
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        getPaint().setColor(pickColor(letter));
    }

    public static LetterAvatarDrawable ofName(String name) {
        return new LetterAvatarDrawable(name);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so the avatar fills whatever bounds its view gives it.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final Rect bounds = getBounds();
        final int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        final int width = bounds.width();

        final int height = bounds.height();
        // Text size is half the smaller side, so a 100 by 80 bound gives 40 px letters.
        textPaint.setTextSize(Math.min(width, height) / 2);
        // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the glyph's middle sits at the vertical centre.
        canvas.drawText(letter, width / 2, (height / 2) - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint); // text is bottom up drawn
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cALPHAf) {
        // The filter goes only on the letter's paint, and the circle keeps its colour.
        textPaint.setColorFilter(cALPHAf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int pickColor(Object key) {
        // A one-character string hashes to its char code, so "U" gives 85, and 85 % 16 = 5 selects
        // the sixth colour.
        return avatarColors[ Math.abs(key.hashCode()) % avatarColors.length];
    }
}
