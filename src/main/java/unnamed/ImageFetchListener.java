package unnamed;

/**
 * Outcome of ImageUrlFetcher: onSuccess once the image URLs are stored, onFailure otherwise.
 */
public interface ImageFetchListener {
    void onSuccess();

    void onFailure();
}
