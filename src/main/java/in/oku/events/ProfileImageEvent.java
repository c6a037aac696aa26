package in.oku.events;

import android.graphics.Bitmap;

/**
 * POJO Event class to observe Profile image updation status
 */
public class ProfileImageEvent {

    /**
     * Stays null until setPhotoPath is called; the value is a Bitmap.
     */
    Bitmap photoPath;

    public Bitmap getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(Bitmap photoPath) {
        this.photoPath = photoPath;
    }
}
