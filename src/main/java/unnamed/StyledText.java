/*
 * Mutable holder for text and its style, read by the card drawing code. The colour defaults to
 * black and the size to 30 px, and the typeface stays null until set; drawTextCard replaces a null
 * typeface with the default family in bold.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class StyledText {
    int color;
    int textSize;

    Typeface typeface;
    String text;

    public StyledText(Context context, String txt) {
        text=txt;
        color = Color.BLACK;
        textSize = 30;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }


    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getText(){
        return text;
    }
}
