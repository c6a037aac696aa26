package in.oku.events;

import android.graphics.Bitmap;

/**
 * POJO Event class to observe User image updation status
 */
public class UserImageEvent {
    /**
     * Stays null until setImagePath is called; the value is a Bitmap.
     */
    Bitmap imagePath;

    public Bitmap getImagePath() {
        return imagePath;
    }

    public void setImagePath(Bitmap imagePath) {
        this.imagePath = imagePath;
    }
}
