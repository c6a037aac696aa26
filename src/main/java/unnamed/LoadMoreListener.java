package unnamed;

/**
 * Told by a list adapter when its list has been scrolled near the end, so the next page can load.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
