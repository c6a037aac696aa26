package unnamed;

/**
 * The property page's view as seen by PropertyImageHelper: the images button under the listing and
 * the screens it leads to. Implemented by PropertyDetailFragment.
 */
public interface PropertyViewCallbacks {

    /** Shows the images button with this label ("3 Images", "Add Images", "Request Image"). */
    void setImageButtonText(String text);

    /** Points the owner at the images button with a short tooltip. */
    void showAddImagesTutorial();

    /** Owner without images: lets them pick photos from the camera or the gallery. */
    void openImageSelection();

    /** Non-owner without images: asks the lister for photos in the chat. */
    void onRequestImages();

    void setPageTitle();

    /** Opens the grid of the listing's images. */
    void openImageGrid();
}
