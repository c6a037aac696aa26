/*
 * Callback that reports an item event as an int together with an object.
 */
package unnamed;

public interface ItemEventListener {
    void onItemEvent(int i, Object obj);
}
