/*
 * Callback that reports a tapped list item by its position and string key.
 */
package unnamed;

public interface ItemClickListener {
    void onItemClick(int pos, String key);
}
