/*
 * Plain mutable holder for a card's title, subtitle, footer and image; the strings start empty and
 * the image starts null until a setter changes them.
 */
package unnamed;

import android.graphics.Bitmap;

public class CardData {
    private String title = "";
    private String subtitle = "";
    private String footer = "";
    private String contact = "";
    private Bitmap image = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
